/*
 * Base fragment holding the paging state that list screens read and update, plus helpers that
 * switch between a spinning loader and an image-and-text message. The paging state is page,
 * hasMore, isLoading, lastFetchTime and queueIdentifier. There are two display areas: a main
 * container looked up by id in the fragment's view, and a footer view assigned by subclasses.
 * showMsg chooses between them by item count, so an empty screen gets the large message and a
 * non-empty list gets it below the last row. hideLoading, showLoading and showMsg do nothing when
 * the fragment has no view.
 */
package com.b5d.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.b5d.android.R;
import com.b5d.android.util.LogUtils;

public class BaseFragment extends Fragment {

	private static final String TAG = LogUtils.makeLogTag(BaseFragment.class);

	/**
	 * Boxed flags set in onCreate; reading one before that would unbox null and throw.
	 */
	protected Boolean isLoading;
	protected Boolean hasMore;
	protected Integer page;
	/**
	 * Footer row assigned by subclasses; the footer helpers skip their work while it is null.
	 */
	protected View footer;
	protected Boolean fragmentLoaded;
	/**
	 * Starts at 0 and is compared by subclasses through TimeUtils to decide whether to reload.
	 */
	protected Long lastFetchTime;
	protected String queueIdentifier;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets subclasses add menu entries, such as the refresh item.
		setHasOptionsMenu(true);
		page = 1;
		isLoading = false;
		fragmentLoaded = false;
		hasMore = true;
		lastFetchTime = 0L;
	}

	protected void hideLoading(Boolean _main, Boolean _footer) {
		// _main hides the whole main container, and only if the layout has one; _footer hides the
		// footer progress row. Animations are cleared first so the spinner stops.
		if (getView() != null) {
			if (this.getView().findViewById(R.id.containerMsg) != null
					&& _main) {
				this.getView().findViewById(R.id.lnContainerLoading)
						.clearAnimation();
				this.getView().findViewById(R.id.containerMsg)
						.setVisibility(View.GONE);
			}
			if (_footer && footer != null) {
				footer.findViewById(R.id.ivFooterProgress).clearAnimation();
				footer.findViewById(R.id.lnFooterProgress).setVisibility(
						View.GONE);
			}
		}
	}

	protected void showLoading(Boolean _main, Boolean _footer) {
		if (getView() != null) {
			// Main area: the container and loading block are shown and the message image and text
			// hidden. Then an endless linear rotation is started on the loading block.
			if (this.getView().findViewById(R.id.containerMsg) != null
					&& _main) {
				this.getView().findViewById(R.id.containerMsg)
						.setVisibility(View.VISIBLE);
				this.getView().findViewById(R.id.lnContainerLoading)
						.setVisibility(View.VISIBLE);
				this.getView().findViewById(R.id.rlContainerMsg)
						.setVisibility(View.VISIBLE);
				this.getView().findViewById(R.id.ivContainerMsg)
						.setVisibility(View.GONE);
				this.getView().findViewById(R.id.tvContainerMsg)
						.setVisibility(View.GONE);

				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.rotate_indefinitely);
				anim.setInterpolator(new LinearInterpolator());

				this.getView().findViewById(R.id.lnContainerLoading)
						.startAnimation(anim);
			}
			// Footer counterpart: a fresh rotation starts on the footer image, and any earlier
			// footer message is hidden.
			if (_footer && footer != null) {
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.rotate_indefinitely);
				anim.setInterpolator(new LinearInterpolator());

				footer.findViewById(R.id.ivFooterProgress).startAnimation(anim);
				footer.findViewById(R.id.lnFooterProgress).setVisibility(
						View.VISIBLE);
				footer.findViewById(R.id.ivFooterProgress).setVisibility(
						View.VISIBLE);
				footer.findViewById(R.id.ivFooterMsg).setVisibility(
						View.GONE);
				footer.findViewById(R.id.tvFooterMsg).setVisibility(
						View.GONE);
			}
		}
	}

	/**
	 * Example: on page 2, _hasMore true moves to page 3 for the next scroll fetch. With false the
	 * page stays and the no-more message goes to the footer (count 1). A null argument throws when
	 * unboxed.
	 */
	protected void checkMoreFlags(Boolean _hasMore) {
		this.hasMore = _hasMore;
		if (this.hasMore) {
			this.page = page + 1;
		} else {
			// getString needs an attached activity, so a response arriving after detach skips the
			// message.
			if (getActivity() != null) {
				showMsg(getString(R.string.err_nomoredata),
						R.drawable.img_thumbsup, 1);
			}
		}
	}

	protected void showMsg(String msg, int image, int count) {
		if (getView() != null) {
			// Example: count 0 in a layout with containerMsg shows the full-area message; count 4,
			// or a layout without containerMsg, uses the footer.
			if (count <= 0 && this.getView().findViewById(R.id.containerMsg) != null) {
				showContainerMsg(msg, image);
			} else {
				showFooterMsg(msg, image);
			}
		}
	}

	/**
	 * Calls getView() without a null check, so it relies on callers such as showMsg having
	 * checked. msg is parsed as HTML, so markup in it is rendered.
	 */
	protected void showContainerMsg(String msg, int image) {
		if (this.getView().findViewById(R.id.containerMsg) != null) {
			this.getView().findViewById(R.id.lnContainerLoading)
					.clearAnimation();

			this.getView().findViewById(R.id.containerMsg)
					.setVisibility(View.VISIBLE);
			this.getView().findViewById(R.id.lnContainerLoading)
					.setVisibility(View.GONE);
			this.getView().findViewById(R.id.rlContainerMsg)
					.setVisibility(View.VISIBLE);
			this.getView().findViewById(R.id.ivContainerMsg)
					.setVisibility(View.VISIBLE);
			this.getView().findViewById(R.id.tvContainerMsg)
					.setVisibility(View.VISIBLE);

			((ImageView) this.getView().findViewById(R.id.ivContainerMsg))
					.setImageResource(image);
			((TextView) this.getView().findViewById(R.id.tvContainerMsg))
					.setText(Html.fromHtml(msg));
		}
	}

	protected void showFooterMsg(String msg, int image) {
		if (footer != null) {
			// Reuses the footer progress row as a message row: the spinner is stopped and hidden,
			// and the image and text are shown.
			footer.findViewById(R.id.ivFooterProgress).clearAnimation();

			footer.findViewById(R.id.lnFooterProgress).setVisibility(
					View.VISIBLE);
			footer.findViewById(R.id.ivFooterProgress).setVisibility(View.GONE);
			footer.findViewById(R.id.tvFooterProgress).setVisibility(View.GONE);
			footer.findViewById(R.id.tvFooterMsg).setVisibility(View.VISIBLE);
			footer.findViewById(R.id.ivFooterMsg).setVisibility(View.VISIBLE);

			((ImageView) footer.findViewById(R.id.ivFooterMsg))
					.setImageResource(image);
			((TextView) footer.findViewById(R.id.tvFooterMsg))
					.setText(Html.fromHtml(msg));
		}
	}

	/**
	 * Acts only when no pages remain. A count of 0 gives "No items to load" in the main area; any
	 * higher count gives the thumbs-up message in the footer.
	 */
	protected void checkEmptyData(int count) {
		if (hasMore == false) {
			String msg = getString(R.string.err_nomoredata);
			if (count <= 0) {
				msg = "No items to load";
				showMsg(msg, R.drawable.img_sad, count);
			} else {
				showMsg(msg, R.drawable.img_thumbsup, count);
			}
		}
	}
}
