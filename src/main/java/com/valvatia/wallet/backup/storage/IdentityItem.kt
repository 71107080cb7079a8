/*
 * Realm row for one identity key/value pair, kept apart from BackupItem rows.
 */
package com.valvatia.wallet.backup.storage

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class IdentityItem(
        @PrimaryKey open var key: String = "",
        var value: String = ""
) : RealmObject() {
}
