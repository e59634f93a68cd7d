/*
 * Binds preference entries to rows with a title, a description and an icon, and parses both texts
 * as HTML. The icon is loaded from a drawable resource through the application's shared image
 * loader, with a first-display listener passed on each bind.
 */
package com.b5d.android.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b5d.android.R;
import com.b5d.android.pojo.model.PrefPojo;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.util.LogUtils;
import com.b5d.android.widgets.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class PrefAdapter extends ArrayAdapter<PrefPojo> {

	private static final String TAG = LogUtils.makeLogTag(PrefAdapter.class);
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * One listener instance is shared by all rows.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public PrefAdapter(Context _context, List<PrefPojo> _items) {
		super(_items);
		context = _context;
		imageLoader = StackRemoteApplication.getInstance()
				.getUniversalImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PrefPojo object = getItem(position);
		ViewHolder viewHolder;

		// A new row is inflated and its child views cached in a ViewHolder tag; a recycled row
		// reuses that holder.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.feed_pref_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.prefLogo = (ImageView) convertView
					.findViewById(R.id.pref_logo);
			viewHolder.prefTitle = (TextView) convertView
					.findViewById(R.id.pref_name);
			viewHolder.prefDesc = (TextView) convertView
					.findViewById(R.id.pref_desc);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.prefTitle.setText(Html.fromHtml(object.title));
		viewHolder.prefDesc.setText(Html.fromHtml(object.desc));

		// imageloader
		imageLoader.displayImage("drawable://" + object.image,
				viewHolder.prefLogo, animateFirstListener);

		return convertView;

	} // end getview

	/**
	 * Suppport view widgets
	 */
	static class ViewHolder {
		ImageView prefLogo;
		TextView prefTitle;
		TextView prefDesc;
	}

}
