/*
 * Outer layer around a Message. toString serializes the whole envelope back to JSON with Gson.
 */
package com.quatano.common.android.businessobjects.messagecontext

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class MessageEnvelope {

    @SerializedName("Message")
    var message: Message? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }

}
