/*
 * Binds navigation Filter items into rows of nav_filter_item and lets the list be rearranged and
 * edited. A shared showAction flag, flipped by toggleActionButtons, decides whether rows show a
 * drag handle and, for USER filters, delete and edit buttons. These controls fade in with a single
 * animation loaded at construction. reorder moves one item to a new index by shifting the items in
 * between, and getItemId with hasStableIds ties each row's id to the item's hashCode. Delete and
 * edit actions go through LeftMenuFragment, and deletion also removes the filter from
 * DatasourceSite.
 */
package com.b5d.android.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.b5d.android.R;
import com.b5d.android.db.DatasourceSite;
import com.b5d.android.pojo.navmenu.Filter;
import com.b5d.android.ui.fragment.LeftMenuFragment;
import com.b5d.android.util.LogUtils;

import java.util.List;

/**
 * An {@link ArrayAdapter} that binds a list of {@link Filter} items into views.
 */
public class NavFilterAdapter extends ArrayAdapter<Filter> {

    private static final String TAG = LogUtils.makeLogTag(NavFilterAdapter.class);
    private Context context;
    private LeftMenuFragment leftMenuFragment;
    /**
     * One fade_in animation is shared by every row and started on each control that appears in
     * action mode.
     */
    private Animation animation;
    /**
     * A typed array of filter icons, indexed by each Filter's filterColor value.
     */
    private TypedArray icons;
    private Boolean showAction = false;

    public NavFilterAdapter(
            final Context _context,
            final LeftMenuFragment _leftMenuFragment,
            final List<Filter> _items) {
        super(_items);
        this.context = _context;
        this.leftMenuFragment = _leftMenuFragment;
        animation = AnimationUtils.loadAnimation(_context, R.anim.fade_in);
        icons = context.getResources().obtainTypedArray(R.array.filter_icons);
    }

    /**
     * Moves the item at from to to, shifting the items in between by one place. With [A,B,C,D,E],
     * reorder(1,3) writes C then D into slots 1 and 2 and B into slot 3, giving [A,C,D,B,E].
     * reorder(3,1) writes C into 3, B into 2 and D into 1, giving [A,D,B,C,E]. When from equals
     * to, the item is written back in place. Both indexes must be valid positions.
     */
    public void reorder(final int from, final int to) {
        Filter dropedItem = getItem(from);

        if (from < to) // shift left
        {
            for (int i = from + 1; i <= to; i++) {
                setOnly(i - 1, getItem(i));
            }
        } else if (to < from) // shift right
        {
            for (int i = from; i > to; i--) {
                setOnly(i, getItem(i - 1));
            }
        }

        setOnly(to, dropedItem);
        // Each slot is written with setOnly, and the list is refreshed once at the end.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(final int position) {
        // The id is the item's hashCode, so a row's id stays the same across reorders as long as
        // that item's hashCode does not change.
        return getItem(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Clears the flag without calling notifyDataSetChanged, so visible rows keep their buttons
     * until the next redraw.
     */
    public void hideActionButtons() {
        showAction = false;
    }

    /**
     * Flips action mode, rebinds every row so the controls appear or disappear, and returns the
     * new state.
     */
    public Boolean toggleActionButtons() {
        showAction = !showAction;
        notifyDataSetChanged();
        return showAction;
    }

    public Boolean isActionButtons() {
        return showAction;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Filter object = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nav_filter_item,
                    parent,
                    false);
            // Creates a ViewHolder and stores references to the child views
            viewHolder = new ViewHolder();

            viewHolder.filterColor = convertView.findViewById(R.id.filter_view);
            viewHolder.filterName = (TextView) convertView.findViewById(R.id.filter_name);
            viewHolder.notifyCount = (TextView) convertView.findViewById(R.id.notify_count);
            viewHolder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
            viewHolder.delete = (ImageButton) convertView.findViewById(R.id.filter_delete);
            viewHolder.edit = (ImageButton) convertView.findViewById(R.id.filter_edit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // In action mode every row gets the drag handle, but only USER filters get delete and
        // edit. Each branch sets all three visibilities so recycled rows do not keep another
        // filter's controls.
        if (showAction) {
            if (object.getType().equals(Filter.FilterType.USER)) {
                viewHolder.delete.setVisibility(View.VISIBLE);
                viewHolder.edit.setVisibility(View.VISIBLE);
                viewHolder.delete.startAnimation(animation);
                viewHolder.edit.startAnimation(animation);
            } else {
                viewHolder.delete.setVisibility(View.GONE);
                viewHolder.edit.setVisibility(View.GONE);
            }
            viewHolder.dragHandle.setVisibility(View.VISIBLE);
            viewHolder.dragHandle.startAnimation(animation);

        } else {
            viewHolder.dragHandle.setVisibility(View.GONE);
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.edit.setVisibility(View.GONE);
        }

        // Listeners are reattached on each bind to capture this row's filter and position, even
        // while the buttons are hidden.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(leftMenuFragment.getActivity());
                builder.setTitle("Confirm!");
                builder.setMessage("Are you sure you want to remove this Filter?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                // On Yes, the filter is deleted from storage first, then removed
                                // from this adapter, and only after that are the fragment's two
                                // callbacks run.
                                DatasourceSite.getInstance(context).deleteFilter(object.filterId);
                                remove(object);
                                leftMenuFragment.checkFilterRemoved();
                                leftMenuFragment.removeFilterFromItems(object);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        viewHolder.edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Passes the filter id together with the row's position at the time of binding.
                leftMenuFragment.editFilter(object.filterId, position);
            }
        });

        // filterColor is used as an index into icons, and getResourceId returns 0 when that index
        // holds no resource.
        viewHolder.filterColor.setBackgroundResource(icons.getResourceId(object.filterColor, 0));
        viewHolder.filterName.setText(object.filterName);
        // The count view shows the row's position as text, e.g. "0" for the first row, built by
        // concatenating with an empty string.
        viewHolder.notifyCount.setText("" + position);

        return convertView;

    }

    /**
     * The ViewHolder keeps references to children views to avoid unnecessary
     * calls to findViewById() on each row.
     */
    static class ViewHolder {
        View filterColor;
        TextView filterName;
        TextView notifyCount;
        ImageView dragHandle;
        ImageButton delete;
        ImageButton edit;
    }

}
