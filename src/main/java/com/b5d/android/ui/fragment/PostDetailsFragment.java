/*
 * Shows one question or answer post with its comments and lets the user post new comments and
 * delete existing ones. On a first start onActivityCreated runs the account loader; when it
 * finishes, initDataLoad resets all state and fetches the question or answer according to
 * postType. The matching response listener fills the header views and the web view, and when the
 * post reports comments it requests them, and CommentResultResponseListener appends them to both
 * items and the adapter. The instance is retained, so after a configuration change the cached
 * question or answer is redrawn without a new request, and onStop cancels every request tagged
 * with queueIdentifier.
 */
package com.b5d.android.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b5d.android.R;
import com.b5d.android.background.api.ApiMethods;
import com.b5d.android.background.loader.GsonRequest;
import com.b5d.android.background.loader.LoaderDbAccountDetails;
import com.b5d.android.pojo.stackexchange.Answer;
import com.b5d.android.pojo.stackexchange.AnswerResult;
import com.b5d.android.pojo.stackexchange.Comment;
import com.b5d.android.pojo.stackexchange.CommentResult;
import com.b5d.android.pojo.stackexchange.NetworkUser;
import com.b5d.android.pojo.stackexchange.Question;
import com.b5d.android.pojo.stackexchange.QuestionResult;
import com.b5d.android.pojo.stackexchange.ShallowUser;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.activity.UserActivity;
import com.b5d.android.ui.adapter.CommentAdapter;
import com.b5d.android.util.ErrorUtils;
import com.b5d.android.util.LogUtils;
import com.b5d.android.util.PrefUtils;
import com.b5d.android.util.TextUtils;
import com.b5d.android.util.TimeUtils;
import com.b5d.android.widgets.AbstractErrorListener;
import com.b5d.android.widgets.AnimateFirstDisplayListener;
import com.b5d.android.widgets.sliding.SlidingUpPanelLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * The fragment is its own callback for the account loader, for clicks on the comment send pane and
 * the owner image, and for taps on comment rows.
 */
