/*
 * Exercises the two ways PuzzleActivity gets a puzzle: by type and difficulty from the launching
 * intent, or by id from a shared view link. Each way runs online against the game server and
 * offline from the PuzzleDB cache that earlier downloads filled. Going offline means clearing the
 * active network in Robolectric's connectivity shadow. A failure shows as a toast with no fragment
 * in the puzzle container. The last two tests cover recreation and a download that finishes while
 * the activity is stopped.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import static edu.uw.tacoma.tcss450.littrzan.puzzletussle.TestSupport.shown;
import static edu.uw.tacoma.tcss450.littrzan.puzzletussle.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.db.PuzzleDB;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.DifficultyEnum;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.PuzzleEnum;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static void goOffline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // With no active network info the activity reads only the local cache.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static PuzzleActivity open(String link) {
        // The intent carries only a data URI, the form a shared link arrives in, with no puzzle or
        // difficulty extras.
        return Robolectric.buildActivity(PuzzleActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private static int puzzleId(Fragment fragment) {
        // Every puzzle fragment receives its puzzle id in its arguments under puzzleid, so tests
        // compare fragments with cache rows by this number.
        return fragment.getArguments().getInt("puzzleid");
    }

    @Test
    public void onlineByDifficultyShowsAndCachesEachType() throws Exception {
        // This PuzzleDB opens the database the activity writes to, so rows cached by each download
        // can be read back here.
        PuzzleDB db = new PuzzleDB(RuntimeEnvironment.getApplication());

        Fragment sudoku = TestSupport.waitForPuzzle(
                TestSupport.startPuzzle(PuzzleEnum.SUDOKU, DifficultyEnum.MEDIUM, -1));
        assertTrue(sudoku instanceof SudokuFragment);
        // The random medium pick can equal the shown id because this download is the only medium
        // sudoku in the cache.
        assertEquals(puzzleId(sudoku), db.getRandomSudoku(DifficultyEnum.MEDIUM).getSudokuID());

        Fragment fifteen = TestSupport.waitForPuzzle(
                TestSupport.startPuzzle(PuzzleEnum.FIFTEEN_PIECE, DifficultyEnum.HARD, -1));
        assertTrue(fifteen instanceof FifteenPieceFragment);
        assertEquals(puzzleId(fifteen), db.getRandomFifteen(DifficultyEnum.HARD).getFifteenID());

        Fragment boggle = TestSupport.waitForPuzzle(
                TestSupport.startPuzzle(PuzzleEnum.BOGGLE, DifficultyEnum.MEDIUM, -1));
        assertTrue(boggle instanceof BoggleFragment);
        PuzzleDB.BoggleDBEntry entry = db.getRandomBoggle(DifficultyEnum.MEDIUM);
        assertEquals(puzzleId(boggle), entry.getBoggleID());
        assertEquals(DifficultyEnum.MEDIUM, entry.getDifficulty());
        // A Boggle board is cached together with its word list.
        assertFalse(db.getWords(entry.getBoggleID()).isEmpty());
    }

    @Test
    public void refusedAndUnreachableServerToast() throws Exception {
        // The server refuses this id, so the activity shows a toast starting with Couldn't get
        // puzzle and adds no fragment.
        PuzzleActivity refused = open("http://puzzles.example/puzzletussle/default.aspx?puzzle=sudoku&id=999");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Couldn't get puzzle"));
        assertNull(shown(refused));

        ShadowToast.reset();
        // With the server stopped the request cannot connect; the finally block restarts it so
        // later tests still find it.
        TestSupport.stopServer();
        try {
            PuzzleActivity unreachable = TestSupport.startPuzzle(PuzzleEnum.SUDOKU, DifficultyEnum.EASY, -1);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertNull(shown(unreachable));
        } finally {
            TestSupport.startServer();
        }
    }

    @Test
    public void offlineByDifficultyUsesCache() {
        PuzzleDB db = new PuzzleDB(RuntimeEnvironment.getApplication());
        // Board 7 is the only hard Boggle, so the offline pick by difficulty must return it.
        db.insertBoggle(7, "catodsgen", "HARD");
        db.insertWord(7, "cat");
        // a later board's words stay with that board
        db.insertBoggle(8, "dogcatsen", "MEDIUM");
        db.insertWord(8, "dog");
        goOffline();

        PuzzleActivity cached = TestSupport.startPuzzle(PuzzleEnum.BOGGLE, DifficultyEnum.HARD, -1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(cached) instanceof BoggleFragment);
        assertEquals(7, puzzleId(shown(cached)));
        // The words argument holds only board 7's word, not board 8's.
        assertArrayEquals(new String[]{"cat"}, shown(cached).getArguments().getStringArray("words"));

        // No easy Boggle is cached, so the offline lookup fails with the difficulty message.
        PuzzleActivity none = TestSupport.startPuzzle(PuzzleEnum.BOGGLE, DifficultyEnum.EASY, -1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Couldn't retrieve a puzzle with this difficulty", ShadowToast.getTextOfLatestToast());
        assertNull(shown(none));
    }

    @Test
    public void sharedLinkOpensTheSamePuzzleOnlineAndOffline() throws Exception {
        PuzzleActivity sharing = TestSupport.startPuzzle(PuzzleEnum.FIFTEEN_PIECE, DifficultyEnum.MEDIUM, -1);
        int id = puzzleId(TestSupport.waitForPuzzle(sharing));
        // The share action builds an SMS intent whose body is the link to the shown puzzle.
        shadowOf(sharing).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, share.getAction());
        String link = share.getStringExtra("sms_body");

        // the manifest routes the link to PuzzleActivity
        assertEquals(PuzzleActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0).activityInfo.name);

        // Opened online, the link fetches by id and must show the same puzzle.
        PuzzleActivity online = open(link);
        assertEquals(id, puzzleId(TestSupport.waitForPuzzle(online)));

        goOffline();
        // Offline, the link is resolved from the row the first download cached.
        PuzzleActivity offline = open(link);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(offline) instanceof FifteenPieceFragment);
        assertEquals(id, puzzleId(shown(offline)));

        // Adding 100 to the id gives one that was never downloaded, so the offline lookup fails
        // with its own message.
        PuzzleActivity notCached = open(link.replace("id=" + id, "id=" + (id + 100)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Couldn't retrieve that puzzle", ShadowToast.getTextOfLatestToast());
        assertNull(shown(notCached));

        // a link without a known puzzle is ignored
        assertNull(shown(open("http://puzzles.example/puzzletussle/default.aspx?id=" + id)));
        // An unknown puzzle type in the link also leaves the container empty.
        assertNull(shown(open(link.replace("fifteen_piece", "chess"))));
    }

    @Test
    public void recreatedActivityKeepsItsOnePuzzle() {
        PuzzleDB db = new PuzzleDB(RuntimeEnvironment.getApplication());
        // Two easy boards are cached, so the first pick is random; recreation must keep that pick
        // rather than choose again.
        db.insertFifteen(5, "123456789ABCDE F", "easy");
        db.insertFifteen(6, "123456789ABC DEF", "easy");
        goOffline();
        ActivityController<PuzzleActivity> controller =
                TestSupport.puzzleController(PuzzleEnum.FIFTEEN_PIECE, DifficultyEnum.EASY, -1);
        shadowOf(Looper.getMainLooper()).idle();
        int id = puzzleId(shown(controller.get()));

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PuzzleActivity activity = controller.get();
        // Exactly one fragment means recreation neither stacked a second puzzle on the restored
        // one nor lost it.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(id, puzzleId(shown(activity)));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share link built after recreation still ends with the first id.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body")
                .endsWith("id=" + id));
    }

    @Test
    public void puzzleDownloadedWhileAwayShowsOnReturn() throws Exception {
        // the download waits in the task queue until the user has left
        CountDownLatch away = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so this blocking task holds the queue and
        // the activity's download runs only after the latch opens.
        AsyncTask.execute(() -> {
            try {
                away.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<PuzzleActivity> controller =
                TestSupport.puzzleController(PuzzleEnum.SUDOKU, DifficultyEnum.EASY, -1);
        // The activity is paused, saves its state and is stopped before the download can run, so
        // the result arrives after onSaveInstanceState.
        controller.pause().saveInstanceState(new Bundle()).stop();
        away.countDown();
        // The fragment must still be added while the activity is stopped; waiting for it shows the
        // result was not dropped.
        waitFor(() -> shown(controller.get()) != null);
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After start and resume, the fragment added while away must be resumed as well.
        assertTrue(shown(controller.get()).isResumed());
    }
}
