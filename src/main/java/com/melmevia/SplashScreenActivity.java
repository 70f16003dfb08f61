package com.melmevia;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.utils.PreferenceConnector;

import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity is shown to the user when application starts. 
 *
 */
public class SplashScreenActivity extends BaseActivity {
	
	private Timer timer = null;
	private String currentVesionName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // Crash reporting is started before anything else in onCreate runs.
        Fabric.with(this, new Crashlytics());
        
		setContentView(R.layout.activity_splash_screen);
		
		try {
			// If the lookup fails, the version name stays empty, and that empty value is what gets
			// stored below.
			currentVesionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		//timer is used to show splash screen for 2 seconds
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				// TimerTask runs on the timer's own thread, so navigation is posted to the UI
				// thread.
				SplashScreenActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						PreferenceConnector.readString(SplashScreenActivity.this, getString(R.string.pref_app_version), "2.1");
						
						// The stored app version is overwritten with the running version on every
						// launch.
						PreferenceConnector.writeString(SplashScreenActivity.this, getString(R.string.pref_app_version), currentVesionName);
						
						Intent intent;
						
						//checks if user is already logged in
						if (PreferenceConnector.readBoolean(SplashScreenActivity.this, getString(R.string.pref_user_login_status_key), false)) {
							
							intent = new Intent(SplashScreenActivity.this, HomeListingActivity.class);
						}

						else {
							intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
						}

						startActivity(intent);
						// Finishing here means Back from the next screen does not return to the
						// splash.
						finish();
					}
				});
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the timer's thread, and a start of the next screen still pending when the user
		// leaves the splash early.
		timer.cancel();
	}
	
	//Needs to implement following methods.
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onResponse(RESPONSE_TYPE response_type, String response) {
	}

	@Override
	public void onDataSyncCompleted(String successResponse) {
	}

	@Override
	public void onErrorOnDataSync(String error) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onSuccess(Dialog dialog) {
	}

}
