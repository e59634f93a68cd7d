/*
 * Drives the search, question, post-details and user-timeline screens through Robolectric against
 * the stub server that StubTestBase provides, and checks what each list, header and started intent
 * shows. Each test builds an activity from an Intent made by extras, then waits with waitFor until
 * background loads have landed before it asserts. List counts are written as data rows plus the
 * extra row the adapters count, as in 30 + 1. Later steps in a test often depend on state that
 * earlier steps wrote, such as PrefUtils preferences, the stored account and the stub itself.
 */
package com.b5d.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.b5d.android.R;
import com.b5d.android.StubTestBase;
import com.b5d.android.db.DatasourceAccount;
import com.b5d.android.pojo.stackexchange.Answer;
import com.b5d.android.pojo.stackexchange.Comment;
import com.b5d.android.pojo.stackexchange.NetworkUser;
import com.b5d.android.pojo.stackexchange.Question;
import com.b5d.android.util.PrefUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class PostsTest extends StubTestBase {

    /**
     * Every screen starts on the stackoverflow site with its base URL. A test changes the site by
     * putting the same key again, which replaces the value, as the math search and the refused
     * comment do.
     */
    private static Intent extras(Class<?> screen) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra("api_site_parameter", "stackoverflow");
        i.putExtra("site_url", "https://stackoverflow.com");
        return i;
    }

    /**
     * A missing id or a view that is not a TextView fails the test with an exception rather than
     * an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsMatchingTitlesPageByPageAndSaysWhenNothingMatches() {
        Intent i = extras(SearchListActivity.class);
        i.putExtra("api_site_parameter", "math");
        i.putExtra("searchText", "exercise");
        // setup() takes the activity through create, start and resume, so the first page has
        // already been requested when the wait begins.
        SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class, i).setup().get();
        ListView list = (ListView) search.findViewById(R.id.lvBase);
        // 30 results on the first page, plus the one extra row that the adapter counts beyond the
        // questions.
        waitFor("the first page", () -> list.getAdapter().getCount() == 30 + 1);
        // Selecting index 29 of 31, the last question row, brings the list to its end, and that is
        // what loads the second page. That page adds two results, which gives 32 + 1.
        list.setSelection(list.getAdapter().getCount() - 2);
        waitFor("the second page", () -> list.getAdapter().getCount() == 32 + 1);

        // Position 0 is the first question, so the started intent must carry that question's id as
        // questionId.
        list.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(PostListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((Question) list.getAdapter().getItem(0)).question_id.longValue(), next.getLongExtra("questionId", 0));

        // The same Intent is reused, and the new extras overwrite the math site and the first
        // search text.
        i.putExtra("api_site_parameter", "stackoverflow");
        i.putExtra("searchText", "does");
        SearchListActivity again = Robolectric.buildActivity(SearchListActivity.class, i).setup().get();
        ListView recent = (ListView) again.findViewById(R.id.lvBase);
        // The search field belongs to the list fragment and is read by reflection, so the wait
        // below also requires mSearchView to be set before it is used.
        Fragment fragment = again.getSupportFragmentManager().getFragments().get(0);
        // Three questions are expected, and row 2 must be question 1004, which checks the ordering
        // by latest activity.
        waitFor("the latest active first", () -> recent.getAdapter().getCount() == 3 + 1
                && ((Question) recent.getAdapter().getItem(2)).question_id == 1004L
                && ReflectionHelpers.getField(fragment, "mSearchView") != null);

        // A new query sent while the last one still loads shows only its own results.
        SearchView field = ReflectionHelpers.getField(fragment, "mSearchView");
        // The second query is submitted at once, before the lists answer arrives. The count below
        // would be higher if that earlier answer were still added.
        field.setQuery("lists", true);
        field.setQuery("kubernetes", true);
        waitFor("the no-match message", () -> "There are no posts for kubernetes."
                .equals(text(again.findViewById(R.id.sub_container), R.id.tvContainerMsg)));
        // Only the extra row remains, so no row from the lists query got in.
        assertEquals(0 + 1, recent.getAdapter().getCount());
    }

    @Test
    public void aQuestionShowsItsHeaderAndAnswersHighestVotedFirst() {
        Intent i = extras(PostListActivity.class);
        i.putExtra("questionId", 1001L);
        PostListActivity posts = Robolectric.buildActivity(PostListActivity.class, i).setup().get();
        ListView list = (ListView) posts.findViewById(R.id.lvBase);
        // One header row for the question, two answers and the extra row at the end.
        waitFor("the answers", () -> list.getAdapter().getCount() == 1 + 2 + 1);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("How do I join two lists in Java?", text(header, R.id.header_question_title));
        // The displayed body must still contain the characters <b>, so this markup is shown as
        // text and not applied as formatting.
        assertTrue(text(header, R.id.header_question_body).contains("<b> and it did not work"));
        // While full text is off, the body is capped at 10 lines.
        assertEquals(10, ((TextView) header.findViewById(R.id.header_question_body)).getMaxLines());
        assertEquals("Ada Lane", text(header, R.id.header_question_user_name));
        // A single tag view shows the question's tags one after another, so each tag is awaited in
        // turn, #java before #list.
        waitFor("the first tag", () -> text(posts.findViewById(R.id.lvBase), R.id.header_question_tag).equals("#java"));
        waitFor("the next tag in turn", () -> text(posts.findViewById(R.id.lvBase), R.id.header_question_tag).equals("#list"));
        assertTrue(((android.widget.ImageView) header.findViewById(R.id.header_question_accepted)).getDrawable() != null);
        // Rows 1 and 2 are the answers, 2001 before 2002, with the higher-voted answer first.
        assertEquals(Long.valueOf(2001), ((Answer) list.getAdapter().getItem(1)).answer_id);
        assertEquals(Long.valueOf(2002), ((Answer) list.getAdapter().getItem(2)).answer_id);

        // Full text both sets the preference and lifts the cap on the body. The cap is checked on
        // the same header view.
        clickMenuItem(posts, R.id.menu_item_full_text);
        assertTrue(PrefUtils.getFullText());
        assertEquals(Integer.MAX_VALUE, ((TextView) header.findViewById(R.id.header_question_body)).getMaxLines());
        // Turning it off again clears the preference.
        clickMenuItem(posts, R.id.menu_item_hide_text);
        assertFalse(PrefUtils.getFullText());

        clickMenuItem(posts, R.id.menu_item_open_web);
        // The web link is site_url plus /q/ plus the question id.
        assertEquals("https://stackoverflow.com/q/1001", Shadows.shadowOf(posts).getNextStartedActivity().getDataString());

        // Tapping the body opens the details screen for the question itself.
        header.findViewById(R.id.header_question_body).performClick();
        Intent details = Shadows.shadowOf(posts).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Question", details.getStringExtra("postType"));
        // Row 2 is the second answer. Tapping its answer layout and tapping the whole row must
        // both open details for answer 2002.
        list.getAdapter().getView(2, null, list).findViewById(R.id.layout_answer).performClick();
        details = Shadows.shadowOf(posts).getNextStartedActivity();
        assertEquals("Answer", details.getStringExtra("postType"));
        assertEquals(2002L, details.getLongExtra("postId", 0));
        list.performItemClick(null, 2, 2);
        assertEquals(2002L, Shadows.shadowOf(posts).getNextStartedActivity().getLongExtra("postId", 0));
        // The owner area opens the user screen with the owner's id, 101.
        header.findViewById(R.id.header_question_user_layout).performClick();
        Intent user = Shadows.shadowOf(posts).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(101L, user.getLongExtra("userId", 0));

        // Refresh brings back the same header, two answers and extra row.
        clickMenuItem(posts, R.id.menu_item_refresh);
        waitFor("the reloaded answers", () -> list.getAdapter().getCount() == 1 + 2 + 1);
    }

    @Test
    public void aQuestionWithoutAnswersSaysSo() {
        Intent i = extras(PostListActivity.class);
        i.putExtra("questionId", 1004L);
        PostListActivity posts = Robolectric.buildActivity(PostListActivity.class, i).setup().get();
        // The message lives outside the list's rows, so it is looked up from the root view.
        waitFor("the no-answers message", () -> "No answers".equals(text(posts.findViewById(R.id.lvBase).getRootView(), R.id.tvFooterMsg)));
    }

    /**
     * Opens post details on the default site. The type is the same Question or Answer string that
     * the post list sends as postType.
     */
    private PostDetailsActivity details(String type, long id) {
        Intent i = extras(PostDetailsActivity.class);
        i.putExtra("postType", type);
        i.putExtra("postId", id);
        return Robolectric.buildActivity(PostDetailsActivity.class, i).setup().get();
    }

    /**
     * Every row is read as a Comment. This list has no extra row, so a count of 2 means exactly
     * two comments.
     */
    private static List<Integer> commentIds(ListView list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Comment) list.getAdapter().getItem(i)).comment_id);
        }
        return ids;
    }

    @Test
    public void postDetailsShowTheQuestionOrAnswerWithItsCommentsOldestFirst() {
        PostDetailsActivity question = details("Question", 1001);
        ListView comments = (ListView) question.findViewById(R.id.list);
        waitFor("the comments", () -> comments.getAdapter().getCount() == 2);
        // Oldest first: 5001 comes before 5002.
        assertEquals("[5001, 5002]", commentIds(comments).toString());
        assertEquals("How do I join two lists in Java?", text(question.findViewById(R.id.sub_container), R.id.post_tile_question_title));
        assertEquals("12", text(question.findViewById(R.id.sub_container), R.id.post_tile_number_upvotes));
        // The score is drawn in the upvote colour.
        assertEquals(question.getResources().getColor(R.color.upvote),
                ((TextView) question.findViewById(R.id.post_tile_number_upvotes)).getCurrentTextColor());
        assertTrue(text(question.findViewById(R.id.sub_container), R.id.post_tile_number_comment).startsWith("2 comment"));
        // The last HTML handed to the web view must wrap code for prettify and stretch images to
        // full width.
        String page = Shadows.shadowOf((WebView) question.findViewById(R.id.mini_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<code class=\"prettyprint\">dir C:\\tmp $HOME</code>"));
        assertTrue(page.contains("q1001.png\" width=\"100%\" /> Output above."));

        clickMenuItem(question, R.id.action_share);
        assertEquals("https://stackoverflow.com/q/1001", Shadows.shadowOf(question).getNextStartedActivity().getDataString());

        PostDetailsActivity answer = details("Answer", 2002);
        // The answer has no comments, and because it is an answer the question title row is
        // hidden.
        waitFor("the answer", () -> text(answer.findViewById(R.id.sub_container), R.id.post_tile_number_comment).startsWith("no comment"));
        assertEquals(View.GONE, answer.findViewById(R.id.post_tile_question_title).getVisibility());
        assertEquals("3", text(answer.findViewById(R.id.sub_container), R.id.post_tile_number_upvotes));
        // No post 9999 exists, so tapping the owner image must start nothing.
        PostDetailsActivity missing = details("Question", 9999);
        missing.findViewById(R.id.post_tile_owner_image).performClick();
        assertNull(Shadows.shadowOf(missing).getNextStartedActivity());

        clickMenuItem(question, R.id.action_refresh);
        waitFor("the reloaded comments", () -> comments.getAdapter().getCount() == 2);
        SlidingUpPanelLayout pane = (SlidingUpPanelLayout) question.findViewById(R.id.sliding_layout);
        pane.expandPane();
        // Robolectric draws no frames: the pane's slide runs on computeScroll.
        waitFor("the open pane", () -> {
            pane.computeScroll();
            return pane.isExpanded();
        });
        // The first back only collapses the open pane and keeps the screen open. Only the second
        // back finishes it.
        question.onBackPressed();
        assertFalse(question.isFinishing());
        waitFor("the collapsed pane", () -> {
            pane.computeScroll();
            return !pane.isExpanded();
        });
        question.onBackPressed();
        assertTrue(question.isFinishing());
    }

    @Test
    public void commentsArePostedAndTheUsersOwnDeleted() throws Exception {
        // No account is stored yet, so posting is refused before the text is even checked.
        PostDetailsActivity anonymous = details("Question", 1001);
        waitFor("the comments", () -> ((ListView) anonymous.findViewById(R.id.list)).getAdapter().getCount() == 2);
        anonymous.findViewById(R.id.pane_ask).performClick();
        assertEquals("Please connect your account before posting comments", ShadowToast.getTextOfLatestToast());

        // signIn returns the redirect URL. The token is the text after access_token= (13
        // characters) up to the first '&'; for example, ...#access_token=abc&expires=1 gives abc.
        String redirect = signIn("https://stackexchange.com/oauth/dialog?redirect_uri=https://stackexchange.com/oauth/login_success");
        PrefUtils.setAccessToken(redirect.substring(redirect.indexOf("access_token=") + 13, redirect.indexOf('&')));
        // Stores one account with user_id 101. That is the owner the new comment must carry, and
        // the only user whose comments may be deleted.
        NetworkUser me = new NetworkUser();
        me.account_id = 7001;
        me.user_id = 101;
        me.user_type = "registered";
        me.site_name = "Stack Overflow";
        me.site_url = "https://stackoverflow.com";
        List<NetworkUser> accounts = new ArrayList<NetworkUser>();
        accounts.add(me);
        DatasourceAccount.getInstance(RuntimeEnvironment.getApplication()).insertAccounts(accounts);

        // This screen is opened after the account is stored, unlike the anonymous one above.
        PostDetailsActivity details = details("Question", 1001);
        ListView comments = (ListView) details.findViewById(R.id.list);
        waitFor("the comments", () -> comments.getAdapter().getCount() == 2);
        // With an account but an empty field, the refusal names the missing text.
        details.findViewById(R.id.pane_ask).performClick();
        assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());

        EditText field = (EditText) details.findViewById(R.id.pane_ask_content);
        field.setText("Thanks for the answers.");
        details.findViewById(R.id.pane_ask).performClick();
        // The new comment is appended as row 2, and the field is cleared afterwards.
        waitFor("the new comment", () -> comments.getAdapter().getCount() == 3);
        Comment added = (Comment) comments.getAdapter().getItem(2);
        assertEquals("Thanks for the answers.", added.body);
        assertEquals(Long.valueOf(101), added.owner.user_id);
        assertEquals("", field.getText().toString());

        // Only the user's own comments show a delete button. Row 0 belongs to someone else, and
        // row 1 belongs to user 101.
        assertEquals(View.GONE, comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_delete).getVisibility());
        View own = comments.getAdapter().getView(1, null, comments).findViewById(R.id.comment_delete);
        assertEquals(View.VISIBLE, own.getVisibility());
        own.performClick();
        // Deletion waits for the confirmation. Afterwards 5002 is gone and the added comment is
        // kept.
        confirm();
        waitFor("the removed comment", () -> comments.getAdapter().getCount() == 2);
        assertEquals("Successfully removed comment", ShadowToast.getTextOfLatestToast());
        assertEquals("[5001, " + added.comment_id + "]", commentIds(comments).toString());

        field.setText("One more.");
        details.findViewById(R.id.pane_ask).performClick();
        // Posting and then refreshing must each leave three rows, so neither step adds the new
        // comment twice.
        waitFor("the next comment, once", () -> comments.getAdapter().getCount() == 3);
        clickMenuItem(details, R.id.action_refresh);
        waitFor("the reloaded comments, once each", () -> comments.getAdapter().getCount() == 3);
        // Row 2 is the comment just posted, and deleting it takes the list back to two.
        comments.getAdapter().getView(2, null, comments).findViewById(R.id.comment_delete).performClick();
        confirm();
        waitFor("the list less one", () -> comments.getAdapter().getCount() == 2);

        // On the math site the stub refuses writes with this token. The error appears as a toast
        // and is also sent as a crash report that names access_denied.
        Intent other = extras(PostDetailsActivity.class);
        other.putExtra("api_site_parameter", "math");
        other.putExtra("postType", "Question");
        other.putExtra("postId", 6001L);
        PostDetailsActivity refused = Robolectric.buildActivity(PostDetailsActivity.class, other).setup().get();
        ((EditText) refused.findViewById(R.id.pane_ask_content)).setText("Same here.");
        refused.findViewById(R.id.pane_ask).performClick();
        waitFor("the refusal", () -> "Error : this access_token may not write on math".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the refusal's report", () -> stub.crashesJson().contains("access_denied"));
    }

    @Test
    public void aUserTimelineShowsTheProfileAndEntries() {
        Intent i = extras(UserActivity.class);
        i.putExtra("userId", 101L);
        i.putExtra("userName", "Ada Lane");
        UserActivity user = Robolectric.buildActivity(UserActivity.class, i).setup().get();
        ListView list = (ListView) user.findViewById(R.id.lvBase);
        // The profile row, five timeline entries and the extra row.
        waitFor("the timeline", () -> list.getAdapter().getCount() == 1 + 5 + 1);
        assertEquals("Ada Lane's timeline", user.getSupportActionBar().getTitle().toString());
        View profile = list.getAdapter().getView(0, null, list);
        assertEquals("Leeds", text(profile, R.id.location));
        assertEquals("80%", text(profile, R.id.reputation));
        assertEquals("12", text(profile, R.id.bronze));

        // Row 1 is the first entry, and tapping it starts a view of that question's web address.
        list.performItemClick(null, 1, 1);
        assertEquals("https://stackoverflow.com/q/1001", Shadows.shadowOf(user).getNextStartedActivity().getDataString());
        // The browser link is site_url plus /users/ plus the user id.
        clickMenuItem(user, R.id.menu_open_browser);
        assertEquals("https://stackoverflow.com/users/101", Shadows.shadowOf(user).getNextStartedActivity().getDataString());
        clickMenuItem(user, R.id.menu_reload);
        waitFor("the reloaded timeline", () -> list.getAdapter().getCount() == 1 + 5 + 1);

        // Same intent, now for user 102, whose profile has no location or about-me text, so both
        // views are hidden.
        i.putExtra("userId", 102L);
        i.putExtra("userName", "Ben Ortiz");
        UserActivity plain = Robolectric.buildActivity(UserActivity.class, i).setup().get();
        ListView plainList = (ListView) plain.findViewById(R.id.lvBase);
        // The >= requires only the profile row and the extra row; the timeline entries are not
        // counted here.
        waitFor("the profile", () -> plainList.getAdapter().getCount() >= 1 + 1
                && plain.findViewById(R.id.location).getVisibility() == View.GONE);
        assertEquals(View.GONE, plain.findViewById(R.id.about_me).getVisibility());

        // Without a userId extra the screen shows the not-available text.
        UserActivity nobody = Robolectric.buildActivity(UserActivity.class, extras(UserActivity.class)).setup().get();
        assertEquals(user.getString(R.string.user_info_not_available), firstText(nobody.findViewById(R.id.sub_container)));

        // A profile that fails to load, by its answer or by the network, leaves reload offered.
        i.putExtra("userId", 999L);
        UserActivity unknown = Robolectric.buildActivity(UserActivity.class, i).setup().get();
        waitFor("reload after an empty profile", () -> reloadShown(unknown));
        // Stopping the stub makes the next reload fail at the network.
        stub.stop();
        clickMenuItem(unknown, R.id.menu_reload);
        waitFor("reload after a network error", () -> reloadShown(unknown));
    }

    /**
     * The options menu is null until it is created, so a missing menu counts as reload not shown.
     */
    private static boolean reloadShown(UserActivity activity) {
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        return menu != null && menu.findItem(R.id.menu_reload).isVisible();
    }
}
