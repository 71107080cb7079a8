/*
 * Realm row for one backup key/value pair, unique by primary key.
 */
package com.valvatia.wallet.backup.storage

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class BackupItem(
        @PrimaryKey open var key: String = "",
        var value: String = ""
) : RealmObject() {
}
