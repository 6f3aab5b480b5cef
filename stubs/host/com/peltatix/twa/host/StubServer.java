/*
 * Serves the app's API from data.json over a local JDK HttpServer. Every request sleeps 50 ms,
 * then one synchronized handle parses parameters and either answers an API page as JSON or HTML,
 * or returns a file. Users, collections, listen counts and uploads live only in memory, so they
 * reset with each new instance. Lists are paged by pageNO with fixed page sizes.
 */
package com.peltatix.twa.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server (/shanghai_twa/ on 203.0.113.1): a small working replacement on
 * 127.0.0.1 written from the requests the app makes. It serves stubs/server/data.json and the
 * files under stubs/server/data/, keeps users, collections, listen counts and uploaded avatars in
 * memory, and answers proxy-form requests ("POST http://203.0.113.1/...") itself, never
 * forwarding them.
 */
public class StubServer {
    static final String API = "/shanghai_twa/index.php/app/";
    static final int THEME_PAGE = 5;
    static final int ACT_PAGE = 1;
    static final int MSG_PAGE = 1;
    /**
     * How long an answer takes, as over a phone's network: a screen's requests answer after its
     * start has finished, as on a device.
     */
    static final int LATENCY_MILLIS = 50;

    final File root;
    final JSONObject data;
    final HttpServer server;
    final Map<String, Integer> listenCounts = new HashMap<>();
    final Map<String, JSONObject> usersByPlatformToken = new HashMap<>();
    final Map<String, JSONObject> usersBySession = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    int nextStowId = 1;

