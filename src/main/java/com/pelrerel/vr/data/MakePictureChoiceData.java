/*
 * Parcelable record of an entry's text fields, timings, flags, playback modes and album, with an
 * optional attached AdmobNativeData. It converts in two ways. writeToParcel and readFromParcel
 * mirror each other field by field after BaseData's class name and tag. toMap and fillFromMap
 * exchange the same values through string keys. fillFromMap overwrites only fields whose key holds
 * a non-null value, so a partial map merges into the object's existing state.
 */
package com.pelrerel.vr.data;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has two forms, a parcel and a HashMap. adData and children appear in neither, and key
 * appears only in the parcel, so they are lost on the matching round trip.
 */
public class MakePictureChoiceData extends BaseData {
    private String web;
    /**
     * Raw ArrayList with no element type; the class has a setter for it but no getter.
     */
    private ArrayList children;
    private AdmobNativeData adData;
    private boolean modeVr;
    private boolean mode360;
    private boolean modeMirror;
    private String name;
    private String thumbnail;
    private String detail;
    private String conId;
    private String color;
    private String data;
    private String key;
    /**
     * Defaults to empty and travels under the map key curSubEncode, not subEncode.
     */
    private String subEncode = "";
    /**
     * Has no setter, so only fillFromMap and readFromParcel change it from 0.
     */
    private long count = 0;
    private long albumId;
    private long seek;
    private long date;
    private long duration;
    /**
     * Like currentTrack, defaults to -1. The String constructor leaves both at -1.
     */
    private long rotation = -1;
    private int id;
    private int currentTrack = -1;
    private int type;
    /**
     * Stored in the map under the key check, not checked.
     */
    private boolean checked;
    private boolean isHttp;
    private boolean isFolder;
    private boolean isVr;

    /**
     * Needed by BaseData.CREATOR, which creates instances through the no-argument constructor
     * before reading the parcel.
     */
    public MakePictureChoiceData() {
    }

