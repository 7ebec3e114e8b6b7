/*
 * Holds one patient's case record, covering general visit fields and infant birth details such as
 * gestational week, birth weight and the mother's name. Every field is mutable and has a default,
 * so an empty instance can be created and filled in step by step. initWithRemote builds such a
 * default instance and overwrites most fields from a CasesDetailResp; fields it does not copy,
 * such as title, keep their defaults.
 */
package com.caldezo.onlinemedicine.model.common

import com.caldezo.onlinemedicine.Constants
import com.caldezo.onlinemedicine.model.network.bean.CasesDetailResp

data class CasesInfo(

    var identity_type: String = Constants.SickType.SELF.toString(), //就诊人类型
    var type_id: String? = "other",
    var title: String? = "",
    var name: String? = "",
    var sex: Int? = null, // 性别
    var departmentId: Int? = -1,
    var mobile: String? = "",
    var date: String? = "", //变更时间
    var allergy: String? = "",
    var birthDate: String? = "",
    var disease_code: String? = "",
    var disease_title: String? = "",
    var age: Int? = 0,
    var describe: String? = "",
    var idCard: String? = "", //身份证号
    var symptomImgList: MutableList<String>? = mutableListOf(),

    var ga: String? = null, //孕周
    var correct_ga: String? = null, //矫正孕周
    var birth_weight: String? = null, //出生体重
    var hospital_name: String? = null, //初诊医院
    var hospital_num: String? = null, //初诊医院住院号

    var mather_name: String? = null,    //母亲姓名

    var litter_index: String? = null,  //多胞胎次数
    var pregnancy: String? = null,    //妊娠情况
    var oxygen: Int? = null,           //是否吸氧
    var premature: Int? = null,    //是否早产儿
    var poor: Int? = null,         // 小于胎龄儿
    var first_visit_date: String? = null, //初次就诊日期
    var doctor: String? = null,  //执业医生
    var native_place: String? = null,  //患者籍贯
    var birth_hospital_name: String? = null,

    var province_id: String? = null,
    var city_id: String? = null,
    var area_id: String? = null,
    var hospital_id: String? = null
) {

    companion object {
        /**
         * Copies nullable response values straight over the defaults, so a value missing from the
         * response ends up null here rather than the empty string or -1 set in the constructor.
         */
        fun initWithRemote(data: CasesDetailResp): CasesInfo {

            val ret = CasesInfo()
            ret.apply {
                // Throws NullPointerException when the response has no identity_type, because this
                // property cannot hold null.
                identity_type = data.identity_type!!
                type_id = data.type_id
                name = data.name
                sex = data.gender
                idCard = data.idCard
                hospital_name = data.hospitalName
                // The safe call passes null through, so a response without a department gives null
                // here, not the default -1.
                departmentId = data.departmentId?.toInt()
                mobile = data.mobile
                date = data.modified
                birthDate = data.birthdate
                disease_code = data.diseaseCode
                disease_title = data.diseaseTitle
                age = data.age?.toInt()
                allergy = data.allergy
                describe = data.describe
                // Copies the symptom images into a new mutable list; a null symptom leaves
                // symptomImgList null instead of the empty default list.
                symptomImgList = data.symptom?.toMutableList()

                ga = data.ga
                correct_ga = data.correctGa
                birth_weight = data.birthWeight
                hospital_num = data.hospitalNum
                mather_name = data.matherName
                litter_index = data.litterIndex
                pregnancy = data.pregnancy
                oxygen = data.oxygen
                premature = data.premature
                poor = data.poor

                first_visit_date = data.firstVisitDate
                doctor = data.doctor
                native_place = data.nativePlace
                birth_hospital_name = data.birthHospitalName

                province_id = data.province_id
                city_id = data.city_id
                area_id = data.area_id
                hospital_id = data.hospital_id
            }
            return ret
        }
    }

    fun valid(): Boolean {
        return true
    }
}
