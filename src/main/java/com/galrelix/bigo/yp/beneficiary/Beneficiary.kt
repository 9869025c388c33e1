/*
 * Holds one beneficiary record read by Gson: each SerializedName maps a snake_case JSON key to a
 * camelCase property, and every value, dates and ids included, stays a String.
 */
package com.galrelix.bigo.yp.beneficiary

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Since every parameter has a default, Kotlin also emits a no-argument constructor, so a key
 * missing from the JSON leaves its property as an empty string.
 */
data class Beneficiary(
    @SerializedName("account_number")
    val accountNumber: String = "",
    @SerializedName("updated_at")
    val updatedAt: String = "",
    @SerializedName("bene_mobile")
    val beneMobile: String = "",
    @SerializedName("bank_name")
    val bankName: String = "",
    @SerializedName("bene_id")
    val beneId: String = "",
    @SerializedName("created_at")
    val createdAt: String = "",
    @SerializedName("bene_date")
    val beneDate: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("cust_mobile")
    val custMobile: String = "",
    @SerializedName("ifsc")
    val ifsc: String = "",
    @SerializedName("bene_name")
    val beneName: String = "",
    @SerializedName("status")
    val status: String = ""
) : Serializable
