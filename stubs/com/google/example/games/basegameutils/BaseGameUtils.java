// Stand-in for Google's games sample helpers: simple message dialogs.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

	public static Dialog makeSimpleDialog(Activity activity, String text) {
		return new AlertDialog.Builder(activity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}

	/**
	 * No resolution is offered here: the error message is shown and false returned.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String errorMessage) {
		// requestCode is ignored, while the real helper uses it to start a resolution when the
		// result offers one.
		makeSimpleDialog(activity, errorMessage).show();
		return false;
	}
}
