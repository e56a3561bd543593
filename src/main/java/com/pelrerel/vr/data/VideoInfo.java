package com.pelrerel.vr.data;

/**
 * A playable media URL as a resolver or player found it, with its title, thumbnail and quality.
 * Title and name are one field, as are thumbnail and thumbnail URL.
 */
public class VideoInfo {

    public enum VideoQuality {
        p224, p270, p360, p480, p720, p1080
    }

    private final String url;
    private String name;
    private String thumbnail;
    private String subtitle;
    private int projectionMode = -1;
    private String hlsUrl;
    private VideoQuality quality;

    public VideoInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailUrl() {
        return thumbnail;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnail = thumbnailUrl;
    }

    /** The subtitle URL that came with the media, or null. */
    public String getSubtitle() {
        return subtitle;
    }

    /** The VR projection the source asks for, -1 when it names none. */
    public int getProjectionMode() {
        return projectionMode;
    }

    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }

    public void setQuality(VideoQuality quality) {
        this.quality = quality;
    }
}
