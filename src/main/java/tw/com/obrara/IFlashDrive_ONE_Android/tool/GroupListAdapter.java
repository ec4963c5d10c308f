/*
 * Binds a list of string-keyed maps to rows of three kinds, chosen by each map's "type" value:
 * MENU rows are plain headings that cannot be selected, MENU_LIST rows show an icon and an
 * optional button, and other rows show a file or folder with date, size and, in edit or lock mode,
 * a check mark. The "listButton" value picks the button icon and, when it is INFO or CIR_ARROW, a
 * click handler. INFO shows free and total space for local or external storage, or Dropbox quota
 * once logged in. CIR_ARROW stores the row's path and position in fields and opens a bottom popup
 * whose buttons act on them through MenuActivity's shared selectList and handler.
 */
package tw.com.obrara.IFlashDrive_ONE_Android.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.StatFs;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.obrara.IFlashDrive_ONE_Android.MenuActivity;
import tw.com.obrara.IFlashDrive_ONE_Android.R;

public class GroupListAdapter extends BaseAdapter {

	private static String TAG = "I-Flash_GroupListAdapter";

	private LayoutInflater myInflater;
	private Activity mainActivity;
	private ProgressDialog progressDialog;

	private ArrayList<HashMap<String, Object>> list = null;
	/**
	 * Row kinds are stored under "type" (MENU, MENU_LIST, anything else is a file row) and button
	 * kinds under "listButton" (NULL, ARROW, INFO, CIR_ARROW); getInfo turns button kinds into
	 * drawables.
	 */
	private static final int LIST = 6, NULL = 0, ARROW = 1, INFO = 2,
			CIR_ARROW = 3, MENU = 4, MENU_LIST = 5;
	private PopupWindow popupWindow;

	/**
	 * Holds the views found in one inflated row and is set as that row's tag; getView inflates a
	 * new row on every call, so convertView is never read.
	 */
	public class ViewTag {
		public TextView textView = null;
		public ImageView imageView = null;
		public ImageView imageView1 = null;
		public ImageButton imageButton = null;
		public TextView date_text = null;
		public TextView size_text = null;
	}

