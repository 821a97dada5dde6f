/*
 * Profile of a user, with name, image, key and two flags; BaseObj's JSON helpers read and write
 * it.
 */
package com.peldatia.bandpix.data.model;

public class BandUserInfo extends BaseObj{
    private String name;
    private String profile_image_url;
    private String user_key;
    private boolean is_app_member;
    private boolean message_allowed;

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profile_image_url;
    }

    public String getUserKey() {
        return user_key;
    }

    public boolean isMessageAllowed() {
        return message_allowed;
    }

    public boolean isAppMember() {
        return is_app_member;
    }
}
