/*
 * Fetches the profile through BackendViewModel.load, so loading, then success or error, reach
 * profileState.
 */
package sg.com.brabera.mcdonalds.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import core.app.arch.common.api.model.Resource
import sg.com.brabera.mcdonalds.api.ApiClient
import sg.com.brabera.mcdonalds.data.CustomerSession

/** The signed-in customer's profile: profileState carries the CustomerInfo, also kept in CustomerSession. */
class ProfileViewModel : BackendViewModel() {

    private val state = MutableLiveData<Resource>()

    val profileState: LiveData<Resource> get() = state

    fun loadProfile() = load(state) {
        val customerInfo = ApiClient.getInstance().getProfile()
        // The session is updated on the IO thread before the lambda returns, so it is set before
        // observers see success; if getProfile throws, the session keeps its previous value.
        CustomerSession.getInstance().customerInfo = customerInfo
        customerInfo
    }
}
