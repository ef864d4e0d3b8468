/*
 * Runs the repository requests and turns each result into a LiveData update for observers. Success
 * and failure go to separate LiveData fields, and failure fields carry null or an empty string.
 * Each method returns its Disposable and the ViewModel keeps none, so the caller must dispose it.
 */
package com.sydarex.trusteeshiplib

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable

class TrusteeshipViewModel : ViewModel() {

    val repo by lazy { TrusteeshipRepo() }
    val accountDataLiveData = MutableLiveData<AccountDataBean>()
    val accountUpdateLiveData = MutableLiveData<String>()
    val accountUpdateFailLiveData = MutableLiveData<Unit>()
    val accountDataFailLiveData = MutableLiveData<Unit>()
    val changeAccountLiveData = MutableLiveData<String>()
    val trusteeshipLiveData = MutableLiveData<String>()
    val trusteeshipFailLiveData = MutableLiveData<Unit>()
    var prepareParamLiveData = MutableLiveData<PrepareParamBean>()
    var prepareParamFailedLiveData = MutableLiveData<String>()
    fun getAccountData(x: String): Disposable {
        // Setting value directly works because the repository delivers results on the main thread.
        return repo.getAccountData(x).subscribe({
            // "90608" is checked before "200" and sends desc to changeAccountLiveData. Any other
            // code, or a stream error, ends in accountDataFailLiveData.
            if ("90608" == it.code) {
                changeAccountLiveData.value = it.desc
            } else if ("200" == it.code) {
                accountDataLiveData.value = it.data
            } else {
                accountDataFailLiveData.value = null
            }
        }, {
            accountDataFailLiveData.value = null
        })
    }

    fun updateAccount(x: String, t: Int): Disposable {
        return repo.updateAccount(x, t).subscribe({
            if ("200" == it.code) {
                accountUpdateLiveData.value = it.data
            } else {
                accountUpdateFailLiveData.value = null
            }
        }, {
            accountUpdateFailLiveData.value = null
        })
    }

    fun trusteeship(qqNo: String, roleIds: Array<String>): Disposable {
        return repo.trusteeship(qqNo, roleIds).subscribe({
            if ("200" == it.code) {
                // Success sets an empty string, so observers get a signal and not the response
                // data.
                trusteeshipLiveData.value = ""
            } else {
                trusteeshipFailLiveData.value = null
            }
        }, {
            trusteeshipFailLiveData.value = null
        })
    }

    fun getPrepareParam(accountNo: String?): Disposable {
        return repo.getPrepareParam(accountNo, 0)
            .subscribe({
                prepareParamLiveData.postValue(it.data)
            }, {
                prepareParamFailedLiveData.postValue("")
            })
    }
}
