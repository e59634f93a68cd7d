/*
 * Binds Answer items into rows inflated from answer_item, reusing recycled rows through a
 * ViewHolder stored as the row's tag. Each bind fills in several parts of the row: the styled
 * body, the owner's name and avatar, a relative creation time, a score coloured by its sign and an
 * accepted marker. It also attaches click listeners that pass the owner or the row position back
 * to the PostListFragment. How many lines of the body show depends on a shared showFullText flag,
 * which setShowFullText changes for every row at once.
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
import com.b5d.android.pojo.stackexchange.Answer;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.fragment.PostListFragment;
import com.b5d.android.util.LogUtils;
import com.b5d.android.util.TextUtils;
import com.b5d.android.widgets.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * An {@link ArrayAdapter} that binds a list of {@link Answer} items into views.
 */
public class AnswerAdapter extends ArrayAdapter<Answer> {

    private static final String TAG = LogUtils.makeLogTag(AnswerAdapter.class);
    private Context context;
    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Starts false, so bodies are capped at ten lines until setShowFullText(true) is called.
     */
    private Boolean showFullText = false;
    private PostListFragment fragment;
    private PrettyTime pt;

    public AnswerAdapter(
            Context _context,
            final PostListFragment _postListFragment,
            final List<Answer> _items) {
        super(_items);
        this.context = _context;
        this.fragment = _postListFragment;
        // Avatars are loaded through the application-wide image loader obtained from
        // StackRemoteApplication.
        this.imageLoader = StackRemoteApplication.getInstance().getUniversalImageLoader();
        this.pt = new PrettyTime(new Locale("custom"));
    }

    public void setShowFullText(final Boolean _value) {
        this.showFullText = _value;
        // The flag is only read in getView, so rebinding every visible row is what applies the new
        // line cap.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Answer object = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means no row is available to recycle, so the layout is inflated and
        // its child lookups are cached once in a new holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.answer_item,
                    parent,
                    false);
            // Creates a ViewHolder and stores references to the child views
            viewHolder = new ViewHolder();

            viewHolder.userLogo = (ImageView) convertView.findViewById(R.id.user_logo);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.answerBody = (TextView) convertView.findViewById(R.id.answer_message);
            viewHolder.timeAgo = (TextView) convertView.findViewById(R.id.user_timeago);
            viewHolder.score = (TextView) convertView.findViewById(R.id.score);
            viewHolder.layoutUser = convertView.findViewById(R.id.layout_user);
            viewHolder.layoutAnswer = convertView.findViewById(R.id.layout_answer);
            viewHolder.answered = (ImageView) convertView.findViewById(R.id.answered);
            convertView.setTag(viewHolder);
        } else {
            // Get the ViewHolder back to get fast access to the child views.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        viewHolder.answerBody.setText(TextUtils.getStyledPostBody(object.body, context));
        // Integer.MAX_VALUE lifts the cap. Because rows are recycled, both branches must set a
        // value, or a reused row would keep the previous item's limit.
        if (showFullText) {
            viewHolder.answerBody.setMaxLines(Integer.MAX_VALUE);
        } else {
            viewHolder.answerBody.setMaxLines(10);
        }
        viewHolder.userName.setText(Html.fromHtml(object.owner.display_name));
        imageLoader.displayImage(object.owner.profile_image,
                viewHolder.userLogo,
                animateFirstListener);
        // A new listener is set on each bind so that it captures this item's owner, replacing the
        // one left by the row's earlier item.
        viewHolder.layoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                fragment.userLayoutClick(object.owner);
            }
        });

        viewHolder.layoutAnswer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The position, not the Answer, is handed back, so the fragment must resolve it
                // against the same list order this adapter shows.
                fragment.answerLayoutClick(position);
            }
        });

        // creation_date is in seconds, and multiplying by the long literal 1000L gives
        // milliseconds in long arithmetic, e.g. 1400000000 becomes 1400000000000.
        viewHolder.timeAgo.setText(pt.format(new Date(object.creation_date * 1000L)));
        viewHolder.score.setText(String.valueOf(object.score));
        // The colour follows the sign: a score of 5 uses upvote, -2 uses downvote and 0 uses
        // novote. Every branch sets a colour, so a recycled row never keeps a stale one.
        if (object.score > 0) {
            viewHolder.score.setTextColor(context.getResources().getColor(R.color.upvote));
        } else if (object.score < 0) {
            viewHolder.score.setTextColor(context.getResources().getColor(R.color.downvote));
        } else {
            viewHolder.score.setTextColor(context.getResources().getColor(R.color.novote));
        }

        // GONE rather than INVISIBLE frees the marker's space for answers that are not accepted.
        if (object.is_accepted) {
            viewHolder.answered.setVisibility(View.VISIBLE);
        } else {
            viewHolder.answered.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The ViewHolder keeps references to children views to avoid unnecessary
     * calls to findViewById() on each row.
     */
    static class ViewHolder {
        ImageView userLogo;
        TextView userName;
        TextView answerBody;
        View layoutUser;
        TextView timeAgo;
        TextView score;
        View layoutAnswer;
        ImageView answered;
    }

}
