package com.facebook;

/** Stand-in for the Facebook SDK, which is not served: an error of a Facebook call. */
public class FacebookException extends RuntimeException {

	/**
	 * Only this constructor exists here; the SDK's FacebookException also has ones taking a cause
	 * or no argument.
	 */
	public FacebookException(String message) {
		super(message);
	}
}
