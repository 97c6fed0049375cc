/*
 * Wrapper around one Command, which is null when the JSON has none.
 */
package com.quatano.common.android.businessobjects.messagecontext

import com.google.gson.annotations.SerializedName

class Message {
    @SerializedName("Command")
    var command: Command? = null
}
