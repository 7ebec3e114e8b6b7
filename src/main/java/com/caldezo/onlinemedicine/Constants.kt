/*
 * Holds the app's fixed values in nested objects by topic. One holds server and H5 page addresses
 * built by compile-time concatenation. The others hold the integer and string codes exchanged for
 * service types, appointment and payment states, patient attributes, gender and captcha purposes.
 * They also hold the default tips used by StateLayout and the sharing app IDs. The numeric codes
 * do not follow one scheme across objects, so each value has to be read from its own object.
 */
package com.caldezo.onlinemedicine

object Constants {

    object Http {
        const val BASE_URL = "https://www.clinic-portal.example/"
        /**
         * API requests use BASE_URL with "index.php/app/" appended.
         */
        const val BASE_API_URL = BASE_URL + "index.php/app/"
        /**
         * Private, so only the page constants below use it; REGISTER, for example, ends in
         * "h5/#/register", making each page a hash route of one H5 app.
         */
        private const val BASE_H5_URL = BASE_URL + "h5/#/"

        const val GET_DISEASEI_INFO = BASE_H5_URL + "diseaseCode"
        const val SELECT_REGION = BASE_H5_URL + "region"
        const val REGISTER = BASE_H5_URL + "register"
        const val FORGET_PASSWORD = BASE_H5_URL + "forget"
        const val AGREEMENT = BASE_H5_URL + "Knowing"
        const val USER_INFO = BASE_H5_URL + "userInfo"
        const val PDF_PREVIEW = BASE_H5_URL + "pdf"
        const val MODIFY_PASSWORD=BASE_H5_URL+"changePassword"
        const val MODIFY_MOBILE=BASE_H5_URL+"proveMobile"
        const val ABOUT_US=BASE_H5_URL+"about"
        const val DOWNLOAD=BASE_H5_URL+"Download"
        const val ARTICLE_DETAILS=BASE_H5_URL+"articleDetails"
        const val DELETE_ACCOUNT=BASE_H5_URL+"deleteAccount"
        /**
         * Paging starts from 1, not 0.
         */
        const val FIRST_PAGE_INDEX=1
        /**
         * Written out in full rather than built from BASE_URL, so changing BASE_URL leaves it
         * unchanged.
         */
        const val LOGO_URL="https://www.clinic-portal.example/images/common/logo-28.png"
    }

    object CasesType {
        const val EYE = "eye"
        const val OTHER = "other"
    }

    object ServerType {
        const val PREMIUM = 1
        const val ONLINE_CHAT = 2
        const val PHONE = 3
    }

    object AppointmentState {
        const val WAIT_FOR_CONFIRM = 0
        const val CONFIRMED = 1
        /**
         * Refusal is negative so that it is distinct from the pending value 0.
         */
        const val REFUSED = -1

    }

    object PayType {
        const val ALIPY = 1
        const val WECHAT = 2
    }

    object Poor {
        const val YES = 1
        const val NO = 2
    }

    object Premature {
        const val YES = 1
        const val NO = 2
    }

    object Oxygen {
        /**
         * These codes are the reverse of Poor and Premature: here YES is 2 and NO is 1.
         */
        const val YES = 2
        const val NO = 1
    }

    object Pregnancy {
        const val NORMAL = 1
        const val CESAREAN = 2
    }

    object LitterIndex {
        const val SINGLE = 1
        const val DOUBLE = 2
        const val TRIPLE = 3
        const val FOUR = 4
    }

    object Gender {
        const val UNKNOWN = 0
        const val MALE = 1
        const val FEMALE = 2
    }

    object PayState {
        /**
         * The values rise by one for each stage, from 0 (awaiting payment) to 3 (done).
         */
        const val WAIT_FOR_PAY = 0

        const val WAIT_FOR_DIAGNOSE = 1

        const val WAIT_FOR_Confirm = 2
        const val DONE = 3
    }

    object Tip {
        const val LOADING = "正在加载中"
        const val EMPTY = "无数据"
        const val ERROR = "加载出现了错误"
    }

    object SickType {
        /**
         * The numbers do not follow declaration order: OTHER is 2 and CHILD is 3.
         */
        const val SELF = 1
        const val CHILD = 3
        const val OTHER = 2
    }

    object CaptchaType {
        const val REG = "reg"
        const val FORGOT_PASSWORD = "forgot_password"
        const val MODIFY_MOBILE= "modify_mobile"
    }

    object Share {
        const val WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER"
        const val QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER"
    }



}
