/*
 * Marker interface with no members, implemented by the base activity and base fragment.
 */
package com.caldezo.onlinemedicine.base.view

interface IView
