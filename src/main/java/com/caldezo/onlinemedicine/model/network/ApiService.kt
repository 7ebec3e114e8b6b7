/*
 * Bundles the login, user, hospital and common service interfaces into one value so that callers
 * receive all four together.
 */
package com.caldezo.onlinemedicine.model.network

import com.caldezo.onlinemedicine.model.network.service.CommonService
import com.caldezo.onlinemedicine.model.network.service.HospitalService
import com.caldezo.onlinemedicine.model.network.service.LoginService
import com.caldezo.onlinemedicine.model.network.service.UserService

data class ApiService constructor(val loginService: LoginService, val userService: UserService, val hospitalService: HospitalService, val commonService: CommonService)
