/*
 * Sends the first request in params to the classic, non-SSO registration endpoint. The stored
 * customer the backend answers is discarded, so callers learn only success or the thrown error.
 */
package sg.com.brabera.mcdonalds.task;

import sg.com.brabera.mcdonalds.api.ApiClient;
import sg.com.brabera.wos.rests.v2.data.request.customer.RegisterCustomerRequest;

/** Registers the customer of the request (classic registration). */
public class RegisterCustomerTask extends ServiceTask<RegisterCustomerRequest, Void> {

	public RegisterCustomerTask(ServiceCallback<Void> callback) {
		super(callback);
	}

	@Override
	protected Void run(RegisterCustomerRequest[] params) throws Exception {
		ApiClient.getInstance().registerCustomer(params[0], false);
		return null;
	}
}