	public GroupListAdapter(Activity context,
			ArrayList<HashMap<String, Object>> list) {
		this.mainActivity = context;
		this.myInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Path and list position of the row whose CIR_ARROW button was tapped last; the popup buttons
	 * read them, so they keep pointing at that row until the next tap.
	 */
	private String thePath = "";
	private int POSTITON;

	@Override
	public boolean isEnabled(int position) {
		Object type = list.get(position).get("type");

		// MENU heading rows report disabled so the list does not treat them as clickable items.
		if (type.equals(MENU)) {
			return false;
		} else {
			return true;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewTag viewTag;
		// equals(MENU) boxes the constant to an Integer, so a row matches only when "type" holds
		// an Integer; a row with no "type" throws NullPointerException.
		Object type = list.get(position).get("type");

		if (type.equals(MENU)) {
			view = myInflater.inflate(R.layout.list_tag, null);

			viewTag = new ViewTag();
			viewTag.textView = (TextView) view.findViewById(R.id.item_text);
		} else if (type.equals(MENU_LIST)) {
			view = myInflater.inflate(R.layout.list_item, null);

			viewTag = new ViewTag();
			viewTag.textView = (TextView) view.findViewById(R.id.item_text);
			viewTag.imageView = (ImageView) view.findViewById(R.id.list_Image);
			viewTag.imageButton = (ImageButton) view
					.findViewById(R.id.infoButton);

			viewTag.imageView.setImageResource((Integer) list
					.get(position).get("img"));
			viewTag.imageButton.setImageResource(getInfo((Integer) list
					.get(position).get("listButton")));

			// While MenuActivity.MOUNTED is false, rows at positions 1 and 4 are greyed out:
			// saturation 0 removes the icon's colour, the text is faded and the button is hidden.
			if (!MenuActivity.MOUNTED && (position == 1 || position == 4)) {
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
						matrix);
				viewTag.imageView.getDrawable().setColorFilter(filter);
				viewTag.textView.setTextColor(0xbbbbbbbb);
				if (position == 1 | position == 4)
					viewTag.imageButton.setVisibility(View.INVISIBLE);
			} else {
				// Removes any grey filter so the icon shows in full colour when the row is
				// available.
				viewTag.imageView.getDrawable().clearColorFilter();
			}
		} else {
			view = myInflater.inflate(R.layout.item, null);

			viewTag = new ViewTag();
			viewTag.imageView1 = (ImageView) view.findViewById(R.id.imageView);
			viewTag.textView = (TextView) view.findViewById(R.id.item_text);
			viewTag.imageView = (ImageView) view.findViewById(R.id.list_Image);
			viewTag.imageButton = (ImageButton) view
					.findViewById(R.id.infoButton);
			viewTag.date_text = (TextView) view.findViewById(R.id.dateTime);
			viewTag.size_text = (TextView) view.findViewById(R.id.size);

			// In edit and lock mode a check mark column is shown, driven by the string form of
			// "itemClick".
			if (MenuActivity.NOW_TYPE == MenuTypeChange.EDIT_TYPE
					| MenuActivity.NOW_TYPE == MenuTypeChange.LOCK_TYPE) {
				viewTag.imageView1.setVisibility(View.VISIBLE);
				if (list.get(position).get("itemClick").toString()
						.equals("true")) {
					viewTag.imageView1.setImageResource(R.drawable.check);
				} else {
					viewTag.imageView1.setImageResource(R.drawable.uncheck);
				}
			}
			// "img" is either a drawable resource id or an image file path
			if (!list.get(position).get("img").toString().substring(0, 3)
					.equals("/st"))
				viewTag.imageView.setImageResource((Integer) list
						.get(position).get("img"));
			else
				viewTag.imageView.setImageBitmap(getImg(list.get(position)
						.get("img").toString()));

			viewTag.imageButton.setVisibility(View.VISIBLE);
			viewTag.imageButton.setImageResource(getInfo((Integer) list
					.get(position).get("listButton")));

			// "fileDate" is parsed from its string form as epoch milliseconds; a non-numeric value
			// throws NumberFormatException.
			long datetime = Long.parseLong(list.get(position).get("fileDate")
					.toString());

			viewTag.date_text.setText(date(datetime));

			// Folders, recognised by having the folder drawable as their icon, show no size; every
			// other file row must carry a numeric "fileSize".
			if (list.get(position).get("img").equals(R.drawable.folder))
				viewTag.size_text.setVisibility(View.GONE);
			else {
				viewTag.size_text.setVisibility(View.VISIBLE);
				long size = Long.parseLong(list.get(position).get("fileSize")
						.toString());
				viewTag.size_text.setText(size(size));
			}
		}

		view.setTag(viewTag);
		viewTag.textView.setText(list.get(position).get("text").toString());
		// Only INFO and CIR_ARROW buttons get a listener; MENU rows have no button, which the null
		// check covers.
		if (viewTag.imageButton != null
				&& (list.get(position).get("listButton").equals(INFO) || list
						.get(position).get("listButton").equals(CIR_ARROW))) {

			viewTag.imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// INFO branch: the row's text is compared with the localised storage labels to
					// choose which volume to measure.
					if (!list.get(position).get("listButton")
							.equals(CIR_ARROW)) {
						String Title = list.get(position).get("text")
								.toString();
						String message = "";
						if (list.get(position).get("text")
								.equals(mainActivity
										.getString(R.string.local_storage))) {
							String dirPath = MenuActivity.LOCAL_PATH;
							message = mainActivity
									.getString(R.string.available)
									+ ":"
									+ size(getAvailaleSize(dirPath))
									+ "\n"
									+ mainActivity
											.getString(R.string.capacity)
									+ ":" + size(getAllSize(dirPath));

							showAlertDialog(Title, message, "OK");
						} else if (list.get(position).get("text")
								.equals(mainActivity
										.getString(R.string.external_storage))) {
							String dirPath = MenuActivity.EXTERNAL_PATH;
							message = mainActivity
									.getString(R.string.available)
									+ ":"
									+ size(getAvailaleSize(dirPath))
									+ "\n"
									+ mainActivity
											.getString(R.string.capacity)
									+ ":" + size(getAllSize(dirPath));

							showAlertDialog(Title, message, "OK");
						} else if (MenuActivity.mLoggedIn) {
							Progress(
									mainActivity
											.getString(R.string.dropbox),
									mainActivity.getString(R.string.loading));
							try {
								DropboxAPI.Account account = MenuActivity.mApi
										.accountInfo();

								message = mainActivity
										.getString(R.string.capacity)
										+ ":"
										+ size(account.quota)
										+ "\n"
										+ mainActivity
												.getString(R.string.available)
										+ ":"
										+ size((account.quota
												- account.quotaShared - account.quotaNormal));

							} catch (DropboxException e) {
								e.printStackTrace();
							}
							progressDialog.dismiss();
							showAlertDialog(Title, message, "OK");

						} else {
							// Not logged in: starts Dropbox authentication instead of showing a
							// dialog.
							MenuActivity.mApi.getSession().startAuthentication(
									mainActivity);
						}
					} else {
						// CIR_ARROW branch: the full path is the current directory plus the item
						// name, e.g. "/sdcard" and "a.txt" give "/sdcard/a.txt".
						thePath = MenuActivity.NOW_PATH
								+ "/"
								+ list.get(position).get("text")
										.toString();
						POSTITON = position;
						setupPopUpWindows();
					}
				}
			});
		}
		return view;
	}

	/**
	 * Decodes in two passes. The first only reads the dimensions; then inSampleSize is the longer
	 * side divided by a 50 dp target, e.g. a 4000x3000 image at density 2 gives 4000 / 100 = 40.
	 * Images already within 50 dp keep sample size 1.
	 */
	private Bitmap getImg(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		int picW = options.outWidth;
		int picH = options.outHeight;

		float density = mainActivity.getResources().getDisplayMetrics().density;

		int screenWidth = (int) (50.0f * density);
		int screenHeight = (int) (50.0f * density);

		options.inSampleSize = 1;

		if (picW > picH) {
			if (picW > screenWidth)
				options.inSampleSize = picW / screenWidth;
		} else if (picH > screenHeight)
			options.inSampleSize = picH / screenHeight;

		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap;
	}

	/**
	 * Inflates the bottom popup anchored to the activity's menu view and routes all seven buttons
	 * to the shared click listener. Focusable, outside-touchable and a background drawable
	 * together let a tap outside close it.
	 */
	@SuppressWarnings("deprecation")
	private void setupPopUpWindows() {
		LayoutInflater layoutInflater = (LayoutInflater) mainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.pupup_menu2, null);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		view.findViewById(R.id.button).setOnClickListener(click);

		view.findViewById(R.id.button1).setOnClickListener(click);
		view.findViewById(R.id.button2).setOnClickListener(click);
		view.findViewById(R.id.button3).setOnClickListener(click);
		view.findViewById(R.id.button4).setOnClickListener(click);
		view.findViewById(R.id.button5).setOnClickListener(click);
		view.findViewById(R.id.button6).setOnClickListener(click);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		popupWindow.showAtLocation(
				(View) mainActivity.findViewById(R.id.menu),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Maps a button kind to a drawable. NULL yields 0, which leaves the ImageButton without an
	 * image; any other unknown value is returned unchanged and used as a resource id.
	 */
	private int getInfo(int i) {
		int res = i;
		switch (i) {
		case NULL:
			res = 0;
			break;
		case ARROW:
			res = R.drawable.next_item;
			break;
		case INFO:
			res = R.drawable.driveinfo;
			break;
		case CIR_ARROW:
			res = R.drawable.arrow;
			break;
		}
		return res;
	}

	/**
	 * Buttons 1 to 3 make the stored position the only entry in MenuActivity.selectList and send
	 * message 8, 9 or 10 to pubhandler, which decides what each message does.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1:
				MenuActivity.selectList.clear();
				MenuActivity.selectList.add(String.valueOf(POSTITON));
				MenuActivity.pubhandler.sendEmptyMessage(8);

				if (popupWindow.isShowing())
					popupWindow.dismiss();
				break;
			case R.id.button2:
				MenuActivity.selectList.clear();
				MenuActivity.selectList.add(String.valueOf(POSTITON));
				MenuActivity.pubhandler.sendEmptyMessage(9);

				if (popupWindow.isShowing())
					popupWindow.dismiss();
				break;

			case R.id.button3:
				MenuActivity.selectList.clear();
				MenuActivity.selectList.add(String.valueOf(POSTITON));
				MenuActivity.pubhandler
						.sendEmptyMessage(10);

				if (popupWindow.isShowing())
					popupWindow.dismiss();
				break;
			// Deletes thePath through the local file manager or Dropbox, depending on
			// MenuActivity.isDropbox. A Dropbox failure is only printed, and message 1 is still
			// sent.
			case R.id.button:
				if (!MenuActivity.isDropbox) {
					MenuActivity.fileManager.fileDelete(thePath);
				} else {
					try {
						MenuActivity.mApi.delete(thePath);
					} catch (DropboxException e) {
						e.printStackTrace();
					}
				}

				if (popupWindow.isShowing())
					popupWindow.dismiss();
				MenuActivity.pubhandler.sendEmptyMessage(1);
				break;
			// Buttons 4 to 6 only close the popup.
			case R.id.button4:

				if (popupWindow.isShowing())
					popupWindow.dismiss();
				break;
			case R.id.button5:

				if (popupWindow.isShowing())
					popupWindow.dismiss();
				break;
			case R.id.button6:
				if (popupWindow.isShowing())
					popupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps the dialog in progressDialog so the Dropbox branch can dismiss it once the request
	 * returns.
	 */
	private void Progress(String Title, String Message) {
		progressDialog = new ProgressDialog(mainActivity);
		progressDialog.setTitle(Title);
		progressDialog.setMessage(Message);
		progressDialog.show();
	}

	/**
	 * Shows a dialog with a single button whose listener is empty, so pressing it just closes the
	 * dialog.
	 */
	private void showAlertDialog(String title, String message, String button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.show();
	}

	/**
	 * Picks the largest unit whose value is above 1 and formats it with two decimals, e.g. 1536
	 * bytes gives "1.50 KB". Because the test is strict, exactly 1073741824 bytes shows as
	 * "1024.00 MB".
	 */
	private String size(long size) {
		double kilobytes = (size / 1024.0);
		double megabytes = (kilobytes / 1024.0);
		double gigabytes = (megabytes / 1024.0);

		DecimalFormat dec = new DecimalFormat("0.00");
		String hrSize;

		if (gigabytes > 1) {
			hrSize = dec.format(gigabytes).concat(" GB");
		} else if (megabytes > 1) {
			hrSize = dec.format(megabytes).concat(" MB");
		} else {
			hrSize = dec.format(kilobytes).concat(" KB");
		}
		return hrSize;
	}

	/**
	 * The argument is epoch milliseconds. The output uses a 12-hour clock with the AM/PM marker
	 * before the time, in the default locale.
	 */
	public String date(long time) {

		SimpleDateFormat dec = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");
		return dec.format(time);
	}

	/**
	 * Space available to apps is available blocks times block size; both are held as long before
	 * multiplying, so large volumes do not overflow int.
	 */
	private long getAvailaleSize(String dir) {
		StatFs stat = new StatFs(dir);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * Total capacity is block count times block size, computed in long like the available size.
	 */
	private long getAllSize(String dir) {
		StatFs stat = new StatFs(dir);
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		return blockCount * blockSize;
	}

}
