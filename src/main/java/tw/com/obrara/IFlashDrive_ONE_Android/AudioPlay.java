/*
 * Plays the audio files of one folder: the intent's "URL" extra names the starting file, the
 * folder's audio entries go into a sorted static list, and SelectID indexes the current track.
 * startAudioPlayer resets and synchronously prepares the single MediaPlayer for audioFile, updates
 * the labels and starts it, while updatesb refreshes the position label and time bar through the
 * Handler. Repeat mode and the shuffle flag load from preferences before the views are set up, and
 * are saved in onStop. In onCreate, init reads the intent that getaudiolist needs, and
 * getaudiolist sets the list and index that startAudioPlayer uses.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import tw.com.obrara.IFlashDrive_ONE_Android.tool.FileManager;

public class AudioPlay extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * One player is created in init and reused for every track through reset, then released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private Intent intent;
    /**
     * Index into list of the current track; next, previous and onCompletion keep it within
     * 0..list.size()-1 by wrapping.
     */
    private int SelectID;
    private String audioFile;
    private ListView listView;
    private MusicListAdapter ma;
    private Button button,btn_repeat,btn_shuffie,btn_previous,btn_play,btn_next;
    private SeekBar volumeBar;//01.控制音量的seekBar
    private SeekBar timeBar;//02.控制音乐的播放进度
	
    /**
     * Static, so it is shared by every AudioPlay instance and outlives the Activity; getaudiolist
     * clears it before refilling.
     */
    private static ArrayList<String> list = new ArrayList<String>();
    /**
     * Track count, set in getaudiolist and shown as the second number in play_list, e.g. "3/12".
     */
    private int total;
	private TextView play_list,play_total,play_fo,nowplaying;
	public AudioManager audiomanage;
	
	/**
	 * NO = no auto-advance, ALL = advance with wrap, SINGLE = replay current track. Stored under
	 * "PLATMODE", so that key must stay as is to read saved settings.
	 */
	private int playMode = NO;
    private final static int NO = 0;
    private final static int ALL = 1;
    private final static int SINGLE = 2;
    private final static boolean RANDOM = false;	
    private boolean random = RANDOM;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player);
		// Prefs must load before init, because init calls setbutbackgrun, which picks button icons
		// from playMode and random.
		restorePrefs();
		init();
		getaudiolist();
		startAudioPlayer();
	}
	
	private void restorePrefs() {
        SharedPreferences settings = getSharedPreferences("PREF_DATA",
                MODE_PRIVATE);
        // Falls back to NO and RANDOM when nothing has been saved yet.
        playMode = settings.getInt("PLATMODE", NO);
        random = settings.getBoolean("RANDOM", RANDOM);
    }
	private void storePrefs() {
        SharedPreferences settings = getSharedPreferences("PREF_DATA",
                MODE_PRIVATE);
        settings.edit().putInt("PLATMODE", playMode).commit();
        settings.edit().putBoolean("RANDOM", random).commit();
    }
	
	/**
	 * Created while the Activity is constructed, so updatesb runs on that thread and can update
	 * views.
	 */
	private Handler handler = new Handler();
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning super's result lets the default back handling still run.
		case KeyEvent.KEYCODE_BACK:  // Has Back Key
			AudioPlay.this.finish();
			// Stops playback at once; the player itself is only released in onDestroy.
			mediaPlayer.stop();
			this.overridePendingTransition(R.anim.push_up_out, R.anim.fade_out); 
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void startAudioPlayer() {
        try {
        	// The display name is the text after the last '/', e.g. "/sdcard/music/a.mp3" gives
        	// "a.mp3"; with no '/', lastIndexOf gives -1 and the whole path is kept.
        	String Name = audioFile.substring(audioFile.lastIndexOf('/')+1);
        	// Shows a 1-based position, e.g. SelectID 2 with 12 tracks reads "3/12".
        	play_list.setText((SelectID+1)+"/"+total);
        	btn_play.setBackgroundResource(android.R.drawable.ic_media_pause);
        	listView.requestFocusFromTouch();
            listView.setSelection(SelectID);
        	nowplaying.setText(Name);
        	
            // reset returns the player to its idle state, so setDataSource is allowed again after
            // an earlier track.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioFile);
            // prepare blocks until the file is ready, so getDuration on the next lines already has
            // a value.
            mediaPlayer.prepare();
            // The time bar's scale is milliseconds, matching getCurrentPosition in updatesb and
            // seekTo.
            timeBar.setMax(mediaPlayer.getDuration());
            long time = mediaPlayer.getDuration();
    		// Example: 185000 ms gives 185 s, so second 5 and minute 3, shown as "03:05"; the % 60
    		// on minutes drops whole hours.
    		long second = (time / 1000) % 60;
    		long minute = (time / (60 * 1000)) % 60;
    		play_total.setText(String.format("%02d:%02d",minute, second));
    		
            start();
        } catch (IOException e) {
            Log.e("TAG", "Could not open file " + audioFile + " for playback.",e);
            btn_play.setBackgroundResource(android.R.drawable.ic_media_play);
        }
    }

    private void init() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        
        nowplaying = (TextView) findViewById(R.id.textView);
        play_list = (TextView) findViewById(R.id.play_list);
        play_total = (TextView) findViewById(R.id.play_total);
        play_fo = (TextView) findViewById(R.id.play_no);
        
        //01.设置音量调整 Start
        volumeBar = (SeekBar) findViewById(R.id.volumeBar);
        // The volume bar's steps match the music stream's volume steps one to one, starting at the
        // current level.
        audiomanage=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        volumeBar.setMax(audiomanage.getStreamMaxVolume( AudioManager.STREAM_MUSIC ));
        volumeBar.setProgress(audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setOnSeekBarChangeListener(volumesetting);
        //01.设置音量调整 END
        
        //02.设置音乐播放进度,时间 Start
        timeBar = (SeekBar) findViewById(R.id.timeBar);
        // The time bar shares volumesetting; that listener tells the two bars apart by view id.
        timeBar.setOnSeekBarChangeListener(volumesetting);
        //02.设置音乐播放进度,时间 END
        
        button = (Button) findViewById(R.id.button_ok);
        button.setOnClickListener(click);
        btn_repeat = (Button) findViewById(R.id.btn_repeat);
        btn_repeat.setOnClickListener(click);
        btn_shuffie = (Button) findViewById(R.id.btn_shuffie);
        btn_shuffie.setOnClickListener(click);
        btn_previous = (Button) findViewById(R.id.btn_previous);
        btn_previous.setOnClickListener(click);
        btn_play = (Button) findViewById(R.id.btn_play);
        btn_play.setOnClickListener(click);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(click);
        
    	listView = (ListView) findViewById(R.id.listView);
    	//ListView点节点跳出
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				
				SelectID = index;
        		audioFile= list.get(SelectID);
        		startAudioPlayer();
			}
		});
    	
        intent = getIntent();
        setbutbackgrun();
    	audioFile= intent.getStringExtra("URL");
    }
    //重复、随机播放背景设置
    private void setbutbackgrun(){
    	// The else branch covers SINGLE and any other stored value.
    	if(playMode==NO){
    		btn_repeat.setBackgroundResource(R.drawable.no_repeat);
    	}else if(playMode==ALL){
    		btn_repeat.setBackgroundResource(R.drawable.repeat_all);
    	}else{
    		btn_repeat.setBackgroundResource(R.drawable.repeat_one);
    	}
    	if(random){
    		btn_shuffie.setBackgroundResource(R.drawable.shuffle);
    	}else{
    		btn_shuffie.setBackgroundResource(R.drawable.no_shuffle);
    	}
    }
    
  
    //07.btn事件
    private View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.button_ok:
				AudioPlay.this.finish();
				mediaPlayer.stop();
				AudioPlay.this.overridePendingTransition(R.anim.push_up_out, R.anim.fade_out); 
			break;
			case R.id.btn_repeat://重复
				// Cycles NO → ALL → SINGLE → NO.
				if(playMode == NO){
					// Incrementing works because NO, ALL and SINGLE are 0, 1 and 2.
					playMode++;
					setbutbackgrun();
				}else if(playMode == ALL){
					playMode++;
					setbutbackgrun();
				}else {
					playMode = NO;
					setbutbackgrun();
				}
			break;
			case R.id.btn_shuffie://随机播放
				// Only the flag and its icon change here; the value is persisted in onStop.
				random= !random;
				setbutbackgrun();
			break;
			case R.id.btn_play://播放//停止
        		// The toggle follows the player's real state rather than the button icon.
        		if (mediaPlayer.isPlaying()) {
    			    btn_play.setBackgroundResource(android.R.drawable.ic_media_play);
    				pause();
    			} else {
    			    btn_play.setBackgroundResource(android.R.drawable.ic_media_pause);
    				// start also posts updatesb again, so the position display resumes.
    				start();
    			}
			break;
			case R.id.btn_previous://上一首
				previous();
			break;
			case R.id.btn_next://下一首
				next();
			break;
			}
		}
	};
	
 //为seekBar添加监听事件,先取得iSeekBar从而添加监听事件
	private SeekBar.OnSeekBarChangeListener volumesetting = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int iseekValue,
				boolean seekBarfromUser) {
			// Only the volume bar reacts while its thumb moves; the time bar acts once the drag
			// ends, in onStopTrackingTouch.
			switch(seekBar.getId()){
			case R.id.volumeBar://01.控制音量的seekBar
				audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, iseekValue, 0 );
				// Reads the level back so the bar shows the volume the stream actually took.
				volumeBar.setProgress(audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC));
			break;
			}
		}
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		public void onStopTrackingTouch(SeekBar seekBar) {
			switch(seekBar.getId()){
			case R.id.timeBar://02.控制音乐的播放进度
				//时间分时计算
				long time = seekBar.getProgress();
				long second = (time / 1000) % 60;
				long minute = (time / (60 * 1000)) % 60;
				play_fo.setText(String.format("%02d:%02d",minute, second));
				seekTo(seekBar.getProgress());
			break;
			}
		}
	};
	
    private void getaudiolist(){
    	// Clearing first keeps tracks from an earlier visit out of the static list.
    	list.clear();
    	audioFile = intent.getStringExtra("URL");
    	// Everything before the last '/' is the folder, e.g. "/sdcard/music/a.mp3" gives
    	// "/sdcard/music"; a path with no '/' makes substring throw.
    	String folder_parent = audioFile.substring(0, audioFile.lastIndexOf('/'));
	    FileManager fileManager = new FileManager();
		File folder = new File(folder_parent);
		for (String name : folder.list()) {
			// Keeps entries whose MIME type from FileManager begins with "aud" and whose name does
			// not begin with '.'; substring(0,3) needs a type of at least three characters.
			if (fileManager.getMIMEType(new File(folder_parent+"/"+name)).substring(0,3).equals("aud")&&name.indexOf('.')!=0) {
				list.add(folder_parent+"/"+name);
			}
		}
		// String order is case-sensitive and character by character, so "B.mp3" sorts before
		// "a.mp3" and "10.mp3" before "2.mp3".
		list = fileSort(list);
		int value=0;
		// Finds the starting file's index after sorting; if it is absent, SelectID keeps its
		// earlier value, which is 0 on a new instance.
		for (String imgname : list) {
			if(imgname.equals(intent.getStringExtra("URL"))){
				SelectID = value;
			}
			value++;
		}
		Log.d("TAG", SelectID+" "+list.toString());
		ma = new MusicListAdapter();
    	listView.setAdapter(ma);
    	total=list.size();
    }
	public ArrayList<String> fileSort(ArrayList<String> list) {

		// Sorts the list it is given in place and returns that same list.
		Collections.sort(list, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
		return list;
	}

	public void start() {
		mediaPlayer.start();
	    // Each call posts updatesb, which starts its refresh cycle; callers are startAudioPlayer
	    // and the play button.
	    handler.post(updatesb);
	}

	public void pause() {
		// updatesb keeps running while paused, so the labels keep showing the paused position.
		mediaPlayer.pause();
	}
	
	public void seekTo(int position) {
		mediaPlayer.seekTo(position);
	}

	@Override
	protected void onStop() {
		super.onStop();
		storePrefs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing updatesb before release stops it from reading positions from a released player.
		handler.removeCallbacks(updatesb);
		mediaPlayer.release();
	}
	
	// 下一首
    private void next() {
		// Wraps past the last track to 0, e.g. with 5 tracks index 4 becomes 0.
		SelectID++;
		if (SelectID == list.size()) {
			SelectID = 0;
		}
	    audioFile= list.get(SelectID);
		startAudioPlayer();
    }

    // 上一首
    private void previous() {
		// Wraps before the first track to the last, e.g. with 5 tracks index 0 becomes 4.
		SelectID--;
		if (SelectID < 0) {
			SelectID = list.size() - 1;
		}
	    audioFile= list.get(SelectID);
		startAudioPlayer();
    }
    /**
     * Shows each path in list by its file name; positions map directly to list indexes.
     */
    class MusicListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when none is supplied for reuse; a reused row just gets new
			// text.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item, null);
			}
			TextView tv_music_name = (TextView) convertView.findViewById(R.id.item_text);
			
		    tv_music_name.setText(list.get(position).substring(list.get(position).lastIndexOf('/')+1));
			return convertView;
		}
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(updatesb);//听完移除线程
		// SINGLE replays the same index, ALL advances with wrap, and NO stops after this track.
		if(playMode == SINGLE){//单曲
			audioFile= list.get(SelectID);
			startAudioPlayer();
		}
		if(playMode == ALL){//重复所有曲目
			// Wraps from the last index back to 0, so ALL loops over the folder without end.
			if (SelectID == list.size() - 1) {
				SelectID = 0;
			} else {
				SelectID++;
			}
			audioFile= list.get(SelectID);
			startAudioPlayer();
		}
	}
	Runnable updatesb = new Runnable() {
	    public void run() {
	    	// Position is in milliseconds and feeds both the label and the time bar, whose max is
	    	// the duration.
	    	long time = mediaPlayer.getCurrentPosition();
    		long second = (time / 1000) % 60;
    		long minute = (time / (60 * 1000)) % 60;
    		play_fo.setText(String.format("%02d:%02d",minute, second));
    		
    		timeBar.setProgress(mediaPlayer.getCurrentPosition());
	        // Reschedules itself every second until onCompletion or onDestroy removes it.
	        handler.postDelayed(updatesb, 1000);   
	    }
	};
}
