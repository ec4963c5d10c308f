/*
 * Fills grid cells for a picker list, where each row map gives a file path, a checked flag and an
 * optional "isVideo" flag. getView decodes the path into a small bitmap and keeps it in
 * getCameraRoll.gridviewBitmapCaches, so a cell drawn again reuses the picture already decoded.
 */
package tw.com.obrara.IFlashDrive_ONE_Android.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import tw.com.obrara.IFlashDrive_ONE_Android.R;
import tw.com.obrara.IFlashDrive_ONE_Android.getCameraRoll;

/**
 * Grid cells: the picture at from[0] in to[0], the check mark at from[1] in to[1],
 * and the movie mark for videos. Pictures are kept in getCameraRoll.gridviewBitmapCaches by path.
 */
public class GridApdapter extends BaseAdapter {

	/**
	 * Target length in pixels for a picture's shorter side; the sample size is that side divided
	 * by this value.
	 */
	private static final int SIZE = 128;
	private LayoutInflater myInflater;
	private List<Map<String, Object>> list;
	private int layout;
	private String[] from;
	private int[] to;

	public GridApdapter(Context context, List<Map<String, Object>> list,
			int layout, String[] from, int[] to) {
		this.myInflater = LayoutInflater.from(context);
		this.list = list;
		this.layout = layout;
		this.from = from;
		this.to = to;
	}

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

	/** A given convertView is redrawn in place (getCameraRoll relies on it for a tapped cell). */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = myInflater.inflate(layout, null);
		Map<String, Object> map = list.get(position);
		String path = (String) map.get(from[0]);
		Bitmap bitmap = null;
		if (path != null) {
			bitmap = getCameraRoll.gridviewBitmapCaches.get(path);
			// A cached bitmap that has been recycled can't be drawn, so it is decoded again and
			// replaces the cache entry.
			if (bitmap == null || bitmap.isRecycled()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only the width and height, so no pixels are allocated
				// before the sample size is known.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				// For a 1024x768 picture, min is 768 and 768 / 128 gives 6. A file whose bounds
				// can't be read reports -1, so the quotient is 0 and Math.max keeps the sample
				// size at 1.
				opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / SIZE);
				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(path, opts);
				// A failed decode is not cached, so the next getView tries the file again; until
				// then the cell shows no picture.
				if (bitmap != null)
					getCameraRoll.gridviewBitmapCaches.put(path, bitmap);
			}
		}
		((ImageView) convertView.findViewById(to[0])).setImageBitmap(bitmap);
		((ImageView) convertView.findViewById(to[1]))
				.setImageResource((Boolean) map.get(from[1]) ? R.drawable.check : R.drawable.uncheck);
		ImageView isVideo = (ImageView) convertView.findViewById(R.id.isVideo);
		// Boolean.TRUE.equals treats a missing or null "isVideo" as false. The GONE branch also
		// clears a movie mark left on a reused cell.
		if (Boolean.TRUE.equals(map.get("isVideo"))) {
			isVideo.setImageResource(R.drawable.movie);
			isVideo.setVisibility(View.VISIBLE);
		} else {
			isVideo.setVisibility(View.GONE);
		}
		return convertView;
	}
}
