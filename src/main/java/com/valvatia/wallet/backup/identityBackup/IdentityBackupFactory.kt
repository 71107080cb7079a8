/*
 * Creates IdentityBackup instances without exposing their concrete class.
 */
package com.valvatia.wallet.backup.identityBackup

interface IdentityBackupFactory {
    fun createIdentityBackup() : IdentityBackup
}
