// Stand-in for Google+ sign-in: the names of its API and scope.
package com.google.android.gms.plus;

public class Plus {
	/**
	 * A plain string here, unlike the real Api object.
	 */
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
