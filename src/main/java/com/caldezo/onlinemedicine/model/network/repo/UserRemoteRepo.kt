/*
 * Holds a UserService as an IRemoteSource but declares no methods of its own.
 */
package com.caldezo.onlinemedicine.model.network.repo

import com.caldezo.onlinemedicine.base.repo.IRemoteSource
import com.caldezo.onlinemedicine.model.network.service.UserService

class UserRemoteRepo(val service: UserService) : IRemoteSource {

}
