/*
 * Open repository base holding one remote source, so subclasses can extend it.
 */
package com.caldezo.onlinemedicine.base.repo

open class BaseRepoRemote<out T : IRemoteSource>(val remoteSource: T) : IRepo
