/*
 * Reads pref_mode from the default shared preferences, with mode6 as the default. It then finishes
 * itself and lets ActivityLauncher open that mode, so this activity shows no screen of its own.
 */
package com.belvabex.digitimer6;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * 設定されたモードの画面を起動するダミーのアクティビティ
 *
 */
public class StartActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String mode = pref.getString("pref_mode", "mode6");
		finish();
		new ActivityLauncher(this).launchMode(mode);
	}
}
