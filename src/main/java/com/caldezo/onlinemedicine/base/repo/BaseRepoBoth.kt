/*
 * Repository base holding one local and one remote source, both covariant.
 */
package com.caldezo.onlinemedicine.base.repo

class BaseRepoBoth<out L : ILocalSource, out R : IRemoteSource>(val localSource: L, val remoteSource: R) :
    IRepo
