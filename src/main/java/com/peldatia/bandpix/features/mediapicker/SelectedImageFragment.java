/*
 * Shows a list of image URIs, passed in through the arguments, as a three-column grid of square
 * thumbnails. Tapping a thumbnail removes it from that list and reports the view and the index to
 * the host activity, which must implement OnItemRemovedListener. The adapter and the holders read
 * the same list, so a removal shows up right away in the item count. The cell size is computed in
 * onViewCreated before the adapter is attached, because holders read it when they are created.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;
import com.peldatia.util.DisplayUtils;
import com.peldatia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectedImageFragment extends BaseFragment {

    private static String ARG_SELECTED_URI_LIST = "args_selected_uri_list";

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private SelectedAdapter adapter;
    private OnItemRemovedListener removeListener;
    /**
     * The same list object the adapter was given, so removing an item through it also changes what
     * getItemCount returns.
     */
    private List<Uri> selectedUris;
    private int itemSize;

    public static SelectedImageFragment newInstance(ArrayList<Uri> selectedImages) {
        Bundle args = new Bundle();
        SelectedImageFragment fragment = new SelectedImageFragment();
        args.putParcelableArrayList(ARG_SELECTED_URI_LIST, selectedImages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.logDebug("SelectedImageFragment", "onAttach");
        if (context instanceof OnItemRemovedListener) {
            removeListener = (OnItemRemovedListener) context;
        } else {
            // The host activity must implement OnItemRemovedListener; otherwise attaching fails.
            throw new ClassCastException(context.toString() + " must implement SelectedImageFragment.OnItemClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        selectedUris = getArguments().getParcelableArrayList(ARG_SELECTED_URI_LIST);
        adapter = new SelectedAdapter(selectedUris);
        LogUtil.logDebug("SelectedImageFragment", "onCreate");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.logDebug("SelectedImageFragment", "onViewCreated");
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width minus the 2dp spacing on both sides of each of the three columns, split
        // three ways. For 1080px with 2dp = 6px: (1080 - 36) / 3 = 348px. It is set before the
        // adapter, because holders read it in their constructor.
        itemSize = (metrics.widthPixels - DisplayUtils.dpToPx(getActivity(), 2) * 6) / 3;
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Adds 2dp on all four sides of each item, which accounts for the six gaps per row
        // subtracted in itemSize.
        mRecyclerView.addItemDecoration(new SelectedSpacingDecoration(DisplayUtils.dpToPx(getActivity(), 2)));
        mRecyclerView.setAdapter(adapter);
    }

    private class SelectedAdapter extends RecyclerView.Adapter {
        private List<Uri> uris;

        public SelectedAdapter(List<Uri> uris) {
            this.uris = uris;
        }

        public void bindViewHolder(SelectedViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((SelectedViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSelectedViewHolder(parent, viewType);
        }

        public SelectedViewHolder createSelectedViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_mage, parent, false);
            return new SelectedViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return uris.size();
        }
    }

    private class SelectedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The index this holder was last bound to. Clicks use it to decide which URI to remove.
         */
        private int position;
        private final ImageView thumbView;


        public SelectedViewHolder(View rootView) {
            super(rootView);
            rootView.setOnClickListener(this);
            thumbView = (ImageView) rootView.findViewById(R.id.thumb);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ViewGroup.LayoutParams params = thumbView.getLayoutParams();
            // Every cell is a square of itemSize, so all three columns have the same width.
            params.width = itemSize;
            params.height = itemSize;
            thumbView.setLayoutParams(params);
        }


        @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
        private void setThumbTransitionName(View view, int position) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            // Built from the index, so the names change when earlier items are removed and the
            // cells are rebound.
            view.setTransitionName(String.format("SelImage_%d", position));
        }

        public void bind(int position) {
            // Loads a still bitmap from the URI's path. It shows a preview at a tenth of the size
            // first and skips the fade-in.
            Glide.with(SelectedImageFragment.this.getActivity()).load(selectedUris.get(position).getPath()).asBitmap().centerCrop().dontAnimate().thumbnail(.1f).into(thumbView);
            setThumbTransitionName(thumbView, position);
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Ignores an index that no longer lies inside the list.
            if (position < 0 || position >= selectedUris.size()) {
                return;
            }
            selectedUris.remove(position);
            // Rebinds every cell so that each holder's stored index moves to its new position
            // after the removal.
            adapter.notifyDataSetChanged();
            if (removeListener != null) {
                removeListener.onItemRemoved(view, position);
            }
        }
    }

    private class SelectedSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SelectedSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.set(spacing, spacing, spacing, spacing);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_selected_image;
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(View view, int position);
    }

    public void refresh() {
        // Does nothing before onCreate has created the adapter; otherwise every cell is rebound.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
