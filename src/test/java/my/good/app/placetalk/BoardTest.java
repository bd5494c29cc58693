/*
 * Robolectric tests drive the board screens the way a user does, against the backend server that
 * AppTestBase provides. Users and posts are created with base-class helpers and the app's own
 * JsonManager. The tests then set up the board fragment, the post writer and the post screen, and
 * click through them. The feed, pull and writeComment helpers reach those screens and gestures,
 * and bodies reads the feed's texts in order. Results are checked on the server's boards and
 * comments lists, with waits done through idleUntil and settle.
 */
package my.good.app.placetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lib.ad.AdManager;
import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.BoardData;
import lib.manager.JsonManager;
import server.BackendServer;

/** The board feed (job 7), writing a post (job 8) and reading one (job 9). */
public class BoardTest extends AppTestBase {

    /**
     * Country for the users of one test. The random digit changes it for each test instance. The
     * feed tests append a letter, so their users never share a country with tests that use the
     * plain code.
     */
    String country = "B" + (int) (Math.random() * 9);

    /**
     * Opens the main activity on the view pager's page index 3 and returns the board fragment,
     * which the user fragment holds in its fragBoard field.
     */
    Frag_Board feed() {
        // The setting is stored through an activity that is never set up, so it is already in
        // place when the main activity below starts.
        new CommonFunction(Robolectric.buildActivity(Act_Main.class).get()).setSeeLocation(1);
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // Idling runs the posted fragment transaction, so the container holds the user fragment
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Frag_User users = (Frag_User) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((ViewPager) users.getView().findViewById(R.id.view_pager)).setCurrentItem(3);
        // Idling again lets the page change create and start the board fragment before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return users.fragBoard;
    }

    /**
     * Collects the feed's message bodies in list order, so a whole feed can be compared in one
     * assertion.
     */
    static List<String> bodies(Frag_Board feed) {
        List<String> bodies = new ArrayList<>();
        for (BoardData board : feed.boardList) bodies.add(board.getMsgBody());
        return bodies;
    }

    @Test
    public void feedShowsPostsRefreshesAndHidesBlockedAuthors() throws Exception {
        // With the suffix, this feed holds only the three posts written below.
        country += "a";
        int author = join("Author", CODE.GENDER_WOMAN, 1990, country);
        int other = join("Other", CODE.GENDER_MAN, 1990, country);
        int first = post(author, "first post");
        post(other, "second & more");
        post(author, "third");
        int me = join("Me", CODE.GENDER_MAN, 1990, country);
        BoardData comment = new BoardData();
        comment.setBoardKey(first);
        comment.setUserKey(me);
        comment.setMsgBody("nice");
        // The comment on the first post goes through JsonManager before any screen opens, so the
        // feed's first load already counts it.
        new JsonManager(Robolectric.buildActivity(Act_Main.class).get()).doWriteComment(comment);

        Frag_Board feed = feed();
        // The feed is newest first: third, second & more, first post. Row 2 is therefore the first
        // post, and its counter shows its one comment as (1).
        idleUntil(() -> feed.boardList.size() == 3);
        assertEquals(List.of("third", "second & more", "first post"), bodies(feed));
        View row = feed.listView.getAdapter().getView(2, null, feed.listView);
        assertEquals("(1)", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());

        // A post written after the feed has loaded shows only after a pull, which reloads the list
        // with fourth on top.
        post(author, "fourth");
        pull(feed);
        idleUntil(() -> feed.boardList.size() == 4);
        assertEquals("fourth", feed.boardList.get(0).getMsgBody());

        // With four posts, row 2 is second & more. Blocking from its menu hides every post by
        // Other, which leaves fourth, third, first post.
        reportOrBlock(feed.listView.getAdapter().getView(2, null, feed.listView).findViewById(R.id.iv_more), R.id.menu_block);
        idleUntil(() -> bodies(feed).equals(List.of("fourth", "third", "first post")));

        ListView list = feed.listView;
        // Position 1 is third. Tapping it starts the post screen with that post as a serializable
        // extra under JSON.BOARD.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        BoardData opened = (BoardData) next(feed.getActivity(), Act_Board.class).getIntent().getSerializableExtra(JSON.BOARD);
        assertEquals("third", opened.getMsgBody());

        feed.getView().findViewById(R.id.fab_board).performClick();
        next(feed.getActivity(), Dig_BoardWrite.class);
    }

