/*
 * Stand-in for the PlaceTalk backend (the server behind lib.comm.Common's url_* and image_*), not
 * the real service: plain Java on the JDK's HTTP server, every user, post, comment, message and
 * image kept in memory. It answers the calls of lib.manager.JsonManager that the app's jobs make,
 * with the field names of lib.comm.JSON; text fields are kept URL-encoded as they arrive.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    static final int PAGE = 20;
    static final int RESULT_OK = 200, RESULT_FAIL = 300, LOGIN_OK = 210, LOGIN_FAIL = 310;
    static final int STATUS_NORMAL = 0, STATUS_WITHDRAW = 6, STATUS_NOT_FOUND_USER = 8;

    /** The server of this JVM, once started (by the tests' BackendListener). */
    public static BackendServer running;

    public static class User {
        public int key, gender, birthYear, status, point;
        public String adId, fcm, name, country, addr, about, phone = "";
        public double lat, lon;
        public long loginTime, joinTime;
    }

    public static class Board {
        public int key, userKey;
        public String body;
        public long time;
        public final List<Comment> comments = new ArrayList<>();
    }

    public static class Comment {
        public int key, userKey;
        public String body;
        public long time;
    }

    public static class Message {
        public int key, talkId, from, to, type;
        public String body;
        public long time;
        boolean deliveredToSender, deliveredToRecipient;
    }

    public final List<User> users = new ArrayList<>();
    public final List<Board> boards = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    /** Each report as {type, reporter, reported}. */
    public final List<int[]> reports = new ArrayList<>();
    /** Photos by path: "profile/<userKey>", "board/<boardKey>", "talk/<msgKey>". */
    public final Map<String, byte[]> images = new HashMap<>();
    private final List<int[]> talks = new ArrayList<>();
    private int lastKey;

    private final HttpServer http;

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/placetalk/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/placetalk/".length());
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                byte[] image = images.get(path);
                if (image == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", image[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
                    send(exchange, image);
                }
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JSONObject request;
            byte[] file = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                Map<String, byte[]> parts = multipart(body, type.replaceAll(".*boundary=([^;]+).*", "$1"));
                request = new JSONObject(new String(parts.get("json"), StandardCharsets.UTF_8));
                file = parts.get("file");
            } else {
                request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            }
            JSONObject answer = call(path.replace(".do", ""), request, file);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    JSONObject call(String name, JSONObject in, byte[] file) throws Exception {
        JSONObject out = new JSONObject().put("result", RESULT_OK);
        User me = user(in.optInt("u_key"));
        switch (name) {
            case "doLogin": {
                me = userByAdId(in.getString("ad_id"));
                if (me == null) return out.put("result", LOGIN_FAIL).put("status", STATUS_NOT_FOUND_USER).put("u_key", 0);
                out.put("u_key", me.key).put("status", me.status);
                if (me.status != STATUS_NORMAL) return out.put("result", LOGIN_FAIL);
                me.lat = in.getDouble("lat");
                me.lon = in.getDouble("lon");
                me.addr = in.getString("p_addr");
                me.fcm = in.getString("fcm");
                me.loginTime = now();
                return out.put("result", LOGIN_OK).put("name", me.name).put("u_gen", me.gender).put("age", me.birthYear)
                        .put("c_code", me.country).put("about", me.about).put("p", me.point);
            }
            case "doJoinFile": {
                me = userByAdId(in.getString("ad_id"));
                if (me == null) {
                    me = new User();
                    me.key = ++lastKey;
                    me.adId = in.getString("ad_id");
                    me.joinTime = now();
                    users.add(me);
                }
                me.status = STATUS_NORMAL;
                me.name = in.getString("name");
                me.gender = in.getInt("u_gen");
                me.birthYear = in.getInt("age");
                me.fcm = in.getString("fcm");
                me.lat = in.getDouble("lat");
                me.lon = in.getDouble("lon");
                me.country = in.getString("c_code");
                me.about = in.getString("about");
                me.addr = in.getString("p_addr");
                me.loginTime = now();
                if (file != null) images.put("profile/" + me.key, file);
                return out.put("result", LOGIN_OK).put("u_key", me.key).put("status", me.status).put("p", me.point);
            }
        }
        if (me == null && !name.equals("deleteBoard") && !name.startsWith("send") && !name.equals("getCommentList")) {
            return out.put("result", RESULT_FAIL);
        }
        switch (name) {
            case "doAuthPhone":
                me.phone = in.getString("phone");
                me.status = STATUS_NORMAL;
                return out.put("status", me.status);
            case "doWithdraw":
                me.status = STATUS_WITHDRAW;
                return out;
            case "getUserData":
                return putUser(out, me).put("about", me.about).put("p", me.point);
            case "updateProfile":
                me.name = in.getString("name");
                me.gender = in.getInt("u_gen");
                me.birthYear = in.getInt("age");
                me.about = in.getString("about");
                me.phone = in.getString("phone");
                return out;
            case "updatePhoto":
                if (file == null) return out.put("result", RESULT_FAIL);
                images.put("profile/" + me.key, file);
                return out;
            case "updatePlace":
                me.lat = in.getDouble("lat");
                me.lon = in.getDouble("lon");
                return out;
            case "doReport":
                reports.add(new int[] {in.getInt("type"), me.key, in.getInt("p_key")});
                return out;
            case "getUserList":
                return out.put("a", userList(me, in));
            case "getBoardList": {
                List<Board> list = new ArrayList<>();
                for (int i = boards.size() - 1; i >= 0; i--) {
                    if (matches(user(boards.get(i).userKey), in)) list.add(boards.get(i));
                }
                return out.put("a", boardArray(list, in.getInt("m_key")));
            }
            case "getUserBoardList": {
                // 0 asks for the newest page; a board key asks for the boards older than it
                int before = in.getInt("m_key");
                List<Board> list = new ArrayList<>();
                for (int i = boards.size() - 1; i >= 0; i--) {
                    Board b = boards.get(i);
                    if (b.userKey == me.key && (before == 0 || b.key < before)) list.add(b);
                }
                return out.put("a", boardArray(list, 0));
            }
            case "sendBoardMessage":
            case "sendBoardMessageFile": {
                if (user(in.getInt("u_key")) == null) return out.put("result", RESULT_FAIL);
                Board b = new Board();
                b.key = ++lastKey;
                b.userKey = in.getInt("u_key");
                b.body = in.getString("m_body");
                b.time = now();
                boards.add(b);
                if (file != null) images.put("board/" + b.key, file);
                return out.put("b_key", b.key).put("p", user(b.userKey).point);
            }
            case "deleteBoard":
                boards.remove(board(in.getInt("b_key")));
                return out;
            case "getCommentList": {
                Board b = board(in.getInt("index"));
                JSONArray array = new JSONArray();
                for (Comment c : b == null ? new ArrayList<Comment>() : b.comments) {
                    array.put(putUser(new JSONObject(), user(c.userKey)).put("m_key", c.key)
                            .put("m_time", String.valueOf(c.time)).put("m_body", c.body));
                }
                return out.put("a", array);
            }
            case "doWriteComment": {
                Board b = board(in.getInt("m_key"));
                if (b == null) return out.put("result", RESULT_FAIL);
                Comment c = new Comment();
                c.key = ++lastKey;
                c.userKey = me.key;
                c.body = in.getString("m_body");
                c.time = now();
                b.comments.add(c);
                return out;
            }
            case "sendMessage":
            case "sendReplyMessage":
            case "sendMessageFile":
                return addMessage(out, in, file);
            case "getMessageList": {
                JSONArray array = new JSONArray();
                for (Message m : messages) {
                    boolean sent = m.from == me.key && !m.deliveredToSender;
                    boolean received = m.to == me.key && !m.deliveredToRecipient;
                    if (!sent && !received) continue;
                    if (sent) m.deliveredToSender = true;
                    if (received) m.deliveredToRecipient = true;
                    User peer = user(sent ? m.to : m.from);
                    array.put(new JSONObject().put("m_key", m.key).put("m_type", m.type).put("t_id", m.talkId)
                            .put("p_key", peer.key).put("p_name", peer.name).put("p_gen", peer.gender)
                            .put("p_age", peer.birthYear).put("p_code", peer.country).put("p_lat", peer.lat)
                            .put("p_lon", peer.lon).put("t_key", m.to).put("f_key", m.from)
                            .put("m_time", String.valueOf(m.time)).put("m_body", m.body));
                }
                return out.put("a", array);
            }
        }
        return out.put("result", RESULT_FAIL);
    }

    /** A message of an existing talk, or of the talk between the two users that t_id 0 opens. */
    private JSONObject addMessage(JSONObject out, JSONObject in, byte[] file) throws Exception {
        int from = in.getInt("f_key"), to = in.getInt("t_key"), talkId = in.getInt("t_id");
        if (user(from) == null || user(to) == null) return out.put("result", RESULT_FAIL);
        if (talkId == 0) {
            for (int[] talk : talks) {
                if ((talk[1] == from && talk[2] == to) || (talk[1] == to && talk[2] == from)) talkId = talk[0];
            }
            if (talkId == 0) {
                talkId = ++lastKey;
                talks.add(new int[] {talkId, from, to});
            }
        } else {
            boolean known = false;
            for (int[] talk : talks) known |= talk[0] == talkId;
            if (!known) return out.put("result", RESULT_FAIL);
        }
        Message m = new Message();
        m.key = ++lastKey;
        m.talkId = talkId;
        m.from = from;
        m.to = to;
        m.type = in.getInt("m_type");
        m.body = in.getString("m_body");
        m.time = now();
        messages.add(m);
        if (file != null) images.put("talk/" + m.key, file);
        return out.put("t_id", talkId).put("m_key", m.key).put("p", user(from).point);
    }

    private JSONArray userList(User me, JSONObject in) throws Exception {
        List<User> list = new ArrayList<>();
        for (User u : users) if (u != me && u.status == STATUS_NORMAL && matches(u, in)) list.add(u);
        switch (in.getInt("type")) {
            case 1: // nearest first from the asker's stored place
                list.sort(Comparator.comparingDouble(u -> distance(me, u)));
                break;
            case 2: // latest login first
                list.sort(Comparator.comparingLong((User u) -> u.loginTime).thenComparingInt(u -> u.key).reversed());
                break;
            case 3: // newest join first
                list.sort(Comparator.comparingInt((User u) -> u.key).reversed());
                break;
        }
        JSONArray array = new JSONArray();
        for (int i = in.getInt("m_key"); i < list.size() && array.length() < PAGE; i++) {
            User u = list.get(i);
            array.put(putUser(new JSONObject(), u).put("time", String.valueOf(u.loginTime)).put("about", u.about));
        }
        return array;
    }

    private JSONArray boardArray(List<Board> list, int offset) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = offset; i < list.size() && array.length() < PAGE; i++) {
            Board b = list.get(i);
            array.put(putUser(new JSONObject(), user(b.userKey)).put("b_key", b.key).put("m_time", String.valueOf(b.time))
                    .put("m_body", b.body).put("cnt", b.comments.size()));
        }
        return array;
    }

    private static JSONObject putUser(JSONObject out, User u) throws Exception {
        return out.put("u_key", u.key).put("name", u.name).put("u_gen", u.gender).put("age", u.birthYear)
                .put("c_code", u.country).put("lat", u.lat).put("lon", u.lon);
    }

    /**
     * The asker's filters, as indexes into the app's arrays: s_gen (all, man, woman), s_age (all,
     * then the bands 10s to 60s by birth year) and s_loc (all, or the asker's own c_code).
     */
    private static boolean matches(User u, JSONObject in) throws Exception {
        int gender = in.getInt("s_gen"), band = in.getInt("s_age");
        int age = Calendar.getInstance().get(Calendar.YEAR) - u.birthYear;
        if (gender != 0 && u.gender != gender) return false;
        if (band != 0 && Math.max(1, Math.min(6, age / 10)) != band) return false;
        return in.getInt("s_loc") != 1 || in.getString("c_code").equals(u.country);
    }

    private static double distance(User a, User b) {
        double la1 = Math.toRadians(a.lat), la2 = Math.toRadians(b.lat);
        double cos = Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(Math.toRadians(a.lon - b.lon));
        return Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    private User user(int key) {
        for (User u : users) if (u.key == key) return u;
        return null;
    }

    private User userByAdId(String adId) {
        for (User u : users) if (u.adId.equals(adId)) return u;
        return null;
    }

    private Board board(int key) {
        for (Board b : boards) if (b.key == key) return b;
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, mark, start + mark.length);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] content = new byte[next - 2 - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            parts.put(name, content);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, byte[] data) throws IOException {
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
