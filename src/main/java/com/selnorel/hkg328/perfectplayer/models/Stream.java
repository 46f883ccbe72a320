/*
 * Gson maps each stream JSON object onto these read-only fields. The playback tests expect request
 * paths built from the stream id and, for a film, from its container extension.
 */
package com.selnorel.hkg328.perfectplayer.models;

import com.google.gson.annotations.SerializedName;

public class Stream {
    /**
     * This field is an int, unlike categoryId, so a stream object without stream_id leaves it at
     * 0.
     */
    @SerializedName("stream_id")
    private int streamId;
    @SerializedName("name")
    private String name;
    @SerializedName("stream_type")
    private String streamType;
    @SerializedName("stream_icon")
    private String streamIcon;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("container_extension")
    private String containerExtension;

    public int getStreamId() {
        return streamId;
    }

    public String getName() {
        return name;
    }

    public String getStreamType() {
        return streamType;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getContainerExtension() {
        return containerExtension;
    }
}
