/*
 * Shows one still image or GIF in a media pager. Glide first loads the file as a bitmap into the
 * thumbnail ImageView; a GIF is then animated in that same view by a frame loader, while a still
 * is handed to the subsampling scale view for zooming, with the bitmap as its preview. The
 * loadFailed and onScreen flags, together with the inherited scheduleTransition, decide the edit
 * menu state and when the scale view becomes visible. onViewCreated configures the scale view
 * before the load starts.
 */
package com.peldatia.bandpix.features.mediaview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.util.GifFrameLoader;
import com.peldatia.util.ImageUtil;
import com.peldatia.util.MediaSaver;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import timber.log.Timber;

public class ImageGifFragment extends MediaViewFragment {

    public interface OnImageClickListener {
        void onClick(View view);
    }

    @BindView(R.id.photo_imageview)
    ImageView mGifOrThumbView;

    @BindView(R.id.photo_scaleview)
    SubsamplingScaleImageView mScaleImageView;

    private OnImageClickListener clickListener;
    private ViewTarget<ImageView, Bitmap> glideTarget;

    private GifFrameLoader gifPreviewer = new GifFrameLoader();
    /**
     * Set when Glide reports a failure; it makes isEditable and canPlay return false.
     */
    private boolean loadFailed = false;
    /**
     * True between onShown and onHidden, so a load failure hides the edit menu only while this
     * page is visible.
     */
    private boolean onScreen = false;


    /**
     * Passes dimensions and the preview bitmap only when a real size is known; otherwise the scale
     * view loads the file without a preview. The preview is Glide's bitmap, also shown by the
     * thumbnail view, so it is passed as cached: the scale view must not recycle it.
     */
    private void showBitmap(Bitmap bitmap) {
        ImageSource imageSource =
                ImageSource.uri(media.getPath());

        // The result holds width, height and orientation. If the width or height is zero,
        // ImageUtil.readImageBounds is tried instead: for example, 0x0 followed by 4000x3000 ends
        // with dimensions 4000x3000 and the preview bitmap passed along.
        int[] size = MediaSaver.readImageSize(mGifOrThumbView.getContext(), media.getPath());
        int width = size[0];
        int height = size[1];
        int orientation = size[2];

        if (width == 0 || height == 0) {
            int[] bounds = ImageUtil.readImageBounds(media.getPath());
            width = bounds[0];
            height = bounds[1];
            orientation = bounds[2];
        }

        if (width > 0 && height > 0) {
            imageSource.dimensions(width, height);
            mScaleImageView.setImage(imageSource, ImageSource.cachedBitmap(bitmap));
        } else {
            mScaleImageView.setImage(imageSource);
        }
    }

    private void setClickListeners() {
        // Both views forward clicks to the host. onAttach throws unless the host implements the
        // listener, so clickListener is present once the views exist.
        mScaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onClick(view);
            }
        });

        mGifOrThumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onClick(view);
            }
        });
    }

    private void loadImage() {
        // Because of thumbnail(.2f), Glide can deliver the 20% thumbnail first and then the full
        // image to this target, so this body may run more than once per load.
        glideTarget = new ViewTarget<ImageView, Bitmap>(mGifOrThumbView) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                startTransitionWhenReady(mGifOrThumbView);

                mGifOrThumbView.setImageBitmap(resource);

                if (media.isGif()) {
                    startGifPreview();
                } else {
                    showBitmap(resource);
                }

                // With a transition pending on a pre-Lollipop device, onTransitionEnd runs at
                // once, which reveals a still's scale view and clears scheduleTransition. With no
                // transition pending, a still is revealed here. In any other case the scale view
                // waits for onTransitionEnd.
                if (scheduleTransition && isPreLollipop()) {
                    onTransitionEnd();
                } else if (!scheduleTransition && !media.isGif()) {
                    mScaleImageView.setVisibility(View.VISIBLE);
                }
            }
        };

        Glide.with(getActivity())
                .load(media.getPath())
                .asBitmap()
                .thumbnail(.2f)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // The transition is started on failure as well as on success.
                        startTransitionWhenReady(mGifOrThumbView);
                        loadFailed = true;

                        // When the page is off screen, onShown sets the menu later and finds
                        // isEditable false.
                        if (onScreen) menuView.hideEditMenu();

                        // Returning false lets Glide pass the failure on to the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(glideTarget);
    }

    private void configureScaleView() {
        // Runs before loadImage so these settings are in place when setImage is first called.
        mScaleImageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        mScaleImageView.setMinimumTileDpi(200);
    }


    private void startGifPreview() {
        gifPreviewer.loadGif(media.getPath(), new GifFrameLoader.GifCallback() {
            @Override
            public void onFramesReady() {
                gifPreviewer.startPreview();
            }

            @Override
            public void setImage(final Bitmap resource) {
                // Posting moves each bitmap update onto the view's UI thread, so the loader may
                // call back from any thread.
                mGifOrThumbView.post(new Runnable() {
                    @Override
                    public void run() {
                        mGifOrThumbView.setImageBitmap(resource);
                    }
                });
            }

            @Override
            public void onFirstFrame(final Bitmap bitmap) {
                mGifOrThumbView.post(new Runnable() {
                    @Override
                    public void run() {
                        mGifOrThumbView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    @Override
    public boolean isEditable() {
        // GIFs, and files Glide could not load, cannot be edited; onShown uses this to choose the
        // edit menu state.
        return !media.isGif() && !loadFailed;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnImageClickListener fails here at attach time instead of at the first
        // click.
        if (context instanceof OnImageClickListener) {
            clickListener = (OnImageClickListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement ImageGifFragment.OnClickListener");

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (media.isGif()) gifPreviewer.stopPreview();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        configureScaleView();

        applyTransitionName(mGifOrThumbView, media.getPath());

        loadImage();

        setClickListeners();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_photos;
    }

    @Override
    public void stop() {
        if (media.isGif()) gifPreviewer.stopPreview();
    }

    @Override
    public boolean canPlay() {
        return !loadFailed;
    }

    @Override
    public View getThumbnailView() {
        return mGifOrThumbView;
    }

    @Override
    public void onShown() {
        Timber.e("onScreen, pos : %s", position);

        onScreen = true;

        if (media.isGif()) gifPreviewer.startPreview();

        // While a transition is still pending, the menu update is left to onTransitionEnd.
        if (!scheduleTransition) {
            menuView.onPlayPaused();
        }

        if (isEditable()) menuView.showEditMenu();
        else menuView.hideEditMenu();
    }

    @Override
    public void onHidden() {
        onScreen = false;
        if (media.isGif()) gifPreviewer.stopPreview();
    }

    @Override
    public void onTransitionEnd() {
        // GIFs never show the scale view; they stay in the thumbnail view.
        if (!media.isGif()) mScaleImageView.setVisibility(View.VISIBLE);
        menuView.onPlayPaused();
        scheduleTransition = false;
    }

    @Override
    public void releaseVideo() {
        mScaleImageView.setVisibility(View.INVISIBLE);
    }

}
