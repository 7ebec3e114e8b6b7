/*
 * Repository base that holds a single local source, exposed read-only.
 */
package com.caldezo.onlinemedicine.base.repo

class BaseRepoLocal<out T : ILocalSource>(val localSource: T) : IRepo {
}
