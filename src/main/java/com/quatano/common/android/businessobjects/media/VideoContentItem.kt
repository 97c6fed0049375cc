/*
 * Gson-mapped description of one video: where to fetch it, how it is encoded, and optional
 * advertisement, classification, DRM and tracking sections, each left null when the JSON omits it.
 * Flags default to false and numbers to zero. isLivestream is computed from encodingType rather
 * than read from JSON.
 */
package com.quatano.common.android.businessobjects.media

import com.google.gson.annotations.SerializedName
import java.util.Locale

class VideoContentItem {

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("ExternalId")
    var externalId: String = ""

    @SerializedName("LiveStream")
    var liveStream: Boolean = false

    @SerializedName("IsPlayingInLoop")
    var playingInLoop: Boolean = false

    @SerializedName("IsLocalFile")
    var localFile: Boolean = false

    @SerializedName("EncodingType")
    var encodingType : String = ""

    @SerializedName("MediaUrl")
    var mediaUrl: String = ""

    @SerializedName("ThumbnailUrl")
    var thumbnailUrl: String? = null

    @SerializedName("StartBitrate")
    var startBitrate: Int = 0

    @SerializedName("Advertising")
    var advertising : Boolean = false

    @SerializedName("Advertisement")
    var advertisement : Advertisement? = null

    @SerializedName("Classification")
    var classification: Classification? = null

    @SerializedName("Drm")
    var drm : Drm? = null

    @SerializedName("Tracking")
    var tracking: VideoTracking? = null

    /**
     * No SerializedName here, so Gson matches the key startTime by field name.
     */
    var startTime: Int = 0

    /**
     * Case-insensitive match on encodingType, so "LiveHLS" gives true. The result does not depend
     * on the liveStream flag.
     */
    val isLivestream: Boolean
        get() = (encodingType.toLowerCase(Locale.GERMAN) == "livehls"
                || encodingType.toLowerCase(Locale.GERMAN) == "livempegdashwidevine")
}
