/*
 * Binds Comment items into rows inflated from comment_item, caching child views in a ViewHolder
 * kept as the row tag. Each bind shows the owner's name and avatar, the HTML body, a relative
 * creation time and a score coloured by its sign. The delete button appears only when the stored
 * userId equals the comment owner's user_id. Tapping it opens a confirmation dialog whose Yes
 * action hands the comment id and row position to PostDetailsFragment.deleteComment. setUserId
 * changes which rows offer deletion but does not refresh the list itself.
 */
package com.b5d.android.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.b5d.android.R;
import com.b5d.android.pojo.stackexchange.Comment;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.fragment.PostDetailsFragment;
import com.b5d.android.util.LogUtils;
import com.b5d.android.widgets.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * An {@link ArrayAdapter} that binds a list of {@link Comment} items into views.
 */
public class CommentAdapter extends ArrayAdapter<Comment> {

    private static final String TAG = LogUtils.makeLogTag(CommentAdapter.class);
    private Context context;
    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private PostDetailsFragment fragment;
    private PrettyTime pt;
    /**
     * This id is compared against each comment owner's user_id to decide whether the delete button
     * is shown. getView calls compareTo on it, so it must be non-null whenever rows are bound.
     */
    private Long userId;

    public CommentAdapter(
            final Context _context,
            final PostDetailsFragment _postDetailsFragment,
            final Long _userId,
            final List<Comment> _items) {
        super(_items);
        this.context = _context;
        this.fragment = _postDetailsFragment;
        this.imageLoader = StackRemoteApplication.getInstance().getUniversalImageLoader();
        this.userId = _userId;
        pt = new PrettyTime(new Locale("custom"));
    }

    /**
     * Only stores the id. Rows already on screen keep their delete visibility until the adapter is
     * next redrawn, for example through notifyDataSetChanged.
     */
    public void setUserId(final Long _userId) {
        this.userId = _userId;
        LogUtils.LOGD(TAG, "setting user id as " + this.userId);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Comment object = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // children are looked up once into a new holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item,
                    parent,
                    false);
            // Creates a ViewHolder and stores references to the child views
            viewHolder = new ViewHolder();

            viewHolder.userLogo = (ImageView) convertView.findViewById(R.id.user_logo);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.comment = (TextView) convertView.findViewById(R.id.comment);
            viewHolder.delete = (ImageButton) convertView.findViewById(R.id.comment_delete);
            viewHolder.timeAgo = (TextView) convertView.findViewById(R.id.user_timeago);
            viewHolder.score = (TextView) convertView.findViewById(R.id.score);
            convertView.setTag(viewHolder);
        } else {
            // Get the ViewHolder back to get fast access to the child views.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        viewHolder.userName.setText(Html.fromHtml(object.owner.display_name));
        viewHolder.comment.setText(Html.fromHtml(object.body));
        // creation_date is in seconds, and the long literal 1000L converts it to milliseconds in
        // long arithmetic before the relative time is formatted.
        viewHolder.timeAgo.setText(pt.format(new Date(object.creation_date * 1000L)));
        viewHolder.score.setText(String.valueOf(object.score));
        // A score of 3 gets the upvote colour, -1 gets downvote and 0 gets novote. A colour is
        // always set so a recycled row cannot keep the previous comment's colour.
        if (object.score > 0) {
            viewHolder.score.setTextColor(context.getResources().getColor(R.color.upvote));
        } else if (object.score < 0) {
            viewHolder.score.setTextColor(context.getResources().getColor(R.color.downvote));
        } else {
            viewHolder.score.setTextColor(context.getResources().getColor(R.color.novote));
        }

        LogUtils.LOGD(TAG, userId + "=" + object.owner.user_id);
        // compareTo returns 0 only for equal values, such as userId 42 and owner id 42. Both
        // visibility states are set so a recycled row does not keep the previous comment's button.
        if (userId.compareTo(object.owner.user_id) == 0) {
            viewHolder.delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.delete.setVisibility(View.GONE);
        }

        // A fresh listener on each bind captures this row's comment and position. It is attached
        // even when the button is GONE.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The dialog is built on the fragment's activity, and setCancelable(false) means
                // it closes only through Yes or No.
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle("Confirm!");
                builder.setMessage("Are you sure you want to remove this Comment?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Deletion happens only after confirmation, passing both the
                                // comment id and this row's position to the fragment.
                                fragment.deleteComment(object.comment_id, position);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                // cancel() on No closes the dialog without calling deleteComment.
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // Each bind requests the owner's avatar into the recycled ImageView, with the shared
        // listener handling the first display.
        imageLoader.displayImage(object.owner.profile_image,
                viewHolder.userLogo,
                animateFirstListener);

        return convertView;
    }

    /**
     * The ViewHolder keeps references to children views to avoid unnecessary
     * calls to findViewById() on each row.
     */
    static class ViewHolder {
        ImageView userLogo;
        TextView userName;
        TextView comment;
        TextView timeAgo;
        TextView score;
        ImageButton delete;
    }

}
