/*
 * Abstract base for a pager page that shows one Media. newInstance picks a concrete subclass by
 * media type and stores the position, transition flag and media as arguments, which onCreate reads
 * back. The host activity must implement PagerView and MenuView, and onAttach enforces this.
 * onResume and onPause call onShown and onHidden only when this page's position is the pager's
 * current one, so neighbour pages held alive by the pager stay idle. The transition helpers tag a
 * shared view and resume the activity's postponed enter transition on Lollipop and later.
 */
package com.peldatia.bandpix.features.mediaview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.features.base.BaseFragment;

import timber.log.Timber;

public abstract class MediaViewFragment extends BaseFragment {
    /**
     * Host reports the selected page index, which is compared with position in onResume and
     * onPause.
     */
    interface PagerView {
        int getCurrentPosition();
    }

    /**
     * Host callbacks that subclasses use to update the menu as playback and editability change.
     */
    interface MenuView {
        void showEditMenu();
        void hideEditMenu();
        void onPlayStarted();
        void onPlayPaused();
        boolean isMenuVisible();
        void hideMenu();
    }

    private PagerView pagerView;
    protected MenuView menuView;
    protected boolean scheduleTransition;
    protected Media media;
    protected int position;

    public abstract void stop();

    public abstract boolean isEditable();

    public abstract boolean canPlay();

    public abstract View getThumbnailView();

    public abstract void onShown();

    public abstract void onHidden();

    public abstract void onTransitionEnd();

    public abstract void releaseVideo();

    /**
     * The argument keys must match the reads in onCreate. UNKNOWN media gets a PhotosFragment, and
     * any type not listed throws.
     */
    public static MediaViewFragment newInstance(boolean scheduleTransition, int position, Media media) {
        Bundle bundle = new Bundle();
        bundle.putInt("arg_media_position", position);
        bundle.putBoolean("arg_schedule_transition", scheduleTransition);
        bundle.putParcelable("arg_media", media);
        MediaViewFragment fragment;
        switch (media.getType()) {
            case IMAGE:
            case GIF:
                fragment = new ImageGifFragment();
                break;
            case VIDEO:
                fragment = new VideoFragment();
                break;
            case UNKNOWN:
                fragment = new PhotosFragment();
                break;
            default:
                throw new IllegalArgumentException();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each interface is checked in turn. A context missing one throws before that field is
        // assigned.
        if (!(context instanceof PagerView)) {
            throw new ClassCastException(context.toString() + " must implement PagerView");
        } else {
            pagerView = (PagerView) context;
        }

        if (!(context instanceof MenuView)) {
            throw new ClassCastException(context.toString() + " must implement MenuView");
        } else {
            menuView = (MenuView) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from arguments lets a fragment recreated by the system from saved state get its
        // position, flag and media back.
        scheduleTransition = getArguments().getBoolean("arg_schedule_transition");
        position = getArguments().getInt("arg_media_position");
        media = getArguments().getParcelable("arg_media");
        Timber.e("onCreate, pos : %d, media : %s", position, media);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the selected page gets onHidden; other pages pause without it.
        if (position == pagerView.getCurrentPosition()) {
            onHidden();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (position == pagerView.getCurrentPosition()) {
            onShown();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void applyTransitionName(View view, String path) {
        // setTransitionName exists from API 21 only, so earlier versions get no shared-element
        // name.
        if (isPreLollipop()) return;

        // Example: path "/a.mp4" gives the name "SelImage_/a.mp4".
        view.setTransitionName(String.format("SelImage_%s", path));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void startTransitionWhenReady(final View sharedImageView) {
        // The listener removes itself in its first pre-draw, so the postponed transition starts
        // once, when the view has been laid out. Returning true lets that frame draw.
        if (scheduleTransition && !isPreLollipop()) {
            sharedImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    Timber.e("onPreDraw. start postponed enter transition");
                    sharedImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    getActivity().startPostponedEnterTransition();
                    return true;
                }
            });
        }
    }

    protected boolean isPreLollipop() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
    }
}
