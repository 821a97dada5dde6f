/*
 * Shows thumbnails of the most recent photos in a vertical list, at most three, each covered by a
 * spinning progress overlay until the photo is marked complete. Callers use addPhoto, markComplete
 * and delete, which post their work to the view's message queue; the adapter posts add and
 * markComplete once more, so those list changes run on the UI thread. The adapter keeps a list in
 * display order plus a map from file path to item, and the path also tags each row's root view so
 * a finished photo can find its row. Taps on a row reach the caller's listener only once that
 * photo is complete.
 */
package com.peldatia.bandpix.features.camera.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.quality.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PhotoPreviewList extends RelativeLayout {
    /**
     * Holds the items in display order (photos) plus a path-keyed index (photosByPath); both are
     * updated together on every insert and removal.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {
        private ArrayList<PhotoItem> photos = new ArrayList<>();
        private HashMap<String, PhotoItem> photosByPath = new HashMap<>();

        /**
         * Gives each thumbnail a transition name unique to its path; does nothing before API 21,
         * where the attribute does not exist.
         */
        @TargetApi(21)
        private void applyTransitionName(View view, String url) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            view.setTransitionName(String.format("SelImage_%s", url));
        }

        /**
         * The item is flagged so later binds hide the progress, and the row now on screen, found
         * by the path tag set in bind, has its progress hidden directly since no change
         * notification is sent. A path missing from the map or from the screen is skipped.
         */
        public synchronized void markComplete(final String path) {


            PhotoPreviewList.this.post(new Runnable() {
                @Override
                public void run() {
                    timber.log.Timber.w("PhotoPreviewList : complete - " + path);
                    PhotoItem item = photosByPath.get(path);
                    if(item != null) {
                        item.setPath(path);
                        item.setComplete(true);
                    }
                    View viewWithTag = PhotoPreviewList.this.findViewWithTag(path);
                    if(viewWithTag != null){
                        ProgressView viewById = (ProgressView) viewWithTag.findViewById(R.id.result_progress_view);
                        viewById.hide();
                    }
                }
            });

        }

        /**
         * Searches the list linearly for the first item with this path; the map entry is removed
         * either way, but the list and the adapter are only changed when a match is found.
         */
        public synchronized void remove(String path) {

            timber.log.Timber.w("PhotoPreviewList : remove " + path);
            int index = -1;
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getPath().equals(path)) {
                    index = i;
                    break;
                }
            }
            photosByPath.remove(path);
            if(index != -1) {
                photos.remove(index);
                notifyItemRemoved(index);
            }
        }

        /**
         * Inserting, then trimming index 3, keeps at most 3 items. With position 0, the oldest
         * item, pushed to index 3, is dropped. The list scrolls to the new item, so it shows.
         */
        public synchronized void add(final int position, final PhotoItem item) {
            PhotoPreviewList.this.post(new Runnable() {
                @Override
                public void run() {
                    timber.log.Timber.w("PhotoPreviewList : add - " + item.getPath());
                    photos.add(position, item);
                    // The map gains the entry together with the list; if the path was already
                    // present it now points to the newer item.
                    photosByPath.put(item.getPath(), item);
                    notifyItemInserted(position);
                    mRecyclerView.scrollToPosition(position);

                    if (photos.size() > 3) {
                        PhotoItem photoItem = photos.get(3);
                        photosByPath.remove(photoItem.getPath());
                        photos.remove(3);
                        notifyItemRemoved(3);
                    }
                }
            });
        }

        /**
         * Fills a row from the item at position; tagging the root with the path is what lets
         * markComplete locate the row later.
         */
        public void bind(final PhotoViewHolder holder, int position) {
            final PhotoItem item = photos.get(position);
            holder.imageView.setImageBitmap(item.getThumbnail());
            holder.rootView.setTag(item.getPath());
            if (item.isComplete()) {
                holder.progressView.hide();
            } else {
                holder.progressView.show();
            }

            applyTransitionName(holder.imageView, item.getPath());

            // Clicks on unfinished photos are swallowed; the item's own listener runs once the
            // photo is complete.
            holder.setClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (item.isComplete()) {
                        item.getOnClickListener().onClick(v);
                    }

                }
            });

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((PhotoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public PhotoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_photo_preview, parent, false);
            return new PhotoViewHolder(v);
        }

        /**
         * Counts items still waiting for completion.
         */
        public synchronized int getActiveCount() {
            int activeCount = 0;
            for (PhotoItem item : photos) {
                if (!item.isComplete()) {
                    activeCount++;
                }
            }
            return activeCount;
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        /**
         * Drops items whose file no longer exists on disk from both the list and the map, then
         * refreshes the whole list because the removed positions are not tracked.
         */
        public void removeMissingFiles() {
            Iterator<PhotoItem> iterator = photos.iterator();
            while (iterator.hasNext()) {
                PhotoItem photo = iterator.next();
                if (!new File(photo.getPath()).exists()) {
                    iterator.remove();
                    photosByPath.remove(photo.getPath());
                }
            }

            notifyDataSetChanged();
            requestLayout();
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout rootView;
        private ImageView imageView;
        private ProgressView progressView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            rootView = (FrameLayout) itemView.findViewById(R.id.root_photo_preview);
            imageView = (ImageView) itemView.findViewById(R.id.btn_image_picker);
            progressView = (ProgressView) itemView.findViewById(R.id.result_progress_view);
        }

        public void setClickListener(OnClickListener onClickListener) {
            rootView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Single adapter shared by the RecyclerView and the public methods below.
     */
    private PhotoAdapter adapter = new PhotoAdapter();

    /**
     * Bound by ButterKnife in init; null before that.
     */
    @BindView(R.id.photo_preview_list) RecyclerView mRecyclerView;

    public PhotoPreviewList(Context context) {
        super(context);
        init();
    }

    public PhotoPreviewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoPreviewList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Posted here and posted again inside the adapter, so completion is applied two queue turns
     * later.
     */
    public void markComplete(final String path) {
        post(new Runnable() {
            @Override
            public void run() {
                adapter.markComplete(path);
            }
        });

    }

    /**
     * Wraps thumbnail, path and listener in a PhotoItem and inserts it at the top, where add trims
     * the list back to three.
     */
    public void addPhoto(final Bitmap thumbnail, final String path, final OnClickListener listener) {

        post(new Runnable() {
            @Override
            public void run() {
                PhotoItem item = new PhotoItem(thumbnail, path, listener);
                adapter.add(0, item);
            }
        });

    }


    /**
     * The layout is inflated into this view before binding because binding looks up the
     * RecyclerView by id inside it. The default LinearLayoutManager stacks rows vertically, and
     * the fade animator animates inserts and removals.
     */
    public void init() {
        inflate(getContext(), R.layout.layout_photo_preview_list, this);
        ButterKnife.bind(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.FadeInAnimator());

    }

    /**
     * Removal is posted once, so it runs on the UI thread where the adapter's list is changed.
     */
    public void delete(final String path) {
        post(new Runnable() {
            @Override
            public void run() {
                adapter.remove(path);
            }
        });
    }

    /**
     * Reads the adapter directly on the calling thread, not through a post.
     */
    public int getActiveCount() {
        return adapter.getActiveCount();
    }

    public void removeMissingFiles() {
        adapter.removeMissingFiles();
    }
}
