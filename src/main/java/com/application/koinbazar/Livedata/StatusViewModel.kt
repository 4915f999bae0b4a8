package com.application.koinbazar.Livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.application.koinbazar.model.UserProfile

/** Publishes the signed-in user's latest account status to the screens that observe it. */
class StatusViewModel : ViewModel() {

    private val _profileStatus = MutableLiveData<UserProfile>()
    val profileStatus: LiveData<UserProfile> get() = _profileStatus

    fun checkProfileStatus(userProfile: UserProfile) {
        _profileStatus.value = userProfile
    }
}
