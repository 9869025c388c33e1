/*
 * Holds a user record as Gson reads it from JSON: each property carries the JSON key it is filled
 * from, and every value is kept as a String, including numeric-looking ones such as balance. It
 * implements Serializable so an instance can be put into a Bundle or Intent extra.
 */
package com.galrelix.bigo.auth.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor, which
 * Gson uses, so fields missing from the JSON stay "" rather than null; status is the only var and
 * can change after parsing.
 */
data class User(
    @SerializedName("role") val role: String = "",
    @SerializedName("brand_parent") val brandParent: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("threshold") val threshold: String = "",
    @SerializedName("password") val password: String = "",
    @SerializedName("activation_key") val activationKey: String = "",
    @SerializedName("pin") val pin: String = "",
    @SerializedName("balance") val balance: String = "",
    @SerializedName("updated_at") val updatedAt: String = "",
    @SerializedName("id") val id: String = "",
    @SerializedName("api") val api: String = "",
    @SerializedName("remember_token") val rememberToken: String = "",
    @SerializedName("brand") val brand: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("image") val image: String = "",
    @SerializedName("address") val address: String = "",
    @SerializedName("package") val jsonMemberPackage: String = "",
    @SerializedName("security_pin") val securityPin: String = "",
    @SerializedName("mobile") val mobile: String = "",
    @SerializedName("otp") val otp: String = "",
    @SerializedName("shop_name") val shopName: String = "",
    @SerializedName("created_by") val createdBy: String = "",
    @SerializedName("tocken") val token: String = "",
    @SerializedName("social_id") val socialId: String = "",
    @SerializedName("isnewpassword") val isnewpassword: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("verification_code") val verificationCode: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("status") var status: String = ""
) : Serializable
