/*
 * Backs the navigation list of stack sites: each row shows a site's name, audience and icon, plus
 * delete and drag controls that appear only while the shared showAction flag is on.
 * toggleActionButtons flips that flag and rebinds the rows, so getView is where the flag takes
 * effect. reorder moves one item after a drag and redraws once, and item ids come from each Site's
 * hashCode so they follow the item, not its position. Deleting asks for confirmation first, then
 * removes the site from the database, this adapter and the owning LeftMenuFragment in turn.
 */
package com.b5d.android.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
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
import com.b5d.android.pojo.stackexchange.Site;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.fragment.LeftMenuFragment;
import com.b5d.android.util.LogUtils;
import com.b5d.android.widgets.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class NavStackAdapter extends ArrayAdapter<Site>
{
	private static final String TAG = LogUtils.makeLogTag(NavStackAdapter.class);
	private Context context;	
	/**
	 * Read by getView on every bind; starts false, so rows first appear without action buttons.
	 */
	private Boolean showAction = false;
	/**
	 * One fade-in animation, loaded once and shared by every row's delete and drag views.
	 */
	private Animation animation;
	protected ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private LeftMenuFragment leftMenuFragment;
	
	public NavStackAdapter(Context _context, LeftMenuFragment _leftMenuFragment,
			List<Site> _items){
		super(_items);
		context = _context;
		leftMenuFragment = _leftMenuFragment;		
		imageLoader = StackRemoteApplication.getInstance()
				.getUniversalImageLoader();
		animation = AnimationUtils.loadAnimation(_context, R.anim.fade_in);
	}
	
	/**
	 * Toggle the visibility of action buttons
	 */
	public Boolean toggleActionButtons() {

		// Rows read the flag only when rebound, so notifyDataSetChanged is what makes the new
		// state visible.
		showAction = !showAction;
		notifyDataSetChanged();
		return showAction;
	}

	/**
	 * Get the visibility state of action buttons
	 */
	public Boolean isActionButtons() {
		return showAction;
	}
	
	/**
	 * Reorder the dragged item
	 */
	public void reorder(int from, int to) {

		// Shifts the items between from and to one slot back toward from, then writes the saved
		// item at to. For example, [A,B,C,D] with from 1 and to 3 gives [A,C,D,B], and from 3 and
		// to 1 gives [A,D,B,C]. When from equals to, only the final write runs and the list is
		// unchanged.
		Site dropedItem = getItem(from);
		if (from < to) {
			for (int i = from + 1; i <= to; i++) {
				setOnly(i-1, getItem(i));
			}
		} else if (to < from) {
			for (int i = from; i > to; i--) {
				setOnly(i, getItem(i-1));
			}
		}
		setOnly(to, dropedItem);
		notifyDataSetChanged();

	}
	
	@Override
	public long getItemId(int position) {
		// Because the id is the item's hashCode, an item keeps its id when reorder moves it, which
		// fits hasStableIds returning true.
		return getItem(position).hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The delete listener below captures this item, so the dialog acts on the site bound to
		// this position.
		final Site object = getItem(position);
		ViewHolder viewHolder;

		// Child views are looked up only for a newly inflated row; a recycled row reuses the
		// holder kept in its tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.mini_stack, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.logo = (ImageView) convertView
					.findViewById(R.id.mini_stack_logo);
			viewHolder.stackName = (TextView) convertView
					.findViewById(R.id.stack_name);
			viewHolder.stackDesc = (TextView) convertView
					.findViewById(R.id.stack_desc);
			viewHolder.delete = (ImageButton) convertView
					.findViewById(R.id.stack_del);
			viewHolder.dragHandle = (ImageView) convertView
					.findViewById(R.id.drag_handler);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// set stack name and desc
		viewHolder.stackName.setText(Html.fromHtml(object.name));
		viewHolder.stackDesc.setText(Html.fromHtml(object.audience));
				
		// imageloader
		imageLoader.displayImage(object.icon_url, viewHolder.logo, animateFirstListener);

		// show and hide action buttons
		if (showAction) {

			// Both branches set visibility because a recycled row may still carry the other state.
			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.delete.startAnimation(animation);

			viewHolder.dragHandle.setVisibility(View.VISIBLE);
			viewHolder.dragHandle.startAnimation(animation);

		} else {

			viewHolder.delete.setVisibility(View.GONE);
			viewHolder.dragHandle.setVisibility(View.GONE);
		}

		// handle action delete
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			// This listener is set again on every bind, so a recycled row never deletes the site
			// it showed before.
			@Override
			public void onClick(View v) {

				// Creating and Building the Dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(
						leftMenuFragment.getActivity());
				builder.setTitle("Confirm!");
				// With cancelable off, the dialog closes only through Yes or No.
				builder.setMessage("Are you sure you want to remove this Stack?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									// The steps run in this order: delete from the database by
									// api_site_parameter, drop the item from this adapter, let the
									// fragment check whether its current site was removed, then
									// remove the site from the fragment's own list.
									public void onClick(DialogInterface dialog,
											int id) {
										
										// delete site from db
										DatasourceSite.getInstance(context)
												.deleteSite(object.api_site_parameter);
										// remove the adapter deleted item
										remove(object);
										// check if current site is removed
										leftMenuFragment.checkCurrentSiteRemoved();
										// remove site from the leftmenu list
										leftMenuFragment.removeSiteFromItems(object);
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}
		});

		return convertView;

	} // end getview
	
	/**
	 * Suppport view widgets
	 */
	static class ViewHolder {

		ImageView logo;
		TextView stackName;
		TextView stackDesc;
		ImageButton delete;
		ImageView dragHandle;

	}

}
