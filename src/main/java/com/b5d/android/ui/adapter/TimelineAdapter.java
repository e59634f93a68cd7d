/*
 * Binds a user's timeline entries to rows with an icon, a colored summary line, a detail body and
 * a short date. formTimelineSnippet marks each entry with type, em, norm and post tags, and
 * TextUtils.buildMultiColorSnippet turns that string into styled text for the heading. The snippet
 * and the icon are both chosen by case-insensitive comparison of timeline_type, so it must be
 * non-null. A type not listed gets an empty heading and the noti_unknown icon. The date formatter
 * is made once and reused.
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
import com.b5d.android.pojo.stackexchange.Timeline;
import com.b5d.android.util.LogUtils;
import com.b5d.android.util.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TimelineAdapter extends ArrayAdapter<Timeline> {

	private static final String TAG = LogUtils.makeLogTag(TimelineAdapter.class);
	private Context context;
	private SimpleDateFormat sdf;

	public TimelineAdapter(Context _context, List<Timeline> _items) {
		super(_items);
		context = _context;
		// Gives the day, then the abbreviated month, in the default locale, for example "5 Mar".
		sdf = new SimpleDateFormat("d MMM");
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Timeline object = getItem(position);
		ViewHolder viewHolder;

		// Child views are looked up only for a newly inflated row and kept in its tag for reuse.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.timeline_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.typeIcon = (ImageView) convertView
					.findViewById(R.id.time_logo);
			viewHolder.type = (TextView) convertView
					.findViewById(R.id.time_type);
			viewHolder.body = (TextView) convertView.findViewById(R.id.time_body);
			viewHolder.date = (TextView) convertView.findViewById(R.id.noti_time);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The heading is made in two steps: build the tagged string, then pass it with the context
		// to buildMultiColorSnippet for styling.
		String snippet = formTimelineSnippet(object);
		viewHolder.type.setText(TextUtils.buildMultiColorSnippet(snippet, context));
		
		// A null detail gets a single space, so a recycled row does not keep the previous entry's
		// body.
		if(object.detail!=null)
			viewHolder.body.setText(Html.fromHtml(object.detail));
		else
			viewHolder.body.setText(" ");
		
		// creation_date is in seconds; the 1000L factor turns it into long milliseconds for Date.
		viewHolder.date.setText(sdf.format(new Date(object.creation_date * 1000L)));
		
		// The icons come from the notification drawables, one per known type, in the same order as
		// the snippet branches.
		if(object.timeline_type.equalsIgnoreCase("commented") ){
			viewHolder.typeIcon.setImageResource(R.drawable.ic_profile);
		} else if(object.timeline_type.equalsIgnoreCase("asked")){
			viewHolder.typeIcon.setImageResource(R.drawable.noti_bounty);
		}else if(object.timeline_type.equalsIgnoreCase("answered") ){
			viewHolder.typeIcon.setImageResource(R.drawable.ic_rep_bonus);
		}else if(object.timeline_type.equalsIgnoreCase("badge") ){
			viewHolder.typeIcon.setImageResource(R.drawable.noti_badge);
		}else if(object.timeline_type.equalsIgnoreCase("revision") ){
			viewHolder.typeIcon.setImageResource(R.drawable.noti_new_privilege);
		}else if(object.timeline_type.equalsIgnoreCase("accepted") ){
			viewHolder.typeIcon.setImageResource(R.drawable.noti_info);
		}else if(object.timeline_type.equalsIgnoreCase("reviewed")){
			viewHolder.typeIcon.setImageResource(R.drawable.noti_flag);
		}else if(object.timeline_type.equalsIgnoreCase("suggested")){
			viewHolder.typeIcon.setImageResource(R.drawable.noti_edit);
		}else{
			viewHolder.typeIcon.setImageResource(R.drawable.noti_unknown);
		}

		return convertView;

	} // end getview

	/**
	 * Builds the tagged snippet for one entry. For example, "asked" with title "A &amp; B" gives
	 * "<type>asked</type> <em>a</em> <norm>question :</norm> <post>A & B</post>". Appending the
	 * Spanned from Html.fromHtml keeps only its plain text, so entities are decoded and inline
	 * markup is dropped. An unknown type yields an empty string.
	 */
	private String formTimelineSnippet(Timeline object){
		// Each branch appends up to four tagged parts, separated by single spaces: the verb, a
		// connecting word, the post kind and the decoded title.
		StringBuilder builder = new StringBuilder();
		
		// For commented, the verb shown is "comment" and the post kind comes from post_type. For
		// example, "<type>comment</type> <em>on</em> <norm>answer :</norm> <post>...</post>".
		if(object.timeline_type.equalsIgnoreCase("commented") ){
			
			// type 
			builder.append("<type>comment</type>");
			
			// on
			builder.append(" <em>on</em>");
			
			// post type
			builder.append(" <norm>"+object.post_type+ " :</norm>");
			
			// question
			builder.append(" <post>"+Html.fromHtml(object.title)+"</post>");			
		
		} else if(object.timeline_type.equalsIgnoreCase("asked")){
			
			// type 
			builder.append("<type>asked</type>");
			
			// a
			builder.append(" <em>a</em>");
			
			// post type
			builder.append(" <norm>question :</norm>");
			
			// question
			builder.append(" <post>"+Html.fromHtml(object.title)+"</post>");			
			
		}else if(object.timeline_type.equalsIgnoreCase("answered") ){
			
			// type 
			builder.append("<type>answered</type>");
						
			// on
			builder.append(" <em>on</em>");
			
			// post type
			builder.append(" <norm>question :</norm>");
						
			// question
			builder.append(" <post>"+Html.fromHtml(object.title)+"</post>");	
			
		}else if(object.timeline_type.equalsIgnoreCase("badge") ){
			
			// type 
			builder.append("<type>earned badge </type>");
		
			// A badge without post_type yields only the type part, "<type>earned badge </type>".
			// With a post_type, it adds "for", the post kind and the title, but no em part.
			if(object.post_type!=null){
				// post type
				builder.append(" <norm>for "+object.post_type+ " :</norm>");
				
				// question
				builder.append(" <post>"+Html.fromHtml(object.title)+"</post>");	
			}
							
		}else if(object.timeline_type.equalsIgnoreCase("revision") ){
			
			// type 
			builder.append("<type>revision</type>");
			
			// on
			builder.append(" <em>on</em>");
			
			// post type
			builder.append(" <norm>"+object.post_type+ " :</norm>");
						
			// question
			builder.append(" <post>"+Html.fromHtml(object.title)+"</post>");	
						
		}else if(object.timeline_type.equalsIgnoreCase("accepted") ){
			
			// type 
			builder.append("<type>accepted</type>");
			
			// answer for 
			builder.append(" <em>answer for</em>");
						
			// post type
			builder.append(" <norm>question :</norm>");
						
			// question
			builder.append(" <post>"+Html.fromHtml(object.title)+"</post>");	
										
		}else if(object.timeline_type.equalsIgnoreCase("reviewed")){
			
			// type 
			builder.append("<type>reviewed edit</type>");
			
			// on 
			builder.append(" <em>on</em>");
			
			// post type
			builder.append(" <norm>"+object.post_type+ " :</norm>");
						
			// question
			builder.append(" <post>"+Html.fromHtml(object.title)+"</post>");	
												
		}else if(object.timeline_type.equalsIgnoreCase("suggested")){
			
			// type 
			builder.append("<type>suggested edit</type>");
			
			// on 
			builder.append(" <em>on</em>");
			
			// post type
			builder.append(" <norm>"+object.post_type+ " :</norm>");
						
			// question
			builder.append(" <post>"+Html.fromHtml(object.title)+"</post>");			
		}
		
		return builder.toString();
	}
	
	/**
	 * Suppport view widgets
	 */
	static class ViewHolder {
		ImageView typeIcon;
		TextView type;
		TextView body;
		TextView date;
	}

}
