/*
 * Opens the address in the intent's "URI" extra in a WebView, with zoom controls, whole-page fit
 * and file access turned on.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the "URI" extra in a WebView.
 */
public class webActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pupwindow);
		WebView webView = (WebView) findViewById(R.id.webView);
		WebSettings webSetting = webView.getSettings();
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setAllowFileAccess(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("URI"));
	}
}
