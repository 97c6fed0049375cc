/*
 * Gson-mapped DRM settings: a licence URL and a scheme name, each empty if absent.
 */
package com.quatano.common.android.businessobjects.media

import com.google.gson.annotations.SerializedName

class Drm {

    @SerializedName("LicenceUrl")
    var licenceUrl : String = ""

    @SerializedName("Scheme")
    var scheme : String = ""

}
