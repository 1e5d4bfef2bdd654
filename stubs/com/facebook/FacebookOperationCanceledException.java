package com.facebook;

/** Stand-in for the Facebook SDK, which is not served: an operation that did not end. */
public class FacebookOperationCanceledException extends FacebookException {

	/**
	 * Only this constructor exists here; the SDK's class also has ones taking a cause or no
	 * argument.
	 */
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
