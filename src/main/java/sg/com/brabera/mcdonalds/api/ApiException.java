package sg.com.brabera.mcdonalds.api;

/**
 * A failed backend call: the backend's error code (AppConstants.ErrorCode values) and message, or code 0
 * when the backend could not be reached or answered without one.
 */
public class ApiException extends RuntimeException {

	private final int errorCode;

	public ApiException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
