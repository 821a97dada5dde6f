package com.peldatia.bandpix.util;

import android.text.TextUtils;

import com.peldatia.bandpix.BandPixApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHelper {
    /**
     * 구글 분석. 이벤트 보내기 (카테고리는 항상 "Edit")
     *
     * @param eventName
     * @param action
     * @param label
     * @param value
     */
    public static void sendEvent(String eventName, String action, String label, Long value) {
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(action)) return;
        Tracker tracker = BandPixApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Edit", action);
        if (!TextUtils.isEmpty(label)) builder.setLabel(label);
        if (value != null) builder.setValue(value);
        tracker.send(builder.build());
    }

    /**
     * edit actions 보내기
     *
     * @param action
     */
    public static void sendEditAction(String action) {
        sendEvent("Edit", action, null, null);
    }

    /**
     * edit action을 label과 함께 보내기
     *
     * @param action
     * @param label
     */
    public static void sendEditActionWithLabel(String action, String label) {
        sendEvent("Edit", action, label, null);
    }

    /**
     * 구글 분석. 스크린 보내기
     *
     * @param screenName
     */
    public static void sendScreen(String screenName) {
        if (TextUtils.isEmpty(screenName)) return;
        Tracker tracker = BandPixApplication.getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
