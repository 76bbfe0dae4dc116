/*
 * Application subclass that adds nothing yet: onCreate only runs Android's own start-up.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.app.Application;

/**
 * The Application that each game's own application class extends.
 */
public class BaseAppClass extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
