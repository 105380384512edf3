// Stand-in for the app's PHP backend at http://cricket-app.example/app/Cricket_APP/, which can't be had.
// It answers the vote screen's calls (the app's HTTP proxy points at it) from the rosters in
// rosters.txt, the votes cast while it runs, and the logos in upload_images/.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    private static final Path DIR = Paths.get("stubs/server");
    private final Map<String, List<String>> rosters = new HashMap<>();
    // match id -> user -> {captain, vice-captain}
    private final Map<String, Map<String, String[]>> votes = new HashMap<>();
    private final HttpServer server;

    public StubServer() throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("rosters.txt"))) {
            String[] team = line.split(":");
            rosters.put(team[0], Arrays.asList(team[1].split(",")));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/Cricket_APP/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Path logo = DIR.resolve("upload_images").resolve(name);
        byte[] body = null;
        try {
            if (path.contains("/upload_images/") && Files.isRegularFile(logo)) {
                body = Files.readAllBytes(logo);
            } else if (name.equals("app_player_vote.php")) {
                body = players(form(exchange)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (name.equals("app_player_vote_entry.php")) {
                body = vote(form(exchange)).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private JSONObject players(Map<String, String> form) throws JSONException {
        List<String> team1 = rosters.get(form.get("team1"));
        List<String> team2 = rosters.get(form.get("team2"));
        if (team1 == null && team2 == null) {
            return new JSONObject().put("error", true);
        }
        Map<String, String[]> match = votes.getOrDefault(form.get("id"), Collections.emptyMap());
        JSONArray data = new JSONArray();
        for (List<String> team : Arrays.asList(team1, team2)) {
            for (String player : team == null ? Collections.<String>emptyList() : team) {
                int captain = 0, viceCaptain = 0;
                for (String[] vote : match.values()) {
                    captain += vote[0].equals(player) ? 1 : 0;
                    viceCaptain += vote[1].equals(player) ? 1 : 0;
                }
                data.put(new JSONObject().put("player_name", player).put("captan", captain).put("v_captan", viceCaptain));
            }
        }
        return new JSONObject().put("error", false)
                .put("user_vote", match.containsKey(form.get("user")) ? 1 : 0).put("data", data);
    }

    private JSONObject vote(Map<String, String> form) throws JSONException {
        String[] fields = {form.get("id"), form.get("user"), form.get("captan"), form.get("v_captan")};
        for (String field : fields) {
            if (field == null || field.isEmpty()) {
                return new JSONObject().put("error", true);
            }
        }
        Map<String, String[]> match = votes.computeIfAbsent(fields[0], id -> new HashMap<>());
        boolean voted = match.containsKey(fields[1]);
        if (!voted) {
            match.put(fields[1], new String[] {fields[2], fields[3]});
        }
        return new JSONObject().put("error", voted);
    }

    // form fields of a POST body; Volley ends it with a stray '&'
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
