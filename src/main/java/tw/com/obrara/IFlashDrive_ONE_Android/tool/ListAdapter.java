/*
 * Adapter for a simple list in which every row uses the item layout. Each row shows the map's
 * "img" resource id as its icon, its "text" as the label and a next-arrow button, with the date
 * and size fields hidden. There are no row kinds or click handlers here.
 */
package tw.com.obrara.IFlashDrive_ONE_Android.tool;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.obrara.IFlashDrive_ONE_Android.R;

public class ListAdapter extends BaseAdapter {

	private static String TAG = "I-Flash_GroupListAdapter";

	private LayoutInflater myInflater;
	private Activity mainActivity;
	private ArrayList<HashMap<String, Object>> list = null;
	/**
	 * Same kind constants as in GroupListAdapter; only ARROW is used here.
	 */
	private static final int LIST = 6, NULL = 0, ARROW = 1, INFO = 2,
			CIR_ARROW = 3, MENU = 4, MENU_LIST = 5;

	public class ViewTag {
		public TextView textView = null;
		public ImageView imageView = null;
		public ImageView imageView1 = null;
		public ImageButton imageButton = null;
		public TextView date_text = null;
		public TextView size_text = null;
	}

	public ListAdapter(Activity context,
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
	 * Inflates a fresh row on every call and ignores convertView. "img" must hold an Integer
	 * resource id, because there is no file-path branch.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewTag viewTag;
		view = myInflater.inflate(R.layout.item, null);

		viewTag = new ViewTag();
		viewTag.imageView1 = (ImageView) view.findViewById(R.id.imageView);
		viewTag.textView = (TextView) view.findViewById(R.id.item_text);
		viewTag.imageView = (ImageView) view.findViewById(R.id.list_Image);
		viewTag.imageButton = (ImageButton) view.findViewById(R.id.infoButton);
		viewTag.date_text = (TextView) view.findViewById(R.id.dateTime);
		viewTag.size_text = (TextView) view.findViewById(R.id.size);

		viewTag.imageView.setImageResource((Integer) list.get(position)
				.get("img"));

		viewTag.imageButton.setVisibility(View.VISIBLE);
		viewTag.imageButton.setImageResource(getInfo(ARROW));

		// INVISIBLE keeps the space for date and size in the layout, unlike GONE.
		viewTag.date_text.setVisibility(View.INVISIBLE);
		viewTag.size_text.setVisibility(View.INVISIBLE);

		view.setTag(viewTag);
		viewTag.textView.setText(list.get(position).get("text").toString());

		return view;
	}

	/**
	 * Same mapping as in GroupListAdapter except that CIR_ARROW gives one_digit; getView only ever
	 * passes ARROW.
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
			res = R.drawable.one_digit;
			break;
		}
		return res;
	}

}
