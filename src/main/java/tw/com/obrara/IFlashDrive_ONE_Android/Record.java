/*
 * Records microphone audio into a temporary .aac file, then lets the user play it back, delete it,
 * rename it, and finally move it into the current folder or upload it through the Dropbox API.
 * `NOW_TYPE` acts as a four-state machine (REC, RECING, RECSTOP, RECPLAY), and `setRecType`
 * enables or greys out the buttons for each state. All button clicks go through one listener,
 * which also drives the state changes. The static `handler` runs three self-reposting runnables on
 * the main thread: `uptime` for the elapsed-time label, `getdb` for the level meter and
 * `updateThread` for playback progress. Each is removed when its phase ends and again in
 * `onDestroy`.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;

import tw.com.obrara.IFlashDrive_ONE_Android.tool.FileManager;

public class Record extends Activity {

	private static final String TAG = "I-Flash_REC";

	private static final int REC = 0;
	private static final int RECING = 1;
	private static final int RECSTOP = 2;
	private static final int RECPLAY = 3;

	/**
	 * Static, so the current state is shared by every instance of this screen and survives it;
	 * `setRecType` is the only writer.
	 */
	private static int NOW_TYPE = REC;

	private String mFileName = null;

	private Timer timer;

	private ColorMatrixColorFilter colorFilter;
	private ColorMatrix colorMatrix = new ColorMatrix();
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;

	private FileManager fileManager;
	private Button exit, save, recStart, recDelete, recPlay;
	private TextView status, time, name;
	private ProgressBar process;
	private RelativeLayout rename;

	/**
	 * Handles no messages; it only gives the runnables a main-thread queue to post and repost
	 * themselves on.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording);

		init();
	}

	private void init() {
		fileManager = new FileManager();

		exit = (Button) findViewById(R.id.rec_exit);
		save = (Button) findViewById(R.id.rec_save);
		recStart = (Button) findViewById(R.id.rec_start_stop);
		recDelete = (Button) findViewById(R.id.rec_delete);
		recPlay = (Button) findViewById(R.id.rec_play);
		status = (TextView) findViewById(R.id.rec_status);
		time = (TextView) findViewById(R.id.rec_time);
		name = (TextView) findViewById(R.id.rec_name);
		rename = (RelativeLayout)findViewById(R.id.rec_rename);
		process = (ProgressBar)findViewById(R.id.rec_progress);
		
		// Fixed once from the initial label text, so renaming later changes only the destination
		// name used on save, not this temp path.
		mFileName = MenuActivity.LOCAL_PATH + "/.temp/"
				+ name.getText().toString() + ".aac";

		exit.setOnClickListener(click);
		save.setOnClickListener(click);
		recStart.setOnClickListener(click);
		recDelete.setOnClickListener(click);
		recPlay.setOnClickListener(click);
		rename.setOnClickListener(click);
		
		// A saturation of 0.3 is what gives disabled buttons their washed-out look in
		// `setEnabled`.
		colorMatrix.setSaturation(0.3f);
		colorFilter = new ColorMatrixColorFilter(colorMatrix);

		setRecType(REC);

		timer = new Timer();
	}

	/**
	 * Besides toggling clickability, it tints the background when disabling and clears the tint
	 * when enabling, so the look follows the state.
	 */
	private void setEnabled(View view, Boolean enabled) {
		view.setEnabled(enabled);
		if (!enabled)
			view.getBackground().setColorFilter(colorFilter);
		else
			view.getBackground().clearColorFilter();
	}

	/**
	 * Each state touches only the buttons it lists. REC, for example, leaves `exit` and `recStart`
	 * as they were, so callers that come back from RECING must re-enable `exit` themselves.
	 */
	private void setRecType(int type) {
		NOW_TYPE = type;
		switch (type) {
		case REC:
			setEnabled(save, false);
			setEnabled(recDelete, false);
			setEnabled(recPlay, false);
			break;
		case RECING:
			setEnabled(save, false);
			setEnabled(recDelete, false);
			setEnabled(recPlay, false);
			setEnabled(exit, false);
			break;
		case RECSTOP:
			setEnabled(recStart, true);
			setEnabled(save, true);
			setEnabled(recDelete, true);
			setEnabled(recPlay, true);
			setEnabled(exit,true);
			break;
		case RECPLAY:
			setEnabled(save, false);
			setEnabled(recStart, false);
			setEnabled(recDelete, false);
			setEnabled(recPlay, true);
			setEnabled(exit,false);
			break;
		default:
			break;
		}
	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Built fresh on each click from the same temp path, so exit and delete always remove
			// the current take.
			File file = new File(mFileName);
			switch (v.getId()) {
			case R.id.rec_exit:
				// Leaving discards the unsaved take before closing.
				file.delete();
				finish();
				break;
			case R.id.rec_save:
				try {
					// The flag picks a local move into `NOW_PATH` or an overwrite upload to the
					// same path on Dropbox; both use the current label text as the file name.
					if (!MenuActivity.isDropbox) {
						fileManager.fileMove(
								file,
								new File(MenuActivity.NOW_PATH
										+ "/"
										+ name.getText().toString()
										+ ".aac"));
					} else {
						// Try-with-resources closes the stream after the upload, and
						// `file.length()` gives the byte count the upload call expects.
						try (FileInputStream fis = new FileInputStream(file)) {
							MenuActivity.mApi
									.putFileOverwrite(MenuActivity.NOW_PATH
											+ "/"
											+ name.getText().toString()
											+ ".aac", fis, file.length(), null);
						} catch (DropboxUnlinkedException e) {
							Log.e("DbExampleLog", "User has unlinked.");
							return;
						} catch (DropboxException e) {
							Log.e("DbExampleLog",
									"Something went wrong while uploading.");
							return;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				// RESULT_OK is returned only after the move or upload succeeded. On a failure the
				// screen stays open and the recording is kept.
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				finish();
				break;
			case R.id.rec_start_stop:
				// The same button both starts and stops. From REC or RECSTOP it begins a new take;
				// from RECING it stops.
				if (NOW_TYPE == REC || NOW_TYPE == RECSTOP) {
					setRecType(RECING);
					status.setText(R.string.recording);
					recStart.setBackgroundResource(R.drawable.rec_pause);

					mRecorder = new MediaRecorder();
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder
							.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
					// Every take writes to the same path, so starting again after a stop replaces
					// the previous recording.
					mRecorder.setOutputFile(mFileName);
					mRecorder
							.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
					// Scales the bar for the dB values from `getdb`. For example, an amplitude of
					// 10000 gives ratio 100 and 40 dB, which fills half the bar.
					process.setMax(80);
					try {
						mRecorder.prepare();
					} catch (IOException e) {
						Log.e(TAG, "prepare() failed");
						mRecorder.release();
						mRecorder = null;
						// Needed because `setRecType(REC)` does not touch `exit`, which RECING had
						// disabled.
						setEnabled(exit, true);
						setRecType(REC);
						status.setText(R.string.re_recording);
						recStart.setBackgroundResource(R.drawable.rec);
						break;
					}

					mRecorder.start();
					// Both runnables start right away and then reschedule themselves until they
					// are removed on stop.
					handler.post(uptime);
					handler.post(getdb);
				} else {
					setRecType(RECSTOP);
					status.setText(R.string.recordingpause);
					recStart.setBackgroundResource(R.drawable.rec);

					try {
						mRecorder.stop();
					} catch (RuntimeException e) {
						// No audio was captured, so the take is dropped as the delete button does.
						onClick(recDelete);
					}
					timer.cancel();

					mRecorder.release();
					// Stops the time counter and meter so they cannot read the recorder after it
					// is released and nulled.
					handler.removeCallbacks(uptime);
					handler.removeCallbacks(getdb);

					// Resets the seconds counter so the next take's clock starts at 00:00:00.
					longtime = 0;
					mRecorder = null;
				}
				break;
			case R.id.rec_delete:
				setRecType(REC);
				status.setText(R.string.re_recording);
				time.setText("00:00:00");

				process.setProgress(0);
				
				file.delete();
				break;
			case R.id.rec_play:
				// Playback can start only from RECSTOP. Pressing again while in RECPLAY takes the
				// else branch and stops playback.
				if (NOW_TYPE == RECSTOP) {
					setRecType(RECPLAY);
					status.setText(R.string.playing);
					recPlay.setBackgroundResource(R.drawable.rec_play_pause);

					mPlayer = new MediaPlayer();
					try {
						mPlayer.setDataSource(mFileName);
						mPlayer.prepare();
						mPlayer.start();
						// Duration and `getCurrentPosition` are both in milliseconds, so
						// `updateThread` can feed the position straight into the bar.
						process.setMax(mPlayer.getDuration());
						handler.post(updateThread);
					} catch (IOException e) {
						Log.e(TAG, "prepare() failed");
					}
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// On natural end this replays a press of the play button; since the
							// state is still RECPLAY, it runs the stop branch and releases the
							// player.
							click.onClick(recPlay);
						}
					});
				} else {
					setRecType(RECSTOP);
					status.setText(R.string.playpause);
					recPlay.setBackgroundResource(R.drawable.rec_play);
					mPlayer.release();
					handler.removeCallbacks(updateThread);
					mPlayer = null;
				}
				break;
			// The negative button, labelled OK, applies the new name; the positive one, labelled
			// cancel, only hides the keyboard. The name matters only when saving.
			case R.id.rec_rename:
				final AlertDialog.Builder builder = new AlertDialog.Builder(Record.this);
				final EditText editText = new EditText(Record.this);
				builder.setTitle(R.string.rename);
				editText.setText(name.getText().toString());
				builder.setView(editText);
				builder.setCancelable(false);
				builder.setNegativeButton(getString(R.string.okbtn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						name.setText(editText.getText().toString());	
						InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						}
				});
				builder.setPositiveButton(getString(R.string.cancelbtn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager imm = (InputMethodManager) getSystemService(
				                Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}});
				AlertDialog dialog = builder.create();
				// Opens the soft keyboard together with the dialog so the name field can be edited
				// at once.
				dialog.getWindow().setSoftInputMode(  
			                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE  
			                );
				dialog.show();
					
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(uptime);
		handler.removeCallbacks(getdb);
		handler.removeCallbacks(updateThread);
		timer.cancel();
		if (mRecorder != null)
			mRecorder.release();
		if (mPlayer != null)
			mPlayer.release();
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, each padded to two digits. Whole days
	 * are dropped: 3723000 gives "01:02:03", and 25 hours (90000000) gives "01:00:00".
	 */
	public static String format(long time) {
		String strHour, strMin, strSec;
		int nSec = 1000;// 秒
		int nMin = nSec * 60;// 分
		int nHour = nMin * 60;// 小時
		int nDay = nHour * 24;// 天
		long nDateDiff = time / nDay;// 取得天數
		long nHourDiff = (time - (nDateDiff * nDay)) / nHour;// 取得對應的小時數
		long nMinDiff = (time - (nDateDiff * nDay) - (nHourDiff * nHour))
				/ nMin;// 取得對應的分數
		long nSecDiff = (time - (nDateDiff * nDay) - (nHourDiff * nHour) - (nMinDiff * nMin))
				/ nSec;// 取得對應的秒數
		if (nHourDiff < 10)
			strHour = "0" + nHourDiff;
		else
			strHour = "" + nHourDiff;
		if (nMinDiff < 10)
			strMin = "0" + nMinDiff;
		else
			strMin = "" + nMinDiff;
		if (nSecDiff < 10)
			strSec = "0" + nSecDiff;
		else
			strSec = "" + nSecDiff;
		return strHour + ":" + strMin + ":" + strSec;
	}

	/**
	 * Whole seconds since recording started, advanced once per `uptime` tick.
	 */
	long longtime = 0;
	Runnable uptime = new Runnable() {

		@Override
		public void run() {
			// Shows the value before incrementing, so the first tick shows 00:00:00 and the next
			// one, a second later, shows 00:00:01.
			time.setText(format(longtime * 1000));
			handler.postDelayed(uptime, 1000);
			longtime++;
		}

	};

	Runnable updateThread = new Runnable() {

		@Override
		public void run() {
			// Polled every 100 ms to move the bar and time label with the playback position.
			process.setProgress(mPlayer.getCurrentPosition());
			time.setText(format(mPlayer.getCurrentPosition()));
			handler.postDelayed(updateThread, 100);
		}

	};

	Runnable getdb = new Runnable() {

		private int BASE = 100;

		@Override
		public void run() {
			// The null check covers a tick that runs after the recorder was released.
			if(mRecorder != null) {
				// Dividing by 100 and taking 20·log10 turns amplitude into a rough dB level.
				// Ratios of 1 or less stay 0, which also avoids log10(0).
				int ratio = mRecorder.getMaxAmplitude() / BASE;
				int db = 0;// 分贝
				if (ratio > 1)
					db = (int) (20 * Math.log10(ratio));
				process.setProgress(db);
			}
			handler.postDelayed(getdb, 100);
		}

	};

}
