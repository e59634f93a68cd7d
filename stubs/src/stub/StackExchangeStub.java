/*
 * One synchronized handler serves every request and routes it by path. API calls are filtered from
 * copies of the loaded JSON, then sorted and paged into an envelope. Sign-in tokens, posted crash
 * reports and added comments are kept in memory for as long as the server runs.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the servers the app talks to, which cannot be reached here: the Stack Exchange
 * API 2.1 (/2.1/...), its OAuth sign-in page (/oauth/dialog), the crash-report server
 * (/databases/...) and the profile and site images (/images/...). It serves the data in
 * stubs/data.json on 127.0.0.1, computing each answer from the data and the request.
 *
 * Sorting: creation and activity by date, votes by score; hot by score plus answer count; week
 * and month by score among the questions created within 7 or 30 days of the newest question;
 * relevance as activity. questions/unanswered holds the questions without answers,
 * questions/featured those with a bounty. The filter and key parameters are not read.
 */
public class StackExchangeStub {
    private static final int QUOTA_MAX = 10000;

    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<JsonElement> crashes = new ArrayList<>();
    private int quotaRemaining = QUOTA_MAX;
    private int nextCommentId = 90000;

    public StackExchangeStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Path file = Paths.get(System.getProperty("stub.data", "stubs/data.json"));
        data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
                .replace("{base}", base)).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to hand to the app's stackremote.server setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StackExchangeStub stub = new StackExchangeStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stack Exchange stub at " + stub.getUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (path.startsWith("/databases/")) {
                    JsonElement doc = JsonParser.parseString(body);
                    crashes.add(doc);
                    send(ex, 200, "application/json", new Gson().toJson(doc).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                q.putAll(params(body));
            }
            if (path.startsWith("/databases/")) {
                send(ex, 200, "application/json", crashesJson().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/oauth/dialog")) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, data.getAsJsonObject("account").get("account_id").getAsInt());
                ex.getResponseHeaders().add("Location", q.get("redirect_uri") + "#access_token=" + token + "&expires=86400");
                send(ex, 302, "text/plain", new byte[0]);
            } else if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", placeholderPng());
            } else if (path.startsWith("/2.1/")) {
                JsonObject answer = api(path.substring(5).split("/"), q);
                int status = answer.has("error_id") ? answer.get("error_id").getAsInt() : 200;
                // Answers go out uncompressed here, whereas the Stack Exchange API always
                // GZIP-compresses its responses.
                send(ex, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            JsonObject err = error(400, "bad_parameter", String.valueOf(e.getMessage()));
            send(ex, 400, "application/json", err.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public synchronized String crashesJson() {
        JsonArray all = new JsonArray();
        crashes.forEach(all::add);
        return all.toString();
    }

    private JsonObject api(String[] p, Map<String, String> q) {
        String site = q.get("site");
        String m = p[0];
        if (m.equals("sites")) {
            return page(list("sites", o -> true), q, null);
        }
        if (m.equals("me")) {
            Integer account = tokens.get(q.get("access_token"));
            if (account == null) {
                return error(401, q.get("access_token") == null ? "access_token_required" : "invalid_access_token",
                        "a valid access_token is required");
            }
            JsonObject me = data.getAsJsonObject("account");
            if (p[1].equals("associated")) {
                return page(array(me.getAsJsonArray("associated")), q, null);
            }
            return page(list(p[1].equals("inbox") ? "inbox" : "notifications", o -> site(o, site)), q, "creation");
        }
        if (site == null) {
            return error(400, "bad_parameter", "site is required");
        }
        if (m.equals("questions") && p.length == 1) {
            return questions(list("questions", o -> site(o, site)), q);
        }
        if (m.equals("questions") && p[1].equals("featured")) {
            return questions(list("questions", o -> site(o, site) && num(o, "bounty_amount") > 0), q);
        }
        if (m.equals("questions") && p[1].equals("unanswered")) {
            // Only questions with no answers at all count here; the Stack Exchange API treats a
            // question as unanswered unless it has an upvoted answer, so its list can include
            // questions that have answers.
            return questions(list("questions", o -> site(o, site) && num(o, "answer_count") == 0), q);
        }
        if (m.equals("questions") && p.length == 3 && p[2].equals("answers")) {
            q.putIfAbsent("sort", "activity");
            return page(withComments(list("answers", o -> site(o, site) && num(o, "question_id") == Long.parseLong(p[1])), "answer_id"), q, null);
        }
        if (m.equals("questions")) {
            // Any number of semicolon-separated ids is accepted here, while the API caps such an
            // id list at 100.
            List<String> ids = Arrays.asList(p[1].split(";"));
            return page(withComments(list("questions", o -> site(o, site) && ids.contains(o.get("question_id").getAsString())), "question_id"), q, null);
        }
        if (m.equals("answers")) {
            List<String> ids = Arrays.asList(p[1].split(";"));
            return page(withComments(list("answers", o -> site(o, site) && ids.contains(o.get("answer_id").getAsString())), "answer_id"), q, null);
        }
        if (m.equals("posts") && p.length == 4 && p[3].equals("add")) {
            return addComment(site, Long.parseLong(p[1]), q);
        }
        if (m.equals("posts")) {
            return page(list("comments", o -> site(o, site) && num(o, "post_id") == Long.parseLong(p[1])), q, "creation");
        }
        if (m.equals("comments") && p.length == 3 && p[2].equals("delete")) {
            return deleteComment(site, Integer.parseInt(p[1]), q);
        }
        // This stub searches even when both tagged and intitle are absent; the API rejects a
        // search that sets neither.
        if (m.equals("search")) {
            return questions(list("questions", o -> site(o, site)), q);
        }
        if (m.equals("tags")) {
            String inname = q.getOrDefault("inname", "").toLowerCase();
            return page(list("tags", o -> site(o, site) && o.get("name").getAsString().contains(inname)), q, null);
        }
        if (m.equals("users") && p.length == 3) {
            List<JsonObject> users = list("users", o -> site(o, site) && o.get("user_id").getAsString().equals(p[1]));
            return page(users.isEmpty() ? users : array(users.get(0).getAsJsonArray("timeline")), q, "creation");
        }
        if (m.equals("users")) {
            return page(list("users", o -> site(o, site) && o.get("user_id").getAsString().equals(p[1])), q, null);
        }
        return error(400, "no_method", "no method " + String.join("/", p));
    }

    /** Applies tagged= and intitle=, then sorts and pages. */
    private JsonObject questions(List<JsonObject> found, Map<String, String> q) {
        String intitle = q.getOrDefault("intitle", "").toLowerCase();
        List<String> tagged = q.containsKey("tagged") ? Arrays.asList(q.get("tagged").split(";")) : new ArrayList<>();
        found.removeIf(o -> !o.get("title").getAsString().toLowerCase().contains(intitle)
                || !tags(o).containsAll(tagged));
        String sort = q.getOrDefault("sort", "activity");
        if (sort.equals("week") || sort.equals("month")) {
            long newest = found.stream().mapToLong(o -> num(o, "creation_date")).max().orElse(0);
            long span = (sort.equals("week") ? 7 : 30) * 86400L;
            found.removeIf(o -> num(o, "creation_date") < newest - span);
        }
        return page(withComments(found, "question_id"), q, "activity");
    }

    private JsonObject addComment(String site, long postId, Map<String, String> q) {
        // Only the token and the account's user on the site are checked here; the API also
        // requires the write_access scope before it adds a comment.
        JsonObject owner = owner(site, q.get("access_token"));
        if (owner == null) {
            return error(401, "access_denied", "this access_token may not write on " + site);
        }
        String body = q.get("body");
        if (body == null || body.trim().isEmpty()) {
            return error(400, "bad_parameter", "body is required");
        }
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", nextCommentId++);
        c.addProperty("post_id", postId);
        c.addProperty("site", site);
        c.addProperty("creation_date", System.currentTimeMillis() / 1000);
        c.addProperty("score", 0);
        c.addProperty("body", body);
        c.add("owner", owner);
        data.getAsJsonArray("comments").add(c);
        return page(new ArrayList<>(List.of(c)), new HashMap<>(), null);
    }

    private JsonObject deleteComment(String site, int commentId, Map<String, String> q) {
        JsonObject owner = owner(site, q.get("access_token"));
        if (owner == null) {
            return error(401, "access_denied", "this access_token may not write on " + site);
        }
        for (JsonObject c : list("comments", o -> site(o, site) && num(o, "comment_id") == commentId)) {
            if (num(c.getAsJsonObject("owner"), "user_id") != num(owner, "user_id")) {
                return error(401, "access_denied", "only the comment's owner may delete it");
            }
            data.getAsJsonArray("comments").remove(c);
            return page(new ArrayList<>(), new HashMap<>(), null);
        }
        return error(400, "bad_parameter", "no comment " + commentId);
    }

    /** The site user of the token's account, as a comment owner, or null. */
    private JsonObject owner(String site, String token) {
        if (token == null || !tokens.containsKey(token)) {
            return null;
        }
        List<JsonObject> sites = list("sites", o -> o.get("api_site_parameter").getAsString().equals(site));
        for (JsonObject a : array(data.getAsJsonObject("account").getAsJsonArray("associated"))) {
            if (!sites.isEmpty() && a.get("site_url").equals(sites.get(0).get("site_url"))) {
                for (JsonObject u : list("users", o -> site(o, site) && num(o, "user_id") == num(a, "user_id"))) {
                    JsonObject owner = new JsonObject();
                    owner.add("user_id", u.get("user_id"));
                    owner.add("display_name", u.get("display_name"));
                    owner.add("profile_image", u.get("profile_image"));
                    return owner;
                }
            }
        }
        return null;
    }

    /** Adds each post's comments, oldest first. */
    private List<JsonObject> withComments(List<JsonObject> posts, String idName) {
        for (JsonObject post : posts) {
            JsonArray comments = new JsonArray();
            list("comments", o -> site(o, post.get("site").getAsString()) && num(o, "post_id") == num(post, idName))
                    .stream().sorted(Comparator.comparingLong(o -> num(o, "creation_date"))).forEach(comments::add);
            post.add("comments", comments);
        }
        return posts;
    }

    /** Sorts by sort= and order=, then cuts page= of pagesize= items into the API's envelope. */
    private JsonObject page(List<JsonObject> items, Map<String, String> q, String defaultSort) {
        String sort = q.getOrDefault("sort", defaultSort);
        if (sort != null) {
            Comparator<JsonObject> by = Comparator.comparingLong(o -> sortKey(o, sort));
            items.sort(q.getOrDefault("order", "desc").equals("asc") ? by : by.reversed());
        }
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        int size = Integer.parseInt(q.getOrDefault("pagesize", "30"));
        if (page < 1 || size < 0 || size > 100) {
            throw new IllegalArgumentException("page or pagesize out of range");
        }
        JsonArray out = new JsonArray();
        items.stream().skip((long) (page - 1) * size).limit(size).forEach(out::add);
        JsonObject env = new JsonObject();
        env.add("items", out);
        env.addProperty("has_more", (long) page * size < items.size());
        // total is always set because filter is not read; the API's default filter leaves total
        // out of the envelope.
        env.addProperty("total", items.size());
        env.addProperty("quota_max", QUOTA_MAX);
        // The quota drops by one for each envelope built, for all callers together, and never
        // resets; errors built without page do not spend it. The API instead restores the quota
        // each day.
        env.addProperty("quota_remaining", --quotaRemaining);
        return env;
    }

    private static long sortKey(JsonObject o, String sort) {
        switch (sort) {
            case "creation":
                return num(o, "creation_date");
            case "votes":
            case "week":
            case "month":
                return num(o, "score");
            case "hot":
                return num(o, "score") + num(o, "answer_count");
            default:
                return o.has("last_activity_date") ? num(o, "last_activity_date") : num(o, "creation_date");
        }
    }

    private List<JsonObject> list(String name, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : array(data.getAsJsonArray(name))) {
            if (keep.test(o)) {
                out.add(o.deepCopy());
            }
        }
        return out;
    }

    private static List<JsonObject> array(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsJsonObject().deepCopy()));
        return out;
    }

    private static boolean site(JsonObject o, String site) {
        return (o.has("site_param") ? o.get("site_param") : o.get("site")).getAsString().equals(site);
    }

    private static List<String> tags(JsonObject o) {
        List<String> t = new ArrayList<>();
        o.getAsJsonArray("tags").forEach(e -> t.add(e.getAsString()));
        return t;
    }

    private static long num(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsLong() : 0;
    }

    private static JsonObject error(int id, String name, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("error_id", id);
        e.addProperty("error_name", name);
        e.addProperty("error_message", message);
        return e;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** One grey 16x16 square, the placeholder for every profile and site image. */
    private static byte[] placeholderPng() throws IOException {
        byte[] raw = new byte[16 * (1 + 16 * 3)];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) (i % 49 == 0 ? 0 : 0x90);
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[1024];
        byte[] idat = Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (body.length >>> 24), (byte) (body.length >>> 16), (byte) (body.length >>> 8), (byte) body.length});
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
