/*
 * Lists every video and image the media store holds on external storage in a grid and returns the
 * paths the user picks. onCreate binds the views and listeners, then getImgData fills list with
 * one map per file (filePath, image, photoClick, isVideo), and that same list backs the adapter.
 * Item taps and select-all flip photoClick in each map and keep pathlist in step with it. OK hands
 * pathlist back as the PATH extra. While the grid scrolls, bitmaps cached in the shared static
 * gridviewBitmapCaches for rows outside the visible range are removed and recycled.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.obrara.IFlashDrive_ONE_Android.tool.GridApdapter;

public class getCameraRoll extends Activity implements AbsListView.OnScrollListener{
	private GridView gridView;
	private GridApdapter gridApdapter;
	private Button selectAll;
	private Button btn_ok;
	private Button btn_cancel;
	
	/**
	 * Scratch holder for the DATA column index, reassigned on every row of both queries.
	 */
	private int columnIndex;
	
	/**
	 * Keyed by the thumbnail or image path stored under "image"; onScroll frees the entries for
	 * rows that scroll out of view.
	 */
	public static Map<String, Bitmap> gridviewBitmapCaches = new HashMap<String, Bitmap>(); 
	
	private List<Map<String,Object>> list = new ArrayList<Map<String, Object>>(); 
	private List<String> pathlist = new ArrayList<String>();
	
	/**
	 * Tracks whether the last select-all press selected everything, so the next press clears
	 * instead.
	 */
	boolean selectall = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getcamera);
		init();
		// The list must be filled before the adapter is built on it; the adapter maps "image" to
		// the photo view and "photoClick" to the check view.
		getImgData();
		gridApdapter = new GridApdapter(this, list, R.layout.grid_item,
				new String[]{"image","photoClick",}, 
				new int[]{R.id.photo,R.id.photoClick});
		gridView.setAdapter(gridApdapter);
		gridView.setOnScrollListener(this);
	}
	
	private void getImgData(){
		list.clear();
		Map<String, Object> map;
		String[] mVideoColumns = {MediaStore.Video.VideoColumns.DATA,MediaStore.Video.VideoColumns._ID};
		String sortOrder = "datetaken DESC"; 
		// Videos come first in the list, newest first by date taken; images follow in the same
		// order.
		Cursor mVideoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mVideoColumns, null, null, sortOrder);
		while(mVideoCursor.moveToNext()){
			map = new HashMap<String, Object>();
			columnIndex = mVideoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
			String path = mVideoCursor.getString(columnIndex);
			map.put("filePath",path );
			map.put("photoClick", false);
			map.put("isVideo", true);
			
			
			String[] mThubmColumns = {MediaStore.Video.Thumbnails.DATA,MediaStore.Video.Thumbnails.VIDEO_ID};
			String mSelection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
			// Column 1 is _ID in the projection above, so this is the video's id.
			String[] mSelectionArgs = { String.valueOf(mVideoCursor.getInt(1)) };
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inDither=false; 
			options.inPreferredConfig=Bitmap.Config.ARGB_8888; 
			// generates the thumbnail so that it can be found in the thumbnails table below
			MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),
					mVideoCursor.getInt(1), MediaStore.Video.Thumbnails.MICRO_KIND, options);
			Cursor mThumbCursor = getContentResolver().
					query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, mThubmColumns, mSelection,mSelectionArgs, null);
			if (mThumbCursor.moveToFirst()) {
				String image_Path = mThumbCursor.getString(mThumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
				// A video with no thumbnail row keeps no "image" key.
				if(image_Path != null){
					map.put("image", image_Path);
				}
			}
			mThumbCursor.close();
			list.add(map);
		}
		mVideoCursor.close();

		
		String[] mImageColumns = {MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID};
		String imgSort = "datetaken DESC"; 
		Cursor mImageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mImageColumns, null, null, imgSort);
		int count = mImageCursor.getCount();
		
		// Images have no separate thumbnail lookup: the file path itself serves as "image".
		for(int i = 0;i<count;i++){
			mImageCursor.moveToPosition(i);
			map = new HashMap<String, Object>();
			columnIndex = mImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			mImageCursor.moveToPosition(i);
			String path = mImageCursor.getString(columnIndex);
			map.put("image", path);
			map.put("filePath", path);
			map.put("photoClick", false);
			map.put("isVideo", false);
			list.add(map);
		}
		mImageCursor.close();
	}
	
	
	
	private View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_select_all:
				selectall = selectAll(selectall);
				handler.sendEmptyMessage(0);
				break;
			case R.id.button_ok:
				// With nothing selected, OK finishes without setting a result.
				if(pathlist.size() >0){
					Log.d("I-Flash",pathlist.toString());
					Intent i = new Intent();  
	                Bundle bundle = new Bundle();  
	                // The cast holds because pathlist is created as an ArrayList.
	                bundle.putStringArrayList("PATH", (ArrayList<String>) pathlist);  
	                //把bundle设置到intent  
	                i.putExtras(bundle);  
	                setResult(RESULT_OK, i);
				}
				finish();
				break;
			case R.id.button_cancel:
				finish();
				break;
			default:
				break;
			}
			
		}
	};

	private void init() {
		selectAll = (Button)findViewById(R.id.button_select_all);
		btn_ok = (Button)findViewById(R.id.button_ok);
		btn_cancel = (Button)findViewById(R.id.button_cancel);
		selectAll.setOnClickListener(click);
		btn_ok.setOnClickListener(click);
		btn_cancel.setOnClickListener(click);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Tapping toggles the item: a selected path is removed from pathlist, otherwise it
				// is appended, so pathlist keeps tap order.
				if((Boolean) list.get(position).get("photoClick")  == true){
					list.get(position).put("photoClick", false);
					pathlist.remove(list.get(position).get("filePath").toString());
					
				}else{
					list.get(position).put("photoClick", true);
					pathlist.add(list.get(position).get("filePath").toString());
				}
				// Re-binds only the tapped cell by handing its current view to the adapter, rather
				// than refreshing the whole grid.
				gridApdapter.getView(position, view, null);
			}
		});
	}
	
	/**
	 * With click false, marks every item selected, adding only paths not yet in pathlist so none
	 * is listed twice, and returns true. With click true, clears every item and removes each path,
	 * returning false. The result is stored back in selectall, so presses alternate.
	 */
	private boolean selectAll(boolean click){
		for(Map<String, Object> map:list){
			if(click == false){
				// items already selected one by one are in pathlist already
				if(!(Boolean) map.get("photoClick")){
					pathlist.add(map.get("filePath").toString());
				}
				map.put("photoClick", true);
			}
			else{
				map.put("photoClick", false);
				pathlist.remove(map.get("filePath").toString());
			}
		}
		if(click)
			return false;
		else
			return true;
	}
	
	/**
	 * Select-all refreshes the grid through this handler's message 0.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				gridApdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Frees cached bitmaps for the rows before and after the visible window. Example: first 10,
	 * count 6, total 40 recycles rows 0 to 9 and 16 to 39.
	 */
	@Override
	public void onScroll(AbsListView view, int first, int count, int total) {
		recycleBitmapCaches(0,first);
		recycleBitmapCaches(first+count,total);
	}
	
	/*
	 * 回收物件
	 */
	private void recycleBitmapCaches(int from, int to) {
		Bitmap delBitmap = null;
		for (int delIndex = from; delIndex < to; delIndex++) {
			// Video rows without a thumbnail have no "image" key and so find nothing in the cache.
			delBitmap = gridviewBitmapCaches.get(list.get(delIndex).get("image"));
			if (delBitmap != null) {
				Log.d("I-Flash","release position:" + delIndex);
				gridviewBitmapCaches.remove(list.get(delIndex).get("image"));
				delBitmap.recycle();
			}
		}
	}
}
