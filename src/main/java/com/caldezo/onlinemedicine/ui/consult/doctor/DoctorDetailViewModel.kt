/*
 * Declares an empty view model that adds nothing to BaseViewModel.
 */
package com.caldezo.onlinemedicine.ui.consult.doctor

import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel

class DoctorDetailViewModel:BaseViewModel() {
}
