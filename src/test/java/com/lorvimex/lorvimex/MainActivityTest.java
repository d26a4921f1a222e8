/*
 * Robolectric tests for MainActivity's menu switching and its History and Expert Forum fragments,
 * run against the local BackendServer. Before each launch, preferences are seeded with user_id and
 * user_name, so the fragments request data for that user. Helpers pick menu items from the
 * toolbar, wait until the RecyclerView holds a given number of rows and render them as "title |
 * content | date" strings. Other helpers wait for SweetAlert dialogs, for the loader to hide and
 * for toasts. idleUntil is also used by ForgotPasswordTest.
 */
package com.lorvimex.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorvimex.lorvimex.fragments.FragmentExpertForum;
import com.lorvimex.lorvimex.fragments.FragmentHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition, then idles the main looper and sleeps 20 ms between tries, failing
        // with "timed out" once ten seconds have passed. The sleep gives other threads time to
        // post their results to the looper.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void setUp() throws Exception {
        // A test that stops the server and sets the field to null makes the next start reload the
        // data from the JSON file.
        BackendServer.start();
    }

    private void launch(String userId, String userName) {
        // commit writes before returning, so the values are in place when the activity is created
        // on the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", userId).putString("user_name", userName).commit();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void pick(String title) {
        // The menu is read from the support action bar's Toolbar, where onCreateOptionsMenu added
        // its items; a title that matches no item does nothing.
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().equals(title))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        // Idling runs the fragment transaction committed by the menu handler, so shown() sees the
        // new fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> rows(int size) throws InterruptedException {
        RecyclerView recycler = activity.findViewById(R.id.recyclerview);
        // Requiring the laid-out child count as well as the adapter count makes sure rows exist as
        // views before they are read.
        idleUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == size && recycler.getChildCount() == size);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            View row = recycler.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " | " + ((TextView) row.findViewById(R.id.tv_content)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.tv_date)).getText());
        }
        return rows;
    }

    private SweetAlertDialog dialog(String title, String content) throws InterruptedException {
        // Waits for a SweetAlertDialog whose title view shows the given title, then asserts its
        // content text.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && title.equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString()));
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(content, ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        return dialog;
    }

    private void loaded(String toast) throws InterruptedException {
        // The loader going GONE marks the end of a request whether it succeeded or failed; the
        // latest toast then identifies the failure.
        idleUntil(() -> activity.findViewById(R.id.img_loader).getVisibility() == View.GONE);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensWithHistoryAndMenuShowsForum() {
        launch("1", "Ravi");
        assertTrue(shown() instanceof FragmentHistory);
        pick("Expert Forum");
        assertTrue(shown() instanceof FragmentExpertForum);
        pick("History");
        assertTrue(shown() instanceof FragmentHistory);
    }

    @Test
    public void historyListsTheUsersBets() throws Exception {
        launch("1", "Ravi");
        assertEquals(List.of("Single Digit - Morning Open | Digit 7   Amount 50 | 2026-12-14   Win 1",
                "Jodi - Evening Close | Digit 42   Amount 20 | 2026-12-15   Win 0"), rows(2));

        // User 3 has no bets, so the server sends a null game_history, and the RecyclerView is
        // expected to be left without an adapter.
        launch("3", "Arjun");
        idleUntil(() -> activity.findViewById(R.id.img_loader).getVisibility() == View.GONE);
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter());
    }

    @Test
    public void forumListsPostsNewestFirst() throws Exception {
        launch("1", "Ravi");
        pick("Expert Forum");
        // Waits for every post in the data. Only the last three are compared, because posts added
        // by other tests carry newer dates and sort first.
        List<String> rows = rows(BackendServer.data.getJSONArray("forum").length());
        assertEquals(List.of("Ravi | Play small amounts on the close. | 2026-12-12 18:40:00",
                "Meena | Which bazar opens first today? | 2026-12-11 11:05:00",
                "Meena | Open digits look strong this week. | 2026-12-10 09:15:00"), rows.subList(rows.size() - 3, rows.size()));
    }

    @Test
    public void postsACommentOrShowsTheRefusal() throws Exception {
        launch("3", "Arjun");
        pick("Expert Forum");
        // The count is taken before posting, so the server's new post is expected at index posts.
        int posts = BackendServer.data.getJSONArray("forum").length();
        rows(posts);
        EditText comment = activity.findViewById(R.id.edt_comment);
        comment.setText("Good luck everyone");
        activity.findViewById(R.id.btn_submit_comment).performClick();
        // Confirming the success dialog is expected to clear the field and reload the list, with
        // the new post at the top as the newest.
        dialog("Comment", "Your comment Posted!").findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("", comment.getText().toString());
        assertTrue(rows(posts + 1).get(0).startsWith("Arjun | Good luck everyone | "));
        assertEquals("3", BackendServer.data.getJSONArray("forum").getJSONObject(posts).getString("user_id"));

        // User 99 is not in users, so submitPost refuses, and the forum length must stay at posts
        // + 1.
        launch("99", "Nobody");
        pick("Expert Forum");
        rows(posts + 1);
        ((EditText) activity.findViewById(R.id.edt_comment)).setText("Hello");
        activity.findViewById(R.id.btn_submit_comment).performClick();
        dialog("Error", "Unknown user or empty comment");
        assertEquals(posts + 1, BackendServer.data.getJSONArray("forum").length());
    }

    @Test
    public void failuresHideTheLoaderAndPostingStillWorks() throws Exception {
        // With the server stopped and the field set to null, every request fails until start runs
        // again.
        BackendServer.server.stop(0);
        BackendServer.server = null;
        launch("1", "Ravi");
        loaded("Could not load history");
        pick("Expert Forum");
        loaded("Could not load forum");
        ((EditText) activity.findViewById(R.id.edt_comment)).setText("Back again");
        activity.findViewById(R.id.btn_submit_comment).performClick();
        loaded("Comment not posted");
        // Restarting reloads the data from file, and the text is still in the comment field, so
        // the second click posts it.
        BackendServer.start();
        activity.findViewById(R.id.btn_submit_comment).performClick();
        dialog("Comment", "Your comment Posted!").findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(rows(1).get(0).startsWith("Ravi | Back again | "));
    }
}
