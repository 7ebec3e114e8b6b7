/*
 * Captures CaseViewModel as a full generic type reference for Kodein.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import org.kodein.di.TypeReference

class CaseViewModelReference : TypeReference<CaseViewModel>()
