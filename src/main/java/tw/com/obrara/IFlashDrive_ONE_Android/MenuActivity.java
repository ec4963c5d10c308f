package tw.com.obrara.IFlashDrive_ONE_Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import tw.com.obrara.IFlashDrive_ONE_Android.tool.AnimationHelper;
import tw.com.obrara.IFlashDrive_ONE_Android.tool.FileManager;
import tw.com.obrara.IFlashDrive_ONE_Android.tool.GroupListAdapter;
import tw.com.obrara.IFlashDrive_ONE_Android.tool.MenuTypeChange;

/**
 * The launcher: home list of storages, file browsing, edit, add and lock modes. Other screens read
 * the statics below.
 */
public class MenuActivity extends Activity {
	private static final String TAG = "I-Flash";

	// Dropbox app keys; the session keeps the user's token pair in prefs "iFlashDrive".
	private static final String APP_KEY = "app-key";
	private static final String APP_SECRET = "app-secret";
	private static final AccessType ACCESS_TYPE = AccessType.DROPBOX;
	private static final String ACCOUNT_PREFS_NAME = "iFlashDrive";
	private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";

	// Row codes, as GroupListAdapter compares them.
	private static final int LIST = 6, INFO = 2, CIR_ARROW = 3, MENU = 4, MENU_LIST = 5;
	private static final int LOGO = 0, FILE_OPERATION = 1, RECORD = 2, CAMERA_ROLL = 3;

	public static boolean MOUNTED = false;
	public static String LOCAL_PATH = "";
	public static String EXTERNAL_PATH = "";
	public static DropboxAPI<AndroidAuthSession> mApi;
	public static boolean mLoggedIn = false;
	public static boolean isDropbox = false;
	public static String NOW_PATH = "";
	public static int NOW_TYPE = MenuTypeChange.MENU_TYPE;
	public static ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	public static GroupListAdapter adapter;
	/** positions in list, as strings */
	public static ArrayList<String> selectList = new ArrayList<String>();
	public static Handler pubhandler;
	public static FileManager fileManager = new FileManager();

	private MenuTypeChange menuType = new MenuTypeChange();
	private AnimationHelper animation = new AnimationHelper();
	private ListView listView;
	private TextView title;
	private Button topLeft, topRight, btmLeft, btmRight, btmFirst, btmSec, btmThird, btmLast;
	private PopupWindow popupWindow;
	private String operation = "COPY";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Crashlytics.start(this);
		startActivityForResult(new Intent(this, LogoActivity.class), LOGO);

		LOCAL_PATH = Environment.getExternalStorageDirectory().getPath();
		// Record writes its takes here, and Dropbox files are downloaded here before opening.
		new File(LOCAL_PATH + "/.temp").mkdirs();
		mApi = new DropboxAPI<AndroidAuthSession>(buildSession());
		mLoggedIn = mApi.getSession().isLinked();

		init();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addDataScheme("file");
		registerReceiver(mountReceiver, filter);

