/*
 * Base dialog fragment whose two static fields are shared by every dialog of the library; the
 * nested interface is the callback a host implements to receive a package name.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.graphics.Typeface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the library's dialog fragments: the activity they act on and the typeface of their
 * titles (null keeps the default one).
 */
public class BaseDialog extends DialogFragment {

	public interface BaseDialogInterface {
		public void openInStore(String packageName);
	}

	/**
	 * Static, so assigning it for one dialog changes it for all of them.
	 */
	protected static FragmentActivity baseActivity;
	protected static Typeface tf;
}
