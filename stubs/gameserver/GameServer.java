/*
 * A STAND-IN for the game's server, which can't be had here. JDK classes only. It answers the
 * app's puzzle, leaderboard and account requests, keeps accounts and scores in memory and serves
 * the puzzles listed in stubs/puzzles.txt.
 *
 * Run from the project's root:  java stubs/gameserver/GameServer.java [port [puzzle file]]
 * (port 8452 by default, the one that the app's URL strings in res/values name).
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    public static final int PORT = 8452;

    private static final Pattern FIELD =
            Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))");

    /** Each puzzle as the fields of its line: type, id, difficulty, board, solution or words */
    private final List<String[]> mPuzzles = new ArrayList<>();
    /** user name to {email, password, user id} */
    private final Map<String, String[]> mAccounts = new HashMap<>();
    private final Map<Integer, String> mUserNames = new HashMap<>();
    /** "type id" to the {user id, score} pairs posted for that puzzle, in order */
    private final Map<String, List<int[]>> mScores = new HashMap<>();
    private final Random mRandom = new Random();

    private GameServer(Path puzzles) throws IOException {
        for (String line : Files.readAllLines(puzzles, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                mPuzzles.add(line.split("\\|"));
            }
        }
    }

    /** Starts the server on 127.0.0.1 at the given port, serving the puzzles of the given file */
    public static HttpServer start(int port, Path puzzles) throws IOException {
        final GameServer game = new GameServer(puzzles);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> game.handle(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/puzzles.txt"));
        System.out.println("Game server stand-in on http://127.0.0.1:" + port + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, String> body = parseJson(new String(
                exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean post = "POST".equals(exchange.getRequestMethod());
        String answer;
        if (path.length == 3 && path[1].equals("puzzle") && !post) {
            answer = puzzle(path[2], query);
        } else if (path.length == 3 && path[1].equals("leaderboard")) {
            answer = post ? postScore(path[2], body) : scores(path[2], query);
        } else if (path.length == 2 && post) {
            answer = account(path[1], body);
        } else {
            answer = refuse("unknown request");
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One puzzle of the type by "id", or a random one of the type by "difficulty" */
    private String puzzle(String type, Map<String, String> query) {
        List<String[]> found = new ArrayList<>();
        for (String[] p : mPuzzles) {
            if (p[0].equals(type) && (p[1].equals(query.get("id"))
                    || p[2].equals(query.get("difficulty")))) {
                found.add(p);
            }
        }
        if (found.isEmpty()) {
            return refuse("no such puzzle");
        }
        String[] p = found.get(mRandom.nextInt(found.size()));
        String json = "{\"success\":true,\"" + idKey(type) + "\":" + p[1]
                + ",\"difficulty\":" + quote(p[2]);
        switch (type) {
            case "sudoku":
                return json + ",\"tiles\":" + quote(p[3]) + ",\"solution\":" + quote(p[4]) + "}";
            case "boggle":
                List<String> words = new ArrayList<>();
                for (String w : p[4].split(",")) {
                    words.add(quote(w));
                }
                return json + ",\"chars\":" + quote(p[3]) + ",\"words\":["
                        + String.join(",", words) + "]}";
            default:
                return json + ",\"tiles\":" + quote(p[3]) + "}";
        }
    }

    private String postScore(String type, Map<String, String> body) {
        String user = body.get("userID");
        String puzzle = body.get(idKey(type));
        String score = body.get("score");
        if (user == null || puzzle == null || score == null
                || !mUserNames.containsKey(Integer.parseInt(user))) {
            return refuse("a score needs a known userID, the puzzle's id and a score");
        }
        mScores.computeIfAbsent(type + " " + puzzle, k -> new ArrayList<>())
                .add(new int[]{Integer.parseInt(user), Integer.parseInt(score)});
        return "{\"success\":true}";
    }

    private String scores(String type, Map<String, String> query) {
        List<String> list = new ArrayList<>();
        for (int[] s : mScores.getOrDefault(type + " " + query.get(idKey(type)), new ArrayList<>())) {
            list.add("{\"username\":" + quote(mUserNames.get(s[0])) + ",\"score\":" + s[1] + "}");
        }
        return "{\"success\":true,\"scores\":[" + String.join(",", list) + "]}";
    }

    /** register, reset and signin */
    private String account(String action, Map<String, String> body) {
        String name = body.getOrDefault("username", "");
        String[] account = mAccounts.get(name);
        switch (action) {
            case "register":
                String email = body.getOrDefault("email", "");
                String password = body.getOrDefault("password", "");
                if (name.isEmpty() || email.isEmpty() || password.isEmpty() || account != null) {
                    return refuse("empty field or taken user name");
                }
                int id = mUserNames.size() + 1;
                mAccounts.put(name, new String[]{email, password, String.valueOf(id)});
                mUserNames.put(id, name);
                return "{\"success\":true}";
            case "reset":
                String newPassword = body.getOrDefault("newPassword", "");
                if (account == null || newPassword.isEmpty()
                        || !account[0].equals(body.get("email"))) {
                    return refuse("unknown user, wrong email or empty password");
                }
                account[1] = newPassword;
                return "{\"success\":true}";
            case "signin":
                if (account == null || !account[1].equals(body.get("password"))) {
                    return refuse("wrong user name or password");
                }
                return "{\"success\":true,\"userID\":" + account[2] + "}";
            default:
                return refuse("unknown request");
        }
    }

    private static String idKey(String type) {
        return type.equals("fifteen_piece") ? "fifteenID" : type + "ID";
    }

    private static String refuse(String error) {
        return "{\"success\":false,\"error\":" + quote(error) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    /** The string and number fields of a flat JSON object, string escapes undone */
    private static Map<String, String> parseJson(String json) {
        Map<String, String> map = new HashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            String value = m.group(3);
            if (m.group(2) != null) {
                StringBuilder sb = new StringBuilder();
                String raw = m.group(2);
                for (int i = 0; i < raw.length(); i++) {
                    char c = raw.charAt(i);
                    if (c == '\\' && raw.charAt(i + 1) == 'u') {
                        sb.append((char) Integer.parseInt(raw.substring(i + 2, i + 6), 16));
                        i += 5;
                    } else {
                        sb.append(c == '\\' ? raw.charAt(++i) : c);
                    }
                }
                value = sb.toString();
            }
            map.put(m.group(1), value);
        }
        return map;
    }
}
