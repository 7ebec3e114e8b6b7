/*
 * Marker interface with no members; it bounds the remote source a repository accepts.
 */
package com.caldezo.onlinemedicine.base.repo

interface IRemoteSource
