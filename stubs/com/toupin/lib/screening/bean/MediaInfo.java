// Stand-in for the DLNA screening library's MediaInfo: what to cast (a local path or an http url).
package com.toupin.lib.screening.bean;

public class MediaInfo {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 3;

    private String mediaId;
    private String uri;
    private String mediaName;
    private int mediaType;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
