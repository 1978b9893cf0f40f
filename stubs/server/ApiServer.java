// Stand-in for the wallpaper API server (api.example, wallpapers.example) and the wallpaper image
// server (image.wallpaper-cdn.example), which can't be had. Answers from a data file and in-memory state.
// Run: java [-Dstub.ip=127.0.0.1] -cp gson-2.8.9.jar stubs/server/ApiServer.java <keystore.p12> <password> [dataFile]

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    static final int PAGE_SIZE = 12;
    static final List<String> SIZES = Arrays.asList("small", "middle", "big", "ori");
    static final int[][] DIMS = {{180, 320}, {360, 640}, {720, 1280}, {1080, 1920}};
    static final List<String> GET_CALLS = Arrays.asList("getWallpaper", "_log");
    static final List<String> POST_CALLS = Arrays.asList("getAppConfig", "setLiked", "setUsed", "setShared",
            "setView", "addAuto", "addPackages", "googlePurchase", "_reset");
    static final Pattern AUTO_RIGHT_SKU = Pattern.compile("auto_right_(\\d+)");

    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    // data file shapes
    static class Cat {
        long id;
        String name;
        List<Cat> sub_cats = new ArrayList<>();
    }

    static class Pic {
        long id, cat_id, created; // created orders the pictures, higher is newer
        String name;
        int type; // 1 = gif, else png
    }

    static class Data {
        long config_id = 1;
        int latest_version;
        String new_version_url;
        List<Cat> categories = new ArrayList<>();
        List<Pic> pictures = new ArrayList<>();
        JsonArray recommended_apps = new JsonArray(), ad_apps = new JsonArray();
    }

    // in-memory state; transient fields stay out of the user JSON
    static class User {
        long id;
        String device_id;
        List<String> packages = new ArrayList<>();
        int auto_right = 3;
        transient Set<String> rewarded = new HashSet<>();
        transient Map<Long, Long> likes = new HashMap<>(); // picture id -> like sequence
        transient List<String> purchases = new ArrayList<>();
    }

    static class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Data data;
    static final Map<Long, Cat> cats = new HashMap<>();
    static final Map<Long, Pic> pics = new LinkedHashMap<>();
    static final Map<String, Pic> picsByName = new HashMap<>();
    static final Set<String> adPackages = new HashSet<>();
    static final Map<String, byte[]> images = new ConcurrentHashMap<>();

    static final Object lock = new Object();
    static Map<String, User> users = new HashMap<>();
    static Map<String, Map<Long, Integer>> counts = new HashMap<>(); // call -> picture id -> count
    static List<Map<String, Object>> log = new ArrayList<>();
    static long userSeq = 0, likeSeq = 0;

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: ApiServer <keystore.p12> <password> [dataFile]");
            System.exit(2);
        }
        loadData(args.length > 2 ? args[2] : "stubs/server/data.json");

        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                ApiServer.handle(ex);
            }
        });
        server.start();
        System.out.println("ApiServer listening on 443");
    }

    static void loadData(String file) throws Exception {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        List<Cat> open = new ArrayList<>(data.categories);
        while (!open.isEmpty()) {
            Cat cat = open.remove(0);
            cats.put(cat.id, cat);
            open.addAll(cat.sub_cats);
        }
        for (Pic pic : data.pictures) {
            pics.put(pic.id, pic);
            picsByName.put(pic.name, pic);
        }
        for (JsonElement app : data.ad_apps) {
            adPackages.add(app.getAsJsonObject().get("package_name").getAsString());
        }
    }

    static void handle(HttpExchange ex) {
        try {
            String[] seg = ex.getRequestURI().getPath().split("/");
            if (seg.length == 4 && seg[1].equals("wallpaper")) {
                image(ex, seg[2], seg[3]);
            } else if (seg.length == 3 && seg[1].equals("wallpaper")) {
                String body;
                synchronized (lock) {
                    body = call(ex, seg[2]);
                }
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else {
                throw new HttpError(404, "unknown path");
            }
        } catch (HttpError e) {
            sendText(ex, e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendText(ex, 500, "server error");
        } finally {
            ex.close();
        }
    }

    static String call(HttpExchange ex, String name) throws Exception {
        String device = ex.getRequestHeaders().getFirst("DeviceId");
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        if (!name.startsWith("_")) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("path", "/wallpaper/" + name);
            entry.put("device", device);
            entry.put("params", params);
            log.add(entry);
        }
        String method = ex.getRequestMethod();
        if ((GET_CALLS.contains(name) && !method.equals("GET")) || (POST_CALLS.contains(name) && !method.equals("POST")))
            throw new HttpError(405, "method not allowed");

        if (name.equals("getAppConfig")) {
            return appConfig(user(device), ex.getRequestHeaders().getFirst("VersionCode"));
        } else if (name.equals("getWallpaper")) {
            return gson.toJson(wallpapers(device, params));
        } else if (name.equals("setLiked")) {
            User user = user(device);
            Pic pic = picture(params);
            boolean like = user.likes.remove(pic.id) == null;
            if (like) user.likes.put(pic.id, ++likeSeq);
            JsonObject out = new JsonObject();
            out.addProperty("user_id", user.id);
            out.addProperty("wallpaper_id", pic.id);
            out.addProperty("like", like);
            return gson.toJson(out);
        } else if (name.equals("setUsed") || name.equals("setShared") || name.equals("setView") || name.equals("addAuto")) {
            user(device);
            Pic pic = picture(params);
            if (!counts.containsKey(name)) counts.put(name, new HashMap<Long, Integer>());
            int count = count(name, pic.id) + 1;
            counts.get(name).put(pic.id, count);
            JsonObject out = new JsonObject();
            out.addProperty("wallpaper_id", pic.id);
            out.addProperty("count", count);
            return gson.toJson(out);
        } else if (name.equals("addPackages")) {
            User user = user(device);
            String[] packages = parseJson(required(params, "packages"), String[].class);
            boolean reward = "true".equals(params.get("add_auto_right"));
            for (String pkg : packages) {
                if (pkg == null) continue;
                if (!user.packages.contains(pkg)) user.packages.add(pkg);
                if (reward && adPackages.contains(pkg) && user.rewarded.add(pkg)) user.auto_right++;
            }
            return gson.toJson(user);
        } else if (name.equals("googlePurchase")) {
            User user = user(device);
            JsonObject purchase = parseJson(required(params, "data"), JsonObject.class);
            if (!purchase.has("skuId") || !purchase.get("skuId").isJsonPrimitive())
                throw new HttpError(400, "missing skuId");
            String skuId = purchase.get("skuId").getAsString();
            user.purchases.add(skuId);
            Matcher m = AUTO_RIGHT_SKU.matcher(skuId);
            if (m.matches()) user.auto_right += Integer.parseInt(m.group(1));
            return gson.toJson(user);
        } else if (name.equals("_log")) {
            return gson.toJson(log);
        } else if (name.equals("_reset")) {
            users = new HashMap<>();
            counts = new HashMap<>();
            log = new ArrayList<>();
            userSeq = likeSeq = 0;
            return "{\"reset\":true}";
        }
        throw new HttpError(404, "unknown call " + name);
    }

    static String appConfig(User user, String versionCode) {
        int version;
        try {
            version = Integer.parseInt(versionCode.trim());
        } catch (Exception e) { // missing or not a number
            version = 0;
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", data.config_id);
        out.add("user", gson.toJsonTree(user));
        if (version < data.latest_version) out.addProperty("new_version_url", data.new_version_url);
        out.add("categories", categories(data.categories));
        out.add("recommended_apps", data.recommended_apps);
        out.add("ad_apps", data.ad_apps);
        return gson.toJson(out);
    }

    static JsonArray categories(List<Cat> list) {
        JsonArray out = new JsonArray();
        for (Cat cat : list) {
            Set<Long> ids = subtree(cat);
            int count = 0;
            int popularity = 0;
            for (Pic pic : pics.values()) {
                if (ids.contains(pic.cat_id)) {
                    count++;
                    popularity += score(pic);
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", cat.id);
            c.addProperty("name", cat.name);
            c.addProperty("count", count);
            c.addProperty("popularity", popularity);
            c.add("sub_cats", categories(cat.sub_cats));
            out.add(c);
        }
        return out;
    }

    static Set<Long> subtree(Cat cat) {
        Set<Long> ids = new HashSet<>();
        ids.add(cat.id);
        for (Cat sub : cat.sub_cats) ids.addAll(subtree(sub));
        return ids;
    }

    static List<Map<String, Object>> wallpapers(String device, Map<String, String> params) throws HttpError {
        String catParam = required(params, "cat_id");
        String skipParam = required(params, "skip");
        final String type = required(params, "type");
        Set<Long> ids = null;
        try {
            long catId = Long.parseLong(catParam.trim());
            if (catId != 0) {
                if (!cats.containsKey(catId)) throw new HttpError(404, "unknown category " + catId);
                ids = subtree(cats.get(catId));
            }
        } catch (NumberFormatException e) {
            ids = null;
        }
        int skip;
        try {
            skip = Integer.parseInt(skipParam.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "bad skip");
        }
        if (skip < 0) throw new HttpError(400, "bad skip");

        final User user = type.equals("like") ? user(device) : null;
        List<Pic> list = new ArrayList<>();
        for (Pic pic : pics.values()) {
            if ((ids == null || ids.contains(pic.cat_id)) && (user == null || user.likes.containsKey(pic.id)))
                list.add(pic);
        }
        final Comparator<Pic> newest = new Comparator<Pic>() {
            @Override
            public int compare(Pic a, Pic b) {
                return Long.compare(b.created, a.created);
            }
        };
        if (type.equals("last")) {
            Collections.sort(list, newest);
        } else if (type.equals("popularity")) {
            Collections.sort(list, new Comparator<Pic>() {
                @Override
                public int compare(Pic a, Pic b) {
                    int c = Integer.compare(score(b), score(a));
                    return c != 0 ? c : newest.compare(a, b);
                }
            });
        } else if (type.equals("like")) {
            Collections.sort(list, new Comparator<Pic>() {
                @Override
                public int compare(Pic a, Pic b) {
                    return Long.compare(user.likes.get(b.id), user.likes.get(a.id));
                }
            });
        } else {
            throw new HttpError(400, "unknown type " + type);
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = skip; i < list.size() && i < skip + PAGE_SIZE; i++) {
            Pic pic = list.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", pic.id);
            item.put("name", pic.name);
            item.put("type", pic.type);
            page.add(item);
        }
        return page;
    }

    static int score(Pic pic) {
        int score = count("setView", pic.id) + count("setUsed", pic.id) + count("setShared", pic.id)
                + count("addAuto", pic.id);
        for (User user : users.values()) {
            if (user.likes.containsKey(pic.id)) score++;
        }
        return score;
    }

    static int count(String call, long picId) {
        Map<Long, Integer> map = counts.get(call);
        Integer n = map == null ? null : map.get(picId);
        return n == null ? 0 : n;
    }

    static User user(String device) throws HttpError {
        if (device == null || device.isEmpty()) throw new HttpError(400, "missing DeviceId header");
        User user = users.get(device);
        if (user == null) {
            user = new User();
            user.id = ++userSeq;
            user.device_id = device;
            users.put(device, user);
        }
        return user;
    }

    static Pic picture(Map<String, String> params) throws HttpError {
        String id = required(params, "wallpaper_id");
        Pic pic = null;
        try {
            pic = pics.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            pic = null;
        }
        if (pic == null) throw new HttpError(404, "unknown wallpaper " + id);
        return pic;
    }

    static String required(Map<String, String> params, String key) throws HttpError {
        String value = params.get(key);
        if (value == null) throw new HttpError(400, "missing " + key);
        return value;
    }

    static <T> T parseJson(String json, Class<T> clazz) throws HttpError {
        T value = null;
        try {
            value = gson.fromJson(json, clazz);
        } catch (Exception e) {
            value = null;
        }
        if (value == null) throw new HttpError(400, "bad JSON");
        return value;
    }

    static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static void image(HttpExchange ex, String name, String file) throws Exception {
        Pic pic = picsByName.get(name);
        int dot = file.lastIndexOf('.');
        int size = dot < 0 ? -1 : SIZES.indexOf(file.substring(0, dot));
        final String ext = pic == null ? null : pic.type == 1 ? "gif" : "png";
        if (pic == null || size < 0 || !file.substring(dot + 1).equals(ext))
            throw new HttpError(404, "no such image");
        byte[] bytes = images.get(name + "/" + file);
        if (bytes == null) {
            // one solid colour per picture: hues spread by the golden ratio over the ids
            int rgb = Color.HSBtoRGB((float) ((pic.id * 0.618034) % 1.0), 0.6f, 0.85f);
            byte[] r = {(byte) (rgb >> 16)};
            byte[] g = {(byte) (rgb >> 8)};
            byte[] b = {(byte) rgb};
            BufferedImage img = new BufferedImage(DIMS[size][0], DIMS[size][1], BufferedImage.TYPE_BYTE_INDEXED,
                    new IndexColorModel(8, 1, r, g, b));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, ext, out);
            bytes = out.toByteArray();
            images.put(name + "/" + file, bytes);
        }
        send(ex, 200, "image/" + ext, bytes);
    }

    static void sendText(HttpExchange ex, int code, String text) {
        try {
            send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
