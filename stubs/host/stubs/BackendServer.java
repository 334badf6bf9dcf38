/*
 * Stand-in for the app's backend (the server request.HttpUtil talks to). A small JDK HTTP server on
 * 127.0.0.1 that answers the API the app calls in JSON, computed from stubs/host/backend-data.json
 * (ad settings, categories, images, hot words) and from the request; users, favorites and published
 * states live in memory. It also serves solid-colour PNG images and the four legal pages.
 */
package stubs;

import cn.hutool.core.convert.Convert;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The backend stand-in: start(port) serves the app's endpoints on 127.0.0.1, reading categories, images,
 * hot words and ad codes from the data file, keeping users, favorites and published states in memory,
 * and paging, filtering and searching for real; image URLs in answers are built from the request's Host.
 */
public class BackendServer implements HttpHandler {
    //数据文件内容
    private final JSONObject data = JSONUtil.readJSONObject(new File("stubs/host/backend-data.json"), StandardCharsets.UTF_8);
    //全部图片 image_id -> 图片(含分类 cat_id, cat)
    private final Map<String, JSONObject> images = new LinkedHashMap<>();
    //用户 user_id -> {手机号, 密码}
    private final Map<String, String[]> users = new HashMap<>();
    //手机号 -> user_id
    private final Map<String, String> phones = new HashMap<>();
    //收藏 user_id -> image_id列表(按添加顺序)
    private final Map<String, List<String>> favorites = new HashMap<>();
    //已发布的动态
    public final List<Map<String, String>> states = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    //下一个用户编号
    private int nextId = 1;
    //服务器
    private HttpServer server;
    //线程池
    private ExecutorService executor;

    private BackendServer() {
        for (Object c : data.getJSONArray("categories")) {
            JSONObject cat = (JSONObject) c;
            for (Object i : cat.getJSONArray("images")) {
                images.put(((JSONObject) i).getStr("id"), ((JSONObject) i).set("cat_id", cat.getStr("id")).set("cat", cat.getStr("title")));
            }
        }
    }

