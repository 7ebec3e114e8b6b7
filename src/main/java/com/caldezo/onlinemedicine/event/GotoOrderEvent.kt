/*
 * Immutable value holding one integer position, which defaults to 1.
 */
package com.caldezo.onlinemedicine.event

data class GotoOrderEvent(val position: Int = 1)
