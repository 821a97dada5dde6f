/*
 * Shows the media of one folder as a four-column grid and lets the user pick items from it.
 * setFolder stores the folder and starts an asynchronous MediaSaver load; the load's callback
 * replaces the adapter's list and shows or hides the empty view, and onPause cancels a load that
 * is still running. Each cell's view holder is chosen from the item's Media.Type, and taps are
 * passed to the host activity, which must implement OnItemClickListener. SelectionManager keeps
 * the selected items in tap order and copies the flag onto each Media, and both the holders and
 * the public selection methods use it. GridSpacingDecoration spaces the columns so that every cell
 * gets the same width.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.features.base.BaseFragment;
import com.peldatia.util.DisplayUtils;
import com.peldatia.util.LogUtil;
import com.peldatia.util.MediaSaver;
import com.peldatia.util.TimeFormatter;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MediaPickerFragment extends BaseFragment {

    /**
     * Upper limit on selected items. Only the holders' tap and long-press handlers check it;
     * selectMedia does not.
     */
    private static final int MAX_MEDIA_COUNT = 100;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.imagepick_no_item)
    LinearLayout mNoItem;
    /**
     * Read from the arguments in onCreate and read again on every reload, so the argument value
     * always decides which media are loaded.
     */
    private boolean selectedImageOnly;

    public static String ARG_SELECTED_IMAGE_ONLY = "args_selected_image_only";

    private MediaAdapter adapter = new MediaAdapter();
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Shared by every holder and by the public selection methods. It is the single record of what
     * is selected and whether selection mode is on.
     */
    private SelectionManager selection = new SelectionManager();
    /**
     * While true, taps and long presses do nothing at all, and the click listeners are not called
     * either.
     */
    private boolean selectionLocked;
    private String folder;

    /**
     * Handle to the load in progress. A new load disposes it, and so does onPause. It is set to
     * null once results arrive.
     */
    private Disposable loadTask;

    public MediaPickerFragment() {
        // Gives the fragment a non-null arguments bundle even when newInstance is not used.
        // reloadMedias reads from it without a null check, and newInstance replaces it.
        setArguments(new Bundle());
    }

    public static MediaPickerFragment newInstance(boolean selectedImageOnly) {
        Bundle args = new Bundle();
        MediaPickerFragment fragment = new MediaPickerFragment();
        args.putBoolean(ARG_SELECTED_IMAGE_ONLY, selectedImageOnly);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSelectionMode(boolean enable) {
        selection.setSelectionMode(enable);
    }

    /**
     * Needs the fragment attached: the reload reads getContext(), and its callback touches the
     * views.
     */
    public void setFolder(String folder) {
        this.folder = folder;
        reloadMedias();
    }

    public void setSelectionLocked(boolean locked) {
        selectionLocked = locked;
    }

    /**
     * Once the grid is empty, the empty view is shown and selection mode is switched off.
     * Switching it off clears any selection left over.
     */
    public void removeMedia(Media media) {
        adapter.removeMedia(media);
        if (adapter.getItemCount() == 0) {
            mNoItem.setVisibility(View.VISIBLE);
            setSelectionMode(false);
        }
    }

    /**
     * Turning the mode on clears the earlier selection only if the mode was off; otherwise the new
     * item is added to what is already selected. Only this item's cell is rebound afterwards.
     */
    public void selectMedia(Media media) {
        selection.setSelectionMode(true);
        selection.setMediaSelected(media, true);
        adapter.notifyMediaChanged(media);
    }

    public void scrollToMedia(Media media) {
        if (media == null) {
            return;
        }
        int mediaIndex = adapter.indexOfMedia(media);
        if (mediaIndex >= 0) {
            mRecyclerView.scrollToPosition(mediaIndex);
        }
    }

    /**
     * Returns null when no holder is currently laid out at that position, for example when the
     * item is scrolled off screen.
     */
    public ImageView getThumbAt(int position) {
        MediaViewHolder holder = (MediaViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.thumbView;
    }

    public ImageView getThumbFor(Media mediaInfo) {
        int position = adapter.indexOfMedia(mediaInfo);
        if (position < 0) {
            return null;
        }
        return getThumbAt(position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the click interface, or attaching fails. The long-click
        // interface is optional and stays null when it is missing.
        if (context instanceof OnItemClickListener) {
            itemClickListener = (OnItemClickListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement MediaPickerFragment.OnItemClickListener");
        }
        if (context instanceof OnItemLongClickListener) {
            itemLongClickListener = (OnItemLongClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its adapter, selection and load handle, across configuration
        // changes.
        setRetainInstance(true);
        if (getArguments() != null) {
            selectedImageOnly = getArguments().getBoolean(ARG_SELECTED_IMAGE_ONLY);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the callback from running after pause. Nothing restarts the load on resume; only
        // setFolder or reloadMedias start one.
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int spacing = DisplayUtils.dpToPx(getContext(), 2);
        // The decoration is given the same 4 columns, but it reads the span count from the layout
        // manager again every time it lays out.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(spacing, 4));
        mRecyclerView.setAdapter(adapter);
    }

    private class MediaAdapter extends RecyclerView.Adapter {
        /**
         * Holds the list passed to setMedias by reference. getMedias hands out that same list to
         * the click listener.
         */
        private ArrayList<Media> medias = new ArrayList<>();

        public void bindViewHolder(MediaViewHolder holder, int position) {
            holder.bind(medias.get(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((MediaViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMediaViewHolder(parent, viewType);
        }

        public void setMedias(ArrayList<Media> medias) {
            // The list is kept as given, not copied, so changes the caller makes later show up in
            // the grid after the next notify.
            this.medias = medias;
            notifyDataSetChanged();
        }

        public MediaViewHolder createMediaViewHolder(ViewGroup parent, int viewType) {
            MediaViewHolder holder;
            // Reverses getItemViewType, which uses the type's ordinal as the view type. UNKNOWN
            // items use the image layout but get a holder that cannot be clicked.
            Media.Type type = Media.Type.values()[viewType];
            switch (type) {
                case IMAGE: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_image, parent, false);
                    holder = new ImageViewHolder(v);
                    break;
                }
                case GIF: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_gif, parent, false);
                    holder = new GifViewHolder(v);
                    break;
                }
                case VIDEO: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_video, parent, false);
                    holder = new VideoViewHolder(v);
                    break;
                }
                case UNKNOWN: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_image, parent, false);
                    holder = new UnknownViewHolder(v);
                    break;
                }
                default:
                    throw new IllegalArgumentException("type : " + type);
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            return medias.size();
        }

        @Override
        public int getItemViewType(int position) {
            Media media = medias.get(position);
            return media.getType().ordinal();
        }

        public int indexOfMedia(Media media) {
            // Matches by Media.equals, through List.indexOf, and returns -1 when the item is
            // absent.
            return medias.indexOf(media);
        }

        public boolean removeMedia(Media media) {
            int index = indexOfMedia(media);
            if (index < 0) {
                return false;
            }
            medias.remove(index);
            notifyItemRemoved(index);
            return true;
        }

        public void notifyMediaChanged(Media media) {
            int index = indexOfMedia(media);
            if (index < 0) {
                return;
            }
            notifyItemChanged(index);
        }

        /**
         * Clears the uploadable flag on each item. When the cell is rebound, its holder shows the
         * upload-failure indicators.
         */
        public void markItemsUploaded(List<Media> uploadedMedias) {
            for (Media media : uploadedMedias) {
                media.setUploadable(false);
                notifyItemChanged(indexOfMedia(media));
            }
        }

        public ArrayList<Media> getMedias() {
            return medias;
        }
    }

    /**
     * Base cell. It binds the thumbnail's transition name and the check icon, and it turns taps
     * and long presses into selection changes. Subclasses load the thumbnail and decide how the
     * upload state is drawn.
     */
    private abstract class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final View rootView;
        final ImageView thumbView;
        final View checkIcon;
        final View overlay;
        final ImageView uploadFailIcon;
        protected Media media;

        public MediaViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            thumbView = (ImageView) rootView.findViewById(R.id.thumb);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            checkIcon = rootView.findViewById(R.id.icon_check);
            overlay = rootView.findViewById(R.id.overlay);
            uploadFailIcon = (ImageView) rootView.findViewById(R.id.icon_upload_fail);
            this.rootView.setOnClickListener(this);
            this.rootView.setOnLongClickListener(this);
        }

        /**
         * Transition names exist only from API 21 on, so older devices skip this.
         */
        @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
        private void setThumbTransitionName(View view, String path) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            // Built from the file path, so each item's name stays the same wherever its cell is in
            // the grid.
            view.setTransitionName(String.format("SelImage_%s", path));
        }

        public void bind(Media media) {
            this.media = media;
            setThumbTransitionName(thumbView, this.media.getPath());
            // The check icon shows only in selection mode. Its checked look comes from the Media's
            // own selected flag, which SelectionManager keeps up to date.
            checkIcon.setVisibility(selection.isSelectionMode() ? View.VISIBLE : View.GONE);
            checkIcon.setSelected(this.media.isSelected());
        }

        abstract void updateUploadState(Media media);

        @Override
        public void onClick(View v) {
            if (selectionLocked) {
                return;
            }
            if (selection.isSelectionMode()) {
                // The new state is the opposite of the current one. Selecting needs room under the
                // cap, but deselecting is always allowed. At 100 selected items, a tap on an
                // unselected item changes nothing, yet the listener is still called.
                final boolean selected = !selection.isSelected(media);
                if (!selected || selection.size() < MAX_MEDIA_COUNT) {
                    selection.setMediaSelected(media, selected);
                    checkIcon.setSelected(selected);
                }
                // A deselected item is marked uploadable again, and its indicators are redrawn
                // right away.
                if (!selected) {
                    media.setUploadable(true);
                    updateUploadState(media);
                }
            }
            if (itemClickListener != null) {
                // Called on every unlocked tap, in selection mode or not, with the holder's
                // adapter position and the adapter's live list.
                itemClickListener.onItemClick(media, getAdapterPosition(), adapter.getMedias());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (selectionLocked) {
                return false;
            }
            // A long press only ever adds to the selection; it never removes an item. It does
            // nothing outside selection mode or when the cap is reached.
            if (selection.isSelectionMode() && selection.isSelected(media)) {
                // nothing to do
            } else if (selection.isSelectionMode() && selection.size() < MAX_MEDIA_COUNT) {
                selection.setMediaSelected(media, true);
                checkIcon.setSelected(true);
                updateUploadState(media);
            }
            // The event counts as handled only when a long-click listener exists.
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(media);
                return true;
            }
            return false;
        }
    }

    private class ImageViewHolder extends MediaViewHolder {

        public ImageViewHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void bind(Media media) {
            super.bind(media);
            // thumbnail(0.2f) first shows a copy at a fifth of the size while the full image
            // loads.
            Glide.with(thumbView.getContext()).load(this.media.getPath()).centerCrop().thumbnail(0.2f).into(thumbView);
            updateUploadState(media);
        }

        @Override
        void updateUploadState(Media media) {
            // Uploadable items hide the overlay and the failure icon; items that are not
            // uploadable show both.
            final int visibility = media.isUploadable() ? View.INVISIBLE : View.VISIBLE;
            overlay.setVisibility(visibility);
            uploadFailIcon.setVisibility(visibility);
        }
    }

    private class GifViewHolder extends MediaViewHolder {
        final View iconGif;

        public GifViewHolder(View rootView) {
            super(rootView);
            iconGif = rootView.findViewById(R.id.icon_gif);
        }

        @Override
        public void bind(Media media) {
            super.bind(media);
            // asBitmap() makes Glide decode a still frame rather than play the GIF.
            Glide.with(thumbView.getContext()).load(this.media.getPath()).asBitmap().centerCrop().thumbnail(.2f).into(thumbView);
            updateUploadState(media);
        }

        @Override
        void updateUploadState(Media media) {
            // The GIF badge and the failure icon take turns: exactly one of the two is visible.
            if (this.media.isUploadable()) {
                iconGif.setVisibility(View.VISIBLE);
                uploadFailIcon.setVisibility(View.INVISIBLE);
            } else {
                iconGif.setVisibility(View.INVISIBLE);
                uploadFailIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private class VideoViewHolder extends MediaViewHolder {
        final View iconVideo;
        final TextView durationView;

        public VideoViewHolder(View rootView) {
            super(rootView);
            iconVideo = rootView.findViewById(R.id.icon_video);
            durationView = (TextView) rootView.findViewById(R.id.media_item_duration);
        }

        @Override
        public void bind(Media media) {
            super.bind(media);
            // RESULT caches the thumbnail after it has been transformed, rather than the source
            // video.
            Glide.with(thumbView.getContext()).load(this.media.getPath()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(thumbView);
            durationView.setText(TimeFormatter.formatTime(media.getDurationMs()));
            updateUploadState(media);
        }

        @Override
        void updateUploadState(Media media) {
            // The failure icon takes the place of the duration label while the item is not
            // uploadable.
            if (this.media.isUploadable()) {
                uploadFailIcon.setVisibility(View.INVISIBLE);
                durationView.setVisibility(View.VISIBLE);
            } else {
                uploadFailIcon.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class UnknownViewHolder extends MediaViewHolder {

        public UnknownViewHolder(View rootView) {
            super(rootView);
            // Unknown items cannot be tapped or long-pressed, so they can never be selected or
            // opened.
            this.rootView.setOnClickListener(null);
            this.rootView.setOnLongClickListener(null);
            this.rootView.setClickable(false);
        }

        @Override
        public void bind(Media media) {
            // Reports the unknown type every time the cell is bound, and so again whenever it
            // scrolls back into view.
            LogUtil.reportError("UNKNOWN_MEDIA_TYPE", media.toString());
            super.bind(media);
        }

        @Override
        void updateUploadState(Media media) {
            //nothing to do
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Media media, int position, ArrayList<Media> medias);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Media media);
    }

    /**
     * Pairs a set, for fast membership checks, with a list that keeps the order in which items
     * were selected. Both are changed together, so they always hold the same items.
     */
    private class SelectionManager {
        private Set<Media> selectedSet = new HashSet<>();
        private List<Media> selectedList = new LinkedList<>();
        private boolean selectionMode;

        public synchronized void setMediaSelected(Media media, boolean selected) {
            // Does nothing when the state would not change. This keeps duplicates out of the
            // ordered list and keeps both collections the same size.
            if (selected == isSelected(media)) {
                return;
            }
            if (selected) {
                // Inserting at the current size is the same as appending, so the list stays in
                // selection order.
                final int selectOrder = selectedList.size();
                selectedSet.add(media);
                selectedList.add(selectOrder, media);
            } else {
                selectedSet.remove(media);
                selectedList.remove(media);
            }

            // Copies the state onto the Media itself, because the holders read isSelected() from
            // it when they bind.
            media.setSelected(selected);
        }

        /**
         * Any real change of mode, whether on or off, clears the selection. Every cell is then
         * rebound so the check icons appear or disappear.
         */
        public void setSelectionMode(boolean enable) {
            if (enable == this.selectionMode) {
                return;
            }
            this.selectionMode = enable;
            clear();
            adapter.notifyDataSetChanged();
        }

        public synchronized void clear() {
            selectedSet.clear();
            // Unsets each item's own flag before the list is emptied; otherwise the items would
            // still draw as checked.
            for (Media m : selectedList) {
                m.setSelected(false);
            }
            selectedList.clear();
        }

        public synchronized boolean isSelected(Media media) {
            return selectedSet.contains(media);
        }

        public int size() {
            return selectedList.size();
        }

        public List<Media> getSelectedMedias() {
            // A read-only view of the live list rather than a snapshot, so later selections show
            // through it.
            return Collections.unmodifiableList(selectedList);
        }

        public boolean isSelectionMode() {
            return selectionMode;
        }
    }

    /**
     * Gives each of the spanCount columns the same item width and places exactly spacing pixels
     * between neighbouring columns, even though RecyclerView splits the width into equal spans.
     * Every row after the first also gets spacing above it.
     */
    private static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        private int lastWidth;
        private int spanCount;
        private int itemWidth;
        private Rect[] itemRects;


        public GridSpacingDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        /**
         * The result is cached until the span count or the parent width changes. It needs at least
         * two columns, because the gap width is divided by spanCount - 1.
         */
        private void computeRects(RecyclerView parent) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int currentWidth = parent.getWidth();

            if (itemRects != null && spanCount == this.spanCount && currentWidth == lastWidth) {
                // nothing changed. don't need to re-compute rects
                return;
            }
            this.spanCount = spanCount;
            this.lastWidth = currentWidth;
            // Example with width 1080, spacing 4 and 4 columns: item width (1080 - 12) / 4 = 267,
            // span width 270, and gap (1080 - 1068) / 3 = 4.
            this.itemWidth = (parent.getWidth() + -spacing * (spanCount - 1)) / spanCount;
            float spanWidth = (float) parent.getWidth() / spanCount;
            float spacingWidth = (parent.getWidth() - itemWidth * spanCount) / (spanCount - 1);

            Rect[] itemRects = new Rect[spanCount];
            for (int i = 0; i < spanCount; i++) {
                Rect rect = new Rect();
                boolean isLastColumn = i == spanCount - 1;
                if (isLastColumn) {
                    // last column: all leftover space of the span goes to the left
                    rect.left = (int) (spanWidth - itemWidth);
                    rect.right = 0;

                } else {
                    // shift the item from its span start to its spaced position
                    float left = i * spanWidth;
                    // The target left edge of column i. In the example, column 1's span starts at
                    // 270 but its item starts at 271, so its left offset is 1 and its right offset
                    // is 540 - 538 = 2.
                    float right = i * (itemWidth + spacingWidth);

                    rect.left = (int) (right - left);

                    float newLeft = right + itemWidth;
                    float newRight = left + spanWidth;

                    rect.right = (int) (newRight - newLeft);
                }

                itemRects[i] = rect;
            }
            this.itemRects = itemRects;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            computeRects(parent);

            // Views without an adapter position keep the offsets they already have.
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The column is the position modulo the span count, which assumes each item takes one
            // span.
            outRect.set(itemRects[position % spanCount]);
            if (position < spanCount) {
                // first row
                // nothing to do
            } else {
                outRect.top = spacing;
            }
        }
    }

    /**
     * Used to mark items after an upload. The flag change only shows when the cells are rebound,
     * which this call triggers for each item.
     */
    public void markUploadDone(List<Media> medias) {
        adapter.markItemsUploaded(medias);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mediapicker;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mRecyclerView.setPadding(left, top, right, bottom);
    }

    public boolean isSelectionMode() {
        return selection.isSelectionMode();
    }

    public void reloadMedias() {
        // Drops any load already running so that only the latest folder's results reach the
        // adapter. On error the message is only logged and the grid keeps what it had.
        selectedImageOnly = getArguments().getBoolean(ARG_SELECTED_IMAGE_ONLY);
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
        }
        loadTask = MediaSaver.loadMedias(getContext(), folder, selectedImageOnly, new MediaSaver.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<Media> data) {
                // An empty result still replaces the list, shows the empty view and leaves
                // selection mode. A non-empty result hides the empty view first.
                if (data.isEmpty()) {
                    adapter.setMedias(data);
                    mNoItem.setVisibility(View.VISIBLE);
                    setSelectionMode(false);
                } else {
                    mNoItem.setVisibility(View.INVISIBLE);
                    adapter.setMedias(data);
                }
                loadTask = null;
            }

            @Override
            public void onError(Throwable throwable) {
                Timber.d(throwable, "Fail to load medias");
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public int getSelectedCount() {
        return selection.size();
    }

    public List<Media> getSelectedMedias() {
        return selection.getSelectedMedias();
    }
}
