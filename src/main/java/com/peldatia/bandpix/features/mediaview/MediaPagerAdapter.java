/*
 * Supplies one MediaViewFragment per Media in a list to a view pager, keeping saved state for
 * off-screen pages through FragmentStatePagerAdapter. Only the first fragment built for the
 * initial media gets the schedule-transition flag. setMediaList swaps the list, and
 * getItemPosition then makes every page be rebuilt.
 */
package com.peldatia.bandpix.features.mediaview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.peldatia.bandpix.data.model.Media;

import java.util.List;

import timber.log.Timber;

class MediaPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Replaced by setMediaList; getCount and createFragment read it directly.
     */
    private List<Media> mediaList;
    private final Media initialMedia;
    /**
     * One-shot flag that shouldScheduleTransition clears on its first match.
     */
    private boolean scheduleTransition;

    public MediaPagerAdapter(FragmentManager fm, List<Media> mediaList, Media initialMedia, boolean scheduleTransition) {
        super(fm);
        this.mediaList = mediaList;
        this.initialMedia = initialMedia;
        this.scheduleTransition = scheduleTransition;
    }

    /**
     * Returns true at most once. Example: the flag is true and the page for initialMedia is built,
     * so the call returns true and the flag becomes false. If that page is rebuilt after a swipe
     * away and back, the call returns false.
     */
    private boolean shouldScheduleTransition(Media media) {
        if (initialMedia.equals(media) && scheduleTransition) {
            scheduleTransition = false;
            return true;
        } else {
            return false;
        }
    }

    // -2: no page keeps its position, so every page is recreated
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    public MediaViewFragment createFragment(int position) {
        Timber.e("getItem, pos : %d", position);
        Media media = mediaList.get(position);
        // The position goes into the fragment's arguments, and the fragment compares it with the
        // pager's current page.
        return MediaViewFragment.newInstance(shouldScheduleTransition(media), position, media);
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    /**
     * A null or empty list is ignored and the old list stays. The notify call asks getItemPosition
     * about each page, which forces all pages to be rebuilt.
     */
    public void setMediaList(List<Media> mediaList) {
        if (mediaList == null || mediaList.size() == 0) return;
        this.mediaList = mediaList;
        this.notifyDataSetChanged();
    }
}
