/*
 * Application subclass whose startup only runs BaseAppClass's own onCreate.
 */
package com.zalnobex.kidspuzzlegame;

import com.zalnobex.kidspuzzlegamelibrary.BaseAppClass;

public class AppClass extends BaseAppClass {
	@Override
	public void onCreate() {
		super.onCreate();

	}
}
