/*
 * Realm library module limiting the backup schema to BackupItem and IdentityItem.
 */
package com.valvatia.wallet.backup.storage

import io.realm.annotations.RealmModule

@RealmModule(classes = [BackupItem::class, IdentityItem::class], library = true)
class BackupModule {
}
