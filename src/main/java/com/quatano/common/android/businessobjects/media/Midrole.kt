/*
 * One mid-roll break as Gson maps it: its ad count and start time, both zero when missing.
 */
package com.quatano.common.android.businessobjects.media

import com.google.gson.annotations.SerializedName

class Midrole {
    @SerializedName("AdCount")
    var adCount : Int = 0

    @SerializedName("MidRoleStartTime")
    var midRoleStartTime : Int = 0
}
