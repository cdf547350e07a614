/*
 * Part of the replacement product server (a stand-in for the product's own server, which is not
 * available): everything it keeps, in memory, and the rules of each operation. Nothing here makes
 * a user Plus or gives coins by itself: coins come only from reward ads the app reports, and
 * permissions (adm) only from the operator through setAdm.
 */
package server;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ServerData {

    /** An answer the app reads as an error: HTTP status plus error_code and error_message. */
    public static class ServerError extends Exception {
        final int status;
        final String code;

        ServerError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final String NOT_ENOUGH_COINS = "0x0002";
    static final String NOT_FOUND = "0x0003";
    static final String NO_PERMISSION = "0x0004";
    static final String INVALID_CREDENTIALS = "0x0005";
    static final String USERNAME_TOO_BIG = "0x0006";
    static final String PASSWORD_TOO_BIG = "0x0007";
    static final String USERNAME_TAKEN = "0x0008";
    static final String NOT_VERIFIED = "0x0009";
    static final String MISSING_FIELD = "0x0001";

    static final int MAX_USERNAME = 24;
    static final int MAX_PASSWORD = 64;
    static final int REWARD_COINS = 5;
    static final int TICK_SECONDS = 10;
    static final int BASIC_BUILD_COST = 20;
    static final int EXPRESS_BUILD_COST = 40;
    static final int BASIC_BUILD_MINUTES = 10;
    static final int EXPRESS_BUILD_MINUTES = 3;
    static final int PAGE = 20;
    static final int HOME_PACKAGES = 10;
    static final String[] SCREEN_EN = {"", "Projects", "Community", "Marketplace", "Tutorials", "Cloud build", "Editor"};
    static final String[] SCREEN_PT = {"", "Projetos", "Comunidade", "Loja", "Tutoriais", "Compilação na nuvem", "Editor"};

    static class User {
        int id;
        String username, salt, passwordHash, firebaseUid, adm = "", premium = "";
        int coins;
        long[] screenSeconds = new long[7];
        long offlineSeconds;
        String createdAt;
    }

    static class Image {
        int id;
        String videoLink;
        byte[] data;
    }

    static class Comment {
        int id, userId, postId;
        String text, createdAt;
        Set<Integer> likes = new HashSet<>();
    }

    static class Post {
        int id, userId, imgQuantity;
        String category, text, textPt, language, appVersion, createdAt;
        Set<Integer> likes = new HashSet<>();
        Set<Integer> viewers = new HashSet<>();
        List<Comment> comments = new ArrayList<>();
        List<Image> media = new ArrayList<>();
    }

    static class Category {
        int id, parent, order;
        String en, pt;
    }

    static class Pack {
        int id, userId, price, priceAccess = -1, promotion, promotionAccess, downloads, imgQuantity;
        String name, namePt, description, descriptionPt, tags = "", minVersion = "0", createdAt;
        Set<Integer> categories = new HashSet<>();
        byte[] file;
        byte[] thumb;
        List<Image> images = new ArrayList<>();
        Set<Integer> owners = new HashSet<>();
    }

    static class Build {
        int id, userId;
        boolean express;
        String apkToken, packageName, appName, versionCode, versionName, projectName, requestedAt, compiledAt = "";
        int status;
        byte[] assets;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new HashMap<>();
    private final Map<Integer, Image> images = new HashMap<>();
    private final Map<Integer, Category> categories = new LinkedHashMap<>();
    private final Map<Integer, Pack> packs = new LinkedHashMap<>();
    private final Map<String, Integer> downloadTokens = new HashMap<>();
    private final Map<Integer, Build> builds = new LinkedHashMap<>();
    private int nextId = 1000;

    public ServerData() {
        addCategory(51, -1, 0, "Templates", "Modelos");
        addCategory(1, -1, 1, "3D models", "Modelos 3D");
        addCategory(2, -1, 2, "Scripts", "Scripts");
        addCategory(3, -1, 3, "Textures", "Texturas");
        addCategory(4, -1, 4, "Sounds", "Sons");
        addCategory(5, 1, 0, "Characters", "Personagens");
        addCategory(6, 1, 1, "Vehicles", "Veículos");
    }

    private void addCategory(int id, int parent, int order, String en, String pt) {
        Category c = new Category();
        c.id = id;
        c.parent = parent;
        c.order = order;
        c.en = en;
        c.pt = pt;
        categories.put(id, c);
    }

    private int newId() {
        return nextId++;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private String randomToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] out = digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String required(Map<String, String> form, String key) throws ServerError {
        String value = form.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new ServerError(400, MISSING_FIELD, "Missing " + key);
        }
        return value;
    }

    static int number(Map<String, String> form, String key, int fallback) {
        try {
            return Integer.parseInt(form.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ------------------------------------------------------------------ accounts

    public synchronized Map<String, Object> register(Map<String, String> form) throws ServerError {
        String username = form.get("username") == null ? "" : form.get("username").trim();
        String password = form.get("password") == null ? "" : form.get("password");
        if (username.isEmpty() || password.isEmpty()) throw new ServerError(400, INVALID_CREDENTIALS, "Username and password are required");
        if (username.length() > MAX_USERNAME) throw new ServerError(400, USERNAME_TOO_BIG, "Username too big");
        if (password.length() > MAX_PASSWORD) throw new ServerError(400, PASSWORD_TOO_BIG, "Password too big");
        if (findUser(username) != null) throw new ServerError(409, USERNAME_TAKEN, "Username already taken");
        User user = new User();
        user.id = newId();
        user.username = username;
        user.salt = randomToken();
        user.passwordHash = hash(user.salt, password);
        user.firebaseUid = randomToken();
        user.createdAt = now();
        users.put(user.id, user);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("userid", String.valueOf(user.id));
        out.put("username", user.username);
        return out;
    }

    private User findUser(String username) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username)) return u;
        }
        return null;
    }

    public synchronized Map<String, Object> login(Map<String, String> form) throws ServerError {
        User user = findUser(form.get("username") == null ? "" : form.get("username").trim());
        if (user == null || !user.passwordHash.equals(hash(user.salt, form.get("password") == null ? "" : form.get("password")))) {
            throw new ServerError(403, INVALID_CREDENTIALS, "Invalid credentials");
        }
        String token = randomToken();
        tokens.put(token, user.id);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("token", token);
        out.put("username", user.username);
        out.put("userid", String.valueOf(user.id));
        return out;
    }

    /** The user of the request's token and userid, or null when the request carries none. */
    private User optionalUser(Map<String, String> form) throws ServerError {
        String token = form.get("token");
        if (token == null || token.isEmpty()) return null;
        Integer id = tokens.get(token);
        if (id == null || !String.valueOf(id).equals(form.get("userid"))) {
            throw new ServerError(403, INVALID_CREDENTIALS, "Invalid credentials");
        }
        return users.get(id);
    }

    private User user(Map<String, String> form) throws ServerError {
        User user = optionalUser(form);
        if (user == null) throw new ServerError(403, INVALID_CREDENTIALS, "Invalid credentials");
        return user;
    }

    public synchronized Map<String, Object> accountInfo(Map<String, String> form) throws ServerError {
        User user = user(form);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("username", user.username);
        out.put("coins", String.valueOf(user.coins));
        out.put("premium", user.premium);
        out.put("adm", user.adm);
        out.put("firebase_uid", user.firebaseUid);
        return out;
    }

    public synchronized Map<String, Object> rewardCoins(Map<String, String> form) throws ServerError {
        User user = user(form);
        user.coins += REWARD_COINS;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("coins", String.valueOf(user.coins));
        return out;
    }

    public synchronized Map<String, Object> profile(Map<String, String> form) throws ServerError {
        optionalUser(form);
        User user = users.get(number(form, "user_id", -1));
        if (user == null) throw new ServerError(404, NOT_FOUND, "User not found");
        boolean pt = "pt".equals(form.get("lang"));
        long online = 0;
        List<Object> usages = new ArrayList<>();
        for (int screen = 1; screen < user.screenSeconds.length; screen++) {
            online += user.screenSeconds[screen];
            if (user.screenSeconds[screen] > 0) {
                usages.add(usage(screen, pt ? SCREEN_PT[screen] : SCREEN_EN[screen], user.screenSeconds[screen]));
            }
        }
        usages.add(usage(14, pt ? "Offline" : "Offline", user.offlineSeconds));
        usages.add(usage(15, pt ? "Online" : "Online", online));
        long xp = (online + user.offlineSeconds) / 60;
        int level = 1;
        long required = 60;
        while (xp >= required) {
            xp -= required;
            level++;
            required = 60L * level;
        }
        Map<String, Object> levels = new LinkedHashMap<>();
        levels.put("level", String.valueOf(level));
        levels.put("xp", String.valueOf(xp));
        levels.put("requiredXP", String.valueOf(required));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("name", user.username);
        out.put("premium", user.premium);
        out.put("adm", user.adm);
        out.put("levels", levels);
        out.put("usages", usages);
        return out;
    }

    private static Map<String, Object> usage(int screen, String title, long seconds) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("screen", String.valueOf(screen));
        u.put("tittle", title);
        u.put("seconds", String.valueOf(seconds));
        return u;
    }

    public synchronized Map<String, Object> usageTick(Map<String, String> form) throws ServerError {
        User user = user(form);
        int screen = number(form, "screen", -1);
        if (screen < 1 || screen >= user.screenSeconds.length) throw new ServerError(400, MISSING_FIELD, "Unknown screen");
        user.screenSeconds[screen] += TICK_SECONDS;
        return ok();
    }

    public synchronized Map<String, Object> offlineTick(Map<String, String> form) throws ServerError {
        User user = user(form);
        int count = number(form, "count", -1);
        if (count < 0) throw new ServerError(400, MISSING_FIELD, "Missing count");
        user.offlineSeconds += (long) count * TICK_SECONDS;
        return ok();
    }

    private static Map<String, Object> ok() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", "ok");
        return out;
    }

    /** Operator action: sets a user's permissions (e.g. "MPSeller", "Official", "Dev"). */
    public synchronized void setAdm(String username, String adm) {
        User user = findUser(username);
        if (user == null) throw new IllegalArgumentException("No user " + username);
        user.adm = adm;
    }

    // ------------------------------------------------------------------ community

    public synchronized Map<String, Object> listPosts(String category, Map<String, String> form) throws ServerError {
        User viewer = "bugreport".equals(category) ? user(form) : optionalUser(form);
        int offset = Math.max(0, number(form, "offset", 0));
        int limit = Math.max(1, Math.min(100, number(form, "limit", PAGE)));
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.category.equals(category)) list.add(0, p);
        }
        List<Object> out = new ArrayList<>();
        for (int i = offset; i < list.size() && out.size() < limit; i++) {
            Post p = list.get(i);
            if (viewer != null) p.viewers.add(viewer.id);
            out.add(postJson(p));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("posts", out);
        return result;
    }

    private Map<String, Object> postJson(Post p) {
        User author = users.get(p.userId);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", String.valueOf(p.id));
        o.put("user_id", String.valueOf(p.userId));
        if ("official".equals(p.category)) {
            o.put("text_gl", p.text);
            o.put("text_pt", p.textPt);
        } else {
            o.put("text", p.text);
        }
        o.put("likes", String.valueOf(p.likes.size()));
        o.put("comments", String.valueOf(p.comments.size()));
        o.put("created_at", p.createdAt);
        o.put("app_version", p.appVersion);
        o.put("sent_by_username", author.username);
        o.put("partner_user", author.adm.contains("Partner") ? "yes" : "no");
        o.put("adm_user", author.adm.isEmpty() ? "no" : "yes");
        o.put("view_quantity", String.valueOf(p.viewers.size()));
        if (!"official".equals(p.category) && !p.comments.isEmpty()) {
            o.put("comment", commentJson(p.comments.get(p.comments.size() - 1)));
        }
        List<Object> media = new ArrayList<>();
        for (Image image : p.media) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(image.id));
            m.put("video_link", image.videoLink);
            media.add(m);
        }
        o.put("media", media);
        return o;
    }

    private Map<String, Object> commentJson(Comment c) {
        User author = users.get(c.userId);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", String.valueOf(c.id));
        o.put("user_id", String.valueOf(c.userId));
        o.put("text", c.text);
        o.put("likes", String.valueOf(c.likes.size()));
        o.put("created_at", c.createdAt);
        o.put("sent_by_username", author.username);
        o.put("partner_user", author.adm.contains("Partner") ? "yes" : "no");
        o.put("adm_user", author.adm.isEmpty() ? "no" : "yes");
        return o;
    }

    public synchronized Map<String, Object> publishPost(String category, Map<String, String> form) throws ServerError {
        User user = user(form);
        Post p = new Post();
        if ("official".equals(category)) {
            if (!user.adm.contains("Official") && !user.adm.contains("Dev")) {
                throw new ServerError(403, NO_PERMISSION, "No permission to post official news");
            }
            p.text = required(form, "text_gl");
            p.textPt = form.get("text_pt") == null ? "" : form.get("text_pt");
        } else {
            p.text = required(form, "text");
        }
        p.id = newId();
        p.userId = user.id;
        p.category = category;
        p.language = form.get("language") == null ? "" : form.get("language");
        p.appVersion = form.get("appversion") == null ? "" : form.get("appversion");
        p.imgQuantity = Math.max(0, number(form, "imgQuantity", 0));
        p.createdAt = now();
        posts.put(p.id, p);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(p.id));
        return out;
    }

    public synchronized Map<String, Object> addPostImage(String category, Map<String, String> query, byte[] data) throws ServerError {
        Post p = posts.get(number(query, "postid", -1));
        if (p == null || !p.category.equals(category)) throw new ServerError(404, NOT_FOUND, "Post not found");
        if (p.media.size() >= p.imgQuantity) throw new ServerError(400, NO_PERMISSION, "All images of this post were sent");
        if (data.length == 0) throw new ServerError(400, MISSING_FIELD, "Missing file");
        Image image = newImage(query.get("videolink"), data);
        p.media.add(image);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(image.id));
        return out;
    }

    private Image newImage(String videoLink, byte[] data) {
        Image image = new Image();
        image.id = newId();
        image.videoLink = videoLink == null || videoLink.equals("null") ? "" : videoLink;
        image.data = data;
        images.put(image.id, image);
        return image;
    }

    public synchronized byte[] communityImage(String category, Map<String, String> query) throws ServerError {
        Image image = images.get(number(query, "imageid", -1));
        if (image == null) throw new ServerError(404, NOT_FOUND, "Image not found");
        for (Post p : posts.values()) {
            if (p.category.equals(category) && p.media.contains(image)) return image.data;
        }
        throw new ServerError(404, NOT_FOUND, "Image not found");
    }

    public synchronized Map<String, Object> likePost(String category, Map<String, String> form) throws ServerError {
        User user = user(form);
        Post p = posts.get(number(form, "postid", -1));
        if (p == null || !p.category.equals(category)) throw new ServerError(404, NOT_FOUND, "Post not found");
        return toggle(p.likes, user.id);
    }

    public synchronized Map<String, Object> likeComment(String category, Map<String, String> form) throws ServerError {
        User user = user(form);
        Comment c = comments.get(number(form, "commentid", -1));
        if (c == null || !posts.get(c.postId).category.equals(category)) throw new ServerError(404, NOT_FOUND, "Comment not found");
        return toggle(c.likes, user.id);
    }

    private static Map<String, Object> toggle(Set<Integer> likes, int userId) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (likes.remove(userId)) {
            out.put("action", "unliked");
        } else {
            likes.add(userId);
            out.put("action", "liked");
        }
        return out;
    }

    public synchronized Map<String, Object> listComments(String category, Map<String, String> form) throws ServerError {
        optionalUser(form);
        Post p = posts.get(number(form, "postid", -1));
        if (p == null || !p.category.equals(category)) throw new ServerError(404, NOT_FOUND, "Post not found");
        int offset = Math.max(0, number(form, "offset", 0));
        int limit = Math.max(1, Math.min(100, number(form, "limit", PAGE)));
        List<Object> out = new ArrayList<>();
        for (int i = offset; i < p.comments.size() && out.size() < limit; i++) {
            out.add(commentJson(p.comments.get(i)));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("comments", out);
        return result;
    }

    public synchronized Map<String, Object> postComment(String category, Map<String, String> form) throws ServerError {
        User user = user(form);
        Post p = posts.get(number(form, "postid", -1));
        if (p == null || !p.category.equals(category)) throw new ServerError(404, NOT_FOUND, "Post not found");
        Comment c = new Comment();
        c.id = newId();
        c.userId = user.id;
        c.postId = p.id;
        c.text = required(form, "text");
        c.createdAt = now();
        p.comments.add(c);
        comments.put(c.id, c);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(c.id));
        return out;
    }

    // ------------------------------------------------------------------ package store

    private boolean listed(Pack p) {
        return p.file != null;
    }

    private Map<String, Object> packJson(Pack p, User viewer) {
        User seller = users.get(p.userId);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("pack_id", String.valueOf(p.id));
        o.put("name", p.name);
        o.put("name_pt", p.namePt);
        o.put("price_magiccoins", String.valueOf(p.price));
        o.put("price_acessusage_mc", String.valueOf(p.priceAccess));
        o.put("tags", p.tags);
        o.put("download_quantity", String.valueOf(p.downloads));
        o.put("created_at", p.createdAt);
        o.put("description", p.description);
        o.put("description_pt", p.descriptionPt);
        o.put("sent_by_user_id", String.valueOf(p.userId));
        o.put("sent_by_username", seller.username);
        o.put("min_version", p.minVersion);
        o.put("promotion", String.valueOf(p.promotion));
        o.put("promotion_usageaccess", String.valueOf(p.promotionAccess));
        if (viewer != null) o.put("own", p.owners.contains(viewer.id) ? "1" : "0");
        return o;
    }

    private boolean inCategoryTree(Pack p, int categoryId) {
        for (int c : p.categories) {
            Category cat = categories.get(c);
            while (cat != null) {
                if (cat.id == categoryId) return true;
                cat = categories.get(cat.parent);
            }
        }
        return false;
    }

    public synchronized Map<String, Object> home(Map<String, String> form) throws ServerError {
        User viewer = optionalUser(form);
        int parent = number(form, "parent", -1);
        List<Category> children = new ArrayList<>();
        for (Category c : categories.values()) {
            if (c.parent == parent) children.add(c);
        }
        children.sort((a, b) -> Integer.compare(a.order, b.order));
        List<Object> out = new ArrayList<>();
        for (Category c : children) {
            List<Object> packages = new ArrayList<>();
            List<Pack> newest = new ArrayList<>(packs.values());
            java.util.Collections.reverse(newest);
            for (Pack p : newest) {
                if (listed(p) && inCategoryTree(p, c.id) && packages.size() < HOME_PACKAGES) packages.add(packJson(p, viewer));
            }
            boolean openable = false;
            for (Category sub : categories.values()) {
                if (sub.parent == c.id) openable = true;
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", String.valueOf(c.id));
            o.put("en_name", c.en);
            o.put("pt_name", c.pt);
            o.put("parent", String.valueOf(c.parent));
            o.put("openable", openable ? "true" : "false");
            o.put("packages", packages);
            out.add(o);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("categories", out);
        return result;
    }

    public synchronized Map<String, Object> categories(Map<String, String> form) throws ServerError {
        optionalUser(form);
        List<Object> out = new ArrayList<>();
        for (Category c : categories.values()) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", String.valueOf(c.id));
            o.put("en_name", c.en);
            o.put("pt_name", c.pt);
            o.put("parent", String.valueOf(c.parent));
            o.put("order_index", String.valueOf(c.order));
            out.add(o);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("categories", out);
        return result;
    }

    /** Category filter "(51),(3)," to ids. */
    private static Set<Integer> categoryIds(String text) {
        Set<Integer> ids = new HashSet<>();
        if (text == null) return ids;
        for (String part : text.split(",")) {
            String id = part.replace("(", "").replace(")", "").trim();
            if (id.isEmpty()) continue;
            try {
                ids.add(Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    public synchronized Map<String, Object> search(Map<String, String> form) throws ServerError {
        User viewer = optionalUser(form);
        String text = form.get("text") == null ? "" : form.get("text").trim().toLowerCase(Locale.ROOT);
        String publisher = form.get("publisher") == null ? "" : form.get("publisher").trim().toLowerCase(Locale.ROOT);
        Set<Integer> wanted = categoryIds(form.get("categories"));
        List<Pack> found = new ArrayList<>();
        for (Pack p : packs.values()) {
            if (!listed(p)) continue;
            if (!text.isEmpty() && !(p.name + " " + p.namePt + " " + p.description + " " + p.descriptionPt + " " + p.tags).toLowerCase(Locale.ROOT).contains(text)) continue;
            if (!publisher.isEmpty() && !users.get(p.userId).username.toLowerCase(Locale.ROOT).contains(publisher)) continue;
            boolean inCategory = wanted.isEmpty();
            for (int c : wanted) inCategory |= inCategoryTree(p, c);
            if (inCategory) found.add(p);
        }
        String sort = form.get("sortby") == null ? "publishdate" : form.get("sortby");
        switch (sort) {
            case "publishdateinverse": found.sort((a, b) -> Integer.compare(a.id, b.id)); break;
            case "price": found.sort((a, b) -> Integer.compare(b.price, a.price)); break;
            case "priceinverse": found.sort((a, b) -> Integer.compare(a.price, b.price)); break;
            case "downloads": found.sort((a, b) -> Integer.compare(b.downloads, a.downloads)); break;
            case "downloadsinverse": found.sort((a, b) -> Integer.compare(a.downloads, b.downloads)); break;
            default: found.sort((a, b) -> Integer.compare(b.id, a.id));
        }
        int offset = Math.max(0, number(form, "offset", 0));
        List<Object> out = new ArrayList<>();
        for (int i = offset; i < found.size() && out.size() < PAGE; i++) out.add(packJson(found.get(i), viewer));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("packages", out);
        return result;
    }

    private Pack listedPack(Map<String, String> form, String key) throws ServerError {
        Pack p = packs.get(number(form, key, -1));
        if (p == null || !listed(p)) throw new ServerError(404, NOT_FOUND, "Package not found");
        return p;
    }

    public synchronized Map<String, Object> packInfo(Map<String, String> form, boolean logged) throws ServerError {
        User viewer = logged ? user(form) : null;
        Map<String, Object> o = packJson(listedPack(form, "pack_id"), viewer);
        if (viewer == null) o.put("own", "0");
        return o;
    }

    public synchronized Map<String, Object> packImages(Map<String, String> form) throws ServerError {
        optionalUser(form);
        Pack p = listedPack(form, "packid");
        List<Object> out = new ArrayList<>();
        for (Image image : p.images) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("image_id", String.valueOf(image.id));
            out.add(o);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("images", out);
        return result;
    }

    public synchronized byte[] packImage(Map<String, String> query) throws ServerError {
        Pack p = packs.get(number(query, "packid", -1));
        if (p != null) {
            if ("THUMB".equals(query.get("imageid")) && p.thumb != null) return p.thumb;
            for (Image image : p.images) {
                if (String.valueOf(image.id).equals(query.get("imageid"))) return image.data;
            }
        }
        throw new ServerError(404, NOT_FOUND, "Image not found");
    }

    /** Single usage purchase; logged out only free packages can be taken. */
    public synchronized Map<String, Object> buy(Map<String, String> form, boolean logged) throws ServerError {
        User user = logged ? user(form) : null;
        Pack p = listedPack(form, "pack_id");
        int cost = p.price * (100 - Math.max(0, Math.min(100, p.promotion))) / 100;
        if (user != null && !user.premium.isEmpty()) cost = 0;
        if (user == null) {
            if (cost > 0) throw new ServerError(402, NOT_ENOUGH_COINS, "Not enough coins");
        } else if (!p.owners.contains(user.id)) {
            charge(user, cost);
            p.owners.add(user.id);
        }
        return download(p);
    }

    /** Access-usage purchase: Plus users get it free, others pay its own price when it has one. */
    public synchronized Map<String, Object> buyAccessUsage(Map<String, String> form) throws ServerError {
        User user = user(form);
        Pack p = listedPack(form, "pack_id");
        if (user.premium.isEmpty()) {
            if (p.priceAccess < 0) throw new ServerError(403, NO_PERMISSION, "This package has no access usage");
            if (!p.owners.contains(user.id)) {
                charge(user, p.priceAccess * (100 - Math.max(0, Math.min(100, p.promotionAccess))) / 100);
                p.owners.add(user.id);
            }
        }
        return download(p);
    }

    private static void charge(User user, int cost) throws ServerError {
        if (user.coins < cost) throw new ServerError(402, NOT_ENOUGH_COINS, "Not enough coins");
        user.coins -= cost;
    }

    private Map<String, Object> download(Pack p) {
        p.downloads++;
        String token = randomToken();
        downloadTokens.put(token, p.id);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("download_token", token);
        out.put("name", p.name);
        out.put("length", String.valueOf(p.file.length));
        return out;
    }

    public synchronized byte[] packageFile(Map<String, String> query) throws ServerError {
        Integer id = downloadTokens.get(query.get("token"));
        if (id == null) throw new ServerError(404, NOT_FOUND, "Invalid download token");
        return packs.get(id).file;
    }

    public synchronized Map<String, Object> requestPurchase(Map<String, String> form) throws ServerError {
        user(form);
        throw new ServerError(402, NOT_VERIFIED, "This server cannot verify store purchases");
    }

    public synchronized Map<String, Object> publishPackage(Map<String, String> form) throws ServerError {
        User user = user(form);
        if (!user.adm.contains("MPSeller") && user.premium.isEmpty()) {
            throw new ServerError(403, NO_PERMISSION, "No permission to sell packages");
        }
        Pack p = new Pack();
        p.id = newId();
        p.userId = user.id;
        p.name = required(form, "name");
        p.namePt = form.get("name_pt") == null || form.get("name_pt").isEmpty() ? p.name : form.get("name_pt");
        p.description = form.get("description") == null ? "" : form.get("description");
        p.descriptionPt = form.get("description_pt") == null || form.get("description_pt").isEmpty() ? p.description : form.get("description_pt");
        p.price = Math.max(0, number(form, "cost", 0));
        p.imgQuantity = Math.max(0, number(form, "imgQuantity", 0));
        p.categories.addAll(categoryIds(form.get("categories")));
        p.categories.retainAll(categories.keySet());
        p.createdAt = now();
        packs.put(p.id, p);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(p.id));
        return out;
    }

    private Pack unlisted(Map<String, String> query, String key) throws ServerError {
        Pack p = packs.get(number(query, key, -1));
        if (p == null) throw new ServerError(404, NOT_FOUND, "Package not found");
        return p;
    }

    /** The package file; a package is listed in the store once its file has arrived. */
    public synchronized Map<String, Object> uploadPackageFile(Map<String, String> query, byte[] data) throws ServerError {
        Pack p = unlisted(query, "id");
        if (p.file != null) throw new ServerError(409, NO_PERMISSION, "The package file was already sent");
        if (data.length == 0) throw new ServerError(400, MISSING_FIELD, "Missing file");
        p.file = data;
        return ok();
    }

    public synchronized Map<String, Object> uploadPackageThumb(Map<String, String> query, byte[] data) throws ServerError {
        Pack p = unlisted(query, "id");
        if (data.length == 0) throw new ServerError(400, MISSING_FIELD, "Missing file");
        p.thumb = data;
        return ok();
    }

    public synchronized Map<String, Object> uploadPackageImage(Map<String, String> query, byte[] data) throws ServerError {
        Pack p = unlisted(query, "postid");
        if (p.images.size() >= p.imgQuantity) throw new ServerError(400, NO_PERMISSION, "All images of this package were sent");
        if (data.length == 0) throw new ServerError(400, MISSING_FIELD, "Missing file");
        Image image = newImage(query.get("videolink"), data);
        p.images.add(image);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(image.id));
        return out;
    }

    // ------------------------------------------------------------------ cloud build

    /**
     * A build request: charged in coins (Plus users pay nothing; only they may ask for an AAB), then it waits for its assets
     * (status 0); uploadBuildAssets queues it (status 1). No build farm stands behind this server,
     * so queued builds stay in the queue.
     */
    public synchronized Map<String, Object> requestBuild(Map<String, String> form) throws ServerError {
        User user = user(form);
        boolean express = "true".equalsIgnoreCase(form.get("express"));
        // buildtype 0 = APK, 1 = AAB, 2 = signed AAB; the AAB formats are for Plus users only
        if (number(form, "buildtype", 0) != 0 && user.premium.isEmpty()) {
            throw new ServerError(403, NO_PERMISSION, "AAB and signed AAB builds are only for PLUS users");
        }
        charge(user, user.premium.isEmpty() ? (express ? EXPRESS_BUILD_COST : BASIC_BUILD_COST) : 0);
        Build b = new Build();
        b.id = newId();
        b.userId = user.id;
        b.express = express;
        b.apkToken = randomToken();
        b.packageName = required(form, "packagename");
        b.appName = form.get("appname") == null ? b.packageName : form.get("appname");
        b.versionCode = form.get("versioncode") == null ? "1" : form.get("versioncode");
        b.versionName = form.get("versioname") == null ? "1.0" : form.get("versioname");
        b.projectName = form.get("local_project_name") == null ? "" : form.get("local_project_name");
        b.requestedAt = now();
        builds.put(b.id, b);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(b.id));
        return out;
    }

    public synchronized Map<String, Object> uploadBuildAssets(Map<String, String> query, byte[] data) throws ServerError {
        Build b = builds.get(number(query, "id", -1));
        if (b == null) throw new ServerError(404, NOT_FOUND, "Build not found");
        if (data.length == 0) throw new ServerError(400, MISSING_FIELD, "Missing file");
        b.assets = data;
        if (b.status == 0) b.status = 1;
        return ok();
    }

    private int position(Build build) {
        int position = 0;
        for (Build b : builds.values()) {
            if (b == build) break;
            if (b.status == 1 && b.express == build.express) position++;
        }
        return position;
    }

    public synchronized Map<String, Object> buildList(Map<String, String> form) throws ServerError {
        User user = user(form);
        List<Object> out = new ArrayList<>();
        for (Build b : builds.values()) {
            if (b.userId != user.id) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", String.valueOf(b.id));
            o.put("compiller_version", "1");
            o.put("apktoken", b.apkToken);
            o.put("packagename", b.packageName);
            o.put("appname", b.appName);
            o.put("versioncode", b.versionCode);
            o.put("versioname", b.versionName);
            o.put("local_project_name", b.projectName);
            o.put("status", String.valueOf(b.status));
            o.put("requested_at", b.requestedAt);
            o.put("compilled_at", b.compiledAt);
            o.put("position", String.valueOf(b.status == 1 ? position(b) : 0));
            out.add(0, o);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("builds", out);
        return result;
    }

    public synchronized Map<String, Object> serversInformation() {
        int basic = 0, express = 0;
        for (Build b : builds.values()) {
            if (b.status != 1) continue;
            if (b.express) express++;
            else basic++;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("basic_queue_count", String.valueOf(basic));
        out.put("express_queue_count", String.valueOf(express));
        out.put("basic_estimated_total_build", String.valueOf((basic + 1) * BASIC_BUILD_MINUTES));
        out.put("express_estimated_total_build", String.valueOf((express + 1) * EXPRESS_BUILD_MINUTES));
        out.put("express_estimated_cost", String.valueOf(EXPRESS_BUILD_COST));
        return out;
    }

    // ------------------------------------------------------------------ diagnostics

    private final List<Map<String, String>> reports = new ArrayList<>();

    /** Stack traces and shader errors the app sends; kept for the operator. */
    public synchronized Map<String, Object> report(String kind, Map<String, String> form) {
        Map<String, String> r = new LinkedHashMap<>(form);
        r.put("kind", kind);
        r.put("received_at", now());
        reports.add(r);
        return ok();
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }
}
