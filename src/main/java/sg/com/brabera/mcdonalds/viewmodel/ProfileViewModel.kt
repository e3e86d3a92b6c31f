package sg.com.brabera.mcdonalds.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import core.app.arch.common.api.model.Resource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sg.com.brabera.mcdonalds.api.ApiClient
import sg.com.brabera.mcdonalds.data.CustomerSession

/** The signed-in customer's profile: profileState carries the CustomerInfo, also kept in CustomerSession. */
class ProfileViewModel : ViewModel() {

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val state = MutableLiveData<Resource>()

    val profileState: LiveData<Resource> get() = state

    fun loadProfile() {
        state.value = Resource.loading()
        scope.launch {
            // Only the backend call is guarded: what the observers throw is not a backend error.
            val answer = try {
                val customerInfo = withContext(Dispatchers.IO) { ApiClient.getInstance().getProfile() }
                CustomerSession.getInstance().customerInfo = customerInfo
                Resource.success(customerInfo)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Resource.error(e)
            }
            state.value = answer
        }
    }

    override fun onCleared() {
        scope.cancel()
    }
}
