/*
 * Holds a loading flag and optional error; defaults mean idle, no error.
 */
package com.caldezo.onlinemedicine.ui.picker.fragment.city

data class CityViewState(val isLoading: Boolean = false,
                    val error: Throwable? = null)
