/*
 * Robolectric tests of CommentActivity against the shared server from ArticleScreens. They cover
 * paging by offset, the login redirect, posting and replying once logged in, the server's
 * refusals, a star in an author name, and showing stored comments offline. Comments are seeded
 * through the app's API service and screens are built with Robolectric. waitUntil polls the view
 * state while loading finishes in the background.
 */
package com.pelrolor.ui.activity;

import static com.pelrolor.ui.activity.ArticleScreens.app;
import static com.pelrolor.ui.OldScreensTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.R;
import com.pelrolor.model.Comment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /**
     * One server serves every test in the class. The offline test swaps in its own and points the
     * app back at this one when done.
     */
    @ClassRule
    public static final ArticleScreens.Server server = new ArticleScreens.Server();

    /**
     * Each call builds a new activity for the given article id with a comment count of "0"; an
     * activity that is already open is never reused.
     */
    private static CommentActivity open(String nid) {
        Intent intent = new Intent().setClassName("com.pelrolor", CommentActivity.class.getName())
                .putExtra("ARTICLE_ID", nid).putExtra("KEY_ARTICLE_NB_COMMENT", "0");
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    private static int count(CommentActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.comment_list)).getAdapter().getItemCount();
    }

    /**
     * Returns null on success, when the input is cleared and no snackbar appears. Otherwise it
     * returns the snackbar text, so callers can compare it with a string resource.
     */
    private static String post(CommentActivity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.new_comment)).setText(text);
        activity.findViewById(R.id.send).performClick();
        // Either outcome ends the wait; the snackbar lookup just below tells which one happened.
        waitUntil(() -> activity.findViewById(R.id.snackbar_message) != null || ((EditText) activity.findViewById(R.id.new_comment)).length() == 0);
        TextView message = activity.findViewById(R.id.snackbar_message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void pagesByOffsetAndPostsCommentsAndRepliesOnceLoggedIn() throws Exception {
        // 21 comments, one more than the first page of 20, so scrolling to item 19 must load a
        // second page holding the last one.
        for (int i = 0; i < 21; i++) {
            app().getApiService().createComment("1005", "bot", "comment " + i, "1").execute();
        }
        CommentActivity activity = open("1005");
        waitUntil(() -> count(activity) == 20);
        ((RecyclerView) activity.findViewById(R.id.comment_list)).scrollToPosition(19);
        waitUntil(() -> count(activity) == 21);

        ((EditText) activity.findViewById(R.id.new_comment)).setText("Hello");
        activity.findViewById(R.id.send).performClick();
        // Without a saved token, send opens LoginActivity instead of posting.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        app().getSessionManager().saveToken("tok-reader-1");
        app().getSessionManager().saveEmail("reader@news-portal.example");
        // The new activity picks up the saved session. Article 1006 starts empty, so the info view
        // is shown.
        CommentActivity fresh = open("1006");
        waitUntil(() -> count(fresh) == 0 && fresh.findViewById(R.id.info).isShown());
        assertEquals(null, post(fresh, "Hello"));
        waitUntil(() -> count(fresh) == 1);
        List<Comment> stored = app().getDatabaseManager().getComments("1006");
        // The stored author is the saved email, not a name typed on screen.
        assertEquals("reader@news-portal.example", stored.get(0).getAuthor());
        assertEquals("Hello", stored.get(0).getDescription());

        // Copies fresh's intent and adds the reply extras, so the reply targets the stored
        // comment's id.
        CommentActivity replying = Robolectric.buildActivity(CommentActivity.class, new Intent(fresh.getIntent())
                .putExtra("KEY_ADD_COMMENT_AUTH", "reader").putExtra("KEY_ADD_COMMENT_ID", stored.get(0).getId())).setup().get();
        assertEquals(null, post(replying, "@reader Thanks"));
        // The server lists the reply second on page 0, and its reaction field holds the id of the
        // comment it answers.
        assertEquals(stored.get(0).getId(), app().getApiService().fetchComments("1006", 0).execute().body().getComments().get(1).getReaction());
    }

    @Test
    public void showsTheServersAnswerToAnEmptyOrTooLongComment() throws Exception {
        app().getSessionManager().saveToken("tok-reader-1");
        CommentActivity empty = open("1001");
        // Three spaces count as empty, and the snackbar shows the comment_input_empty string.
        assertEquals(empty.getString(R.string.comment_input_empty), post(empty, "   "));
        CommentActivity tooLong = open("1001");
        // The text is 1001 copies of 'a', built by replacing the zero chars of a new char array.
        assertEquals(tooLong.getString(R.string.comment_too_long), post(tooLong, new String(new char[1001]).replace('\0', 'a')));
        // Neither refused post was stored: article 1001 still has only its 2 comments.
        assertEquals(2, app().getApiService().fetchComments("1001", 0).execute().body().getComments().size());
    }

    @Test
    public void replyUnderAnAuthorNamedWithAStarMentionsThatAuthor() throws Exception {
        // The author name contains a star, which must reach the input unchanged in the mention.
        app().getApiService().createComment("1007", "jean*pierre", "Salut", "1").execute();
        app().getSessionManager().saveToken("tok-reader-1");
        CommentActivity activity = open("1007");
        waitUntil(() -> count(activity) == 1);
        RecyclerView list = activity.findViewById(R.id.comment_list);
        // Clicking tv_category on the first row starts a reply, filling the input with @, the
        // author name and a space.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_category).performClick();
        assertEquals("@jean*pierre ", ((EditText) activity.findViewById(R.id.new_comment)).getText().toString());
    }

    @Test
    public void showsTheStoredCommentsWhenTheServerCannotBeReached() throws Exception {
        // A separate server, so stopping it does not affect the other tests that share the class
        // server.
        NewsServer own = NewsServer.start(0).useForApp();
        try {
            CommentActivity online = open("1001");
            waitUntil(() -> count(online) == 2);
            own.stop();
            CommentActivity offline = open("1001");
            // After the stop, the second activity still shows the 2 comments loaded while online,
            // read from storage.
            waitUntil(() -> count(offline) == 2 && offline.findViewById(R.id.comment_list).isShown());
        } finally {
            // Points the app back at the class server for the tests that follow, even when an
            // assertion fails.
            server.server.useForApp();
        }
    }
}
