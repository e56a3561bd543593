/*
 * Parcelable record of a folder's details, counts, flags and playback settings, carried through
 * BaseData's class-name parcel scheme. writeToParcel appends its fields after the base class name
 * and tag. readFromParcel reads them back in the same order and types, with booleans stored as int
 * 1 or 0. Only path, name and type have accessors; the other fields change only through the parcel
 * or the String constructor.
 */
package com.pelrerel.vr.data;

import android.os.Parcel;

public class FolderInfoData extends BaseData {
    /**
     * The -1 defaults here and on rotation hold only until readFromParcel overwrites them with
     * whatever was written.
     */
    private int currentTrack = -1;
    private int itemCount;
    /**
     * Starts empty rather than null, but a parcel can bring back null, since writeString accepts
     * null.
     */
    private String subtitleEncoding = "";
    private String coverPath;
    private String detail;
    private String folderId;
    private long count = 0;
    private boolean checked;
    private boolean locked;
    private boolean mode360;
    private boolean modeVr;
    private boolean selected;
    private boolean visible;
    private int type;
    private String title;
    private long seekPosition;
    private long dateAdded;
    private long duration;
    private long rotation = -1;
    private String path;
    private String name;
    private String tag2;

    /**
     * Needed by BaseData.CREATOR, which creates instances through the no-argument constructor
     * before reading the parcel.
     */
    public FolderInfoData() {
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // CREATOR has already consumed the class name. super reads tag, which writeToParcel places
        // before folderId.
        super.readFromParcel(parcel);
        this.folderId = parcel.readString();
        this.itemCount = parcel.readInt();
        this.title = parcel.readString();
        this.path = parcel.readString();
        this.name = parcel.readString();
        this.coverPath = parcel.readString();
        this.detail = parcel.readString();
        this.type = parcel.readInt();
        this.dateAdded = parcel.readLong();
        this.duration = parcel.readLong();
        this.seekPosition = parcel.readLong();
        // Any int other than 1 reads as false; writeToParcel writes only 1 or 0.
        this.checked = parcel.readInt() == 1;
        this.tag2 = parcel.readString();
        this.visible = parcel.readInt() == 1;
        this.selected = parcel.readInt() == 1;
        this.locked = parcel.readInt() == 1;
        this.modeVr = parcel.readInt() == 1;
        this.mode360 = parcel.readInt() == 1;
        this.rotation = parcel.readLong();
        this.count = parcel.readLong();
        this.currentTrack = parcel.readInt();
        this.subtitleEncoding = parcel.readString();
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Field order and types must mirror readFromParcel exactly. Adding or moving a field on only
     * one side shifts every later read.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.folderId);
        parcel.writeInt(this.itemCount);
        parcel.writeString(this.title);
        parcel.writeString(this.path);
        parcel.writeString(this.name);
        parcel.writeString(this.coverPath);
        parcel.writeString(this.detail);
        parcel.writeInt(this.type);
        parcel.writeLong(this.dateAdded);
        parcel.writeLong(this.duration);
        parcel.writeLong(this.seekPosition);
        parcel.writeInt(this.checked ? 1 : 0);
        parcel.writeString(this.tag2);
        parcel.writeInt(this.visible ? 1 : 0);
        parcel.writeInt(this.selected ? 1 : 0);
        parcel.writeInt(this.locked ? 1 : 0);
        parcel.writeInt(this.modeVr ? 1 : 0);
        parcel.writeInt(this.mode360 ? 1 : 0);
        parcel.writeLong(this.rotation);
        parcel.writeLong(this.count);
        parcel.writeInt(this.currentTrack);
        parcel.writeString(this.subtitleEncoding);
    }

    /**
     * Sets only folderId. currentTrack and rotation keep -1, subtitleEncoding stays empty and
     * count stays 0.
     */
    public FolderInfoData(String folderId) {
        this.folderId = folderId;
    }
}
