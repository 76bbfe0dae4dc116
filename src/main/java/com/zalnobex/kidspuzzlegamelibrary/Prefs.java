/*
 * Keeps simple settings as key-value pairs in one private SharedPreferences file per app. Every
 * Write method opens the file, puts one value and commits it at once; every Read method opens the
 * same file and returns the stored value or a default, so all Prefs instances of one app share
 * data.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	
	public Context context;
	
	public String PackageName;
	
    /**
     * Appended to the package name to form the file name, so a package com.example.game uses
     * com.example.game_prefs.
     */
    static final String PrefSuffix = "_prefs";

	public Prefs(Context context)
	{
		this.context = context;
		PackageName = context.getPackageName();
	}

    public void WriteBoolean(String key, Boolean val) {
  	  SharedPreferences.Editor editor = getSharedPrefsEditor();
  	  editor.putBoolean(key, val);
  	  // commit writes synchronously, so a Read right after this call sees the new value.
  	  editor.commit();
    }
    
    public void WriteInt(String key, int val) {
  	  SharedPreferences.Editor editor = getSharedPrefsEditor();
  	  editor.putInt(key, val);
  	  editor.commit();
    }

    public void WriteLong(String key, long val) {
  	  SharedPreferences.Editor editor = getSharedPrefsEditor();
  	  editor.putLong(key, val);
  	  editor.commit();
    }

    public void WriteString(String key, String val) {
	  SharedPreferences.Editor editor = getSharedPrefsEditor();
	  editor.putString(key, val);
	  editor.commit();
  }
  
  private SharedPreferences.Editor getSharedPrefsEditor() {
	  SharedPreferences settings = getSharedPrefs();
	  return settings.edit();
  }

  private SharedPreferences getSharedPrefs() {
	  return context.getSharedPreferences(PackageName + PrefSuffix, Context.MODE_PRIVATE);
  }

  public Boolean ReadBoolean(String key, boolean defaultValue) {
      SharedPreferences settings = getSharedPrefs();
      return settings.getBoolean(key, defaultValue);
  }

  public String ReadString(String key) {
	  SharedPreferences settings = getSharedPrefs();
	  // A missing key yields an empty string rather than null.
	  return settings.getString(key,"");
  }
  
  public int ReadInt(String key, int defaultValue) {
      SharedPreferences settings = getSharedPrefs();
      return settings.getInt(key, defaultValue);
  }

  public int ReadInt(String key) {
      return ReadInt(key, 0);
  }

  /**
   * The int default is widened to long before the lookup.
   */
  public long ReadLong(String key, int defaultValue) {
      SharedPreferences settings = getSharedPrefs();
      return settings.getLong(key, defaultValue);
  }

  public long ReadLong(String key) {
      return ReadLong(key, 0);
  }

}
