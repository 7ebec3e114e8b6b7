/*
 * Holds the user profile JSON read from the network layer, bound by Gson through the
 * SerializedName keys so that Kotlin names can differ from the wire names, as avatar reads
 * avatar_text and listOrder reads list_order. It carries identity, contact and account fields plus
 * three order counters, and holds no logic of its own.
 */
package com.caldezo.onlinemedicine.model.network.bean

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable except sex and gender, which stay 0 when the key is missing or null;
 * address is Any?, so Gson stores whatever JSON shape arrives, such as a map, list, string or
 * number.
 */
data class UserInfoResp (
	@SerializedName("id") var id : Int?,
	@SerializedName("name") var name : String?,
	@SerializedName("mobile") var mobile : String?,
	@SerializedName("avatar_text") var avatar : String?,
	@SerializedName("content") var content : String?,
	@SerializedName("created") var created : String?,
	@SerializedName("modified") var modified : String?,
	@SerializedName("list_order") var listOrder : Int?,
	@SerializedName("identity_card") var identityCard : String?,
	@SerializedName("identity_card_front") var identityCardFront : String?,
	@SerializedName("identity_card_back") var identityCardBack : String?,
	@SerializedName("password") var password : String?,
	@SerializedName("status") var status : Int?,
	@SerializedName("login_count") var loginCount : Int?,
	@SerializedName("age") var age : Int?,
	@SerializedName("im_accid") var imAccid : String?,
	@SerializedName("im_token") var imToken : String?,
	@SerializedName("address") var address : Any?,
	@SerializedName("card") var card : String?,
	@SerializedName("birthday") var birthday : String?,
	@SerializedName("sex") var sex : Int = 0,
	@SerializedName("birth_date") var birthDate : String?,
	@SerializedName("gender") var gender : Int = 0,
	@SerializedName("wait_pay") var waitPay : Int?, // 待付款订单数量
	@SerializedName("wait_diagnose") var waitDiagnose : Int?, // 会诊中订单数量
	@SerializedName("wait_confirm") var waitConfirm : Int? // 待收货数量
)
