/*
 * Holds a confirm detail in Parcelable form so it can travel in a Bundle. The enum is stored by
 * its name and the type values as a string list.
 */
package com.valvatia.idvaas.model

import android.os.Parcel
import android.os.Parcelable
import com.valvatia.idvaas.flow.confirm.ConfirmDetailDataType

data class ParcelableConfirmDetail(
    val ucaName: String,
    val name: String,
    val value: String,
    val confirmDetailDataType: ConfirmDetailDataType,
    val typeValues: List<String> = listOf()
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel, or the fields will be
     * restored into the wrong slots.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(ucaName)
            writeString(name)
            writeString(value)
            // The enum is restored with valueOf, which throws IllegalArgumentException for an
            // unknown name.
            writeString(confirmDetailDataType.name)
            writeStringList(typeValues)
        }
    }

    companion object CREATOR : Parcelable.Creator<ParcelableConfirmDetail> {
        override fun createFromParcel(source: Parcel?): ParcelableConfirmDetail {
            return ParcelableConfirmDetail(
                source?.readString()!!,
                source?.readString()!!,
                source?.readString()!!,
                ConfirmDetailDataType.valueOf(source?.readString()!!),
                source?.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<ParcelableConfirmDetail?> {
            return arrayOfNulls(size)
        }
    }
}
