package com.b5d.android.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.b5d.android.R;
import com.b5d.android.pojo.stackexchange.Site;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.fragment.ManageStackFragment;
import com.b5d.android.util.LogUtils;
import com.b5d.android.widgets.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * An {@link ArrayAdapter} that binds a list of {@link Site} items into views.
 */
public class ManageStackAdapter extends ArrayAdapter<Site> {

    private static final String TAG = LogUtils.makeLogTag(ManageStackAdapter.class);
    private Context context;
    private ManageStackFragment fragment;
    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public ManageStackAdapter(final Context _context,
            final ManageStackFragment _manageStackFragment,
            final List<Site> _items) {
        super(_items);
        this.context = _context;
        this.fragment = _manageStackFragment;
        this.imageLoader = StackRemoteApplication.getInstance().getUniversalImageLoader();
    }

    /**
     * Rows are recycled, so name, description, logo, toggle state and listener are set again on
     * every call.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Site object = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.manage_stack_item,
                    parent,
                    false);
            // Creates a ViewHolder and stores references to the child views
            viewHolder = new ViewHolder();

            viewHolder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layout_stack);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.stackName = (TextView) convertView.findViewById(R.id.stack_name);
            viewHolder.stackDesc = (TextView) convertView.findViewById(R.id.stack_desc);
            viewHolder.isAdded = (ToggleButton) convertView.findViewById(R.id.is_added);

            convertView.setTag(viewHolder);
        } else {
            // Get the ViewHolder back to get fast access to the child views.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        viewHolder.stackName.setText(Html.fromHtml(object.name));
        viewHolder.stackDesc.setText(Html.fromHtml(object.audience));
        imageLoader.displayImage(object.icon_url, viewHolder.logo, animateFirstListener);
        // Detach the old listener so setting the state of a recycled row does not trigger it
        viewHolder.isAdded.setOnCheckedChangeListener(null);
        // Restores this site's state on the reused button while no listener is attached. This
        // keeps siteClicked from firing just because the row was bound.
        viewHolder.isAdded.setChecked(object.isAdded);
        // A new listener is bound to this row's site on every call. The fragment gets the site
        // object, not the new checked state.
        viewHolder.isAdded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                fragment.siteClicked(object);
            }
        });

        return convertView;
    }

    /**
     * The ViewHolder keeps references to children views to avoid unnecessary
     * calls to findViewById() on each row.
     */
    static class ViewHolder {

        ImageView logo;
        TextView stackName;
        TextView stackDesc;
        LinearLayout layoutContainer;
        ToggleButton isAdded;
    }

}
