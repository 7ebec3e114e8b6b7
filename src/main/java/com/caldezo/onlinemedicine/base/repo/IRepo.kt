/*
 * Marker interface with no members, implemented by the local, remote and combined repository
 * bases.
 */
package com.caldezo.onlinemedicine.base.repo

interface IRepo
