/*
 * Builds a registration request from the customer's details and captcha answer and sends it
 * through BackendViewModel.load, which posts loading and then the outcome to registerResult.
 */
package sg.com.brabera.mcdonalds.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import core.app.arch.common.api.model.Resource
import sg.com.brabera.mcdonalds.api.ApiClient
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo
import sg.com.brabera.wos.rests.v2.data.request.customer.RegisterCustomerRequest

/** SSO registration: registerResult carries the registered CustomerInfo, or the error. */
class RegisterViewModel : BackendViewModel() {

    private val result = MutableLiveData<Resource>()

    val registerResult: LiveData<Resource> get() = result

    fun register(customerInfo: CustomerInfo, captchaCode: String, captchaHash: String) = load(result) {
        // Each call builds a fresh request inside the background lambda.
        val request = RegisterCustomerRequest()
        request.customerInfo = customerInfo
        request.captchaCode = captchaCode
        request.captchaHash = captchaHash
        // Whatever registerCustomer returns becomes the success value, and an exception it throws
        // becomes the error Resource.
        ApiClient.getInstance().registerCustomer(request, true)
    }
}
