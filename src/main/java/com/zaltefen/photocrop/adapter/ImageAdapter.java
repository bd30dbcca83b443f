/*
 * Backs the grid for one category: PageView picks the folder from FOLDERS, and each cell is a
 * square ImageView that loads its asset by name. The side is the screen width divided by weight;
 * for example, a 1080 px wide screen with weight 3 gives 360 px cells.
 */
package com.zaltefen.photocrop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Square thumbnails of one category's asset folder, weight of them across the screen.
 */
public class ImageAdapter extends BaseAdapter {

	/** The category folders, by PageView. */
	public static final String[] FOLDERS = { "animals", "evants", "landscapes",
			"new_im", "humor" };

	Context mContext;
	String[] names;
	String folder;
	int side;

	public ImageAdapter(Context context, String[] names, int PageView, int weight) {
		mContext = context;
		this.names = names;
		folder = FOLDERS[PageView];
		// Integer division, so a weight of 0 throws ArithmeticException.
		side = context.getResources().getDisplayMetrics().widthPixels / weight;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views already carry their size and scale type, so only new views set them;
		// every call reloads the image for this position.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(side, side));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage(
				"assets://" + folder + "/" + names[position], image);
		return image;
	}
}
