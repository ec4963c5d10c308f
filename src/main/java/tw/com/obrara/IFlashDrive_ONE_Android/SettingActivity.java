/*
 * Settings screen with four switches stored as booleans in the "PREF_DATA" preferences; they are
 * loaded in `onResume` and written back in `onPause`, so changes persist whenever the screen is
 * left. Other buttons open the about page or FAQ in `webActivity` through a "URI" extra, the
 * tutorial video in `mp4play` through a "URL" extra, and a prefilled bug-report e-mail. The logout
 * button unlinks the Dropbox session held by `MenuActivity`, wipes the "iFlashDrive" preferences
 * and clears the shared logged-in flag. It is greyed out whenever the user is not logged in.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Switch;

public class SettingActivity extends Activity {

	private Switch showfiles, videor, allowr, fullfolder;
	private Button okbtn, btn_about, btn_faq, btn_video, reportbug,logout;
	private WebView webView;
	private PopupWindow popupWindow;

	private String QANDAURI = "http://www.help.example/faq.asp";// faq uri

	private String VIDEOTUTORIAL = "http://www.help.example/mp4/i-FlashDrive_English.mp4";

	/**
	 * One listener serves every button and dispatches on the view id.
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.okbtn:
				finish();
				break;
			case R.id.btn_about:
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				// The about screen shows an image bundled in the app's assets rather than a remote
				// page.
				bundle.putString("URI", "file:///android_asset/intro.jpg");
				it.setClass(SettingActivity.this, webActivity.class);
				it.putExtras(bundle);
				startActivity(it);
				overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
				break;
			case R.id.btn_faq:
				Intent it2 = new Intent();
				Bundle bundle2 = new Bundle();
				bundle2.putString("URI", QANDAURI);
				it2.setClass(SettingActivity.this, webActivity.class);
				it2.putExtras(bundle2);
				startActivity(it2);
				break;
			case R.id.btn_video:
				Intent it3 = new Intent();
				it3.setClass(SettingActivity.this, mp4play.class);
				it3.putExtra("URL", VIDEOTUTORIAL);
				startActivity(it3);
				overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
				break;
			case R.id.reportbug:
				// Builds a send-to intent whose subject is the format string filled with the
				// version, and whose body is the report prompt labels separated by blank lines for
				// the user to fill in.
				Uri uri = Uri.parse("mailto:support@mail.example");
				Intent it4 = new Intent(Intent.ACTION_SENDTO, uri);
				String subjectFormat = getString(R.string.bugreportsubject);
				String subject = String.format(subjectFormat,getString(R.string.version));
				it4.putExtra(Intent.EXTRA_SUBJECT, subject);
				it4.putExtra(Intent.EXTRA_TEXT, getString(R.string.bugreportwhere) + "\n\n" 
						+ getString(R.string.bugreportdate) + "\n\n"
						+ getString(R.string.bugreportcapacity) + "\n\n" 
						+ getString(R.string.bugreportmodel) + "\n\n"
						+ getString(R.string.bugreportversion) + "\n\n"
						+ getString(R.string.bugreportdesc) + "\n\n");
				startActivity(it4);
				break;
			case R.id.logout:
				// Logs out first, then greys the button the same way `init` does, so it cannot be
				// pressed twice.
				logOut();
				logout.setEnabled(false);
				ColorMatrix colorMatrix1 = new ColorMatrix();
				colorMatrix1.setSaturation(0.3f);
				logout.getBackground().setColorFilter(
						new ColorMatrixColorFilter(colorMatrix1));
			default:
				break;
			}
		}
	};

	/**
	 * Defaults apply when a key has never been stored: repeat mode defaults to on, the other three
	 * to off.
	 */
	private void restorePrefs() {
		SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
		showfiles.setChecked(settings.getBoolean("SHOWALLFILE", false));
		videor.setChecked(settings.getBoolean("VIDEOREPEATMODE", true));
		allowr.setChecked(settings.getBoolean("ALLOWERNAME", false));
		fullfolder.setChecked(settings.getBoolean("FULLFOLDER", false));
	}

	/**
	 * Each key is written and committed separately, so every commit is a synchronous write to
	 * storage.
	 */
	private void storePrefs() {
		SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
		settings.edit().putBoolean("SHOWALLFILE", showfiles.isChecked())
				.commit();
		settings.edit().putBoolean("VIDEOREPEATMODE", videor.isChecked())
				.commit();
		settings.edit().putBoolean("ALLOWERNAME", allowr.isChecked()).commit();
		settings.edit().putBoolean("FULLFOLDER", fullfolder.isChecked())
				.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after `onCreate` and on every return to the screen, so the switches always show the
		// stored values.
		restorePrefs();
	}

	private void init() {
		okbtn = (Button) findViewById(R.id.okbtn);
		btn_about = (Button) findViewById(R.id.btn_about);
		btn_faq = (Button) findViewById(R.id.btn_faq);
		btn_video = (Button) findViewById(R.id.btn_video);
		reportbug = (Button) findViewById(R.id.reportbug);
		logout = (Button) findViewById(R.id.logout);
		okbtn.setOnClickListener(click);
		btn_about.setOnClickListener(click);
		btn_faq.setOnClickListener(click);
		btn_video.setOnClickListener(click);
		reportbug.setOnClickListener(click);
		logout.setOnClickListener(click);
		// Appends " V" and the version string to the about button's label.
		btn_about.setText(btn_about.getText().toString()+" V"+getString(R.string.version));

		showfiles = (Switch) findViewById(R.id.showfiles);
		videor = (Switch) findViewById(R.id.videor);
		allowr = (Switch) findViewById(R.id.allowr);
		fullfolder = (Switch) findViewById(R.id.fullfolder);

		// Starts the logout button disabled and desaturated when no session is linked.
		if (!MenuActivity.mLoggedIn) {
			logout.setEnabled(false);
			ColorMatrix colorMatrix1 = new ColorMatrix();
			colorMatrix1.setSaturation(0.3f);
			logout.getBackground().setColorFilter(
					new ColorMatrixColorFilter(colorMatrix1));
		}
	}

	public void logOut() {
		// Remove Dropbox credentials from the session
		MenuActivity.mApi.getSession().unlink();

		// Clear our stored keys
		clearKeys();
		// Change UI state to display logged out version
		setLoggedIn(false);
	}

	private void clearKeys() {
		// Clears every entry in the "iFlashDrive" preferences file, not only the stored keys.
		SharedPreferences prefs = getSharedPreferences("iFlashDrive", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();
	}

	private void setLoggedIn(boolean loggedIn) {
		// Writes the shared static flag that `init` reads to decide whether logout starts enabled.
		MenuActivity.mLoggedIn = loggedIn;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on pause ensures the switch states are stored even if the screen is never
		// resumed.
		storePrefs();
	}

	/**
	 * Shows the page in a `WebView` inside an `AlertDialog` with zoom, wide viewport, JavaScript
	 * and file access turned on. Setting a plain `WebViewClient` keeps link navigation inside the
	 * view.
	 */
	private void showPopupWindow(String uri) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.pupwindow, null);
		builder.setView(view);

		webView = (WebView) view.findViewById(R.id.webView);
		webView.loadUrl(uri);

		WebSettings webSetting = webView.getSettings();
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setDefaultTextEncodingName("utf-8");
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		webView.setWebViewClient(new WebViewClient());

		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
