/*
 * Realm row holding one string pair, kept unique by its key.
 */
package com.valvatia.identity.rn.sdk

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SdkItem(
    @PrimaryKey
    open var key: String = "",
    var value: String = ""
) : RealmObject()
