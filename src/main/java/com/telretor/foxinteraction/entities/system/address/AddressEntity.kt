package com.telretor.foxinteraction.entities.system.address

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A planned address. The JSON keys are the Address table's column names; the field spelling
 * "neibourhood" is the one AddressEntityParser uses.
 */
class AddressEntity: Serializable {
    @SerializedName("id_endereco")
    var idAddress: Int? = null
    @SerializedName("cep")
    var cep: String? = null
    @SerializedName("street_type")
    var streetType: String? = null
    @SerializedName("address")
    var address: String? = null
    @SerializedName("number")
    var number: String? = null
    @SerializedName("complement")
    var complement: String? = null
    @SerializedName("state")
    var state: String? = null
    @SerializedName("city")
    var city: String? = null
    /**
     * The JSON key is spelled "neighbourhood"; only the Kotlin property keeps the shorter
     * spelling.
     */
    @SerializedName("neighbourhood")
    var neibourhood: String? = null
    @SerializedName("popular_neighbourhood")
    var popularNeibourhood: String? = null
    @SerializedName("latitude")
    var latitude: String? = null
    @SerializedName("longitude")
    var longitude: String? = null

    /**
     * One line for display, e.g. "Rua das Flores, 120, Centro, Cabreúva - SP"; blank parts are left
     * out.
     */
    val addressFormatted: String
        get() = join(", ", join(" ", streetType, address), number, neibourhood, join(" - ", city, state))

    /**
     * The full address, with complement, popular neighbourhood and CEP.
     */
    override fun toString(): String =
            join(", ", join(" ", streetType, address), number, complement, neibourhood, popularNeibourhood,
                    join(" - ", city, state), cep)

    /**
     * Null, empty and whitespace-only parts are dropped before joining, so no doubled separators
     * appear. For example, join(" - ", "Cabreúva", null) gives "Cabreúva". Every part that is left
     * is non-null, so the !! cannot fail.
     */
    private fun join(separator: String, vararg parts: String?): String =
            parts.filterNot { it.isNullOrBlank() }.joinToString(separator) { it!!.trim() }
}