		NOW_PATH = "";
		isDropbox = false;
		getMenu();
		menuType.changeType(MenuTypeChange.MENU_TYPE);
	}

	private void init() {
		title = (TextView) findViewById(R.id.menu_Title);
		listView = (ListView) findViewById(R.id.menu_ListView);
		topLeft = (Button) findViewById(R.id.top_Left_Btn);
		topRight = (Button) findViewById(R.id.top_Right_Btn);
		btmLeft = (Button) findViewById(R.id.btm_Left_Btn);
		btmRight = (Button) findViewById(R.id.btm_Right_btn);
		btmFirst = (Button) findViewById(R.id.btm_FirstBtn);
		btmSec = (Button) findViewById(R.id.btm_SecBtn);
		btmThird = (Button) findViewById(R.id.btm_ThirdBtn);
		btmLast = (Button) findViewById(R.id.btm_LastBtn);

		menuType.setup(this);
		// changeType reads the buttons by position, in this order.
		for (Button button : new Button[] { topLeft, topRight, btmLeft, btmRight, btmFirst,
				btmSec, btmThird, btmLast }) {
			menuType.setButtonArray(button.getId());
			button.setOnClickListener(click);
		}
		animation.setup(this);

		pubhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					reload();
					break;
				case 8:
				case 9:
					operation = msg.what == 8 ? "MOVE" : "COPY";
					Intent it = new Intent(MenuActivity.this, FileOperation.class);
					it.putExtra("TYPE", operation);
					startActivityForResult(it, FILE_OPERATION);
					break;
				case 10:
					mail();
					break;
				}
			}
		};

		adapter = new GroupListAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClick);
	}

	private AndroidAuthSession buildSession() {
		AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
		SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, MODE_PRIVATE);
		String key = prefs.getString(ACCESS_KEY_NAME, null);
		String secret = prefs.getString(ACCESS_SECRET_NAME, null);
		if (key != null && secret != null)
			return new AndroidAuthSession(appKeyPair, ACCESS_TYPE, new AccessTokenPair(key, secret));
		return new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishes a sign-in started from the Dropbox row.
		AndroidAuthSession session = mApi.getSession();
		if (session.authenticationSuccessful()) {
			session.finishAuthentication();
			AccessTokenPair tokens = session.getAccessTokenPair();
			getSharedPreferences(ACCOUNT_PREFS_NAME, MODE_PRIVATE).edit()
					.putString(ACCESS_KEY_NAME, tokens.key)
					.putString(ACCESS_SECRET_NAME, tokens.secret).commit();
			mLoggedIn = true;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mountReceiver);
		super.onDestroy();
	}

	/** The drive announces itself with a file: URI. */
	private BroadcastReceiver mountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MOUNTED = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
			EXTERNAL_PATH = MOUNTED ? intent.getData().getPath() : "";
			if (NOW_TYPE == MenuTypeChange.MENU_TYPE)
				adapter.notifyDataSetChanged();
		}
	};

	/** Home rows: the header, then the drive at position 1, local storage and Dropbox. */
	private void getMenu() {
		list.clear();
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("type", MENU);
		item.put("text", getString(R.string.storage));
		list.add(item);
		int[][] rows = { { R.string.external_storage, R.drawable.external_storage },
				{ R.string.local_storage, R.drawable.local_storage },
				{ R.string.dropbox, R.drawable.dropbox } };
		for (int[] row : rows) {
			item = new HashMap<String, Object>();
			item.put("type", MENU_LIST);
			item.put("text", getString(row[0]));
			item.put("img", row[1]);
			item.put("listButton", INFO);
			list.add(item);
		}
		title.setText(R.string.home);
		adapter.notifyDataSetChanged();
	}

	private String childPath(String parent, String name) {
		return parent.equals("/") ? "/" + name : parent + "/" + name;
	}

	private boolean isLocal(String path) {
		return path.startsWith(LOCAL_PATH)
				|| (!EXTERNAL_PATH.equals("") && path.startsWith(EXTERNAL_PATH));
	}

	/** The label of a storage root, or null for any other folder. */
	private String rootName(String path) {
		if (isDropbox)
			return path.equals("/") ? getString(R.string.dropbox) : null;
		if (path.equals(LOCAL_PATH))
			return getString(R.string.local_storage);
		if (path.equals(EXTERNAL_PATH))
			return getString(R.string.external_storage);
		return null;
	}

	private String parentPath(String path) {
		String parent = path.substring(0, path.lastIndexOf('/'));
		return parent.equals("") ? "/" : parent;
	}

	/** The title names the folder; top_Left_Btn names where it goes back to. */
	private void setTitles() {
		String root = rootName(NOW_PATH);
		title.setText(root != null ? root : NOW_PATH.substring(NOW_PATH.lastIndexOf('/') + 1));
		if (root != null) {
			topLeft.setText(R.string.home);
		} else {
			String parent = parentPath(NOW_PATH);
			String parentRoot = rootName(parent);
			topLeft.setText(parentRoot != null ? parentRoot : parent.substring(parent.lastIndexOf('/') + 1));
		}
		topRight.setText(R.string.edit);
	}

	/** Reads a folder of the storage being browsed into GroupListAdapter rows. */
	private ArrayList<HashMap<String, Object>> readFolder(String path) {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		boolean showAll = getSharedPreferences("PREF_DATA", MODE_PRIVATE).getBoolean("SHOWALLFILE", false);
		if (!isDropbox) {
			File[] files = new File(path).listFiles();
			if (files == null)
				return rows;
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory())
						return a.isDirectory() ? -1 : 1;
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File file : files) {
				if (!showAll && file.getName().indexOf('.') == 0)
					continue;
				rows.add(row(file.getName(), file.isDirectory(), file.getPath(), file.lastModified(), file.length()));
			}
		} else {
			try {
				DropboxAPI.Entry dirent = mApi.metadata(path, 0, null, true, null);
				if (dirent.contents != null)
					for (DropboxAPI.Entry ent : dirent.contents) {
						if (!showAll && ent.fileName().indexOf('.') == 0)
							continue;
						rows.add(row(ent.fileName(), ent.isDir, null,
								RESTUtility.parseDate(ent.modified).getTime(), ent.bytes));
					}
			} catch (DropboxException e) {
				e.printStackTrace();
			}
		}
		return rows;
	}

	/** localPath is null for a Dropbox entry, which has no picture to show. */
	private HashMap<String, Object> row(String name, boolean isDir, String localPath, long date, long size) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		Object img = R.drawable.null_icon;
		String type = fileManager.getMIMEType(new File(name));
		if (isDir)
			img = R.drawable.folder;
		else if (fileManager.isLocked(new File(name)))
			img = R.drawable.locked_folder;
		else if (type.startsWith("aud"))
			img = R.drawable.music;
		else if (type.startsWith("vid"))
			img = R.drawable.movie;
		else if (type.startsWith("ima") && localPath != null)
			img = localPath;
		item.put("type", LIST);
		item.put("text", name);
		item.put("img", img);
		item.put("listButton", CIR_ARROW);
		item.put("fileDate", date);
		item.put("fileSize", size);
		item.put("itemClick", false);
		return item;
	}

	/** Shows a folder with a page animation; the rows reach list when it ends. */
	private void changeFolder(String path, int pageType) {
		NOW_PATH = path;
		animation.clearList();
		for (HashMap<String, Object> item : readFolder(path))
			animation.addList(item);
		if (NOW_TYPE != MenuTypeChange.DATA_TYPE)
			menuType.changeType(MenuTypeChange.DATA_TYPE);
		setTitles();
		animation.changePage(pageType);
	}

	private void reload() {
		ArrayList<HashMap<String, Object>> rows = readFolder(NOW_PATH);
		list.clear();
		list.addAll(rows);
		adapter.notifyDataSetChanged();
	}

	private void previous() {
		if (rootName(NOW_PATH) == null) {
			changeFolder(parentPath(NOW_PATH), AnimationHelper.ONA);
		} else {
			NOW_PATH = "";
			isDropbox = false;
			getMenu();
			menuType.changeType(MenuTypeChange.MENU_TYPE);
			animation.changePage(AnimationHelper.ON_MENU);
		}
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, Object> item = list.get(position);
			if (NOW_TYPE == MenuTypeChange.MENU_TYPE) {
				isDropbox = false;
				if (position == 1) {
					if (!MOUNTED)
						Toast.makeText(MenuActivity.this, R.string.no_accessories_connected,
								Toast.LENGTH_SHORT).show();
					else
						changeFolder(EXTERNAL_PATH, AnimationHelper.NEXT);
				} else if (position == 2) {
					changeFolder(LOCAL_PATH, AnimationHelper.NEXT);
				} else if (!mLoggedIn) {
					mApi.getSession().startAuthentication(MenuActivity.this);
				} else {
					isDropbox = true;
					changeFolder("/", AnimationHelper.NEXT);
				}
			} else if (NOW_TYPE == MenuTypeChange.DATA_TYPE) {
				String path = childPath(NOW_PATH, item.get("text").toString());
				if (item.get("img").equals(R.drawable.folder))
					changeFolder(path, AnimationHelper.NEXT);
				else
					openFile(path);
			} else {
				boolean click = !(Boolean) item.get("itemClick");
				item.put("itemClick", click);
				if (click)
					selectList.add(String.valueOf(position));
				else
					selectList.remove(String.valueOf(position));
				selectionChanged();
			}
		}
	};

	/** Audio and video open in the app's players, anything else with a viewer of its type. */
	private void openFile(String path) {
		if (isDropbox) {
			File temp = new File(LOCAL_PATH + "/.temp", path.substring(path.lastIndexOf('/') + 1));
			try {
				download(path, temp);
			} catch (Exception e) {
				showAlertDialog(getString(R.string.OpenErrTitle), getString(R.string.OpenErrDesc));
				return;
			}
			path = temp.getPath();
		}
		File file = new File(path);
		String type = fileManager.getMIMEType(file);
		Intent it = new Intent();
		if (type.startsWith("aud")) {
			it.setClass(this, AudioPlay.class);
			it.putExtra("URL", path);
		} else if (type.startsWith("vid")) {
			it.setClass(this, mp4play.class);
			it.putExtra("URL", path);
		} else {
			it.setAction(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.fromFile(file), type);
		}
		startActivity(it);
	}

	private View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (NOW_TYPE == MenuTypeChange.MENU_TYPE) {
				if (id == R.id.btm_Left_Btn)
					startActivity(new Intent(MenuActivity.this, SettingActivity.class));
			} else if (NOW_TYPE == MenuTypeChange.DATA_TYPE) {
				if (id == R.id.top_Left_Btn)
					previous();
				else if (id == R.id.top_Right_Btn)
					startSelect(MenuTypeChange.EDIT_TYPE);
				else if (id == R.id.btm_Left_Btn)
					showAddMenu();
				else if (id == R.id.btm_Right_btn)
					startSelect(MenuTypeChange.LOCK_TYPE);
			} else if (id == R.id.top_Left_Btn) {
				selectList.clear();
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("itemClick", true);
					selectList.add(String.valueOf(i));
				}
				selectionChanged();
			} else if (id == R.id.top_Right_Btn) {
				endSelect();
			} else if (NOW_TYPE == MenuTypeChange.EDIT_TYPE) {
				if (id == R.id.btm_FirstBtn) {
					delete();
				} else if (id == R.id.btm_LastBtn) {
					mail();
				} else {
					pubhandler.sendEmptyMessage(id == R.id.btm_SecBtn ? 8 : 9);
				}
			} else if (id == R.id.btm_FirstBtn) {
				lock();
			} else if (id == R.id.btm_LastBtn) {
				unlock();
			}
		}
	};

	private void startSelect(int type) {
		menuType.changeType(type);
		topLeft.setText(R.string.select_all);
		selectList.clear();
		selectionChanged();
	}

	/** Back to DATA_TYPE with the selection cleared and the folder read again. */
	private void endSelect() {
		selectList.clear();
		menuType.changeType(MenuTypeChange.DATA_TYPE);
		setTitles();
		reload();
	}

	/** The bottom buttons work only while something is selected. */
	private void selectionChanged() {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0.3f);
		boolean enabled = !selectList.isEmpty();
		for (Button button : new Button[] { btmFirst, btmSec, btmThird, btmLast }) {
			button.setEnabled(enabled);
			if (enabled)
				button.getBackground().clearColorFilter();
			else
				button.getBackground().setColorFilter(new ColorMatrixColorFilter(matrix));
		}
		adapter.notifyDataSetChanged();
	}

	private ArrayList<HashMap<String, Object>> selectedRows() {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (String position : selectList)
			rows.add(list.get(Integer.parseInt(position)));
		return rows;
	}

	private void delete() {
		for (HashMap<String, Object> item : selectedRows()) {
			String path = childPath(NOW_PATH, item.get("text").toString());
			if (!isDropbox) {
				fileManager.fileDelete(path);
			} else {
				try {
					mApi.delete(path);
				} catch (DropboxException e) {
					e.printStackTrace();
				}
			}
		}
		endSelect();
	}

	/** Only local files go as attachments. */
	private void mail() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (HashMap<String, Object> item : selectedRows()) {
			if (isDropbox || item.get("img").equals(R.drawable.folder)) {
				showAlertDialog(getString(R.string.mail), getString(R.string.mailerrdesc));
				return;
			}
			uris.add(Uri.fromFile(new File(childPath(NOW_PATH, item.get("text").toString()))));
		}
		Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
		it.setType("*/*");
		it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(it);
		if (NOW_TYPE == MenuTypeChange.EDIT_TYPE)
			endSelect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == FILE_OPERATION) {
			transfer(data.getExtras().getString("PATH"));
			if (NOW_TYPE == MenuTypeChange.EDIT_TYPE)
				endSelect();
			else
				reload();
		} else if (requestCode == RECORD) {
			reload();
		} else if (requestCode == CAMERA_ROLL) {
			try {
				for (String path : data.getExtras().getStringArrayList("PATH")) {
					File file = new File(path);
					if (!isDropbox)
						fileManager.fileCopy(file, new File(NOW_PATH, file.getName()));
					else
						upload(file, childPath(NOW_PATH, file.getName()));
				}
			} catch (Exception e) {
				showAlertDialog(getString(R.string.FileCopyErrTitle), getString(R.string.FileCopyErrDesc));
			}
			reload();
		}
	}

	/** Copies or moves the selection into dest, between local storage and Dropbox either way. */
	private void transfer(String dest) {
		boolean move = operation.equals("MOVE");
		boolean destLocal = isLocal(dest);
		try {
			for (HashMap<String, Object> item : selectedRows()) {
				String name = item.get("text").toString();
				String from = childPath(NOW_PATH, name);
				String to = childPath(dest, name);
				if (!isDropbox && destLocal) {
					if (move)
						fileManager.fileMove(new File(from), new File(to));
					else
						fileManager.fileCopy(new File(from), new File(to));
				} else if (isDropbox && !destLocal) {
					if (move)
						mApi.move(from, to);
					else
						mApi.copy(from, to);
				} else {
					if (isDropbox)
						download(from, new File(to));
					else
						upload(new File(from), to);
					if (move && isDropbox)
						mApi.delete(from);
					else if (move)
						fileManager.fileDelete(from);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (move)
				showAlertDialog(getString(R.string.FileMoveErrTitle), getString(R.string.FileMoveErrDesc));
			else
				showAlertDialog(getString(R.string.FileCopyErrTitle), getString(R.string.FileCopyErrDesc));
		}
	}

	private void upload(File file, String path) throws Exception {
		if (file.isDirectory()) {
			mApi.createFolder(path);
			for (File child : file.listFiles())
				upload(child, childPath(path, child.getName()));
		} else {
			FileInputStream fis = new FileInputStream(file);
			try {
				mApi.putFileOverwrite(path, fis, file.length(), null);
			} finally {
				fis.close();
			}
		}
	}

	private void download(String path, File file) throws Exception {
		DropboxAPI.Entry entry = mApi.metadata(path, 0, null, true, null);
		if (entry.isDir) {
			file.mkdirs();
			for (DropboxAPI.Entry child : entry.contents)
				download(child.path, new File(file, child.fileName()));
		} else {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				mApi.getFile(path, null, fos, null);
			} finally {
				fos.close();
			}
		}
	}

	/** The add menu: new folder, voice recording, pictures and videos from the library. */
	@SuppressWarnings("deprecation")
	private void showAddMenu() {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		View.OnClickListener addClick = new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				switch (v.getId()) {
				case R.id.pupup_btn1:
					newFolder();
					break;
				case R.id.pupup_btn2:
					startActivityForResult(new Intent(MenuActivity.this, Record.class), RECORD);
					break;
				case R.id.pupup_btn3:
					startActivityForResult(new Intent(MenuActivity.this, getCameraRoll.class), CAMERA_ROLL);
					break;
				}
			}
		};
		view.findViewById(R.id.pupup_btn1).setOnClickListener(addClick);
		view.findViewById(R.id.pupup_btn2).setOnClickListener(addClick);
		view.findViewById(R.id.pupup_btn3).setOnClickListener(addClick);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		popupWindow.showAtLocation((View) findViewById(R.id.menu), Gravity.BOTTOM, 0, 0);
	}

	private void newFolder() {
		final EditText editText = new EditText(this);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		new AlertDialog.Builder(this).setTitle(R.string.newfolder)
				.setMessage(R.string.newfolderdesc).setView(editText)
				.setPositiveButton(R.string.okbtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String path = childPath(NOW_PATH, editText.getText().toString());
						if (!isDropbox) {
							fileManager.newFolder(path);
						} else {
							try {
								mApi.createFolder(path);
							} catch (DropboxException e) {
								showAlertDialog(getString(R.string.NewFolderErrTitle),
										getString(R.string.NewFolderErrDesc));
							}
						}
						reload();
					}
				}).setNegativeButton(R.string.cancelbtn, null).show();
	}

	/** Lock mode: the selection must hold plain files only, and the code is typed twice. */
	private void lock() {
		for (HashMap<String, Object> item : selectedRows()) {
			if (item.get("img").equals(R.drawable.folder)
					|| fileManager.isLocked(new File(item.get("text").toString()))) {
				showAlertDialog(getString(R.string.lock), getString(R.string.selectonlyunlockedfile));
				return;
			}
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialoglock, null);
		final EditText password = (EditText) view.findViewById(R.id.password);
		final EditText checkpassword = (EditText) view.findViewById(R.id.checkpassword);
		new AlertDialog.Builder(this).setTitle(R.string.inputlockcode).setView(view)
				.setPositiveButton(R.string.okbtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String code = password.getText().toString();
						if (!code.equals(checkpassword.getText().toString())) {
							showAlertDialog(getString(R.string.lock), getString(R.string.lockcodemismatch));
							return;
						}
						try {
							for (HashMap<String, Object> item : selectedRows())
								fileManager.fileLock(new File(childPath(NOW_PATH, item.get("text").toString())), code);
						} catch (Exception e) {
							showAlertDialog(getString(R.string.FileLockErrTitle), getString(R.string.FileLockErrDesc));
						}
						endSelect();
					}
				}).setNegativeButton(R.string.cancelbtn, null).show();
	}

	private void unlock() {
		for (HashMap<String, Object> item : selectedRows()) {
			if (!fileManager.isLocked(new File(item.get("text").toString()))) {
				showAlertDialog(getString(R.string.unlock), getString(R.string.selectonlylockedfile));
				return;
			}
		}
		final EditText editText = new EditText(this);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(R.string.inputunlockcode).setView(editText)
				.setPositiveButton(R.string.okbtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							for (HashMap<String, Object> item : selectedRows())
								fileManager.fileUnlock(new File(childPath(NOW_PATH, item.get("text").toString())),
										editText.getText().toString());
						} catch (Exception e) {
							showAlertDialog(getString(R.string.FileUnlockErrTitle), getString(R.string.FileUnlockErrDesc));
						}
						endSelect();
					}
				}).setNegativeButton(R.string.cancelbtn, null).show();
	}

	private void showAlertDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setNegativeButton(R.string.okbtn, null).show();
	}

	/** Back leaves a selection mode, goes up a folder, or at home closes the app. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && NOW_TYPE != MenuTypeChange.MENU_TYPE) {
			if (NOW_TYPE == MenuTypeChange.DATA_TYPE)
				previous();
			else
				endSelect();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
