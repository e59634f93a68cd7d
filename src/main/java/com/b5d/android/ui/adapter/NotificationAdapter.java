/*
 * Binds Stack Exchange notifications to rows that show an icon, a title-cased type, the HTML body
 * and a short date. getView turns the snake_case notification_type into the heading through
 * titleize. It also picks the icon from the same value by case-insensitive comparison, so
 * notification_type must be non-null. One date formatter is created per adapter and reused on
 * every bind.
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
import com.b5d.android.pojo.stackexchange.Notification;
import com.b5d.android.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends ArrayAdapter<Notification> {

	private static final String TAG = LogUtils.makeLogTag(NotificationAdapter.class);
	private Context context;
	SimpleDateFormat sdf;

	public NotificationAdapter(Context _context, List<Notification> _items) {
		super(_items);
		context = _context;
		// Gives the day, then the abbreviated month, in the default locale, for example "5 Mar".
		sdf = new SimpleDateFormat("d MMM");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Notification object = getItem(position);
		ViewHolder viewHolder;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.notification_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.notificationIcon = (ImageView) convertView
					.findViewById(R.id.noti_logo);
			viewHolder.type = (TextView) convertView
					.findViewById(R.id.noti_type);
			viewHolder.body = (TextView) convertView.findViewById(R.id.noti_body);
			viewHolder.date = (TextView) convertView.findViewById(R.id.noti_time);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// For example, "badge_earned" becomes "badge earned" and then "Badge Earned".
		viewHolder.type.setText(titleize(object.notification_type.replaceAll("_", " ")));
		
		// A null body gets a single space, so a recycled row never keeps the previous body text.
		if(object.body!=null)
			viewHolder.body.setText(Html.fromHtml(object.body));
		else
			viewHolder.body.setText(" ");
		
		// creation_date is in seconds; the long literal makes the product a long millisecond count
		// for Date.
		viewHolder.date.setText(sdf.format(new Date(object.creation_date * 1000L)));
		
		// Several types share one icon, and any type not listed falls back to noti_unknown.
		if(object.notification_type.equalsIgnoreCase("profile_activity") ){
			viewHolder.notificationIcon.setImageResource(R.drawable.ic_profile);
		} else if(object.notification_type.equalsIgnoreCase("bounty_expired") || object.notification_type.equalsIgnoreCase("bounty_expires_in_one_day")
				|| object.notification_type.equalsIgnoreCase("bounty_expires_in_three_days")){
			viewHolder.notificationIcon.setImageResource(R.drawable.noti_bounty);
		}else if(object.notification_type.equalsIgnoreCase("reputation_bonus") ){
			viewHolder.notificationIcon.setImageResource(R.drawable.ic_rep_bonus);
		}else if(object.notification_type.equalsIgnoreCase("badge_earned") ){
			viewHolder.notificationIcon.setImageResource(R.drawable.noti_badge);
		}else if(object.notification_type.equalsIgnoreCase("new_privilege") ){
			viewHolder.notificationIcon.setImageResource(R.drawable.noti_new_privilege);
		}else if(object.notification_type.equalsIgnoreCase("post_migrated") || object.notification_type.equalsIgnoreCase("accounts_associated")){
			viewHolder.notificationIcon.setImageResource(R.drawable.noti_info);
		}else if(object.notification_type.equalsIgnoreCase("registration_reminder") || object.notification_type.equalsIgnoreCase("moderator_message")){
			viewHolder.notificationIcon.setImageResource(R.drawable.noti_flag);
		}else if(object.notification_type.equalsIgnoreCase("edit_suggested") || object.notification_type.equalsIgnoreCase("substantive_edit")){
			viewHolder.notificationIcon.setImageResource(R.drawable.noti_edit);
		}else{
			viewHolder.notificationIcon.setImageResource(R.drawable.noti_unknown);
		}

		return convertView;

	} // end getview

	
	/**
	 * Capitalize the first letter of each whitespace-separated word
	 */
	private String titleize(String source) {

	   // Only the first non-whitespace character at the start and after each whitespace run is
	   // changed; all other characters stay as they are. For example, "new  privilege" gives "New
	   // Privilege", and an empty string comes back empty.
	   boolean cap = true;
	   final char[] out = source.toCharArray();
	   final int len = source.length();
	   for (int i = 0; i < len; i++) {
	     if (Character.isWhitespace(out[i])) {
	       cap = true;
	     } else if (cap) {
	       out[i] = Character.toUpperCase(out[i]);
	       cap = false;
	    }
	  }
	   return new String(out);
	  }
	/**
	 * Suppport view widgets
	 */
	static class ViewHolder {
		ImageView notificationIcon;
		TextView type;
		TextView body;
		TextView date;
	}

}
