/*
 * Maps an address record between a database row and an AddressEntity: fromCursor reads each column
 * of the cursor's current row into a new entity, and toContentValues writes the same twelve column
 * keys back out for an insert or update. The two methods share no state and only agree on column
 * names, so renaming a column means changing both lists together.
 */
package com.telretor.foxinteraction.entities.system.address

import android.content.ContentValues
import android.database.Cursor

class AddressEntityParser {

    companion object {

        /**
         * The cursor must already be on a row, and it is neither moved nor closed here. Latitude
         * and longitude are read with getString rather than a numeric getter.
         */
        fun fromCursor(cursor: Cursor) : AddressEntity {

            val entity = AddressEntity()

            entity.idAddress = cursor.getInt(cursor.getColumnIndex("id_endereco"))
            entity.cep = cursor.getString(cursor.getColumnIndex("cep"))
            entity.streetType = cursor.getString(cursor.getColumnIndex("street_type"))
            entity.address = cursor.getString(cursor.getColumnIndex("address"))
            entity.number = cursor.getString(cursor.getColumnIndex("number"))
            entity.complement = cursor.getString(cursor.getColumnIndex("complement"))
            entity.state = cursor.getString(cursor.getColumnIndex("state"))
            entity.city = cursor.getString(cursor.getColumnIndex("city"))
            entity.neibourhood = cursor.getString(cursor.getColumnIndex("neighbourhood"))
            entity.popularNeibourhood = cursor.getString(cursor.getColumnIndex("popular_neighbourhood"))
            entity.latitude = cursor.getString(cursor.getColumnIndex("latitude"))
            entity.longitude = cursor.getString(cursor.getColumnIndex("longitude"))

            return entity
        }

        fun toContentValues(address: AddressEntity) : ContentValues {

            val values = ContentValues()

            // The field idAddress is written under the column id_endereco, the same key fromCursor
            // reads it from.
            values.put("id_endereco", address.idAddress)
            values.put("cep", address.cep)
            values.put("street_type", address.streetType)
            values.put("address", address.address)
            values.put("number", address.number)
            values.put("complement", address.complement)
            values.put("state", address.state)
            values.put("city", address.city)
            values.put("neighbourhood", address.neibourhood)
            values.put("popular_neighbourhood", address.popularNeibourhood)
            values.put("latitude", address.latitude)
            values.put("longitude", address.longitude)

            return values
        }
    }
}