    /** Pulls the feed down, as the user does. */
    static void pull(Frag_Board feed) throws Exception {
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, so
        // reflection reads it here.
        SwipeRefreshLayout swipe = feed.getView().findViewById(R.id.swipe_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing shows the spinner without calling the listener, so onRefresh is called by
        // hand afterwards, as a finished pull would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void refreshingAnEmptyFeedStops() throws Exception {
        // The e suffix gives this user a country with no posts, so the feed loads empty.
        join("Alone", CODE.GENDER_WOMAN, 1990, country + "e");
        Frag_Board feed = feed();
        settle();
        pull(feed);
        settle();
        // Both the empty list and the stopped spinner are checked, because a refresh that finds
        // nothing still has to end the refreshing state.
        assertTrue(feed.boardList.isEmpty());
        assertFalse(((SwipeRefreshLayout) feed.getView().findViewById(R.id.swipe_layout)).isRefreshing());
    }

    @Test
    public void writeButtonOpensTheWriterOnceForEachTap() throws Exception {
        join("Writer", CODE.GENDER_WOMAN, 1990, country);
        Frag_Board feed = feed();
        // the ad shows on some taps only; after twenty it has shown
        for (int i = 0; i < 20; i++) {
            // getNextStartedActivity removes the intent it returns, so each pass checks only what
            // its own tap started.
            feed.getView().findViewById(R.id.fab_board).performClick();
            assertEquals(Dig_BoardWrite.class.getName(), shadowOf(feed.getActivity()).getNextStartedActivity().getComponent().getClassName());
        }
        // Reflection reads the interstitial held by the AdManager singleton and that ad's
        // listener, so the test can deliver the ad callback itself.
        Field interstitial = AdManager.class.getDeclaredField("interstitial"), listener = InterstitialAd.class.getDeclaredField("listener");
        interstitial.setAccessible(true);
        listener.setAccessible(true);
        // the ad reloaded after the last show fails, as the ad service reports it
        ((AdListener) listener.get(interstitial.get(AdManager.getInstance()))).onAdFailedToLoad(3);
        assertNull(shadowOf(feed.getActivity()).getNextStartedActivity());
    }

    @Test
    public void writeSendsTextAndPhotoPosts() throws Exception {
        int me = join("Writer", CODE.GENDER_WOMAN, 1990, country);
        // The count before sending is the baseline, so the checks below hold whatever boards the
        // server already had.
        int boards = server.boards.size();
        Dig_BoardWrite write = Robolectric.buildActivity(Dig_BoardWrite.class).setup().get();
        ((EditText) write.findViewById(R.id.et_board)).setText("   ");
        // Text made only of spaces is not sent, so the board count stays at the baseline.
        write.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(boards, server.boards.size());

        ((EditText) write.findViewById(R.id.et_board)).setText(" Sunset at the river ");
        write.findViewById(R.id.tv_send).performClick();
        // The writer finishes after sending. The body arrives trimmed and form-encoded: " Sunset
        // at the river " is stored as Sunset+at+the+river.
        idleUntil(write::isFinishing);
        BackendServer.Board text = server.boards.get(server.boards.size() - 1);
        assertEquals(me, text.userKey);
        assertEquals("Sunset+at+the+river", text.body);

        Dig_BoardWrite failed = Robolectric.buildActivity(Dig_BoardWrite.class).setup().get();
        ((EditText) failed.findViewById(R.id.et_board)).setText("Kept when the send fails");
        // The send runs while the url_sendBoardMessage request fails. The writer stays open, shows
        // send_fail and keeps the typed text.
        unreachable("url_sendBoardMessage", () -> {
            failed.findViewById(R.id.tv_send).performClick();
            settle();
        });
        assertFalse(failed.isFinishing());
        assertEquals(failed.getString(R.string.send_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("Kept when the send fails", ((EditText) failed.findViewById(R.id.et_board)).getText().toString());

        Dig_BoardWrite photo = Robolectric.buildActivity(Dig_BoardWrite.class).setup().get();
        ((EditText) photo.findViewById(R.id.et_board)).setText("With a photo");
        // The first tap picks an image and the second pick is cancelled. The post still goes out
        // with the image picked first.
        photo.findViewById(R.id.iv_attach_photo).performClick();
        pickImage(photo);
        photo.findViewById(R.id.iv_attach_photo).performClick();
        cancelPick(photo);
        photo.findViewById(R.id.tv_send).performClick();
        idleUntil(photo::isFinishing);
        // A BoardData that holds only the new key is enough to build the image address. A 200
        // answer with bytes shows that the photo reached the server.
        BoardData posted = new BoardData();
        posted.setBoardKey(server.boards.get(server.boards.size() - 1).key);
        HttpURLConnection image = (HttpURLConnection) new URL(posted.getBoardImageUrl()).openConnection();
        assertEquals(200, image.getResponseCode());
        assertTrue(image.getInputStream().readAllBytes().length > 0);
    }

    /**
     * Writes a comment the way a user does: the main button opens the menu, the comment button
     * opens a dialog, and the text goes into its EditText before OK.
     */
    void writeComment(Act_Board board, String text) {
        board.findViewById(R.id.fab).performClick();
        board.findViewById(R.id.fab_comment).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postTakesCommentsAndOnlyItsAuthorDeletesIt() throws Exception {
        int author = join("Author", CODE.GENDER_WOMAN, 1990, country);
        int key = post(author, "Lunch at noon?");
        // Reader joins last, so the post is opened by someone other than its author and the delete
        // button stays hidden.
        join("Reader", CODE.GENDER_MAN, 1991, country);
        ArrayList<BoardData> posts = new ArrayList<>();
        new JsonManager(Robolectric.buildActivity(Act_Main.class).get()).getUserBoardList(author, 0, posts);
        Intent open = new Intent().putExtra(JSON.BOARD, posts.get(0));

        Act_Board board = Robolectric.buildActivity(Act_Board.class, open).setup().get();
        assertEquals("Lunch at noon?", ((TextView) board.findViewById(R.id.tv_msg_body)).getText().toString());
        assertEquals(View.GONE, board.findViewById(R.id.iv_delete).getVisibility());
        // A blank comment is refused with the profile_name_short toast.
        writeComment(board, "  ");
        assertEquals(board.getString(R.string.profile_name_short), ShadowToast.getTextOfLatestToast());
        writeComment(board, "Count me in");
        idleUntil(() -> board.commentList.size() == 1);
        ListView comments = board.findViewById(R.id.listView);
        assertEquals("Count me in", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_msg_body)).getText().toString());

        // the list lays out while the comments are fetched again
        synchronized (server) {
            writeComment(board, "See you there");
        }
        // The loop reads stored comments only while holding the server's monitor and sleeps
        // outside it, so server work that locks the same object can go on between checks.
        BackendServer.Board stored = server.boards.stream().filter(b -> b.key == key).findFirst().get();
        while (true) {
            synchronized (server) {
                if (stored.comments.size() == 2) break;
            }
            Thread.sleep(10);
        }
        // While holding the monitor, the test waits until the screen has emptied commentList for
        // the refetch. It then lays the list out one pixel taller, so a layout pass runs over the
        // empty list.
        synchronized (server) {
            idleUntil(board.commentList::isEmpty);
            comments.layout(comments.getLeft(), comments.getTop(), comments.getRight(), comments.getBottom() + 1);
        }
        // Once the monitor is released, both comments come back into the list.
        idleUntil(() -> board.commentList.size() == 2);

        // Storing the author's key makes the author the current user. A newly opened post screen
        // then lets the delete be confirmed, which removes the board from the server and closes
        // the screen.
        new CommonFunction(board).setUserKey(author);
        Act_Board own = Robolectric.buildActivity(Act_Board.class, open).setup().get();
        own.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleUntil(own::isFinishing);
        assertFalse(server.boards.stream().anyMatch(b -> b.key == key));
    }
}
