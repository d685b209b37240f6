package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.DifficultyEnum;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.PuzzleEnum;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: the stand-in server, a user on it, waiting on async work, taps on grids. */
final class TestSupport {

    static final String SERVER = "http://127.0.0.1:" + GameServer.PORT + "/";

    private static HttpServer sServer;

    private TestSupport() {
    }

    /** Starts the stand-in server once for the JVM. */
    static synchronized void startServer() throws Exception {
        if (sServer == null) {
            try {
                sServer = GameServer.start(GameServer.PORT, Paths.get("stubs/puzzles.txt"));
            } catch (BindException alreadyRunning) {
                // started by an earlier test class loader
            }
        }
    }

    static synchronized void stopServer() {
        sServer.stop(0);
        sServer = null;
    }

    /** Posts JSON to the server and returns its answer. */
    static JSONObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /** Registers a user (name as password, name@example.com as email) and returns its id. */
    static int newUser(String name) throws Exception {
        post("register", "{\"username\":\"" + name + "\",\"email\":\"" + name
                + "@example.com\",\"password\":\"" + name + "\"}");
        return post("signin", "{\"username\":\"" + name + "\",\"password\":\"" + name + "\"}")
                .getInt("userID");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Taps the shown item at the position of the grid. */
    static void tap(GridView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertNotNull("item " + position + " is shown", item);
        grid.performItemClick(item, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets PuzzleActivity up with the extras that MainActivity gives it. */
    static ActivityController<PuzzleActivity> puzzleController(PuzzleEnum type,
            DifficultyEnum difficulty, int userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        intent.putExtra("puzzle", type);
        intent.putExtra("difficulty", difficulty);
        intent.putExtra("userid", userId);
        return Robolectric.buildActivity(PuzzleActivity.class, intent).setup();
    }

    /** Starts PuzzleActivity with the extras that MainActivity gives it. */
    static PuzzleActivity startPuzzle(PuzzleEnum type, DifficultyEnum difficulty, int userId) {
        return puzzleController(type, difficulty, userId).get();
    }

    /** The fragment that PuzzleActivity shows. */
    static Fragment shown(PuzzleActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.puzzle_fragment);
    }

    /** Waits for the puzzle's fragment and returns it. */
    static Fragment waitForPuzzle(PuzzleActivity activity) throws InterruptedException {
        waitFor(() -> shown(activity) != null);
        return shown(activity);
    }

    /** The leaderboard's rows as shown, "username score" each; empty while it shows none. */
    static List<String> leaderboard(PuzzleActivity activity) {
        List<String> rows = new ArrayList<>();
        if (shown(activity) instanceof ScoreFragment && shown(activity).getView() != null) {
            RecyclerView list = (RecyclerView) shown(activity).getView();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                rows.add(((TextView) row.findViewById(R.id.score_username)).getText() + " "
                        + ((TextView) row.findViewById(R.id.score_value)).getText());
            }
        }
        return rows;
    }
}
