/*
 * Binds Inbox items into rows inflated from inbox_item, caching child views in a ViewHolder kept
 * as the row tag. Each bind turns the item's type and title into a tagged snippet through
 * formInboxSnippet, which TextUtils.buildMultiColorSnippet then styles. It also shows the HTML
 * body or blank text, formats the creation date as day and short month, and loads the site icon.
 * No click callbacks are wired, so rows only display data.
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
import com.b5d.android.pojo.stackexchange.Inbox;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.util.LogUtils;
import com.b5d.android.util.TextUtils;
import com.b5d.android.widgets.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * An {@link ArrayAdapter} that binds a list of {@link Inbox} items into views.
 */
public class InboxAdapter extends ArrayAdapter<Inbox> {

    private static final String TAG = LogUtils.makeLogTag(InboxAdapter.class);
    private Context context;
    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Built once with the pattern "d MMM" and the default locale, so in an English locale the
     * fifth of March reads "5 Mar".
     */
    private SimpleDateFormat sdf;

    public InboxAdapter(final Context _context, final List<Inbox> _items) {
        super(_items);
        this.context = _context;
        sdf = new SimpleDateFormat("d MMM");
        // The site icons are loaded through the application-wide image loader from
        // StackRemoteApplication.
        this.imageLoader = StackRemoteApplication.getInstance().getUniversalImageLoader();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Inbox object = getItem(position);
        ViewHolder viewHolder;
        // With no recycled row, the layout is inflated and the four child views are cached in a
        // new holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.inbox_item,
                    parent,
                    false);
            // Creates a ViewHolder and stores references to the child views
            viewHolder = new ViewHolder();

            viewHolder.siteIcon = (ImageView) convertView.findViewById(R.id.site_logo);
            viewHolder.type = (TextView) convertView.findViewById(R.id.inbox_type);
            viewHolder.body = (TextView) convertView.findViewById(R.id.inbox_body);
            viewHolder.date = (TextView) convertView.findViewById(R.id.inbox_date);
            convertView.setTag(viewHolder);
        } else {
            // Get the ViewHolder back to get fast access to the child views.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        String snippet = formInboxSnippet(object);
        viewHolder.type.setText(TextUtils.buildMultiColorSnippet(snippet, context));
        // A null body is replaced by empty text, so a recycled row never keeps the previous item's
        // body.
        if (object.body != null) {
            viewHolder.body.setText(Html.fromHtml(object.body));
        } else {
            viewHolder.body.setText("");
        }
        // creation_date is in seconds, and multiplying by 1000L gives the milliseconds Date
        // expects, computed in long arithmetic.
        viewHolder.date.setText(sdf.format(new Date(object.creation_date * 1000L)));
        // Loads the icon of the item's site, not a user avatar, into the row's logo view.
        imageLoader.displayImage(object.site.icon_url,
                viewHolder.siteIcon,
                new AnimateFirstDisplayListener());
        return convertView;
    }

    /**
     * Maps item_type, compared case-insensitively, to a fragment marked with <type>, <em> and
     * <post> tags. For item_type "new_answer" and title "Foo" the result is "<type>answer</type>
     * <em>on</em> <post>Foo</post>". The checks are independent ifs over distinct strings, so at
     * most one matches, and an item_type matching none yields an empty string.
     */
    private String formInboxSnippet(final Inbox object) {
        StringBuilder builder = new StringBuilder();
        if (object.item_type.equalsIgnoreCase("comment")) {
            builder.append("<type>comment</type>");
            builder.append(" <em>on</em>");
            builder.append(" <post>" + object.title + "</post>");
        }
        if (object.item_type.equalsIgnoreCase("chat_message")) {
            builder.append("<type>chat</type>");
            builder.append(" <em>on</em>");
            builder.append(" <post>" + object.title + "</post>");
        }
        if (object.item_type.equalsIgnoreCase("new_answer")) {
            builder.append("<type>answer</type>");
            builder.append(" <em>on</em>");
            builder.append(" <post>" + object.title + "</post>");
        }
        // careers_message uses "from" as the connector, invitations and meta questions use "-",
        // and the remaining types use "on".
        if (object.item_type.equalsIgnoreCase("careers_message")) {
            builder.append("<type>career message</type>");
            builder.append(" <em>from</em>");
            builder.append(" <post>" + object.title + "</post>");
        }
        if (object.item_type.equalsIgnoreCase("careers_invitations")) {
            builder.append("<type>invitation</type>");
            builder.append(" <em>-</em>");
            builder.append(" <post>" + object.title + "</post>");
        }
        if (object.item_type.equalsIgnoreCase("meta_question")) {
            builder.append("<type>meta question</type>");
            builder.append(" <em>-</em>");
            builder.append(" <post>" + object.title + "</post>");
        }
        if (object.item_type.equalsIgnoreCase("post_notice")) {
            builder.append("<type>notice</type>");
            builder.append(" <em>on</em>");
            builder.append(" <post>" + object.title + "</post>");
        }
        // moderator_message is the only type that checks title for null; when it is null the
        // snippet is just the type label.
        if (object.item_type.equalsIgnoreCase("moderator_message")) {
            builder.append("<type>moderator message</type>");
            if (object.title != null) {
                builder.append(" <em>-</em>");
                builder.append(" <post>" + object.title + "</post>");
            }
        }
        return builder.toString();
    }

    /**
     * The ViewHolder keeps references to children views to avoid unnecessary
     * calls to findViewById() on each row.
     */
    static class ViewHolder {
        ImageView siteIcon;
        TextView type;
        TextView body;
        TextView date;
    }

}
