/*
 * Fetches the consents through BackendViewModel.load, so each loadConsent call posts loading, then
 * success or error, to the same LiveData.
 */
package sg.com.brabera.mcdonalds.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import core.app.arch.common.api.model.Resource
import sg.com.brabera.mcdonalds.api.ApiClient

/** The signed-in customer's marketing consents: consentResult carries a ConsentResultResponse. */
class ConsentViewModel : BackendViewModel() {

    private val result = MutableLiveData<Resource>()

    /**
     * Exposed as read-only LiveData, so observers cannot post to it.
     */
    val consentResult: LiveData<Resource> get() = result

    fun loadConsent() = load(result) { ApiClient.getInstance().getConsents() }
}
