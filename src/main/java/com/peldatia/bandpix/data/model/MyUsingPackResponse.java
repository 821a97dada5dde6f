/*
 * Shape of a reply listing the packs a user has. Each MyUsingPack entry pairs User, the per-user
 * use period, activity and ownership state, with Basic, the pack's catalogue data such as names,
 * prices and sale dates.
 */
package com.peldatia.bandpix.data.model;

import java.util.Date;
import java.util.List;

public class MyUsingPackResponse {

    public static class User {
            public Date use_started_at;
        public Date use_ended_at;
        public boolean is_active;
        public int pay_type;
        public boolean is_new;
        public int display_order;
        public Date owned_at;
    }

    /**
     * Each entry holds one user record and one basic record.
     */
    public List<MyUsingPack> my_using_pack;

    public static class Basic {
        public int no;
        public String market_pack_id;
        public int type;
        public int pack_resource_type;
        public String name;
        public String cp_name;
        public String description;
        public String copyright;
        public int price_type;
        public int price_krw;
        /**
         * The only float price; the other currency prices are whole numbers.
         */
        public float price_usd;
        public int price_jpy;
        public int price_twd;
        public int device_type;
        public boolean is_mandatory;
        public int expires_period;
        public boolean is_test;
        public Date sale_started_at;
        public Date sale_ended_at;
        public Date expires_at;
        public boolean is_present;
        public int status_type;
        public boolean is_new;
    }

    /**
     * Joins one user-side record with the pack data it refers to; either field may be null if
     * nothing fills it.
     */
    public static class MyUsingPack {
        public User user;
        public Basic basic;
    }
}
