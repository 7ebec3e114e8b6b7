/*
 * Marker interface with no members; it bounds the local source a repository accepts.
 */
package com.caldezo.onlinemedicine.base.repo

interface ILocalSource
