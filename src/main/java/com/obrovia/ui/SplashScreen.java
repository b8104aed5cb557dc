/*
 * Launch screen that sets up shared state in Variables and then hands off to ActivityMain after a
 * 2-second delay. onCreate records the tablet flag, the debuggable flag, the package name, a SHA-1
 * of ANDROID_ID, the network state and the launching intent's URI. It calls g.a only in
 * non-debuggable builds. A delayed runnable starts ActivityMain unless cancel is set, then
 * finishes this activity. Pressing back or being restored from saved state sets cancel.
 */
package com.obrovia.ui;

import a.a.a.a.g;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.b.a.b_2;
import com.obrovia.api.ObroViaApi;
import com.obrovia.api.Variables;
import com.obrovia.data.Crypto;
import com.presspadapp.mobileacademyforteachers.R;

public class SplashScreen extends Activity
{
    // Set the duration of the splash screen
    private static final int SPLASH_DISPLAY_TIME = 2000;

    /**
     * Read by the delayed runnable; when true the splash finishes without launching ActivityMain.
     */
    boolean cancel = false;

    @Override
	public void onBackPressed()
    {
        // Override back button behavior
        cancel = true;
        // The pending runnable still fires later, but cancel stops it from starting the main
        // activity.
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	/* SET ORIENTATION ACCORDING TO IS_TABLET/IS_PHONE */
    	Variables.IS_TABLET = (getResources().getString(R.string.screen_type).equals("tablet")) ? true : false;
    	
    	// Phones are locked to portrait; tablets keep free rotation.
    	if (!Variables.IS_TABLET)
    	{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}

        // FLAG_DEBUGGABLE is tested by bit-masking the application flags.
        Variables.isDebuggable = (0 != (this.getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE));
        if (!Variables.isDebuggable) {
            g.a(this, new b_2());
            Log.i("OBROVIA", "Crashlitycs started.");
        }

        /* SET CONTENT VIEW */
		setContentView(R.layout.activity_splashscreen);
		
		/* A RESTORED INSTANCE DOES NOT START THE MAIN ACTIVITY */
		cancel = false;
        // A recreated splash only finishes when its timer fires and does not launch ActivityMain.
        if (savedInstanceState != null) {
            cancel = true;
        }
		/* GET PACKAGE NAME */
		Variables.PACKAGE_NAME = getApplicationContext().getPackageName();
		
		/* GET DEVICE_ID */
		Variables.DEVICE_ID = Crypto.SHA1(Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));
		
		/* CHECK INTERNET AVAILABILITY */
		Variables.ONLINE = ObroViaApi.isNetworkAvailable();
		
		// Kept in Variables so later code can act on the URI that launched the app.
		Variables.intentUri = getIntent().getData();
		
        new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {				
				/* CREATE MAIN ACTIVITY INTENT */
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				Intent mainIntent = new Intent(SplashScreen.this, ActivityMain.class);
                // Main starts only when the user has neither pressed back nor triggered a restore.
                if (!cancel) startActivity(mainIntent);
				/* KILL SPLASHSCREEN */
				finish();
			}
        }, SPLASH_DISPLAY_TIME);
    }
}
