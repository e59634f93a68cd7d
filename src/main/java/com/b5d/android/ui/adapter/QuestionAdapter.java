/*
 * Binds questions to rows with the owner's avatar and display name, the title and a relative
 * creation time. Text is parsed as HTML, and the avatar is fetched from owner.profile_image
 * through the application's shared image loader. A single PrettyTime formatter, built at
 * construction, is reused for every row.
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
import com.b5d.android.pojo.stackexchange.Question;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.util.LogUtils;
import com.b5d.android.widgets.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class QuestionAdapter extends ArrayAdapter<Question> {

	private static final String TAG = LogUtils.makeLogTag(QuestionAdapter.class);
	private Context context;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private PrettyTime pt;

	public QuestionAdapter(Context _context, List<Question> _items) {
		super(_items);
		context = _context;
		imageLoader = StackRemoteApplication.getInstance()
				.getUniversalImageLoader();
		// Built once for a locale named "custom" and reused in every getView call.
		pt = new PrettyTime(new Locale("custom"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Question object = getItem(position);
		ViewHolder viewHolder;

		// Holder lookup happens only when a row is first inflated.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.userLogo = (ImageView) convertView
					.findViewById(R.id.user_logo);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.questionTitle = (TextView) convertView
					.findViewById(R.id.question_snippet);
			viewHolder.timeAgo = (TextView) convertView
					.findViewById(R.id.question_datetime);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Expects a non-null owner on each question, since its name and image are read directly.
		viewHolder.userName.setText(Html.fromHtml(object.owner.display_name));
		viewHolder.questionTitle.setText(Html.fromHtml(object.title));
		// creation_date is in seconds; multiplying by 1000L gives the milliseconds Date expects,
		// and PrettyTime renders the gap from now as relative text.
		viewHolder.timeAgo.setText(pt.format(new Date(object.creation_date * 1000L)));

		// imageloader
		imageLoader.displayImage(object.owner.profile_image,
				viewHolder.userLogo, animateFirstListener);

		return convertView;

	} // end getview

	/**
	 * Suppport view widgets
	 */
	static class ViewHolder {
		ImageView userLogo;
		TextView userName;
		TextView questionTitle;
		TextView timeAgo;
	}

}