public class PostDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Also the prefix of queueIdentifier, so the requests of one post share a tag.
	 */
	public static final String TAG = LogUtils.makeLogTag(PostDetailsFragment.class);

	/**
	 * Compared case-insensitively with "Question" and "Answer"; any other value makes initDataLoad
	 * fetch nothing.
	 */
	private String postType;
	private Long postId;
	private String api_site_parameter;
	private String site_url;

	/**
	 * Null means the post has not loaded yet: onActivityCreated uses this to choose between
	 * fetching and repopulating, and onPrepareOptionsMenu uses it to hide the share item.
	 */
	private Question question;
	private Answer answer;

	private SlidingUpPanelLayout layout;
	private CommentAdapter adapter;
	/**
	 * Kept in step with the adapter: each add to the adapter is paired with an add here.
	 */
	private List<Comment> items;
	private ListView listView;
	private View innerRootView;
	/**
	 * Null until the loader returns an account; the adapter is then given id 0L.
	 */
	private NetworkUser userAccount;

	public PostDetailsFragment() {

	}

	/**
	 * putLong takes a primitive long, so a null _postId throws a NullPointerException when it is
	 * unboxed.
	 */
	public static PostDetailsFragment newInstance(Long _postId, String _post_type, String _api_site_parameter, String _site_url) {
		PostDetailsFragment frag = new PostDetailsFragment();

		Bundle args = new Bundle();
		args.putLong("postId", _postId);
		args.putString("postType", _post_type);
		args.putString("api_site_parameter", _api_site_parameter);
		args.putString("site_url", _site_url);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps question, answer, items and userAccount across a configuration change, which is
		// what lets onActivityCreated redraw from them instead of refetching.
		setRetainInstance(true);

		items = new ArrayList<Comment>();

		postId = getArguments().getLong("postId");
		postType = getArguments().getString("postType");
		api_site_parameter = getArguments().getString("api_site_parameter");
		site_url = getArguments().getString("site_url");

		// unique queueIdentifier for each fragment
		queueIdentifier = TAG + postId;

		LogUtils.LOGI(TAG, "site_url : " + site_url);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// listView is captured here because onActivityCreated reads it before any data arrives.
		innerRootView = inflater.inflate(R.layout.fragment_post_details, container, false);
		listView = (ListView) innerRootView.findViewById(R.id.list);
		return innerRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Uses getView(), so this must run after onCreateView has returned the inflated root.
		layout = (SlidingUpPanelLayout) getView().findViewById(R.id.sliding_layout);
		layout.setDragView(getView().findViewById(R.id.answer_header));

		// This is the shadow drawn above the panel.
		layout.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));

		layout.setAnchorPoint(0.2f);

		// Every panel callback is empty; the listener has no effect on state.
		layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelExpanded(View panel) {
			}

			@Override
			public void onPanelCollapsed(View panel) {
			}

			@Override
			public void onPanelAnchored(View panel) {
			}
		});

		// Before the account is known the adapter gets user id 0L, and onLoadFinished replaces it
		// through setUserId; after a rotation the retained userAccount supplies the real id at
		// once.
		adapter = new CommentAdapter(getActivity().getApplicationContext(), PostDetailsFragment.this, userAccount != null ? userAccount.user_id.longValue() : 0L,
				items);

		listView.setAdapter(adapter);
		// The status wrapper is shown while the adapter holds no comments, including during the
		// first load.
		listView.setEmptyView(getView().findViewById(R.id.view_status_wrapper));

		getView().findViewById(R.id.pane_ask).setOnClickListener(this);
		getView().findViewById(R.id.post_tile_owner_image).setOnClickListener(this);

		listView.setOnItemClickListener(this);

		// if not resuming from orientation change/pause
		if (question == null && answer == null) {
			LogUtils.LOGW(TAG, "fetching new");
			loadLoaderDbAccountDetails();
		} else {
			LogUtils.LOGW(TAG, "Repopulating");
			if (question != null)
				populateQuestion();
			if (answer != null)
				populateAnswer();
		}

	}

	@Override
	public void onDestroyView() {
		// The retained fragment outlives its views, so references into the old hierarchy are
		// dropped here.
		super.onDestroyView();
		layout = null;
		innerRootView = null;
		adapter = null;

		listView.setOnItemClickListener(null);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The position indexes the adapter, and the comment's link opens in whatever app handles
		// ACTION_VIEW.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getItem(position).link));
		startActivity(browserIntent);

	}

	/**
	 * The order matters: cached posts are cleared before the menu is invalidated, so
	 * onPrepareOptionsMenu hides share, and the web view is blanked so the old body is not shown
	 * while the new one loads.
	 */
	private void initDataLoad() {
		layout.collapsePane();

		question = null;
		answer = null;
		// Comments are requested from the first page again; nothing in this class increments page,
		// so each load asks for one page.
		page = 1;
		items.clear();
		adapter.clear();

		((WebView) getView().findViewById(R.id.mini_webview)).loadUrl("about:blank");
		((ActionBarActivity)getActivity()).supportInvalidateOptionsMenu();
		if (postType.equalsIgnoreCase("Question"))
			fetchQuestionDetails();
		if (postType.equalsIgnoreCase("Answer"))
			fetchAnswerDetails();

	}

	/**
	 * Sets isLoading so a refresh cannot start a second request; the error listener clears it and
	 * hasMore, and success is handled by QuestionResultResponseListener.
	 */
	private void fetchQuestionDetails() {
		isLoading = true;
		showLoading(true, true);

		String api = ApiMethods.getQuestionDetailsApi(getActivity(), api_site_parameter, postId);
		GsonRequest<QuestionResult> jsObjRequest = new GsonRequest<QuestionResult>(Request.Method.GET, api, QuestionResult.class, null,
				new QuestionResultResponseListener(), new AbstractErrorListener("PostDetailsFragment/fetchQuestionDetails") {

					@Override
					public void finishedError(String msg) {
						isLoading = false;
						hasMore = false;

						showMsg(msg, R.drawable.ic_error, Toast.LENGTH_SHORT);
					}
				});
		// Tagging with queueIdentifier lets onStop cancel this request.
		StackRemoteApplication.getInstance().addToRequestQueue(jsObjRequest, queueIdentifier);
	}

	/**
	 * The same pattern as fetchQuestionDetails, with the answer endpoint and
	 * AnswerResultResponseListener.
	 */
	private void fetchAnswerDetails() {
		isLoading = true;
		showLoading(true, true);

		String api = ApiMethods.getAnswerDetailsApi(getActivity(), api_site_parameter, postId);
		GsonRequest<AnswerResult> jsObjRequest = new GsonRequest<AnswerResult>(Request.Method.GET, api, AnswerResult.class, null,
				new AnswerResultResponseListener(), new AbstractErrorListener("PostDetailsFragment/fetchAnswerDetails") {

					@Override
					public void finishedError(String msg) {
						isLoading = false;
						hasMore = false;

						showMsg(msg, R.drawable.ic_error, Toast.LENGTH_SHORT);
					}
				});
		StackRemoteApplication.getInstance().addToRequestQueue(jsObjRequest, queueIdentifier);

	}

	/**
	 * Only called from a post listener once the post reports at least one comment; it asks for the
	 * current page of the post's comments.
	 */
	private void fetchComments() {
		isLoading = true;
		showLoading(false, true);
		String api = ApiMethods.getCommentListApi(getActivity(), api_site_parameter, postId, page);
		GsonRequest<CommentResult> jsObjRequest = new GsonRequest<CommentResult>(Request.Method.GET, api, CommentResult.class, null,
				new CommentResultResponseListener(), new AbstractErrorListener("PostDetailsFragment/fetchComments") {

			@Override
			public void finishedError(String msg) {
				isLoading = false;
				hasMore = false;

				showMsg(msg, R.drawable.ic_error, Toast.LENGTH_SHORT);
			}
		});
		StackRemoteApplication.getInstance().addToRequestQueue(jsObjRequest, queueIdentifier);
	}

	/**
	 * creation_date is in seconds and Date wants milliseconds: 1400000000 becomes 1400000000000 ms
	 * and is then printed as relative time.
	 */
	private void populateQuestion() {
		((TextView) getView().findViewById(R.id.post_tile_number_age)).setText(new PrettyTime(new Locale("custom"))
				.format(new Date(question.creation_date * 1000L)));

		((TextView) getView().findViewById(R.id.post_tile_number_upvotes)).setText(String.valueOf(question.score));
		// Score colour: above zero uses upvote, below zero downvote, exactly zero novote.
		if (question.score > 0)
			((TextView) getView().findViewById(R.id.post_tile_number_upvotes)).setTextColor(getResources().getColor(R.color.upvote));
		else if (question.score < 0)
			((TextView) getView().findViewById(R.id.post_tile_number_upvotes)).setTextColor(getResources().getColor(R.color.downvote));
		else
			((TextView) getView().findViewById(R.id.post_tile_number_upvotes)).setTextColor(getResources().getColor(R.color.novote));

		populateUser(question.owner);

		populateHtml(question.body);

		populateQuestionTitle(question.title);

		// A null comments list counts as zero, which shows "no comments".
		showCommentsText(question.comments != null ? question.comments.size() : 0);

	}

	/**
	 * Differs from populateQuestion: a null score leaves the score view untouched, and no title is
	 * set.
	 */
	private void populateAnswer() {
		((TextView) getView().findViewById(R.id.post_tile_number_age)).setText(new PrettyTime(new Locale("custom"))
				.format(new Date(answer.creation_date * 1000L)));

		if (answer.score != null) {
			((TextView) getView().findViewById(R.id.post_tile_number_upvotes)).setText(String.valueOf(answer.score));

			if (answer.score > 0)
				((TextView) getView().findViewById(R.id.post_tile_number_upvotes)).setTextColor(getResources().getColor(R.color.upvote));
			else if (answer.score < 0)
				((TextView) getView().findViewById(R.id.post_tile_number_upvotes)).setTextColor(getResources().getColor(R.color.downvote));
			else
				((TextView) getView().findViewById(R.id.post_tile_number_upvotes)).setTextColor(getResources().getColor(R.color.novote));
		}

		populateUser(answer.owner);

		populateHtml(answer.body);

		showCommentsText(answer.comments != null ? answer.comments.size() : 0);

	}

	/**
	 * The display name goes through Html.fromHtml so HTML entities in it show as characters.
	 */
	private void populateUser(ShallowUser user) {
		StackRemoteApplication.getInstance().getUniversalImageLoader().displayImage(user.profile_image,
				((ImageView) getView().findViewById(R.id.post_tile_owner_image)), new AnimateFirstDisplayListener());

		((TextView) getView().findViewById(R.id.post_tile_owner_name)).setText(Html.fromHtml(user.display_name));

	}

	private void populateHtml(String body) {
		String customHtmlPage = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><link href=\"style.css\" media=\"screen\" "
				+ "rel=\"stylesheet\" type=\"text/css\" /></head><body onload=\"prettyPrint()\">" + TextUtils.cleanForWebview(body)
				+ "<link href=\"prettify.css\" "
				+ "rel=\"stylesheet\" >\n<script src=\"prettify.js\"></script>\n</body></html>";
		((WebView) getView().findViewById(R.id.mini_webview)).getSettings().setJavaScriptEnabled(true);
		((WebView) getView().findViewById(R.id.mini_webview)).loadDataWithBaseURL("file:///android_asset/", customHtmlPage, "text/html",
				"UTF-8", "");
	}

	private void populateQuestionTitle(String title) {
		getView().findViewById(R.id.post_tile_question_title).setVisibility(View.VISIBLE);

		((TextView) getView().findViewById(R.id.post_tile_question_title)).setText(Html.fromHtml(title));
	}

	/**
	 * Example: 0 gives "no comments" and 3 gives "3 comments"; 1 gives "1 comments", since no
	 * singular form is chosen.
	 */
	private void showCommentsText(Integer commentCount) {
		((TextView) getView().findViewById(R.id.post_tile_number_comment)).setText((commentCount != 0 ? String.valueOf(commentCount) : "no")
				+ " comments");
	}

	@Override
	public void onClick(View v) {
		// The send case starts the spinner first; every path through postNewComment stops it
		// again, whether it fails early, succeeds or errors.
		switch (v.getId()) {
		case R.id.pane_ask:
			commentLoading(true);
			String comment = ((EditText) getView().findViewById(R.id.pane_ask_content)).getText().toString();
			String url = ApiMethods.getCommentsPostApi(postId);

			postNewComment(url, api_site_parameter, comment);

			break;

		case R.id.post_tile_owner_image:
			// The question's owner wins over the answer's when both are set.
			ShallowUser user = null;
			if (question != null)
				user = question.owner;
			else if (answer != null)
				user = answer.owner;
			// Until the post has loaded there is no owner to show.
			if (user == null)
				break;

			Intent i = new Intent(getActivity(), UserActivity.class);
			i.putExtra("api_site_parameter", api_site_parameter);
			i.putExtra("userId", user.user_id);
			i.putExtra("userName", user.display_name);
			startActivity(i);
			// Called right after startActivity so the transition applies to the activity just
			// launched.
			getActivity().overridePendingTransition(R.anim.hold, R.anim.right_left);

			break;

		default:
			break;
		}
	}

	/**
	 * Swaps the send button for a spinning progress view and back; the animation is loaded again
	 * on each call, and the false path clears it before hiding the view.
	 */
	private void commentLoading(Boolean val) {

		Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
		rotation.setInterpolator(new LinearInterpolator());
		if (val) {
			getView().findViewById(R.id.pane_ask_button).setVisibility(View.GONE);
			getView().findViewById(R.id.pane_ask_button_progressbar).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.pane_ask_button_progressbar).startAnimation(rotation);

		} else {
			getView().findViewById(R.id.pane_ask_button_progressbar).clearAnimation();
			getView().findViewById(R.id.pane_ask_button).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.pane_ask_button_progressbar).setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the activity's loader manager with id 0: initLoader when no loader exists,
	 * restartLoader otherwise so a fresh loader reports to this fragment, and forceLoad then
	 * starts the load.
	 */
	private void loadLoaderDbAccountDetails() {
		showLoading(true, true);
		Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(0);
		if (loader == null) {
			getActivity().getSupportLoaderManager().initLoader(0, null, this);
		} else {
			getActivity().getSupportLoaderManager().restartLoader(0, null, this);
		}
		getActivity().getSupportLoaderManager().getLoader(0).forceLoad();
	}

	/**
	 * Only id 0 is known; any other id returns null.
	 */
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle bundle) {
		LoaderDbAccountDetails loader = null;
		switch (id) {
		case 0:
			loader = new LoaderDbAccountDetails(getActivity(), site_url);
			break;
		default:
			break;
		}
		return loader;
	}

	/**
	 * Null data still goes on to initDataLoad, so the post loads without an account and the
	 * adapter keeps user id 0L.
	 */
	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		switch (loader.getId()) {
		case 0:
			if (data != null) {
				userAccount = (NetworkUser) data;
				adapter.setUserId(userAccount.user_id.longValue());
			}
			initDataLoad();

			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> objectLoader) {
	}

	
	/**
	 * currentPos is the list position captured when the delete was requested, and the adapter
	 * entry at that index is removed once the server answers.
	 */
	public void deleteComment(final Integer commentId, final int currentPos) {

		RequestQueue queue = StackRemoteApplication.getInstance().getRequestQueue();

		// A POST whose form fields come from getParams below.
		StringRequest sr = new StringRequest(Request.Method.POST, ApiMethods.getCommentsDeleteApi(commentId),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.LOGE(TAG, "response " + response);

						// Removes by the position captured when delete was requested, then takes
						// a copy of the adapter's items so the two stay in step.
						adapter.remove(currentPos);
						// The list is emptied and then replaced by the adapter's items, so both
						// describe the same comments after the removal.
						items.clear();
						items = adapter.getAllItems();

						Toast.makeText(getActivity(), "Successfully removed comment", Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The error body is decoded as UTF-8 JSON into the API error type; any
						// exception, including one from a missing network response, goes to the
						// catch, which records it without a toast.
						String json = null;

						try {

							LogUtils.LOGW(TAG, "onerror : " + json);

							json = new String(error.networkResponse.data, "utf-8");
							com.b5d.android.pojo.stackexchange.Error err = new Gson().fromJson(json,
									com.b5d.android.pojo.stackexchange.Error.class);

							Toast.makeText(getActivity(), "Error : " + err.error_message, Toast.LENGTH_LONG).show();
							ErrorUtils.recordError("deleteComment/onErrorResponse", error.getMessage(), err, json);
						} catch (Exception e) {
							ErrorUtils.recordError("deleteComment/onErrorResponse", "Exception", e.getMessage(), null);
						}

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("id", String.valueOf(commentId));
				params.put("site", api_site_parameter);
				params.put("access_token", PrefUtils.getAccessToken());
				params.put("key", "YOUR_STACKEXCHANGE_KEY");

				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Accept-Type", "application/json");
				return params;
			}
		};
		queue.add(sr);

	}

	/**
	 * Checks in order: a missing access token stops with a prompt to connect, then a blank comment
	 * stops with a prompt to enter one; both stop the spinner.
	 */
	public void postNewComment(String url, final String api_site_parameter, final String comment) {

		if (PrefUtils.getAccessToken() == null) {
			Toast.makeText(getActivity().getApplicationContext(), "Please connect your account before posting comments", Toast.LENGTH_LONG)
					.show();
			commentLoading(false);
		} else {
			// A comment of only spaces trims to length 0 and is rejected here.
			if (comment != null && comment.trim().length() > 0) {
				RequestQueue queue = StackRemoteApplication.getInstance().getRequestQueue();

				StringRequest sr = new StringRequest(Request.Method.POST, url,
				// after successful http request
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								LogUtils.LOGE(TAG, "response " + response);

								// The first returned item is kept but its body is replaced by the
								// text the user typed and its score set to 0; an empty items list
								// or unparseable JSON lands in the catch.
								CommentResult commentAfterPost = new CommentResult();
								try {
									commentAfterPost = new Gson().fromJson(response, CommentResult.class);

									Comment newComment = commentAfterPost.items.get(0);
									newComment.body = comment;
									newComment.score = 0;

									items.add(newComment);
									adapter.add(newComment);

									// Selecting the position at the count scrolls the list to its
									// end, where the new comment was added.
									listView.setSelection(adapter.getCount());
								

									commentLoading(false);
									((TextView) getView().findViewById(R.id.pane_ask_content)).setText("");
								} catch (Exception e) {
									commentLoading(false);
									ErrorUtils.recordError("postNewComment/onResponse", e.getMessage(), null, commentAfterPost);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								String json = null;
								com.b5d.android.pojo.stackexchange.Error err = null;

								try {

									// With no network response nothing is shown to the user; the
									// error is only recorded.
									if (error.networkResponse != null) {
										LogUtils.LOGW(TAG, "onerror : " + json);

										json = new String(error.networkResponse.data, "utf-8");
										err = new Gson().fromJson(json, com.b5d.android.pojo.stackexchange.Error.class);

										Toast.makeText(getActivity(), "Error : " + err.error_message, Toast.LENGTH_LONG).show();
									}
									ErrorUtils.recordError("postNewComment/onErrorResponse", error.getMessage(), err, json);

								} catch (Exception e) {
									ErrorUtils.recordError("postNewComment/onErrorResponse", "Exception", e.getMessage(), null);
								}

								// Runs after either branch, so the spinner stops even when
								// recording the error threw.
								commentLoading(false);

							}

						}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();

						params.put("body", comment);
						params.put("site", api_site_parameter);
						params.put("access_token", PrefUtils.getAccessToken());
						params.put("key", "YOUR_STACKEXCHANGE_KEY");

						return params;
					}

					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("Accept-Type", "application/json");
						return params;
					}

				};

				queue.add(sr);

			} else {
				Toast.makeText(getActivity().getApplicationContext(), "Please enter a comment", Toast.LENGTH_LONG).show();
				commentLoading(false);
			}

		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Share stays hidden until the post matching postType has loaded; refresh is always shown.
		if (postType != null && postType.equalsIgnoreCase("Question") && question == null) {
			menu.findItem(R.id.action_share).setVisible(false);
		} else if (postType != null && postType.equalsIgnoreCase("Answer") && answer == null) {
			menu.findItem(R.id.action_share).setVisible(false);
		} else {
			menu.findItem(R.id.action_share).setVisible(true);
		}
		menu.findItem(R.id.action_refresh).setVisible(true);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		// Both the standard menu and the refresh item are added to the same menu.
		menuInflater.inflate(R.menu.menu_standard, menu);
		menuInflater.inflate(R.menu.menu_item_refresh, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {

		case R.id.action_share:
			String shareUrl = "";

			// The link of whichever post matches postType is opened with ACTION_VIEW.
			if (postType.equalsIgnoreCase("Question")) {
				shareUrl = question.link;
			}
			if (postType.equalsIgnoreCase("Answer")) {
				shareUrl = answer.link;
			}

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
			startActivity(browserIntent);
			handled = true;
			break;

		case R.id.action_refresh:

			// A refresh is ignored while a request is in flight, which keeps duplicate fetches
			// from racing.
			if (!isLoading)
				initDataLoad();

			handled = true;
			break;
			
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Returns true when the back press was used to collapse an expanded panel, false when the
	 * panel was not expanded.
	 */
	public Boolean backpressed() {
		Boolean val = false;

		if (layout.isExpanded()) {
			layout.collapsePane();
			val = true;
		}

		else {
			val = false;
		}

		return val;
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.LOGE(TAG, "onStop");

		// Clearing isLoading together with the cancel lets a later refresh start, since cancelled
		// requests never reach their listeners.
		isLoading = false;
		StackRemoteApplication.getInstance().cancelPendingRequests(queueIdentifier);
	}

	/**
	 * Takes the first item as the answer; an empty list throws on get(0) and ends in the catch
	 * with an error message.
	 */
	private class AnswerResultResponseListener implements Response.Listener<AnswerResult> {
		@Override
		public void onResponse(AnswerResult result) {
			LogUtils.LOGI(TAG, "Response : " + result);

			hideLoading(true, true);
			try {
				answer = result.items.get(0);
				populateAnswer();
				((ActionBarActivity)getActivity()).supportInvalidateOptionsMenu();
				// isLoading stays true while comments are fetched; CommentResultResponseListener
				// clears it.
				if (answer.comments != null && answer.comments.size() > 0) {
					fetchComments();
				} else {
					isLoading = false;
					lastFetchTime = TimeUtils.getCurrentTime();
				}
				
			} catch (Exception e) {
				isLoading = false;
				showMsg("Something went wrong", R.drawable.ic_error, Toast.LENGTH_SHORT);
				ErrorUtils.recordError("PostDetailsFragment/AnswerResultResponseListener", e.getMessage(), "Something went wrong ", result);
			}

		}
	}

	/**
	 * Mirrors the answer listener but also shows the title, and stamps lastFetchTime before
	 * parsing as well as when no comments follow.
	 */
	private class QuestionResultResponseListener implements Response.Listener<QuestionResult> {

		@Override
		public void onResponse(QuestionResult result) {
			LogUtils.LOGI(TAG, "Response : " + result);
			lastFetchTime = TimeUtils.getCurrentTime();

			hideLoading(true, true);

			try {
				question = result.items.get(0);
				populateQuestion();

				((ActionBarActivity)getActivity()).supportInvalidateOptionsMenu();
				
				if (question.comments != null && question.comments.size() > 0) {
					fetchComments();
				} else {
					isLoading = false;
					lastFetchTime = TimeUtils.getCurrentTime();
				}
				
			} catch (Exception e) {
				isLoading = false;
				showMsg("Something went wrong", R.drawable.ic_error, Toast.LENGTH_SHORT);
				ErrorUtils.recordError("PostDetailsFragment/QuestionResultResponseListener", e.getMessage(), "Something went wrong ", result);
			}

		}

	}

	/**
	 * Appends the page to both items and the adapter; isLoading is cleared and the fetch time
	 * stamped whether or not parsing succeeded.
	 */
	private class CommentResultResponseListener implements Response.Listener<CommentResult> {
		@Override
		public void onResponse(CommentResult result) {
			LogUtils.LOGI(TAG, "Response : " + result);
			hideLoading(true, true);
			try {
				items.addAll(result.items);
				adapter.addAll(result.items);
			} catch (Exception e) {

				showMsg("Something went wrong", R.drawable.ic_error, Toast.LENGTH_SHORT);

				ErrorUtils.recordError("PostDetailsFragment/CommentResultResponseListener", e.getMessage(), "Something went wrong ", result);
			}

			isLoading = false;
			lastFetchTime = TimeUtils.getCurrentTime();

		}

	}

}
