/*
 * Lets the user pick a destination folder for a copy or move and returns it to the caller. It
 * starts from a home menu of local storage, external storage and Dropbox, where external storage
 * appears only when MenuActivity.MOUNTED is true. NOW_PATH holds the current location, with ""
 * meaning the home menu. isDropbox decides whether getFileSystemData lists the local file system
 * or Dropbox metadata; list clicks set both fields and previous() changes them. Only folders are
 * listed, and the shared list backs the adapter, so each refill clears it and then calls
 * notifyDataSetChanged. The confirm button returns NOW_PATH in the "PATH" extra with RESULT_OK.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.com.obrara.IFlashDrive_ONE_Android.tool.FileManager;
import tw.com.obrara.IFlashDrive_ONE_Android.tool.ListAdapter;

public class FileOperation extends Activity{
	private LayoutInflater myInflater;
	private FileManager	fileManager;
	private ListAdapter adapter;
	/**
	 * Each row is a map with "text", the display name that also serves as the path segment, and
	 * "img", a drawable id.
	 */
	private ArrayList<HashMap<String, Object>> list =
			new ArrayList<HashMap<String, Object>>();
	/**
	 * Empty means the home menu; otherwise it is a local path or a Dropbox path rooted at "/".
	 */
	private String NOW_PATH = "";
	private boolean isDropbox = false;
	
	private TextView 	textView;
	private ListView	listView;
	private Button		previous,new_folder,cancel,define;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filemenu);

		init();
		getMenu();
		Intent intent = getIntent();
		// The caller must supply a "TYPE" extra: "COPY" labels the confirm button copy-here, and
		// any other value labels it move-here.
		if (intent.getExtras().getString("TYPE").equals("COPY")) 
			define.setText(R.string.copyhere);
		else
			define.setText(R.string.movehere);
			
	}
	 
	/** 監聽手機按下事件 **/
    public boolean onKeyDown(int keyCode, KeyEvent event) {
   	 //若按下手機返回鍵,且目前位置不是根目錄.依然會點選"上一頁" , 返回根目錄
   	if(keyCode == KeyEvent.KEYCODE_BACK&&!NOW_PATH.equals("")){
   		// Reusing the button listener routes the back key through previous(), so it climbs one
   		// folder. On the home menu NOW_PATH is "", so the default handling runs instead.
   		click.onClick(previous);
   		return true;
   	}
   	 else return super.onKeyDown(keyCode, event);
    }

	private void init(){
		fileManager = new FileManager();
		adapter = new ListAdapter(this, list);
		textView = (TextView)findViewById(R.id.new_Menu_Title);
		textView.setText(R.string.home);
		listView = (ListView)findViewById(R.id.new_menu_ListView);
		listView.setAdapter(adapter);
		previous = (Button)findViewById(R.id.previous);
		new_folder = (Button)findViewById(R.id.new_folder);
		cancel = (Button)findViewById(R.id.cancel);
		define = (Button)findViewById(R.id.define);
		// Hidden on the home menu because "" is no valid destination; the first list click shows
		// them.
		previous.setVisibility(View.INVISIBLE);
		new_folder.setVisibility(View.INVISIBLE);
		define.setVisibility(View.INVISIBLE);

		listView.setOnItemClickListener(listClick);
		previous.setOnClickListener(click);
		new_folder.setOnClickListener(click);
		cancel.setOnClickListener(click);
		define.setOnClickListener(click);
		
	}
	/**
	 * 取得首頁的選單
	 */
	private void getMenu(){
		int[] menu_item = {R.string.local_storage,
						   R.string.external_storage,
						   R.string.dropbox};
		
		for(int menuText: menu_item){
			if(menuText == R.string.external_storage){
				// Skipped so an unmounted card offers no entry.
				if(MenuActivity.MOUNTED == false) continue;
			}
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("img", getMenuImg(menuText));
			item.put("text", getString(menuText));
			list.add(item);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Maps a menu string id to its icon; an unknown id is returned unchanged.
	 */
	private int getMenuImg(int menuText){
		int menuImg = menuText;
		switch(menuText){
		case R.string.local_storage:
			menuImg = R.drawable.local_storage;
			break;
		case R.string.external_storage:
			menuImg = R.drawable.external_storage;
			break;
		case R.string.dropbox:
			menuImg = R.drawable.dropbox;
			break;
		}
		return menuImg;
	}
	/**
	 * 將點選進來的路徑位置做讀取
	 * @param path , 使用者點選進來的檔案路徑
	 */
	private void getFileSystemData(String path){
		list.clear();
		// Set before listing, so NOW_PATH names the folder even when the listing fails or comes
		// back empty.
		NOW_PATH = path;
		//若不是Dropbox 抓取資料
		if(!isDropbox){
			File file = new File(path);
	    	// listFiles gives null when the path is not a readable directory, which leaves the
	    	// list empty.
	    	File[] files = file.listFiles();
	    	if(files != null && files.length > 0){
	    		for(File file_item:files){
	    			String file_name = file_item.getName();
	    			// Names starting with '.', such as ".thumbnails", are treated as hidden.
	    			if(file_name.indexOf('.')==0) continue;
	    			if(file_item.isDirectory()){
	    				HashMap<String, Object> item = new HashMap<String, Object>();
	    				item.put("text", file_name);
	    				item.put("img",R.drawable.folder);
	    				list.add(item);
	    			}
	    		}
	    	}
	    	adapter.notifyDataSetChanged();
		}
		//若是從Dropbox 抓取資料
		else{
			try {
                // Get the metadata for a Dropbox file
                DropboxAPI.Entry dirent = MenuActivity.mApi.metadata(path, 0, null, true, null);
                List<DropboxAPI.Entry> contents = dirent.contents;
                if(contents != null) {
                	for(DropboxAPI.Entry ent: contents) {
                		String file_name = ent.fileName();
                		if(ent.isDir){
                			HashMap<String, Object> item = new HashMap<String, Object>();
		    				item.put("text", file_name);
		    				item.put("img",R.drawable.folder);
		    				list.add(item);
                		}
                    }
                }
            } catch (DropboxException e) {
            	// Errors are only printed; the list stays cleared and the adapter is still
            	// refreshed below.
            	e.printStackTrace();
            }
			adapter.notifyDataSetChanged();
		}
		
	}
	/** 按鈕操作處理Listener **/
	private View.OnClickListener click = new View.OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
			case R.id.previous:
				previous();
				break;
			case R.id.new_folder:
				newFolder();
				break;
			case R.id.define:
				Intent i = new Intent();
				Bundle b = new Bundle();
				// The chosen destination is whatever folder is currently open.
				b.putString("PATH", NOW_PATH);
				i.putExtras(b);
				setResult(RESULT_OK, i);
				finish();
				break;
			case R.id.cancel:
				finish();
				break;
			}
		}
	};
	/** 檔案選單的Listener,當使用者點選檔案目錄後處理 **/
	private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent,
								View view, int position, long id){
			// Any click either leaves the home menu or goes deeper, so navigation and confirm
			// become available.
			previous.setVisibility(View.VISIBLE);
			new_folder.setVisibility(View.VISIBLE);
			define.setVisibility(View.VISIBLE);
				
			
			//顯示使用者現在位置
			String viewName = list.get(position).get("text").toString();
			//一開始是本機儲存
			if(list.get(position).get("text")
					.equals(getString(R.string.local_storage))){
				// Choosing a storage root resets isDropbox, so later listings and folder creation
				// use the matching backend.
				isDropbox = false;
				getFileSystemData(MenuActivity.LOCAL_PATH);
				textView.setText(viewName);
				previous.setText(getString(R.string.home));
			}
			//一開始是外接記憶
			else if(list.get(position).get("text")
					.equals(getString(R.string.external_storage))){
				isDropbox = false;
				getFileSystemData(MenuActivity.EXTERNAL_PATH);
				textView.setText(viewName);
				previous.setText(getString(R.string.home));
			}
			//一開始是在Dropbox
			else if(list.get(position).get("text")
					.equals(getString(R.string.dropbox))){
				isDropbox = true;
				getFileSystemData("/");
				textView.setText(viewName);
				previous.setText(getString(R.string.home));
			}
			//已經是檔案列表的情況
			else{
				// Child path is NOW_PATH + "/" + name. The old title becomes the back label, so
				// opening "Rock" from "Music" makes the back button read "Music".
				getFileSystemData(NOW_PATH+"/"+list
						.get(position).get("text"));
				previous.setText(textView.getText());
				textView.setText(viewName);
			}
		}
	};	
	/** 創建新資料夾 **/
	private void newFolder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.newfolder));
		builder.setMessage(getString(R.string.newfolderdesc));
		// Read only when the OK handler runs, after the user has typed the name.
		final EditText editText = new EditText(this);
		builder.setView(editText);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setCancelable(false);
		// The OK label sits on the negative button and cancel on the positive, so creation lives
		// in the negative listener.
		builder.setNegativeButton(getString(R.string.okbtn),
				  new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog,
						  int id) {
					  if(!isDropbox){
						  // The new folder goes under the current folder, using the typed name as
						  // its last segment.
						  fileManager.newFolder(NOW_PATH+"/"+editText.getText().toString());
					  }else{
						  try {
			                    MenuActivity.mApi.createFolder(NOW_PATH + "/" + editText.getText().toString());
			                } catch (DropboxUnlinkedException e) {
			                    // Failures are only logged; the refresh below still runs.
			                    Log.e("DbExampleLog", "User has unlinked.");
			                } catch (DropboxException e) {
			                    Log.e("DbExampleLog", "Something went wrong while uploading.");
			                }   
					  }
					  // 隱藏鍵盤
					  InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					  imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					  // Relisting shows the new folder.
					  getFileSystemData(NOW_PATH);
				  }
				  });
		builder.setPositiveButton(getString(R.string.cancelbtn),   
		        new DialogInterface.OnClickListener(){   
		            public void onClick(DialogInterface dialog, int which) {   
		            }
		        });
        AlertDialog dialog = builder.create();
        // Opens the keyboard together with the dialog so the name can be typed at once.
        dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.
        		SOFT_INPUT_STATE_VISIBLE );
        dialog.show();		
	}
	/**
	 * At a storage root, which is LOCAL_PATH, EXTERNAL_PATH when it is non-empty, or Dropbox's
	 * "/", this returns to the home menu. Anywhere else it strips the last path segment and
	 * relists.
	 */
	private void previous(){
		// An empty EXTERNAL_PATH is skipped so it cannot match a path.
		if(!NOW_PATH.equals(MenuActivity.LOCAL_PATH)
				&& (MenuActivity.EXTERNAL_PATH.equals("") 
				|| !NOW_PATH.equals(MenuActivity.EXTERNAL_PATH)) 
				&& !NOW_PATH.equals("/")){
			//非首頁底下的左鈕動作(上一頁)
			if(!NOW_PATH.equals("")){	
				// With LOCAL_PATH L, the path L/Music/Rock becomes L/Music and the title becomes
				// "Music".
				NOW_PATH = NOW_PATH.substring(0,NOW_PATH.lastIndexOf('/'));
				
				String  folderName = NOW_PATH.substring(NOW_PATH.lastIndexOf('/')+1);
				textView.setText(folderName);
				
				// The grandparent picks the back label. For L/Music it is L, so the label reads
				// local storage; otherwise it is that folder's last segment.
				String button_text = NOW_PATH.substring(0,NOW_PATH.lastIndexOf('/'));
				if(button_text.equals(MenuActivity.LOCAL_PATH))
					previous.setText(getString(R.string.local_storage));
				else if(button_text.equals(MenuActivity.EXTERNAL_PATH))
					previous.setText(getString(R.string.external_storage));
				else if(button_text.equals("/"))
					previous.setText(getString(R.string.dropbox));
				else{
					button_text = button_text.substring(button_text.lastIndexOf('/')+1);
					previous.setText(button_text);
				}
				// Landing on a root overrides the labels above: the title names the storage and
				// the back button leads home.
				if(NOW_PATH.equals(MenuActivity.LOCAL_PATH)) {
					textView.setText(getString(R.string.local_storage));
					previous.setText(getString(R.string.home));
				}
				if(NOW_PATH.equals(MenuActivity.EXTERNAL_PATH)){ 
					textView.setText(getString(R.string.external_storage));
					previous.setText(getString(R.string.home));
				}
				if(NOW_PATH.equals("/")) {
					textView.setText(getString(R.string.dropbox));
					previous.setText(getString(R.string.home));
				}
				getFileSystemData(NOW_PATH);		
			}
		}else{
			//回到首頁
			list.clear();
			NOW_PATH = "";
			getMenu();
			previous.setVisibility(View.INVISIBLE);
			new_folder.setVisibility(View.INVISIBLE);
			define.setVisibility(View.INVISIBLE);
		}
	}
}
