/*
 * Models a content item tagged with a type string, with a nested enum of string labels used as
 * type values (HouseAdTextEntry passes the NOTICE label to setType). It implements Parcelable, so
 * entries can be written to and rebuilt from a Parcel.
 */
package com.pelrerel.vr.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class ContentEntry implements Parcelable {

    /**
     * Each constant's label is the same text as the constant's own name.
     */
    public enum ContentType {
        BACK("BACK"),
        GROUP("GROUP"),
        MEDIA("MEDIA"),
        NOTICE("NOTICE"),
        GOOGLE_ADS("GOOGLE_ADS");

        private String label;
        ContentType(String label) {
            this.label = label;
        }
        public String getLabel() {
            return this.label;
        }
    }

    private String type;

    public ContentEntry() {}

    public void setType(String type) {
        this.type = type;
    }

    public ContentEntry(Cursor cursor) {
    }

    public ContentEntry(Parcel in) {
    }

    /**
     * Android calls this to rebuild an entry from a Parcel through the Parcel constructor, and to
     * allocate a typed array of the requested size.
     */
    public static final Creator<ContentEntry> CREATOR = new Creator<ContentEntry>() {
        @Override
        public ContentEntry createFromParcel(Parcel in) {
            return new ContentEntry(in);
        }

        @Override
        public ContentEntry[] newArray(int size) {
            return new ContentEntry[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
