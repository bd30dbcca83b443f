/*
 * Supplies the home pager's pages: each page is a new ImageView that loads one asset from the
 * given folder, decoded no larger than the width and height passed in. A tap on page i starts
 * GridLayout with PageView set to i. Pages are added to the container when instantiated and
 * removed when destroyed, and the view itself serves as the pager's key object.
 */
package com.zaltefen.photocrop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zaltefen.photocrop.GridLayout;

/**
 * The home pager: one page per asset of the folder. Page i opens the grid of category i.
 */
public class CustomPagerAdapter extends PagerAdapter {

	static int position;
	Context mContext;
	String[] names;
	String folder;
	int width, height;

	public CustomPagerAdapter(Context context, String[] names, String folder,
			int width, int height) {
		mContext = context;
		this.names = names;
		this.folder = folder;
		this.width = width;
		this.height = height;
	}

	/** Keeps the page index that the pager reports while scrolling. */
	public static void getpos(int pos) {
		position = pos;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int page) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The ImageSize sets the decode target to width by height.
		ImageLoader.getInstance().displayImage(
				"assets://" + folder + "/" + names[page],
				new ImageViewAware(image), null, new ImageSize(width, height),
				null, null);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GridLayout.class);
				// The page index is sent as PageView, the category index.
				intent.putExtra("PageView", page);
				mContext.startActivity(intent);
			}
		});
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int page, Object object) {
		container.removeView((View) object);
	}
}
