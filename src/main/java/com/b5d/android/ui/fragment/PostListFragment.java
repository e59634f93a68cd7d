/*
 * Shows one question as a list header followed by its answers, both fetched from the remote API.
 * fetchQuestion clears all state and requests the question; its listener fills the header and,
 * when answer_count is above zero, fetchAnswers requests answers page by page, with each page
 * appended by AnswerResultResponseListener. Retained data is redrawn by initLoadData while
 * lastFetchTime is still fresh. showMenu keeps the full-text, hide-text and open-in-browser items
 * hidden until data arrives, and a stored full-text preference decides whether the question body
 * and answers are shown in full. Taps on the header, rows or the owner open the post details or
 * user screens.
 */
package com.b5d.android.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.b5d.android.R;
import com.b5d.android.background.api.ApiMethods;
import com.b5d.android.background.loader.GsonRequest;
import com.b5d.android.pojo.stackexchange.Answer;
import com.b5d.android.pojo.stackexchange.AnswerResult;
import com.b5d.android.pojo.stackexchange.Question;
import com.b5d.android.pojo.stackexchange.QuestionResult;
import com.b5d.android.pojo.stackexchange.ShallowUser;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.activity.PostDetailsActivity;
import com.b5d.android.ui.activity.UserActivity;
import com.b5d.android.ui.adapter.AnswerAdapter;
import com.b5d.android.util.ErrorUtils;
import com.b5d.android.util.LogUtils;
import com.b5d.android.util.PrefUtils;
import com.b5d.android.util.TextUtils;
import com.b5d.android.util.TimeUtils;
import com.b5d.android.widgets.AbstractErrorListener;
import com.b5d.android.widgets.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class PostListFragment extends BaseListFragment {
	public static final String TAG = LogUtils.makeLogTag(PostListFragment.class);

	/**
	 * Read from the arguments set in newInstance; they build the API URLs and the extras passed to
	 * the activities opened from this list.
	 */
	private Long questionId;
	private String api_site_parameter, site_url;
	private Question question;
	private List<Answer> items;
	private View header;
	private AnswerAdapter adapter;
	/**
	 * Becomes true only after question or answer data has arrived, and is read by
	 * onPrepareOptionsMenu to decide which items to show.
	 */
	private Boolean showMenu = false;

	/**
	 * The values are stored as fragment arguments so they survive recreation; onCreate reads them
	 * back under the same keys.
	 */
	public static PostListFragment newInstance(Long _questionId,
			String _api_site_parameter, String _site_url) {
		PostListFragment f = new PostListFragment();
		Bundle args = new Bundle();
		args.putLong("questionId", _questionId);
		args.putString("api_site_parameter", _api_site_parameter);
		args.putString("site_url", _site_url);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// trying to retain the data so far
		setRetainInstance(true);

		questionId = getArguments().getLong("questionId");
		api_site_parameter = getArguments().getString("api_site_parameter");
		site_url = getArguments().getString("site_url");
		// Setup request with queue identifier for cancelling when necessary
		queueIdentifier = TAG + questionId;
		showMenu = false;
		items = new ArrayList<Answer>();
	}

	@Override
	void initListView() {
		// Set the header and a new Adapter for the ListView
		header = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_list_posts_header, null, false);
		// The header is added before setAdapter, so list positions are shifted by one: position 0
		// is the header and position n is adapter item n - 1.
		listView.addHeaderView(header, null, true);
		adapter = new AnswerAdapter(getActivity()
				.getApplicationContext(), this, items);
		adapter.setShowFullText(PrefUtils.getFullText());
		listView.setAdapter(adapter);		
		
		// header onclick events
		header.findViewById(R.id.header_question_user_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						// Taps that come before the question response has been stored are ignored.
						if (question != null) {
							userLayoutClick(question.owner);
						}
					}
				});
		header.findViewById(R.id.header_question_body).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						if (question != null) {
							// open in PostDetailsActivity
							Intent i = new Intent(getActivity(),
									PostDetailsActivity.class);
							i.putExtra("api_site_parameter", api_site_parameter);
							i.putExtra("site_url", site_url);
							i.putExtra("postId", question.question_id);
							i.putExtra("postType", "Question");
							startActivity(i);
							getActivity().overridePendingTransition(
									R.anim.anim_slide_in_right,
									R.anim.anim_slide_out_left);
						}
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		header = null;
		adapter = null;
	}

	@Override
	void initLoadData() {
		if (TimeUtils.isFetchTimeExpired(lastFetchTime)) {
			if (!isLoading) {
				fetchQuestion();
			}
		} else {
			// Fresh data path: the header is redrawn from the retained question, and either the
			// answers' empty check or the "No answers" footer is shown without any request.
			populateQuestion();
			if (question.answer_count > 0) {
				checkEmptyData(adapter.getCount());
			} else {
				showFooterMsg("No answers", R.drawable.ic_error_red);
			}
		}
	}

	@Override
	void fetchPaginatedData() {
		// Answers are only requested once the question is stored, since fetchAnswers reads its
		// answer_count.
		if (question != null && !isLoading) {
			fetchAnswers();
		}
	}

	@Override
	void onListItemClick(AdapterView<?> l, View v, int position, long id) {
		// Maps list positions to posts: with 3 answers, position 0 opens the question and position
		// 3 opens adapter item 2.
		if (position <= adapter.getCount()) {
			// open in PostDetailsActivity
			Intent i = new Intent(getActivity(), PostDetailsActivity.class);
			if (position == 0) {
				i.putExtra("api_site_parameter", api_site_parameter);
				i.putExtra("site_url", site_url);
				i.putExtra("postId", question.question_id);
				i.putExtra("postType", "Question");
			} else {
				i.putExtra("api_site_parameter", api_site_parameter);
				i.putExtra("site_url", site_url);
				i.putExtra("postId", adapter.getItem(position - 1).answer_id);
				i.putExtra("postType", "Answer");
			}
			startActivity(i);
		}
	}

	public void userLayoutClick(ShallowUser user) {
		Intent i = new Intent(getActivity(),
				UserActivity.class);
		i.putExtra("api_site_parameter", api_site_parameter);
		i.putExtra("userId", user.user_id);
		i.putExtra("userName", user.display_name);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.anim_slide_in_right,
				R.anim.anim_slide_out_left);
	}

	/**
	 * Takes an adapter position directly, with no header offset, unlike onListItemClick.
	 */
	public void answerLayoutClick(int position) {
		// open in PostDetailsActivity
		Intent i = new Intent(getActivity(), PostDetailsActivity.class);
		i.putExtra("api_site_parameter", api_site_parameter);
		i.putExtra("site_url", site_url);
		i.putExtra("postId", adapter.getItem(position).answer_id);
		i.putExtra("postType", "Answer");
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.anim_slide_in_right,
				R.anim.anim_slide_out_left);
	}

	/****************************************************************
	 * Fetch lists :: start
	 ********************************************************************************************************/
	private void fetchQuestion() {
		// Starts a full reload: page returns to 1, lastFetchTime to 0 so an interrupted load
		// counts as expired, and both item lists are emptied.
		isLoading = true;
		// reset page fetching values
		page = 1;
		lastFetchTime = 0L;
		// clear data, if any
		items.clear();
		adapter.clear();
		// hide menu in the meantime
		showMenu = false;
		((ActionBarActivity) getActivity()).supportInvalidateOptionsMenu();

		showLoading(true, false);
		GsonRequest<QuestionResult> jsObjRequest = new GsonRequest<QuestionResult>(
				Method.GET, ApiMethods.getQuestionDetailsApi(getActivity(),
						api_site_parameter, questionId), QuestionResult.class,
				null, new QuestionResultResponseListener(),
				new AbstractErrorListener("PostListFragment/Question") {
					@Override
					public void finishedError(String msg) {
						isLoading = false;
						hasMore = false;
						showMsg(msg, R.drawable.ic_error_red, 0);
					}
				});
		// Adding request to request queue
		StackRemoteApplication.getInstance().addToRequestQueue(jsObjRequest,
				queueIdentifier);
	}

	private void fetchAnswers() {
		showLoading(false, true);
		// With no answers, no request is sent and isLoading is left unchanged; only the footer
		// message is shown.
		if (question.answer_count > 0) {
			isLoading = true;
			GsonRequest<AnswerResult> jsObjRequest = new GsonRequest<AnswerResult>(
					Method.GET, ApiMethods.getAnswerListApi(getActivity(),
							api_site_parameter, questionId, page),
					AnswerResult.class, null,
					new AnswerResultResponseListener(),
					new AbstractErrorListener("PostListFragment/Answer") {
						@Override
						public void finishedError(String msg) {
							isLoading = false;
							hasMore = false;
							showMsg(msg, R.drawable.ic_error_red, 0);
						}
					});
			// Adding request to request queue
			StackRemoteApplication.getInstance().addToRequestQueue(jsObjRequest,
					queueIdentifier);
		} else {
			showFooterMsg("No answers", R.drawable.ic_error_red);
		}
	}

	/**
	 * Needs both question and header to be set; the tag view is first given tags[0] and then
	 * cycled by rotateTagAnimation.
	 */
	private void populateQuestion() {
		// fill the header view with the question
		StackRemoteApplication
				.getInstance()
				.getUniversalImageLoader()
				.displayImage(question.owner.profile_image,
						(ImageView) header
								.findViewById(R.id.header_question_user_image),
						new AnimateFirstDisplayListener());
		((TextView) header.findViewById(R.id.header_question_user_name))
				.setText(Html.fromHtml(question.owner.display_name));
		((TextView) header.findViewById(R.id.header_question_title))
				.setText(Html.fromHtml(question.title));
		((TextView) header.findViewById(R.id.header_question_body))
				.setText(com.b5d.android.util.TextUtils.getStyledPostBody(
						question.body, getActivity()
								.getApplicationContext()));
		((TextView) header.findViewById(R.id.header_question_tag))
				.setText(question.tags[0]);
		PrettyTime p = new PrettyTime();
		p.setLocale(new Locale("custom"));
		((TextView) header.findViewById(R.id.header_date))
				.setText(p.format(new Date(question.creation_date * 1000L)));
		// show accepted if the question is answered and one of the answer is
		// accepted
		if (question.accepted_answer_id != null
				&& question.accepted_answer_id > 0) {
			((ImageView) header.findViewById(R.id.header_question_accepted))
					.setImageResource(R.drawable.ic_action_accept);
		}
		rotateTagAnimation();
		processQuestionFullText();
		hideLoading(true, true);
		// in case no answers, hide the footer progress
		if (question.answer_count <= 0) {
			getView().findViewById(R.id.footer_progress).setVisibility(
					View.GONE);
		}
	}

	/****************************************************************
	 * Fetch lists :: end
	 **********************************************************************************************************/

	/****************************************************************
	 * Action Bar Menu :: start
	 **************************************************************************************************/
	Animation animation1;
	Animation animation2;
	int tagIndex = 0;

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// to make sure values are updated before each time menu is shown
		if (showMenu) {
			if (menu.findItem(R.id.menu_item_full_text) != null) {
				menu.findItem(R.id.menu_item_full_text).setVisible(
						!PrefUtils.getFullText());
			}
			if (menu.findItem(R.id.menu_item_hide_text) != null) {
				menu.findItem(R.id.menu_item_hide_text).setVisible(
						PrefUtils.getFullText());
			}
			menu.findItem(R.id.menu_item_open_web).setVisible(true);
		} else {
			menu.findItem(R.id.menu_item_hide_text).setVisible(false);
			menu.findItem(R.id.menu_item_full_text).setVisible(false);
			menu.findItem(R.id.menu_item_open_web).setVisible(false);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Two menu resources are inflated into the same menu, and onPrepareOptionsMenu then sets
		// the visibility of their items.
		inflater.inflate(R.menu.fragment_post_details, menu);
		inflater.inflate(R.menu.fragment_list_site, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_item_full_text:
			// Each toggle stores the preference, updates the adapter, rebuilds the menu so the
			// opposite item appears, and reapplies the header body's line limit.
			PrefUtils.setFullText(true);
			adapter.setShowFullText(true);
			((ActionBarActivity) getActivity())
					.supportInvalidateOptionsMenu();
			Toast.makeText(getActivity(), "Showing full text",
					Toast.LENGTH_SHORT).show();
			processQuestionFullText();
			break;
		case R.id.menu_item_hide_text:
			PrefUtils.setFullText(false);
			adapter.setShowFullText(false);
			((ActionBarActivity) getActivity())
					.supportInvalidateOptionsMenu();
			Toast.makeText(getActivity(), "Showing less text",
					Toast.LENGTH_SHORT).show();
			processQuestionFullText();
			break;
		case R.id.menu_item_open_web:
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			// This item is only visible once showMenu is true, which the listeners set only after
			// the question has been stored.
			i.setData(Uri.parse(question.link));
			startActivity(i);
			break;
		case R.id.menu_item_refresh:
			LogUtils.LOGE(TAG, "im here " + isLoading);
			// Ignored while a load runs; otherwise the whole question and its answers are
			// reloaded.
			if (!isLoading) {
				fetchQuestion();
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private void processQuestionFullText() {
		// Full text lifts the line limit entirely; otherwise the header body is capped at 10
		// lines.
		if (PrefUtils.getFullText()) {
			((TextView) header.findViewById(R.id.header_question_body))
					.setMaxLines(Integer.MAX_VALUE);
		} else {
			((TextView) header.findViewById(R.id.header_question_body))
					.setMaxLines(10);
		}
	}

	/**
	 * The two animations chain through their end listeners: animation1 runs for 1000 ms and starts
	 * animation2, which waits 5000 ms, runs for 1000 ms and starts animation1 again, so the tag
	 * changes about every 7 seconds. Nothing runs without at least one tag.
	 */
	private void rotateTagAnimation() {
		if (question != null && question.tags != null
				&& question.tags.length > 0) {
			animation1 = AnimationUtils.loadAnimation(getActivity(),
					R.anim.anim_text_out_top);
			animation1.setDuration(1000);
			animation1.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					getView().findViewById(R.id.header_question_tag)
							.startAnimation(animation2);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				// Shows the tag at tagIndex, then advances and wraps it: 3 tags run 0, 1, 2, 0.
				public void onAnimationStart(Animation animation) {
					((TextView) getView().findViewById(R.id.header_question_tag))
							.setText("#" + question.tags[tagIndex]);
					if (tagIndex >= question.tags.length - 1)
						tagIndex = 0;
					else
						tagIndex++;
				}
			});

			animation2 = AnimationUtils.loadAnimation(getActivity(),
					R.anim.anim_text_in_bottom);
			animation2.setDuration(1000);
			animation2.setStartOffset(5000);
			animation2.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					getView().findViewById(R.id.header_question_tag)
							.startAnimation(animation1);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});

			if (question != null) {
				getView().findViewById(R.id.header_question_tag)
						.startAnimation(animation1);
			}
		}
	}

	/****************************************************************
	 * Action Bar Menu :: end
	 **********************************************************************************************************/

	/****************************************************************
	 * Response Listeners for StackExchange data :: start
	 ********************************************************************************************************/

	private class QuestionResultResponseListener implements
			Response.Listener<QuestionResult> {
		@Override
		public void onResponse(QuestionResult result) {
			LogUtils.LOGI(TAG, "Response : " + result);
			try {
				// Only the first item is used; an empty items list throws into the catch block,
				// which releases isLoading.
				question = result.items.get(0);
				populateQuestion();
				// With answers, isLoading stays set and the answer listener clears it; without
				// answers, this listener finishes the load itself and records the fetch time.
				if (question.answer_count > 0) {
					fetchAnswers();
				} else {
					lastFetchTime = TimeUtils.getCurrentTime();
					showFooterMsg("No answers", R.drawable.ic_error_red);
					isLoading = false;
					showMenu = true;
					((ActionBarActivity) getActivity())
							.supportInvalidateOptionsMenu();
				}
			} catch (Exception e) {
				isLoading = false;
				showMsg(getString(R.string.error_something_wrong_happened),
						R.drawable.ic_error_red, Toast.LENGTH_SHORT);
				ErrorUtils.recordError("PostListFragment/QuestionResultResponseListener",
						e.getMessage(), "Something went wrong ", result);
			}
		}
	}

	private class AnswerResultResponseListener implements
			Response.Listener<AnswerResult> {
		@Override
		public void onResponse(AnswerResult result) {
			LogUtils.LOGI(TAG, "Response : " + result);
			try {
				// The menu is enabled as soon as any answer page arrives.
				showMenu = true;
				((ActionBarActivity) getActivity())
						.supportInvalidateOptionsMenu();
				items.addAll(result.items);
				adapter.addAll(result.items);
				hideLoading(true, true);
				checkMoreFlags(result.has_more);
				checkEmptyData(adapter.getCount());
			} catch (Exception e) {
				showMsg(getString(R.string.error_something_wrong_happened),
						R.drawable.ic_error_red, Toast.LENGTH_SHORT);
				ErrorUtils.recordError("PostListFragment/AnswerResultResponseListener",
						e.getMessage(), "Something went wrong ", result);
			}
			// Runs after success or failure, releasing isLoading so the next page or a refresh can
			// start.
			isLoading = false;
			lastFetchTime = TimeUtils.getCurrentTime();
		}
	}

	/****************************************************************
	 * Response Listeners for StackExchange data :: end
	 **********************************************************************************************************/

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.LOGE(TAG, "onStop");
		// Pending requests for this question are cancelled, so isLoading is cleared too; otherwise
		// no further fetch could start after the fragment returns.
		isLoading = false;
		// Cancel to prevent updating observable state
		StackRemoteApplication.getInstance().cancelPendingRequests(
				queueIdentifier);
	}
}
