/*
 * Shows the logo layout for DELAY_TIME, one second, then finishes with RESULT_OK so the launching
 * activity can continue. Every key press is swallowed meanwhile, so the splash cannot be skipped.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

public class LogoActivity extends Activity{
	private static final String TAG = "I-Flash";
	private static final long DELAY_TIME = 1000;
	@Override
	public void onCreate(Bundle savedInstanceState){
		    // No Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title bar is removed before setContentView, as Android requires window features to
		// be requested first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		new Handler().postDelayed( new Runnable(){
			public void run(){
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}, DELAY_TIME);
		
	
	}
	/** captures configuration changes such as layout orientation */ 
	@Override
	public void onConfigurationChanged(Configuration newConfig)  { 
	    super.onConfigurationChanged(newConfig);  
	    Log.d(TAG, "onConfigurationChanged");  
	} 
	/** 攔截所有按鍵事件,不做預設處理 */  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Consuming every key, back included, keeps the timer as the only way out.
	    	return true;
	}
	 
}
