/*
 * Holds tracking metadata and configuration as string maps filled by Gson. Each map can be turned
 * into an org.json JSONObject when needed.
 */
package com.quatano.common.android.businessobjects.media

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class VideoTracking {
    @SerializedName("Metadata")
    var metadata: Map<String, String>? = null

    @SerializedName("Configuration")
    var configuration: Map<String, String>? = null

    /**
     * A null map gives a new empty object. Otherwise every entry is put into a new JSONObject, so
     * a later change to the map does not alter the result.
     */
    fun getConfigurationAsJson(): JSONObject {
        if (configuration == null)
            return JSONObject()

        val json = JSONObject()

        for (entry in configuration!!.entries)
            json.put(entry.key, entry.value)

        return json
    }

    /**
     * Same conversion as above, applied to metadata.
     */
    fun getMetadataAsJson(): JSONObject {

        if (metadata == null)
            return JSONObject()

        val json = JSONObject()

        for (entry in metadata!!.entries)
            json.put(entry.key, entry.value)

        return json
    }
}
