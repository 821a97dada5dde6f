/*
 * Holds a band's key, name, cover URL and member count. Bands are ordered by name and count as
 * equal when their keys match, and hashCode follows that key.
 */
package com.peldatia.bandpix.features.bandlist.model;

import com.peldatia.bandpix.data.model.BaseObj;

/**
 * Band 정보 보관
 */
public class BandInfo extends BaseObj implements Comparable<BandInfo> {
    private String band_key; //유니크 키값
    private String name;
    private String cover;
    private String member_count;

    public String getBandKey() {
        return band_key;
    }

    public String getBandName() {
        return name;
    }

    public String getCoverUrl() {
        return cover;
    }

    /**
     * Sorts by name with null names last. For example, "A" against null gives -1, so "A" comes
     * first, and two null names compare as 0.
     */
    @Override
    public int compareTo(BandInfo other) {
        String otherName = other.getBandName();
        if (this.name != null && otherName != null) {
            return this.name.compareTo(otherName);
        } else if (this.name != null) {
            return -1;
        } else if (otherName != null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BandInfo bandInfo = (BandInfo) o;
        // Two bands with null keys are equal only when they are the same instance, so equality
        // rests on band_key alone, the same value hashCode uses.
        if (band_key != null && band_key.equals(bandInfo.band_key)) return true;

        return false;
    }

    @Override
    public int hashCode() {
        return band_key != null ? band_key.hashCode() : 0;
    }
}
