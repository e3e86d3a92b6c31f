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
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo
import sg.com.brabera.wos.rests.v2.data.request.customer.RegisterCustomerRequest

/** SSO registration: registerResult carries the registered CustomerInfo, or the error. */
class RegisterViewModel : ViewModel() {

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val result = MutableLiveData<Resource>()

    val registerResult: LiveData<Resource> get() = result

    fun register(customerInfo: CustomerInfo, captchaCode: String, captchaHash: String) {
        result.value = Resource.loading()
        scope.launch {
            // Only the backend call is guarded: what the observers throw is not a backend error.
            val answer = try {
                Resource.success(withContext(Dispatchers.IO) {
                    val request = RegisterCustomerRequest()
                    request.customerInfo = customerInfo
                    request.captchaCode = captchaCode
                    request.captchaHash = captchaHash
                    ApiClient.getInstance().registerCustomer(request, true)
                })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Resource.error(e)
            }
            result.value = answer
        }
    }

    override fun onCleared() {
        scope.cancel()
    }
}
