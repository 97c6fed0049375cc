/*
 * Gson-mapped ad layout: a list of midrole breaks, which is null if absent, plus pre- and
 * post-roll counts, which default to zero.
 */
package com.quatano.common.android.businessobjects.media

import com.google.gson.annotations.SerializedName

class Classification {
    @SerializedName("Midrole")
    var midroles : Collection<Midrole>? = null

    @SerializedName("PreroleCount")
    var preroleCount : Int = 0

    @SerializedName("PostroleCount")
    var postroleCount : Int = 0
}