    public void setAdData(AdmobNativeData adData) {
        this.adData = adData;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setChildren(ArrayList children) {
        this.children = children;
    }

    public void setSubEncode(String subEncode) {
        this.subEncode = subEncode;
    }

    public void setCurrentTrack(int currentTrack) {
        this.currentTrack = currentTrack;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    /**
     * A missing key or a null value keeps the current field. Values are turned into text by string
     * concatenation and then parsed, so numbers work whether they are stored as Integer, Long or
     * String.
     */
    public void fillFromMap(HashMap hashMap) {
        if (hashMap.get("id") != null) {
            // Parse failures on numeric keys are not caught. A Double 5.0 becomes the text 5.0 and
            // throws NumberFormatException. Fields set earlier in this method then keep their new
            // values, and later ones are left untouched.
            this.id = Integer.parseInt("" + hashMap.get("id"));
        }
        if (hashMap.get("conId") != null) {
            this.conId = "" + hashMap.get("conId");
        }
        if (hashMap.get("data") != null) {
            this.data = "" + hashMap.get("data");
        }
        if (hashMap.get("name") != null) {
            this.name = "" + hashMap.get("name");
        }
        if (hashMap.get("thumbnail") != null) {
            this.thumbnail = "" + hashMap.get("thumbnail");
        }
        if (hashMap.get("detail") != null) {
            this.detail = "" + hashMap.get("detail");
        }
        if (hashMap.get("type") != null) {
            // Like id, type goes through parseInt, so its map value must be an integer that fits
            // in int.
            this.type = Integer.parseInt("" + hashMap.get("type"));
        }
        if (hashMap.get("date") != null) {
            // date, duration and seek go through parseLong, so Long values written by toMap come
            // back unchanged.
            this.date = Long.parseLong("" + hashMap.get("date"));
        }
        if (hashMap.get("duration") != null) {
            this.duration = Long.parseLong("" + hashMap.get("duration"));
        }
        if (hashMap.get("seek") != null) {
            this.seek = Long.parseLong("" + hashMap.get("seek"));
        }
        // Flags are read as Boolean (as toMap writes them) or as integers, with 1 meaning true and
        // any other integer meaning false. Any other value is ignored, and the flag keeps its
        // value.
        try {
            if (hashMap.get("check") != null) {
                this.checked = hashMap.get("check") instanceof Boolean ? (Boolean) hashMap.get("check") : Integer.parseInt("" + hashMap.get("check")) == 1;
            }
        } catch (Exception e) {
        }
        try {
            if (hashMap.get("isFolder") != null) {
                this.isFolder = hashMap.get("isFolder") instanceof Boolean ? (Boolean) hashMap.get("isFolder") : Integer.parseInt("" + hashMap.get("isFolder")) == 1;
            }
        } catch (Exception e) {
        }
        if (hashMap.get("color") != null) {
            this.color = "" + hashMap.get("color");
        }
        try {
            if (hashMap.get("isVr") != null) {
                this.isVr = hashMap.get("isVr") instanceof Boolean ? (Boolean) hashMap.get("isVr") : Integer.parseInt("" + hashMap.get("isVr")) == 1;
            }
        } catch (Exception e) {
        }
        try {
            if (hashMap.get("isHttp") != null) {
                this.isHttp = hashMap.get("isHttp") instanceof Boolean ? (Boolean) hashMap.get("isHttp") : Integer.parseInt("" + hashMap.get("isHttp")) == 1;
            }
        } catch (Exception e) {
        }
        try {
            if (hashMap.get("modeVr") != null) {
                this.modeVr = hashMap.get("modeVr") instanceof Boolean ? (Boolean) hashMap.get("modeVr") : Integer.parseInt("" + hashMap.get("modeVr")) == 1;
            }
        } catch (Exception e) {
        }
        try {
            if (hashMap.get("mode360") != null) {
                this.mode360 = hashMap.get("mode360") instanceof Boolean ? (Boolean) hashMap.get("mode360") : Integer.parseInt("" + hashMap.get("mode360")) == 1;
            }
        } catch (Exception e) {
        }
        try {
            if (hashMap.get("modeMirror") != null) {
                this.modeMirror = hashMap.get("modeMirror") instanceof Boolean ? (Boolean) hashMap.get("modeMirror") : Integer.parseInt("" + hashMap.get("modeMirror")) == 1;
            }
        } catch (Exception e) {
        }
        if (hashMap.get("rotation") != null) {
            // A rotation of -1 from toMap becomes the text -1 and parses back to -1.
            this.rotation = Long.parseLong("" + hashMap.get("rotation"));
        }
        if (hashMap.get("count") != null) {
            this.count = Long.parseLong("" + hashMap.get("count"));
        }
        if (hashMap.get("currentTrack") != null) {
            // An int-range key holding a larger Long, such as 3000000000, throws here and stops
            // the remaining reads.
            this.currentTrack = Integer.parseInt("" + hashMap.get("currentTrack"));
        }
        if (hashMap.get("curSubEncode") != null) {
            // Reads curSubEncode, the key toMap writes for subEncode.
            this.subEncode = "" + hashMap.get("curSubEncode");
        }
        if (hashMap.get("web") != null) {
            this.web = "" + hashMap.get("web");
        }
        if (hashMap.get("albumId") != null) {
            this.albumId = Long.parseLong("" + hashMap.get("albumId"));
        }
    }

    public void setHttp(boolean isHttp) {
        this.isHttp = isHttp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMode360(boolean mode360) {
        this.mode360 = mode360;
    }

    public void setModeMirror(boolean modeMirror) {
        this.modeMirror = modeMirror;
    }

    public void setModeVr(boolean modeVr) {
        this.modeVr = modeVr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRotation(long rotation) {
        this.rotation = rotation;
    }

    public void setSeek(long seek) {
        this.seek = seek;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // key comes right after the base tag. Every read below must match writeToParcel in order
        // and type.
        this.key = parcel.readString();
        this.id = parcel.readInt();
        this.conId = parcel.readString();
        this.data = parcel.readString();
        this.name = parcel.readString();
        this.thumbnail = parcel.readString();
        this.detail = parcel.readString();
        this.type = parcel.readInt();
        this.date = parcel.readLong();
        this.duration = parcel.readLong();
        this.seek = parcel.readLong();
        // Any int other than 1 reads as false; writeToParcel writes only 1 or 0.
        this.checked = parcel.readInt() == 1;
        this.isFolder = parcel.readInt() == 1;
        this.color = parcel.readString();
        this.isVr = parcel.readInt() == 1;
        this.isHttp = parcel.readInt() == 1;
        this.modeVr = parcel.readInt() == 1;
        this.mode360 = parcel.readInt() == 1;
        this.modeMirror = parcel.readInt() == 1;
        this.rotation = parcel.readLong();
        this.count = parcel.readLong();
        this.currentTrack = parcel.readInt();
        this.subEncode = parcel.readString();
        this.web = parcel.readString();
        this.albumId = parcel.readLong();
    }

    public AdmobNativeData getAdData() {
        return this.adData;
    }

    public long getAlbumId() {
        return this.albumId;
    }

    public long getCount() {
        return this.count;
    }

    public String getSubEncode() {
        return this.subEncode;
    }

    public int getCurrentTrack() {
        return this.currentTrack;
    }

    public String getData() {
        return this.data;
    }

    public long getDate() {
        return this.date;
    }

    public long getDuration() {
        return this.duration;
    }

    /**
     * Uses the same keys fillFromMap reads, but leaves out key, adData and children. Null
     * string fields are stored as null values, which fillFromMap then skips. Flags are stored as
     * Boolean, and numbers as Integer or Long.
     */
    public HashMap toMap() {
        // Raw HashMap holding boxed values; each call builds a new map.
        HashMap hashMap = new HashMap();
        try {
            hashMap.put("id", Integer.valueOf(this.id));
            hashMap.put("conId", this.conId);
            hashMap.put("data", this.data);
            hashMap.put("name", this.name);
            hashMap.put("thumbnail", this.thumbnail);
            hashMap.put("detail", this.detail);
            hashMap.put("type", Integer.valueOf(this.type));
            hashMap.put("date", Long.valueOf(this.date));
            hashMap.put("duration", Long.valueOf(this.duration));
            hashMap.put("seek", Long.valueOf(this.seek));
            // Written under check, and subEncode below under curSubEncode, the names fillFromMap
            // reads.
            hashMap.put("check", Boolean.valueOf(this.checked));
            hashMap.put("isFolder", Boolean.valueOf(this.isFolder));
            hashMap.put("color", this.color);
            hashMap.put("isVr", Boolean.valueOf(this.isVr));
            hashMap.put("isHttp", Boolean.valueOf(this.isHttp));
            hashMap.put("modeVr", Boolean.valueOf(this.modeVr));
            hashMap.put("mode360", Boolean.valueOf(this.mode360));
            hashMap.put("modeMirror", Boolean.valueOf(this.modeMirror));
            hashMap.put("rotation", Long.valueOf(this.rotation));
            hashMap.put("count", Long.valueOf(this.count));
            hashMap.put("currentTrack", Integer.valueOf(this.currentTrack));
            hashMap.put("curSubEncode", this.subEncode);
            hashMap.put("web", this.web);
            hashMap.put("albumId", Long.valueOf(this.albumId));
        } catch (Exception e) {
        }
        return hashMap;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Returns the feed key, which only the String constructor or readFromParcel set; fillFromMap
     * does not touch it.
     */
    public String getKey() {
        return this.key;
    }

    public String getName() {
        return this.name;
    }

    public long getRotation() {
        return this.rotation;
    }

    public long getSeek() {
        return this.seek;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public int getType() {
        return this.type;
    }

    public String getWeb() {
        return this.web;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isFolder() {
        return this.isFolder;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Same order and types as readFromParcel. Changing either method alone misaligns every
        // later field.
        parcel.writeString(this.key);
        parcel.writeInt(this.id);
        parcel.writeString(this.conId);
        parcel.writeString(this.data);
        parcel.writeString(this.name);
        parcel.writeString(this.thumbnail);
        parcel.writeString(this.detail);
        parcel.writeInt(this.type);
        parcel.writeLong(this.date);
        parcel.writeLong(this.duration);
        parcel.writeLong(this.seek);
        parcel.writeInt(this.checked ? 1 : 0);
        parcel.writeInt(this.isFolder ? 1 : 0);
        parcel.writeString(this.color);
        parcel.writeInt(this.isVr ? 1 : 0);
        parcel.writeInt(this.isHttp ? 1 : 0);
        parcel.writeInt(this.modeVr ? 1 : 0);
        parcel.writeInt(this.mode360 ? 1 : 0);
        parcel.writeInt(this.modeMirror ? 1 : 0);
        parcel.writeLong(this.rotation);
        parcel.writeLong(this.count);
        parcel.writeInt(this.currentTrack);
        parcel.writeString(this.subEncode);
        parcel.writeString(this.web);
        parcel.writeLong(this.albumId);
    }

    public boolean isHttp() {
        return this.isHttp;
    }

    public boolean isMode360() {
        return this.mode360;
    }

    public boolean isModeVr() {
        return this.modeVr;
    }

    /**
     * Only key is set, so other fields keep defaults such as rotation -1 and an empty
     * subEncode.
     */
    public MakePictureChoiceData(String key) {
        this.key = key;
    }
}
