/*
 * Gson-mapped command: a name, string key-value parameters and a context, which default to empty.
 */
package com.quatano.common.android.businessobjects.messagecontext

import com.google.gson.annotations.SerializedName

class Command {

    @SerializedName("Name")
    var name: String = ""

    @SerializedName("Values")
    var values: Map<String, String> = HashMap()

    @SerializedName("Context")
    var context: String = ""
}
