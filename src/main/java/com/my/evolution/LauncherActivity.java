/*
 * Forwards straight to MainActivity with the single-APK flag and then finishes, so pressing back
 * from the game does not return here.
 */
package com.my.evolution;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// The app's start: MainActivity needs the extra "useSingleApk", which comes from a bool resource.
public class LauncherActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("useSingleApk", getResources().getBoolean(R.bool.use_single_apk));
		startActivity(intent);
		finish();
	}
}