    public static BackendServer start(int port) {
        BackendServer b = new BackendServer();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.executor = Executors.newFixedThreadPool(4);
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b);
        b.server.start();
        return b;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        JSONObject img = path.startsWith("images/") && path.endsWith(".png") ? images.get(path.substring(7, path.length() - 4)) : null;
        String page = path.startsWith("pages/") && path.endsWith(".html") ? data.getJSONObject("pages").getStr(path.substring(6, path.length() - 5)) : null;
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        if (img != null) {
            int[] pixels = new int[64 * 96];
            Arrays.fill(pixels, Integer.parseInt(img.getStr("color").substring(1), 16));
            BufferedImage bi = new BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB);
            bi.setRGB(0, 0, 64, 96, pixels, 0, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(bi, "png", out);
            body = out.toByteArray();
            type = "image/png";
        } else if (page != null) {
            body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page + "</title></head><body><h1>" + page
                    + "</h1><p>这里是" + page + "的占位文本。</p></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            JSONObject json = api(path, p, base);
            if (json == null) {
                status = 404;
                json = fail("接口不存在");
            }
            body = json.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    //计算一个接口的应答, 未知接口返回 null
    private synchronized JSONObject api(String path, Map<String, String> p, String base) {
        boolean known = data.getStr("package").equals(p.get("package"));
        List<String> fav = favorites.get(p.get("user_id"));
        List<JSONObject> list = new ArrayList<>();
        switch (path) {
            case "api/advert/list":
                if (!known) {
                    return new JSONObject().set("code", 0).set("info", "未知的应用包名");
                }
                JSONArray ads = new JSONArray();
                for (Map.Entry<String, Object> e : data.getJSONObject("adverts").entrySet()) {
                    ads.add(new JSONObject().set("type", e.getKey()).set("advert", e.getValue()));
                }
                return ok().set("data", new JSONObject().set("is_show", data.getStr("is_show")).set("appId", data.getStr("appId")).set("advert_list", ads));
            case "api/image/getCategoryList":
                JSONArray cats = new JSONArray();
                for (Object o : data.getJSONArray("categories")) {
                    JSONObject c = (JSONObject) o;
                    cats.add(new JSONObject().set("id", c.getInt("id")).set("title", c.getStr("title"))
                            .set("image", url(base, c.getJSONArray("images").getJSONObject(0).getStr("id"))));
                }
                return ok().set("data", cats);
            case "api/image/getImageByCategory":
            case "api/image/getImageListByType":
            case "api/image/getCatImage":
                for (JSONObject i : images.values()) {
                    if (!path.endsWith("Category") || i.getStr("cat_id").equals(p.get("category_id"))) {
                        list.add(i);
                    }
                }
                int size = Convert.toInt(p.get("page_size"), 10);
                int from = Math.min((Convert.toInt(p.get("page"), 1) - 1) * size, list.size());
                return ok().set("data", items(list.subList(from, Math.min(from + size, list.size())), base));
            case "api/appUser/wallpaperHotSearch":
                return known ? ok().set("data", data.getJSONArray("hot")) : fail("未知的应用包名");
            case "api/appUser/wallpaperSearch":
                String keyword = p.getOrDefault("keyword", "");
                if (!known || keyword.isEmpty()) {
                    return fail(known ? "请输入搜索内容" : "未知的应用包名");
                }
                for (JSONObject i : images.values()) {
                    boolean hit = i.getStr("cat").contains(keyword);
                    for (Object w : i.getJSONArray("words")) {
                        hit |= w.toString().contains(keyword);
                    }
                    if (hit) {
                        list.add(i);
                    }
                }
                return ok().set("data", items(list, base));
            case "api/appUser/login":
                String phone = p.getOrDefault("phone", "");
                String password = p.getOrDefault("password", "");
                if (phone.isEmpty() || password.isEmpty()) {
                    return fail("请输入手机号和密码");
                }
                String id = phones.get(phone);
                if (id == null) {
                    id = String.valueOf(nextId++);
                    phones.put(phone, id);
                    users.put(id, new String[]{phone, password});
                    favorites.put(id, new ArrayList<String>());
                } else if (!users.get(id)[1].equals(password)) {
                    return fail("密码错误");
                }
                return ok().set("data", new JSONObject().set("user_id", id).set("phone", phone));
            case "api/advert/canFetchAd":
                String adType = p.getOrDefault("type", "");
                if (adType.isEmpty()) {
                    return fail("缺少广告类型");
                }
                return ok().set("can_fetch", fav != null && !data.getJSONObject("adverts").getStr(adType, "").isEmpty());
            case "api/advert/report":
                return ok();
            case "api/advert/addInocme":
                try {
                    BigDecimal points = new BigDecimal(p.getOrDefault("ecpm", "")).divide(BigDecimal.valueOf(100000)).setScale(2, RoundingMode.HALF_UP);
                    return ok().set("data", new JSONObject().set("points", points.toPlainString()));
                } catch (NumberFormatException e) {
                    return new JSONObject().set("code", 0).set("info", "ecpm无效");
                }
            case "api/appUser/getFavorites":
            case "api/appUser/addFavorite":
            case "api/appUser/removeFavorite":
            case "api/appUser/changePassword":
            case "api/appUser/cancel":
            case "api/appUser/publishState":
                return fav == null ? fail("用户不存在") : user(path.substring(12), p, fav, base);
            default:
                return null;
        }
    }

    //已登录用户的接口
    private JSONObject user(String name, Map<String, String> p, List<String> fav, String base) {
        String uid = p.get("user_id");
        switch (name) {
            case "getFavorites":
                JSONArray favs = new JSONArray();
                for (String f : fav) {
                    favs.add(new JSONObject().set("id", f).set("image", url(base, f)));
                }
                return ok().set("favorites", favs);
            case "addFavorite":
            case "removeFavorite":
                String imageId = p.get("image_id");
                boolean add = name.equals("addFavorite");
                if (!images.containsKey(imageId)) {
                    return fail("图片不存在");
                }
                if (add == fav.contains(imageId)) {
                    return fail(add ? "已经收藏过了" : "还没有收藏");
                }
                if (add) {
                    fav.add(imageId);
                } else {
                    fav.remove(imageId);
                }
                return ok();
            case "changePassword":
                if (p.getOrDefault("password", "").isEmpty()) {
                    return fail("请输入新密码");
                }
                users.get(uid)[1] = p.get("password");
                return ok();
            case "cancel":
                phones.remove(users.remove(uid)[0]);
                favorites.remove(uid);
                return ok();
            default:
                Map<String, String> state = new LinkedHashMap<>();
                for (String k : new String[]{"user_id", "image", "content", "is_public"}) {
                    state.put(k, p.get(k));
                }
                states.add(state);
                return ok();
        }
    }

    //图片列表 -> [{image, image_id, like}]
    private static JSONArray items(List<JSONObject> list, String base) {
        JSONArray arr = new JSONArray();
        for (JSONObject i : list) {
            arr.add(new JSONObject().set("image", url(base, i.getStr("id"))).set("image_id", i.getStr("id")).set("like", i.getInt("like")));
        }
        return arr;
    }

    private static String url(String base, String imageId) {
        return base + "images/" + imageId + ".png";
    }

    private static JSONObject ok() {
        return new JSONObject().set("code", 1);
    }

    private static JSONObject fail(String message) {
        return new JSONObject().set("code", 0).set("message", message);
    }

    //解析 a=b&c=d (UTF-8 URL 解码)
    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
