/*
 * Gson-mapped holder for an AdUrl value, empty when the JSON omits it.
 */
package com.quatano.common.android.businessobjects.media

import com.google.gson.annotations.SerializedName

class Advertisement {
    @SerializedName("AdUrl")
    var adUrl : String = ""
}
