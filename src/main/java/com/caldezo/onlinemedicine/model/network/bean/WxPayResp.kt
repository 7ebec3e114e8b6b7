/*
 * Holds a set of payment parameters that Gson reads from JSON, with no logic of its own.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

/**
 * The package key binds to packageX because package is a reserved Kotlin keyword, and timestamp
 * stays a String as received.
 */
data class WxPayResp (
	@SerializedName("appid") var appid : String?,
	@SerializedName("partnerid") var partnerid : String?,
	@SerializedName("prepayid") var prepayid : String?,
	@SerializedName("timestamp") var timestamp : String?,
	@SerializedName("noncestr") var noncestr : String?,
	@SerializedName("package") var packageX : String?,
	@SerializedName("sign") var sign : String?
)
