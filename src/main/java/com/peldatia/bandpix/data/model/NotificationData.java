/*
 * Immutable holder for one notification's title, content and two icon resource ids, all set once
 * in the constructor and then only read.
 */
package com.peldatia.bandpix.data.model;

public class NotificationData {
    private String title;
    private String content;
    /**
     * The two ids are separate ints, and nothing here checks that they refer to existing
     * resources.
     */
    private int iconResId;
    private int notiIconResId;

    public NotificationData(String title, String content, int iconResId, int notiIconResId) {
        this.title = title;
        this.content = content;
        this.iconResId = iconResId;
        this.notiIconResId = notiIconResId;
    }

    public String getContent() {
        return content;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getNotiIconResId() {
        return notiIconResId;
    }

    public String getTitle() {
        return title;
    }
}