    public StubServer(File root) throws IOException {
        this.root = root;
        data = JSON.parseObject(new String(Files.readAllBytes(new File(root, "data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/shanghai_twa/", exchange -> {
            try {
                Thread.sleep(LATENCY_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            handle(exchange);
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Times a track was played, as counted from wdj_index/add_listen_num.
     */
    public synchronized int listenCount(String audioId) {
        return listenCounts.getOrDefault(audioId, 0);
    }

    public synchronized byte[] file(String path) throws IOException {
        if (uploads.containsKey(path))
            return uploads.get(path);
        File file = new File(root, path).getCanonicalFile();
        if (!path.startsWith("data/") || !file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile())
            return null;
        return Files.readAllBytes(file.toPath());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> params = params(exchange);
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith(API)) {
            String page = path.substring(API.length());
            Object answer = answer(page, params);
            if (answer instanceof String) {
                type = "text/html; charset=utf-8";
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                body = answer == null ? null : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            }
        } else {
            body = file(path.substring("/shanghai_twa/".length()));
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String page, Map<String, Object> params) {
        JSONObject user = usersBySession.get(text(params, "token"));
        JSONObject result = new JSONObject();
        switch (page) {
            case "wdj_index/index":
                result.put("banner_arr", data.getJSONArray("banners"));
                result.put("cate_arr", data.getJSONArray("categories"));
                return result;
            case "wdj_index/getAct": {
                List<JSONObject> acts = new ArrayList<>();
                for (JSONObject act : activities()) {
                    if ((text(params, "cate_id").isEmpty() || act.getString("cate_id").equals(text(params, "cate_id")))
                            && act.getString("act_name").contains(text(params, "act_name")))
                        acts.add(act);
                }
                return page(result, "act_arr", acts, ACT_PAGE, params);
            }
            case "wdj_index/getActAudio": {
                JSONObject act = activity(text(params, "act_id"));
                if (act == null)
                    return error("活动不存在");
                JSONArray audios = new JSONArray();
                for (JSONObject audio : audios(act.getString("act_id"))) {
                    if (audio.getString("audio_name").contains(text(params, "audio_name")))
                        audios.add(audio);
                }
                JSONObject stow = user == null ? null : stow(user, "act", act.getString("act_id"));
                result.put("act", act);
                result.put("stow_id", stow == null ? 0 : stow.getIntValue("stow_id"));
                result.put("audio_arr", audios);
                result.put("maxPage", 1);
                return result;
            }
            case "wdj_index/add_listen_num":
                listenCounts.merge(text(params, "audio_id"), 1, Integer::sum);
                result.put("code", 0);
                return result;
            case "wdj_index/do_stow":
                return doStow(user, params);
            case "wdj_user/userStowList": {
                JSONArray acts = new JSONArray(), themes = new JSONArray();
                for (Object o : user == null ? new JSONArray() : user.getJSONArray("stows")) {
                    JSONObject stow = (JSONObject) o;
                    JSONObject item = (JSONObject) (stow.getString("kind").equals("act") ? activity(stow.getString("id")) : theme(stow.getString("id"))).clone();
                    item.put("stow_id", stow.getString("stow_id"));
                    (stow.getString("kind").equals("act") ? acts : themes).add(item);
                }
                result.put("code", user == null ? 1 : 0);
                result.put("act_arr", acts);
                result.put("theme_arr", themes);
                return result;
            }
            case "wdj_user/get_act": {
                JSONArray acts = new JSONArray();
                for (String id : text(params, "act_id").split(",")) {
                    if (activity(id) != null)
                        acts.add(activity(id));
                }
                result.put("act_arr", acts);
                return result;
            }
            case "wdj_user/master_login":
                return login(params);
            case "wdj_user/update_user":
                return updateUser(user, params);
            case "theme_info/index": {
                List<JSONObject> themes = new ArrayList<>();
                for (Object o : data.getJSONArray("themes")) {
                    if (theme(((JSONObject) o).getString("theme_id")).getString("theme_name").contains(text(params, "theme_name")))
                        themes.add(theme(((JSONObject) o).getString("theme_id")));
                }
                return page(result, "theme_arr", themes, THEME_PAGE, params);
            }
            case "theme_info/get_theme_url": {
                JSONObject theme = theme(text(params, "theme_id"));
                return theme == null ? null : html(theme.getString("theme_name"), theme.getString("theme_name") + "：浏览 " + theme.getString("look_num") + " 次");
            }
            case "msg_info/index":
                return page(result, "msg_arr", data.getJSONArray("messages").toJavaList(JSONObject.class), MSG_PAGE, params);
            case "msg_info/get_msg_url":
                for (Object o : data.getJSONArray("messages")) {
                    JSONObject message = (JSONObject) o;
                    if (message.getString("msg_id").equals(text(params, "msg_id")))
                        return html(message.getString("msg_name"), message.getString("msg_content"));
                }
                return null;
            default:
                return null;
        }
    }

    private Object doStow(JSONObject user, Map<String, Object> params) {
        if (user == null)
            return error("请先登录");
        JSONObject result = new JSONObject();
        JSONArray stows = user.getJSONArray("stows");
        if ("1".equals(text(params, "stow_type"))) {
            boolean theme = !text(params, "theme_id").isEmpty();
            String id = theme ? text(params, "theme_id") : text(params, "act_theme_id");
            if ((theme ? theme(id) : activity(id)) == null)
                return error("收藏对象不存在");
            JSONObject stow = stow(user, theme ? "theme" : "act", id);
            if (stow == null) {
                stow = new JSONObject();
                stow.put("stow_id", String.valueOf(nextStowId++));
                stow.put("kind", theme ? "theme" : "act");
                stow.put("id", id);
                stows.add(stow);
            }
            result.put("stow_id", stow.getIntValue("stow_id"));
        } else if (!stows.removeIf(s -> ((JSONObject) s).getString("stow_id").equals(text(params, "stow_id")))) {
            return error("收藏不存在");
        }
        result.put("code", 0);
        return result;
    }

    private Object login(Map<String, Object> params) {
        String platformToken = text(params, "token");
        if (platformToken.isEmpty() || text(params, "pet_name").isEmpty())
            return error("登录信息不完整");
        JSONObject user = usersByPlatformToken.get(platformToken);
        if (user == null) {
            user = new JSONObject();
            user.put("token", UUID.randomUUID().toString().replace("-", ""));
            user.put("stows", new JSONArray());
            usersByPlatformToken.put(platformToken, user);
            usersBySession.put(user.getString("token"), user);
        }
        user.put("pet_name", text(params, "pet_name"));
        user.put("user_img", text(params, "user_img"));
        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("user_info", userInfo(user));
        return result;
    }

    private Object updateUser(JSONObject user, Map<String, Object> params) {
        if (user == null)
            return error("登录已失效");
        if (!text(params, "pet_name").isEmpty())
            user.put("pet_name", text(params, "pet_name"));
        if (params.get("user_img") instanceof byte[]) {
            String path = "data/avatar/" + user.getString("token") + "-" + (uploads.size() + 1) + ".png";
            uploads.put(path, (byte[]) params.get("user_img"));
            user.put("user_img", path);
        }
        JSONObject result = userInfo(user);
        result.put("code", 0);
        return result;
    }

    private JSONObject userInfo(JSONObject user) {
        JSONObject info = new JSONObject();
        info.put("token", user.getString("token"));
        info.put("pet_name", user.getString("pet_name"));
        info.put("user_img", user.getString("user_img"));
        return info;
    }

    private JSONObject stow(JSONObject user, String kind, String id) {
        for (Object o : user.getJSONArray("stows")) {
            JSONObject stow = (JSONObject) o;
            if (stow.getString("kind").equals(kind) && stow.getString("id").equals(id))
                return stow;
        }
        return null;
    }

    /**
     * Activities as the app reads them: dates are counted from today, listen_num from the plays.
     */
    private List<JSONObject> activities() {
        List<JSONObject> acts = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (Object o : data.getJSONArray("activities")) {
            JSONObject act = (JSONObject) ((JSONObject) o).clone();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, act.getIntValue("start_in_days"));
            act.put("start_time", format.format(day.getTime()));
            day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, act.getIntValue("end_in_days"));
            act.put("end_time", format.format(day.getTime()));
            act.put("act_img", "data/img/act.png");
            act.put("insert_time", act.getString("sout_time"));
            int listens = 0;
            for (JSONObject audio : audios(act.getString("act_id")))
                listens += audio.getIntValue("listen_num");
            act.put("listen_num", String.valueOf(listens));
            acts.add(act);
        }
        return acts;
    }

    private JSONObject activity(String id) {
        for (JSONObject act : activities()) {
            if (act.getString("act_id").equals(id))
                return act;
        }
        return null;
    }

    private List<JSONObject> audios(String actId) {
        List<JSONObject> audios = new ArrayList<>();
        for (Object o : data.getJSONArray("audios")) {
            JSONObject audio = (JSONObject) ((JSONObject) o).clone();
            if (audio.getString("act_id").equals(actId)) {
                audio.put("audio_img", "data/img/audio.png");
                audio.put("listen_num", String.valueOf(listenCount(audio.getString("audio_id"))));
                audios.add(audio);
            }
        }
        return audios;
    }

    private JSONObject theme(String id) {
        for (Object o : data.getJSONArray("themes")) {
            JSONObject theme = (JSONObject) ((JSONObject) o).clone();
            if (theme.getString("theme_id").equals(id)) {
                theme.put("theme_img", "data/img/theme.png");
                return theme;
            }
        }
        return null;
    }

    private JSONObject page(JSONObject result, String key, List<JSONObject> items, int size, Map<String, Object> params) {
        int page = text(params, "pageNO").isEmpty() ? 1 : Integer.parseInt(text(params, "pageNO"));
        result.put("maxPage", Math.max(1, (items.size() + size - 1) / size));
        result.put(key, items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size)));
        return result;
    }

    private JSONObject error(String reason) {
        JSONObject result = new JSONObject();
        result.put("code", 1);
        result.put("reason", reason);
        return result;
    }

    private static String html(String title, String content) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + content + "</p></body></html>";
    }

    private static String text(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value instanceof String ? (String) value : "";
    }

    /**
     * Query, url-encoded and multipart parameters; a multipart file arrives as its bytes.
     */
    private static Map<String, Object> params(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new HashMap<>();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        decode(exchange.getRequestURI().getRawQuery(), params);
        if (contentType.startsWith("multipart/form-data")) {
            byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, boundary, start + boundary.length);
                if (headersEnd < 0 || next < 0)
                    break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] value = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                int nameAt = headers.indexOf("name=\"") + 6;
                String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
                params.put(name, headers.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
                start = next;
            }
        } else {
            decode(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decode(String form, Map<String, Object> params) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }
}
