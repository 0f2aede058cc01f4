/*
 * The state of the backend stand-in (see BackendServer) and the answer to each path, computed
 * from that state: users made by the SMS login, sessions, posts, likes, collects, comments,
 * follows, blacklist, communities, drafts and reviews, messages, gifts and settings. Seed data
 * (categories, communities, tags, tasks, a version record) comes from seed.json beside it.
 */
package backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Store {
    /** Paths that answer without a session. */
    private static final Set<String> OPEN = new HashSet<>(List.of("/jiguang/sendCode", "/jiguang/checkCode", "/yindi/refreshToken"));

    public static class User {
        public int id;
        public String phone, userName = "", sex = "", birthday = "", photo = "", backgroundPhoto = "", sign = "", city = "", tag = "";
        public int experience, postTime, commentSet, privateMessageSet, gifts;
        public boolean inform = true, voice = true, shake = true, individuation = true;
        public boolean followDisplay = true, fansDisplay = true, likeDisplay = true, beLikeDisplay = true;
        public long lastFollowFeed;
        public final Set<String> signDays = new HashSet<>();
        public final Map<Integer, String> claimed = new HashMap<>();
        public final Set<Integer> notInterested = new HashSet<>();
        public final List<Integer> history = new ArrayList<>();
        public final Set<Integer> communities = new LinkedHashSet<>();
        public final List<String> ownTags = new ArrayList<>();
    }

    public static class Post {
        public int id, userId, communityId, privacyType, forwards, gifts, pageview, hot;
        public String title = "", remark = "", videoUrl = "", videoCover = "";
        public List<String> images = new ArrayList<>();
        public List<String> tags = new ArrayList<>();
        public List<Integer> atUsers = new ArrayList<>();
        public long time;
        public final Set<Integer> likes = new LinkedHashSet<>();
        public final Set<Integer> collects = new LinkedHashSet<>();
    }

    public static class Comment {
        public int id, postId, userId, parentId, toUserId;
        public String content;
        public long time;
        public final Set<Integer> likes = new HashSet<>();
    }

    public static class Community {
        public int id, typeId, presidentId, hot, type = 1, announcement, introduction, recruitment;
        public String name, imageUrl = "", remark = "";
        public boolean special;
        public final Map<Integer, String> thirds = new LinkedHashMap<>();
        public final Set<Integer> members = new LinkedHashSet<>();
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> accessTokens = new HashMap<>();
    public final Map<String, Integer> refreshTokens = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    /** The codes sent, newest last, as the phone's inbox would hold them. */
    public final List<String> inbox = new ArrayList<>();
    public final Map<Integer, Post> posts = new LinkedHashMap<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    public final Set<String> follows = new LinkedHashSet<>();
    public final Set<String> blacklist = new LinkedHashSet<>();
    public final Map<Integer, String> categories = new LinkedHashMap<>();
    public final Map<Integer, Community> communities = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> drafts = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> reviews = new LinkedHashMap<>();
    public final List<JSONObject> messages = new ArrayList<>();
    public final List<JSONObject> reports = new ArrayList<>();
    public final List<JSONObject> appeals = new ArrayList<>();
    public final Map<String, JSONObject> remarks = new HashMap<>();
    public final Map<String, JSONObject> homePrivacy = new HashMap<>();
    public final List<String> hotTags = new ArrayList<>();
    public final List<String> defaultTags = new ArrayList<>();
    public final List<String> bannedWords = new ArrayList<>();
    public JSONArray tasks = new JSONArray();
    public JSONObject version = new JSONObject();
    public final List<JSONObject> announcements = new ArrayList<>();
    public final Set<String> announcementsSeen = new HashSet<>();
    /** System notices (messageType above 20, with a picture) that each new user finds among the system messages. */
    public final List<JSONObject> systemNotices = new ArrayList<>();
    public int nextId = 1000;
    /** Where the backend serves files; a picture path of the seed ("files/x.png") is read from there. */
    public String fileHost = "";
    private final Random random = new Random();
    private final Map<String, BiFunction<Integer, JSONObject, JSONObject>> routes = new HashMap<>();

    public Store() {
        routes();
    }

    /** A store with the seed data of seed.json. */
    public static Store seeded() {
        Store store = new Store();
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            store.seed(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        return store;
    }

    public synchronized void seed(JSONObject seed) {
        JSONArray cats = seed.getJSONArray("categories");
        for (int i = 0; i < cats.size(); i++) {
            categories.put(cats.getJSONObject(i).getIntValue("id"), str(cats.getJSONObject(i), "name"));
        }
        JSONArray list = seed.getJSONArray("communities");
        for (int i = 0; i < list.size(); i++) {
            JSONObject c = list.getJSONObject(i);
            Community community = new Community();
            community.id = c.getIntValue("id");
            community.typeId = c.getIntValue("typeId");
            community.name = str(c, "name");
            community.remark = str(c, "remark");
            community.hot = c.getIntValue("hot");
            community.special = c.getBooleanValue("special");
            JSONArray thirds = c.getJSONArray("thirds");
            for (int j = 0; thirds != null && j < thirds.size(); j++) {
                community.thirds.put(thirds.getJSONObject(j).getIntValue("id"), str(thirds.getJSONObject(j), "name"));
            }
            communities.put(community.id, community);
        }
        JSONArray tags = seed.getJSONArray("hotTags");
        for (int i = 0; i < tags.size(); i++) {
            hotTags.add(tags.getString(i));
        }
        JSONArray defaults = seed.getJSONArray("defaultTags");
        for (int i = 0; i < defaults.size(); i++) {
            defaultTags.add(defaults.getString(i));
        }
        JSONArray banned = seed.getJSONArray("bannedWords");
        for (int i = 0; i < banned.size(); i++) {
            bannedWords.add(banned.getString(i));
        }
        JSONArray people = seed.getJSONArray("users");
        for (int i = 0; i < people.size(); i++) {
            JSONObject u = people.getJSONObject(i);
            User user = new User();
            user.id = u.getIntValue("id");
            user.phone = str(u, "phone");
            user.userName = str(u, "userName");
            user.sign = str(u, "sign");
            user.tag = str(u, "tag");
            users.put(user.id, user);
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject c = list.getJSONObject(i);
            if (c.containsKey("presidentId")) {
                communities.get(c.getIntValue("id")).presidentId = c.getIntValue("presidentId");
                communities.get(c.getIntValue("id")).members.add(c.getIntValue("presidentId"));
                users.get(c.getIntValue("presidentId")).communities.add(c.getIntValue("id"));
            }
        }
        JSONArray seedPosts = seed.getJSONArray("posts");
        for (int i = 0; i < seedPosts.size(); i++) {
            JSONObject p = seedPosts.getJSONObject(i);
            Post post = publish(p.getIntValue("userId"), p);
            post.time -= (seedPosts.size() - i) * 3600_000L;
            // A community's rules, covenant and president recruitment are posts pinned to it.
            Community pinned = communities.get(post.communityId);
            if ("introduction".equals(str(p, "pin"))) {
                pinned.introduction = post.id;
            } else if ("announcement".equals(str(p, "pin"))) {
                pinned.announcement = post.id;
            } else if ("recruitment".equals(str(p, "pin"))) {
                pinned.recruitment = post.id;
            }
        }
        tasks = seed.getJSONArray("tasks");
        version = seed.getJSONObject("version");
        JSONArray notices = seed.getJSONArray("announcements");
        for (int i = 0; notices != null && i < notices.size(); i++) {
            announcements.add(notices.getJSONObject(i));
        }
        JSONArray system = seed.getJSONArray("systemNotices");
        for (int i = 0; system != null && i < system.size(); i++) {
            systemNotices.add(system.getJSONObject(i));
        }
    }

    // ---- envelope and values ------------------------------------------------------------------

    public static JSONObject ok(Object content) {
        return new JSONObject().fluentPut("code", 200).fluentPut("message", "ok").fluentPut("content", content == null ? new JSONObject() : content);
    }

    public static JSONObject fail(int code, String message) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message).fluentPut("content", new JSONObject());
    }

    /** A value sent as a number or a string; 0 when missing. */
    static int num(JSONObject body, String key) {
        Object value = body.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JSONObject body, String key) {
        return body.get(key) != null ? body.get(key).toString() : "";
    }

    static List<String> strings(JSONObject body, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = body.getJSONArray(key);
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.get(i).toString());
        }
        return list;
    }

    static JSONObject list(int total, List<JSONObject> items) {
        return new JSONObject().fluentPut("total", total).fluentPut("data", arr(items));
    }

    static <T> List<T> page(List<T> all, JSONObject body) {
        int page = Math.max(1, num(body, "page"));
        int size = num(body, "pageSize") > 0 ? num(body, "pageSize") : 10;
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static JSONArray arr(java.util.Collection<?> items) {
        JSONArray array = new JSONArray();
        array.addAll(items);
        return array;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(millis));
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    // ---- dispatch -----------------------------------------------------------------------------

    public synchronized JSONObject call(String path, String token, JSONObject body) {
        BiFunction<Integer, JSONObject, JSONObject> route = routes.get(path);
        if (route == null) {
            return fail(404, "未知接口 " + path);
        }
        if (OPEN.contains(path)) {
            return route.apply("/yindi/refreshToken".equals(path) ? refreshTokens.get(token) : null, body);
        }
        Integer caller = token == null ? null : accessTokens.get(token);
        if (caller == null || !users.containsKey(caller)) {
            return fail(401, "登录已过期");
        }
        return route.apply(caller, body);
    }

    private void route(String path, BiFunction<Integer, JSONObject, JSONObject> handler) {
        routes.put(path, handler);
    }

    private void routes() {
        session();
        profile();
        feeds();
        postsAndComments();
        people();
        circles();
        drafts();
        messagesAndGifts();
        settings();
    }

    // ---- session ------------------------------------------------------------------------------

    public User userByPhone(String phone) {
        return users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
    }

    /** Makes and prints a six-digit code, as an SMS would bring it. */
    public String sendCode(String key) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        // No SMS goes out from this stub: the code can only be read back from smsCodes, from inbox
        // or from the console line below.
        smsCodes.put(key, code);
        inbox.add(code);
        System.out.println("[backend] SMS code for " + key + ": " + code);
        return code;
    }

    private boolean checkCode(String key, String code) {
        return code != null && !code.isEmpty() && code.equals(smsCodes.get(key));
    }

    private JSONObject issueTokens(int userId) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        return new JSONObject().fluentPut("accessToken", access).fluentPut("refreshToken", refresh);
    }

    private void dropSessions(int userId) {
        accessTokens.values().removeIf(id -> id == userId);
        refreshTokens.values().removeIf(id -> id == userId);
    }

    private void session() {
        route("/jiguang/sendCode", (caller, body) -> {
            String phone = str(body, "phoneNumber");
            if (!phone.matches("1[3-9]\\d{9}")) {
                return fail(300, "手机号格式不正确");
            }
            sendCode(phone);
            return ok(null);
        });
        route("/jiguang/checkCode", (caller, body) -> {
            String phone = str(body, "phoneNumber");
            if (!checkCode(phone, str(body, "code"))) {
                return fail(300, "验证码不正确");
            }
            smsCodes.remove(phone);
            User user = userByPhone(phone);
            if (user == null) {
                user = new User();
                user.id = nextId++;
                user.phone = phone;
                users.put(user.id, user);
                for (JSONObject notice : systemNotices) {
                    notify(user.id, 4, notice.getIntValue("messageType"), str(notice, "title"), str(notice, "content"), 0);
                    messages.get(messages.size() - 1).put("imgType", url(str(notice, "imgType")));
                }
            }
            JSONObject content = issueTokens(user.id);
            return ok(content.fluentPut("id", String.valueOf(user.id)).fluentPut("isRegister", !user.userName.isEmpty()));
        });
        route("/yindi/refreshToken", (caller, body) -> caller == null ? fail(401, "请重新登录") : ok(issueTokens(caller)));
        route("/ydUser/login", (caller, body) -> ok(null));
        route("/yindi/logout", (caller, body) -> {
            dropSessions(caller);
            return ok(null);
        });
        route("/yindi/changeTel", (caller, body) -> {
            sendCode("changeTel:" + caller);
            return ok(null);
        });
        route("/yindi/changeTel/check", (caller, body) ->
                checkCode("changeTel:" + caller, str(body, "code")) ? ok(null) : fail(300, "验证码不正确"));
        route("/yindi/newTel", (caller, body) -> {
            String phone = str(body, "phoneNumber");
            if (!phone.matches("1[3-9]\\d{9}")) {
                return fail(300, "手机号格式不正确");
            }
            smsCodes.put("newTel:" + caller, phone);
            sendCode("newTel:" + caller + ":" + phone);
            return ok(null);
        });
        route("/yindi/newTel/check", (caller, body) -> {
            String phone = smsCodes.get("newTel:" + caller);
            if (phone == null || !checkCode("newTel:" + caller + ":" + phone, str(body, "code"))) {
                return fail(300, "验证码不正确");
            }
            users.get(caller).phone = phone;
            dropSessions(caller);
            return ok(null);
        });
        route("/yindi/unsubscribe", (caller, body) -> {
            sendCode("unsubscribe:" + caller);
            return ok(null);
        });
        route("/yindi/unsubscribe/check", (caller, body) -> {
            if (!checkCode("unsubscribe:" + caller, str(body, "code"))) {
                return fail(300, "验证码不正确");
            }
            dropSessions(caller);
            users.remove(caller);
            posts.values().removeIf(p -> p.userId == caller);
            follows.removeIf(f -> f.startsWith(caller + ">") || f.endsWith(">" + caller));
            return ok(null);
        });
    }

    // ---- profile ------------------------------------------------------------------------------

    public boolean isFollowing(int from, int to) {
        return follows.contains(from + ">" + to);
    }

    public boolean isBlack(int from, int to) {
        return blacklist.contains(from + ">" + to);
    }

    private int count(String prefix, Set<String> pairs, boolean left) {
        return (int) pairs.stream().filter(p -> left ? p.startsWith(prefix + ">") : p.endsWith(">" + prefix)).count();
    }

    /** Experience needed to leave each level; a user's level is the first whose bound is not reached. */
    static final int[] LEVELS = {50, 150, 400, 800, 1500, 3000};

    public static JSONObject experience(int points) {
        int level = 1;
        while (level <= LEVELS.length && points >= LEVELS[level - 1]) {
            level++;
        }
        int required = level <= LEVELS.length ? LEVELS[level - 1] : LEVELS[LEVELS.length - 1];
        return new JSONObject().fluentPut("currentExperience", points).fluentPut("requiredExperience", required).fluentPut("level", level);
    }

    private JSONObject homepage(int caller, int target) {
        User user = users.get(target);
        int likes = posts.values().stream().filter(p -> p.userId == target).mapToInt(p -> p.likes.size()).sum();
        int postCount = (int) posts.values().stream().filter(p -> p.userId == target && visible(p, caller)).count();
        JSONArray joined = new JSONArray();
        for (int id : user.communities) {
            Community c = communities.get(id);
            if (c != null) {
                joined.add(new JSONObject().fluentPut("id", String.valueOf(c.id)).fluentPut("name", c.name).fluentPut("imageUrl", c.imageUrl).fluentPut("isNewCommunity", c.special));
            }
        }
        boolean hidden = caller != target && homePrivacy(target, caller).getBooleanValue("show");
        return new JSONObject().fluentPut("id", String.valueOf(target)).fluentPut("userName", user.userName).fluentPut("sign", user.sign)
                .fluentPut("photo", user.photo).fluentPut("backgroundPhoto", user.backgroundPhoto).fluentPut("sex", user.sex).fluentPut("city", user.city).fluentPut("tag", user.tag)
                .fluentPut("follow", caller != target && !user.followDisplay ? -1 : count(String.valueOf(target), follows, true))
                .fluentPut("fans", caller != target && !user.fansDisplay ? -1 : count(String.valueOf(target), follows, false))
                .fluentPut("likes", caller != target && !user.beLikeDisplay ? -1 : likes)
                .fluentPut("postLike", hidden ? 0 : postCount).fluentPut("isFollowed", isFollowing(caller, target))
                .fluentPut("isBlack", isBlack(caller, target) || isBlack(target, caller)).fluentPut("communities", joined);
    }

    private void profile() {
        route("/yindi/updateBasic", (caller, body) -> {
            User user = users.get(caller);
            if (body.containsKey("userName")) {
                user.userName = str(body, "userName");
            }
            if (body.containsKey("sex")) {
                user.sex = str(body, "sex");
            }
            if (body.containsKey("birthday")) {
                user.birthday = str(body, "birthday");
            }
            if (body.containsKey("city")) {
                user.city = str(body, "city");
            }
            if (body.containsKey("sign")) {
                user.sign = str(body, "sign");
            }
            return ok(null);
        });
        route("/ydUser/updateTags", (caller, body) -> {
            String tags = str(body, "tag");
            if (tags.split(";").length < 2) {
                return fail(300, "请至少选择两个标签");
            }
            users.get(caller).tag = tags;
            return ok(null);
        });
        route("/ydUser/query", (caller, body) -> {
            User user = users.get(caller);
            return ok(new JSONObject().fluentPut("data", new JSONObject().fluentPut("photo", user.photo).fluentPut("userName", user.userName)));
        });
        route("/ydUser/queryHomepage", (caller, body) -> {
            int target = body.containsKey("ydUserId") ? num(body, "ydUserId") : caller;
            if (!users.containsKey(target)) {
                return fail(300, "用户不存在");
            }
            return ok(new JSONObject().fluentPut("data", homepage(caller, target)).fluentPut("experience", experience(users.get(target).experience)));
        });
        route("/ydUser/queryRemark", (caller, body) -> ok(new JSONObject().fluentPut("data",
                remarks.getOrDefault(caller + ">" + num(body, "toUserId"), new JSONObject()))));
        route("/ydUser/updateRemark", (caller, body) -> {
            JSONObject remark = remarks.computeIfAbsent(caller + ">" + num(body, "toUserId"), k -> new JSONObject());
            for (String key : new String[]{"remark", "tag", "phone", "description"}) {
                if (body.containsKey(key)) {
                    remark.fluentPut(key, str(body, key));
                }
            }
            return ok(null);
        });
    }

    // ---- posts as list items ------------------------------------------------------------------

    /** Whether the caller may see the post, by the author's privacy choice and blacklist. */
    public boolean visible(Post post, int caller) {
        if (post.userId == caller) {
            return true;
        }
        if (isBlack(post.userId, caller)) {
            return false;
        }
        switch (post.privacyType) {
            case 1:
                return isFollowing(post.userId, caller);
            case 2:
                return isFollowing(caller, post.userId);
            case 3:
                return false;
            default:
                return true;
        }
    }

    public JSONObject item(Post post, int caller) {
        User author = users.get(post.userId);
        JSONArray at = new JSONArray();
        for (int id : post.atUsers) {
            if (users.containsKey(id)) {
                at.add(new JSONObject().fluentPut("id", String.valueOf(id)).fluentPut("name", users.get(id).userName));
            }
        }
        String cover = !post.videoCover.isEmpty() ? post.videoCover : post.images.isEmpty() ? "" : url(post.images.get(0));
        return new JSONObject().fluentPut("id", String.valueOf(post.id)).fluentPut("userId", String.valueOf(post.userId))
                .fluentPut("username", author == null ? "" : author.userName).fluentPut("photo", author == null ? "" : author.photo)
                .fluentPut("title", post.title.isEmpty() ? post.remark : post.title).fluentPut("remark", post.remark)
                .fluentPut("releaseTime", time(post.time)).fluentPut("imgUrl", cover).fluentPut("gifts", post.gifts).fluentPut("likes", post.likes.size())
                .fluentPut("collects", post.collects.size()).fluentPut("response", commentCount(post.id)).fluentPut("forwards", post.forwards)
                .fluentPut("pageview", post.pageview).fluentPut("isFollowed", isFollowing(caller, post.userId)).fluentPut("isLike", post.likes.contains(caller))
                .fluentPut("isCollect", post.collects.contains(caller)).fluentPut("tags", arr(post.tags)).fluentPut("atUserList", at)
                .fluentPut("privacyType", post.privacyType).fluentPut("communityId", String.valueOf(post.communityId));
    }

    private String url(String path) {
        return path.startsWith("files/") ? fileHost + path : path;
    }

    private int commentCount(int postId) {
        return (int) comments.values().stream().filter(c -> c.postId == postId).count();
    }

    private List<Post> newest(java.util.function.Predicate<Post> filter, int caller) {
        return posts.values().stream().filter(p -> visible(p, caller)).filter(filter)
                .sorted(Comparator.comparingLong((Post p) -> p.time).thenComparingInt(p -> p.id).reversed()).collect(Collectors.toList());
    }

    private JSONObject postPage(List<Post> all, JSONObject body, int caller) {
        return ok(list(all.size(), page(all, body).stream().map(p -> item(p, caller)).collect(Collectors.toList())));
    }

    private int score(Post p) {
        return p.likes.size() * 3 + commentCount(p.id) * 2 + p.collects.size() * 2 + p.forwards + p.hot;
    }

    private void feeds() {
        route("/yindi/post", (caller, body) -> {
            int type = num(body, "type");
            int user = body.containsKey("userId") ? num(body, "userId") : caller;
            List<Post> all;
            switch (type) {
                case 1:
                    all = homePrivacy(user, caller).getBooleanValue("show") && user != caller ? new ArrayList<>() : newest(p -> p.userId == user, caller);
                    break;
                case 2:
                    all = newest(p -> p.likes.contains(user), caller);
                    break;
                case 3:
                    all = newest(p -> p.collects.contains(user), caller);
                    break;
                case 4:
                    all = newest(p -> true, caller);
                    if (num(body, "sortMode") == 1) {
                        all.sort(Comparator.comparingInt(this::score).reversed());
                    }
                    break;
                case 5:
                    String keyword = str(body, "keyword").replace("#", "");
                    all = newest(p -> p.tags.contains(keyword), caller);
                    break;
                case 6:
                    users.get(caller).lastFollowFeed = System.currentTimeMillis();
                    all = newest(p -> isFollowing(caller, p.userId), caller);
                    break;
                case 7:
                    all = newest(p -> users.get(caller).communities.contains(communityOf(p)), caller);
                    break;
                case 8:
                    int community = num(body, "communityId");
                    all = newest(p -> p.communityId == community || communityOf(p) == community, caller);
                    if (num(body, "sortMode") == 0) {
                        all.sort(Comparator.comparingLong(this::lastReply).reversed());
                    } else if (num(body, "sortMode") == 2) {
                        all.sort(Comparator.comparingInt(this::score).reversed());
                    }
                    break;
                default:
                    return fail(300, "未知的列表类型");
            }
            return postPage(all, body, caller);
        });
        route("/yindi/post/unreadNum", (caller, body) -> {
            long since = users.get(caller).lastFollowFeed;
            return ok(new JSONObject().fluentPut("data", newest(p -> isFollowing(caller, p.userId) && p.time > since, caller).size()));
        });
        route("/yindi/postcontent/query", (caller, body) -> {
            List<Post> all = newest(p -> !users.get(caller).notInterested.contains(p.id), caller);
            return postPage(all, body, caller);
        });
        route("/yindi/NotInterested/insert", (caller, body) -> {
            users.get(caller).notInterested.add(num(body, "postId"));
            return ok(null);
        });
        route("/yindi/postcontent/updateHot", (caller, body) -> {
            Post post = posts.get(num(body, "id"));
            if (post == null) {
                return fail(300, "帖子不存在");
            }
            post.hot += 10;
            return ok(null);
        });
        route("/yindi/postcontent/browsingHistory", (caller, body) -> {
            List<Post> all = users.get(caller).history.stream().map(posts::get).filter(p -> p != null && visible(p, caller)).collect(Collectors.toList());
            return postPage(all, body, caller);
        });
    }

    /** The community a post counts in: a sub-community's posts count in their parent too. */
    private int communityOf(Post post) {
        for (Community c : communities.values()) {
            if (c.thirds.containsKey(post.communityId)) {
                return c.id;
            }
        }
        return post.communityId;
    }

    private long lastReply(Post post) {
        return comments.values().stream().filter(c -> c.postId == post.id).mapToLong(c -> c.time).max().orElse(post.time);
    }

    // ---- posts and comments -------------------------------------------------------------------

    public void notify(int userId, int type, int messageType, String title, String content, int skipId) {
        if (!users.containsKey(userId)) {
            return;
        }
        messages.add(new JSONObject().fluentPut("id", nextId++).fluentPut("userId", userId).fluentPut("type", type).fluentPut("messageType", messageType)
                .fluentPut("title", title).fluentPut("content", content).fluentPut("skipId", String.valueOf(skipId)).fluentPut("fet", false).fluentPut("imgType", ""));
    }

    private String name(int userId) {
        User user = users.get(userId);
        return user == null ? "" : user.userName;
    }

    public Post publish(int caller, JSONObject body) {
        Post post = new Post();
        post.id = nextId++;
        post.userId = caller;
        post.title = str(body, "title");
        post.remark = str(body, "remark");
        post.communityId = num(body, "ydCommunityId");
        post.privacyType = num(body, "privacyType");
        post.videoUrl = str(body, "videoUrl");
        post.videoCover = str(body, "videoCover");
        if (!str(body, "imgUrl").isEmpty()) {
            post.images = new ArrayList<>(List.of(str(body, "imgUrl").split("\\|")));
        }
        post.tags = strings(body, "tags");
        for (String id : strings(body, "atUserList")) {
            post.atUsers.add(Integer.parseInt(id));
        }
        post.time = System.currentTimeMillis();
        posts.put(post.id, post);
        users.get(caller).ownTags.removeAll(post.tags);
        users.get(caller).ownTags.addAll(0, post.tags);
        users.get(caller).experience += 10;
        for (int at : post.atUsers) {
            notify(at, 1, 2, name(caller) + " 在帖子中@了你", post.title, post.id);
        }
        return post;
    }

    private JSONObject commentJson(Comment c, int caller) {
        User user = users.get(c.userId);
        return new JSONObject().fluentPut("id", c.id).fluentPut("username", user == null ? "" : user.userName).fluentPut("photo", user == null ? "" : user.photo)
                .fluentPut("content", c.content).fluentPut("fromUserId", String.valueOf(c.userId)).fluentPut("time", time(c.time))
                .fluentPut("isLike", c.likes.contains(caller)).fluentPut("likes", c.likes.size()).fluentPut("position", "").fluentPut("atUserList", new JSONArray())
                .fluentPut("toUserName", name(c.toUserId));
    }

    private void postsAndComments() {
        route("/yindi/postcontent/insertPostContent", (caller, body) -> {
            if (str(body, "remark").trim().isEmpty()) {
                return fail(300, "正文不能为空");
            }
            if (bannedWords.stream().anyMatch(w -> (str(body, "title") + str(body, "remark")).contains(w))) {
                // A post with a banned word fails review: it goes to the author's review centre,
                // where a resubmitted review item stays under its id.
                review(caller, body, 4);
                return fail(300, "内容未通过审核，已放入审核中心");
            }
            publish(caller, body);
            if (body.containsKey("draftId")) {
                drafts.remove(num(body, "draftId"));
            }
            if (body.containsKey("reviewId")) {
                reviews.remove(num(body, "reviewId"));
            }
            return ok(null);
        });
        route("/yindi/postcontent/queryOne", (caller, body) -> {
            Post post = posts.get(num(body, "id"));
            if (post == null || !visible(post, caller)) {
                return fail(300, "帖子不存在或已删除");
            }
            post.pageview++;
            List<Integer> history = users.get(caller).history;
            history.remove(Integer.valueOf(post.id));
            history.add(0, post.id);
            return ok(new JSONObject().fluentPut("data", item(post, caller).fluentPut("imgUrl",
                    post.images.stream().map(this::url).collect(Collectors.joining("|")))
                    .fluentPut("videoUrl", post.videoUrl).fluentPut("title", post.title)));
        });
        route("/yindi/postcontent/delete", (caller, body) -> {
            Post post = posts.get(num(body, "id"));
            if (post == null) {
                return fail(300, "帖子不存在");
            }
            Community community = communities.get(communityOf(post));
            if (post.userId != caller && (community == null || community.presidentId != caller)) {
                return fail(403, "只有作者或社长可以删除");
            }
            posts.remove(post.id);
            comments.values().removeIf(c -> c.postId == post.id);
            return ok(null);
        });
        route("/yindi/postcontent/updatePrivacy", (caller, body) -> {
            Post post = posts.get(num(body, "id"));
            if (post == null || post.userId != caller) {
                return fail(300, "只能修改自己的帖子");
            }
            post.privacyType = num(body, "privacyType");
            return ok(null).fluentPut("message", "修改成功");
        });
        route("/yindi/postcontent/share", (caller, body) -> {
            Post post = posts.get(num(body, "id"));
            if (post != null) {
                post.forwards++;
            }
            return ok(null);
        });
        route("/yindi/article/like", (caller, body) -> {
            Post post = posts.get(num(body, "postContentId"));
            if (post == null) {
                return fail(300, "帖子不存在");
            }
            if (post.likes.add(caller) && post.userId != caller) {
                notify(post.userId, 2, 1, name(caller) + " 赞了你的帖子", post.title, post.id);
            }
            return ok(null);
        });
        route("/yindi/article/dislike", (caller, body) -> {
            Post post = posts.get(num(body, "postContentId"));
            if (post != null) {
                post.likes.remove(caller);
            }
            return ok(null);
        });
        route("/yindi/collect/add", (caller, body) -> {
            Post post = posts.get(num(body, "postContentId"));
            if (post == null) {
                return fail(300, "帖子不存在");
            }
            if (post.collects.add(caller) && post.userId != caller) {
                notify(post.userId, 2, 3, name(caller) + " 收藏了你的帖子", post.title, post.id);
            }
            return ok(null);
        });
        route("/yindi/collect/delete", (caller, body) -> {
            Post post = posts.get(num(body, "postContentId"));
            if (post != null) {
                post.collects.remove(caller);
            }
            return ok(null);
        });
        route("/yindi/comment/query", (caller, body) -> {
            int postId = num(body, "postContentId");
            List<JSONObject> top = new ArrayList<>();
            for (Comment c : comments.values()) {
                if (c.postId == postId && c.parentId == 0) {
                    JSONArray replies = new JSONArray();
                    comments.values().stream().filter(r -> r.parentId == c.id).forEach(r -> replies.add(commentJson(r, caller)));
                    top.add(commentJson(c, caller).fluentPut("replyList", replies).fluentPut("replyTotal", replies.size()));
                }
            }
            Collections.reverse(top);
            return ok(list(top.size(), page(top, body)));
        });
        route("/yindi/comment/insert", (caller, body) -> {
            Post post = posts.get(num(body, "postContentId"));
            if (post == null) {
                return fail(300, "帖子不存在");
            }
            User author = users.get(post.userId);
            boolean allowed = post.userId == caller || author.commentSet == 0
                    || author.commentSet == 1 && isFollowing(post.userId, caller) || author.commentSet == 2 && isFollowing(caller, post.userId);
            if (!allowed || isBlack(post.userId, caller)) {
                return fail(300, "作者设置了评论权限");
            }
            Comment comment = new Comment();
            comment.id = nextId++;
            comment.postId = post.id;
            comment.userId = caller;
            comment.content = str(body, "content");
            comment.time = System.currentTimeMillis();
            Comment parent = comments.get(num(body, "commentId"));
            if (parent != null) {
                comment.parentId = parent.parentId == 0 ? parent.id : parent.parentId;
                comment.toUserId = parent.userId;
                if (parent.userId != caller) {
                    notify(parent.userId, 1, 1, name(caller) + " 回复了你的评论", comment.content, post.id);
                }
            } else if (post.userId != caller) {
                notify(post.userId, 1, 1, name(caller) + " 评论了你的帖子", comment.content, post.id);
            }
            comments.put(comment.id, comment);
            users.get(caller).experience += 2;
            return ok(new JSONObject().fluentPut("id", comment.id));
        });
        route("/yindi/comment/like", (caller, body) -> {
            Comment comment = comments.get(num(body, "commentId"));
            if (comment == null) {
                return fail(300, "评论不存在");
            }
            comment.likes.add(caller);
            return ok(null);
        });
        route("/yindi/comment/dislike", (caller, body) -> {
            Comment comment = comments.get(num(body, "commentId"));
            if (comment != null) {
                comment.likes.remove(caller);
            }
            return ok(null);
        });
        route("/yindi/report/insert", (caller, body) -> {
            reports.add(new JSONObject(new HashMap<>(body)).fluentPut("from", caller));
            return ok(null);
        });
        route("/yindi/postcontent/appeal", (caller, body) -> {
            List<JSONObject> help = new ArrayList<>();
            for (Post p : posts.values()) {
                if (p.tags.contains("帮助")) {
                    help.add(new JSONObject().fluentPut("id", p.id).fluentPut("title", p.title));
                }
            }
            return ok(list(help.size(), help));
        });
    }

    // ---- people -------------------------------------------------------------------------------

    private JSONObject userItem(int userId, int caller) {
        User user = users.get(userId);
        return new JSONObject().fluentPut("ydUserId", String.valueOf(userId)).fluentPut("username", user.userName).fluentPut("photo", user.photo)
                .fluentPut("isFollowed", isFollowing(caller, userId));
    }

    private List<JSONObject> people(List<Integer> ids, int caller, String name) {
        return ids.stream().filter(users::containsKey).filter(id -> users.get(id).userName.contains(name))
                .map(id -> userItem(id, caller)).collect(Collectors.toList());
    }

    private List<Integer> followed(int user) {
        return follows.stream().filter(f -> f.startsWith(user + ">")).map(f -> Integer.parseInt(f.substring(f.indexOf('>') + 1))).collect(Collectors.toList());
    }

    private List<Integer> fans(int user) {
        return follows.stream().filter(f -> f.endsWith(">" + user)).map(f -> Integer.parseInt(f.substring(0, f.indexOf('>')))).collect(Collectors.toList());
    }

    private void people() {
        route("/yindi/follow/add", (caller, body) -> {
            int target = num(body, "followUserId");
            if (!users.containsKey(target) || target == caller) {
                return fail(300, "不能关注该用户");
            }
            if (isBlack(target, caller)) {
                return fail(300, "对方已将你拉黑");
            }
            if (follows.add(caller + ">" + target)) {
                notify(target, 4, 11, name(caller) + " 关注了你", "", caller);
            }
            return ok(null);
        });
        route("/yindi/follow/delete", (caller, body) -> {
            follows.remove(caller + ">" + num(body, "followUserId"));
            return ok(null);
        });
        route("/yindi/follow/list", (caller, body) -> {
            int user = body.containsKey("userId") ? num(body, "userId") : caller;
            List<JSONObject> data = people(followed(user), caller, "");
            JSONObject content = list(data.size(), page(data, body));
            if (data.isEmpty()) {
                List<Integer> others = users.keySet().stream().filter(id -> !id.equals(caller) && !users.get(id).userName.isEmpty()).limit(10).collect(Collectors.toList());
                content.fluentPut("reCommendedData", arr(people(others, caller, "")));
            }
            return ok(content);
        });
        route("/yindi/follow/queryByName", (caller, body) -> {
            int user = body.containsKey("userId") ? num(body, "userId") : caller;
            List<JSONObject> data = people(followed(user), caller, str(body, "username"));
            return ok(list(data.size(), data));
        });
        route("/yindi/follow/fansList", (caller, body) -> {
            int user = body.containsKey("userId") ? num(body, "userId") : caller;
            List<JSONObject> data = people(fans(user), caller, "");
            return ok(list(data.size(), page(data, body)));
        });
        route("/yindi/follow/queryFansByName", (caller, body) -> {
            int user = body.containsKey("userId") ? num(body, "userId") : caller;
            List<JSONObject> data = people(fans(user), caller, str(body, "username"));
            return ok(list(data.size(), data));
        });
        route("/yindi/blacklist/queryIsBlack", (caller, body) ->
                ok(new JSONObject().fluentPut("data", new JSONObject().fluentPut("is_Black", isBlack(caller, num(body, "toUserId"))))));
        route("/yindi/blacklist/add", (caller, body) -> {
            int target = num(body, "toUserId");
            blacklist.add(caller + ">" + target);
            follows.remove(target + ">" + caller);
            return ok(null);
        });
        route("/yindi/blacklist/delete", (caller, body) -> {
            blacklist.remove(caller + ">" + num(body, "toUserId"));
            return ok(null);
        });
        route("/yindi/blacklist/pagequery", (caller, body) -> {
            List<Integer> ids = blacklist.stream().filter(b -> b.startsWith(caller + ">"))
                    .map(b -> Integer.parseInt(b.substring(b.indexOf('>') + 1))).collect(Collectors.toList());
            List<JSONObject> data = people(ids, caller, "");
            return ok(list(data.size(), data));
        });
        route("/yindi/blacklist/queryByName", (caller, body) -> {
            List<Integer> ids = blacklist.stream().filter(b -> b.startsWith(caller + ">"))
                    .map(b -> Integer.parseInt(b.substring(b.indexOf('>') + 1))).collect(Collectors.toList());
            List<JSONObject> data = people(ids, caller, str(body, "username"));
            return ok(list(data.size(), data));
        });
        route("/yindi/postcontent/search", (caller, body) -> {
            String keyword = str(body, "title");
            int type = body.containsKey("type") ? num(body, "type") : -1;
            List<JSONObject> data = new ArrayList<>();
            if (type == 2) {
                for (JSONObject tag : tags()) {
                    if (str(tag, "name").contains(keyword)) {
                        data.add(tag);
                    }
                }
                return ok(list(data.size(), page(data, body)));
            }
            if (type == -1 || type == 1) {
                for (User user : users.values()) {
                    if (!keyword.isEmpty() && user.userName.contains(keyword)) {
                        data.add(new JSONObject().fluentPut("type", 1).fluentPut("id", String.valueOf(user.id)).fluentPut("username", user.userName)
                                .fluentPut("photo", user.photo).fluentPut("fans", fans(user.id).size())
                                .fluentPut("postCount", posts.values().stream().filter(p -> p.userId == user.id).count()));
                    }
                }
            }
            if (type == -1 || type == 0) {
                for (Post p : newest(p -> !keyword.isEmpty() && (p.title.contains(keyword) || p.remark.contains(keyword)), caller)) {
                    data.add(item(p, caller).fluentPut("type", 0));
                }
            }
            JSONObject content = list(data.size(), page(data, body));
            if (data.isEmpty()) {
                content.fluentPut("reCommendedData", arr(newest(p -> true, caller).stream().limit(5)
                        .map(p -> item(p, caller).fluentPut("type", 0)).collect(Collectors.toList())));
            }
            return ok(content);
        });
        route("/yindi/keyword/suggestions", (caller, body) -> {
            List<String> words = new ArrayList<>();
            newest(p -> true, caller).stream().sorted(Comparator.comparingInt(this::score).reversed()).forEach(p -> words.add(p.title));
            for (JSONObject tag : tags()) {
                words.add(str(tag, "name"));
            }
            users.values().forEach(u -> words.add(u.userName));
            return ok(new JSONObject().fluentPut("data", arr(words.stream().filter(w -> !w.isEmpty()).distinct().limit(6).collect(Collectors.toList()))));
        });
        route("/yindi/keyword/searchFind", (caller, body) -> {
            List<JSONObject> data = newest(p -> true, caller).stream().sorted(Comparator.comparingInt(this::score).reversed())
                    .map(p -> new JSONObject().fluentPut("id", String.valueOf(p.id)).fluentPut("title", p.title.isEmpty() ? p.remark : p.title).fluentPut("likes", p.likes.size()))
                    .collect(Collectors.toList());
            return ok(list(data.size(), page(data, body)));
        });
    }

    // ---- circles and tags ---------------------------------------------------------------------

    private JSONObject communityItem(Community c) {
        JSONArray thirds = new JSONArray();
        c.thirds.forEach((id, name) -> thirds.add(new JSONObject().fluentPut("id", String.valueOf(id)).fluentPut("name", name)));
        return new JSONObject().fluentPut("id", String.valueOf(c.id)).fluentPut("name", c.name).fluentPut("imageUrl", c.imageUrl)
                .fluentPut("hot", c.hot + c.members.size()).fluentPut("isNewCommunity", c.special).fluentPut("thirds", thirds);
    }

    /** Topics: the seed's hot tags first, then the tags posts carry, each with its post count. */
    public List<JSONObject> tags() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        hotTags.forEach(t -> counts.put(t, 0));
        for (Post p : posts.values()) {
            for (String t : p.tags) {
                counts.merge(t, 1, Integer::sum);
            }
        }
        List<JSONObject> list = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            int type = i < 3 ? 2 : i < 5 ? 1 : i < 7 ? 3 : 0;
            list.add(new JSONObject().fluentPut("id", ++i).fluentPut("name", e.getKey()).fluentPut("hot", e.getValue()).fluentPut("type", type));
        }
        return list;
    }

    private void circles() {
        route("/yindi/community/getAllPreview", (caller, body) -> {
            JSONArray data = new JSONArray();
            categories.forEach((id, name) -> {
                List<Community> list = communities.values().stream().filter(c -> c.typeId == id).collect(Collectors.toList());
                data.add(new JSONObject().fluentPut("id", String.valueOf(id)).fluentPut("name", name).fluentPut("more", list.size() > 3)
                        .fluentPut("communities", arr(list.stream().limit(3).map(this::communityItem).collect(Collectors.toList()))));
            });
            return ok(new JSONObject().fluentPut("data", data));
        });
        BiFunction<Integer, JSONObject, JSONObject> byType = (caller, body) -> ok(new JSONObject().fluentPut("data", arr(
                communities.values().stream().filter(c -> c.typeId == num(body, "id")).map(this::communityItem).collect(Collectors.toList()))));
        route("/yindi/community/getTypes", byType);
        route("/yindi/community/getTypes/post", byType);
        BiFunction<Integer, JSONObject, JSONObject> search = (caller, body) -> ok(new JSONObject().fluentPut("data", arr(
                communities.values().stream().filter(c -> !str(body, "keyword").isEmpty() && c.name.contains(str(body, "keyword")))
                        .map(this::communityItem).collect(Collectors.toList()))));
        route("/yindi/community/search", search);
        route("/yindi/community/search/post", search);
        route("/yindi/community/getCommunity", (caller, body) -> {
            JSONArray data = new JSONArray();
            categories.forEach((id, name) -> data.add(new JSONObject().fluentPut("id", String.valueOf(id)).fluentPut("name", name)));
            return ok(new JSONObject().fluentPut("data", data));
        });
        route("/yindi/community/getTypesClear", (caller, body) -> {
            Community c = communities.get(num(body, "id"));
            if (c == null) {
                return fail(300, "圈子不存在");
            }
            JSONArray thirds = new JSONArray();
            c.thirds.forEach((id, name) -> thirds.add(new JSONObject().fluentPut("id", id).fluentPut("name", name)));
            int total = (int) posts.values().stream().filter(p -> communityOf(p) == c.id).count();
            return ok(new JSONObject().fluentPut("total", total).fluentPut("data", new JSONObject().fluentPut("name", c.name).fluentPut("remark", c.remark)
                    .fluentPut("imageUrl", c.imageUrl).fluentPut("backGroundUrl", c.imageUrl).fluentPut("backGroundBlowUrl", c.imageUrl)
                    .fluentPut("isJoin", c.members.contains(caller)).fluentPut("president", c.presidentId == caller).fluentPut("type", c.type)
                    .fluentPut("followUsers", c.members.size()).fluentPut("announcement", c.announcement).fluentPut("introduction", c.introduction)
                    .fluentPut("recruitment", c.recruitment).fluentPut("thirdCommunities", thirds)));
        });
        route("/yindi/communitySet/insertCommunitySet", (caller, body) -> {
            Community c = communities.get(num(body, "communityId"));
            if (c == null) {
                return fail(300, "圈子不存在");
            }
            c.members.add(caller);
            users.get(caller).communities.add(c.id);
            return ok(null);
        });
        route("/yindi/communitySet/deleteCommunitySet", (caller, body) -> {
            Community c = communities.get(num(body, "communityId"));
            if (c != null) {
                c.members.remove(caller);
                users.get(caller).communities.remove(c.id);
            }
            return ok(null);
        });
        route("/yindi/community/queryMyCommunity", (caller, body) -> ok(new JSONObject().fluentPut("data", arr(
                users.get(caller).communities.stream().map(communities::get).filter(c -> c != null).map(this::communityItem).collect(Collectors.toList())))));
        route("/yindi/community/insert", (caller, body) -> {
            if (!categories.containsKey(num(body, "typeId"))) {
                return fail(300, "分类不存在");
            }
            if (communities.values().stream().anyMatch(c -> c.name.equals(str(body, "name")))) {
                return fail(300, "圈子名称已存在");
            }
            Community c = new Community();
            c.id = nextId++;
            c.typeId = num(body, "typeId");
            c.name = str(body, "name");
            c.remark = str(body, "remark");
            c.presidentId = caller;
            c.members.add(caller);
            communities.put(c.id, c);
            users.get(caller).communities.add(c.id);
            return ok(new JSONObject().fluentPut("id", c.id));
        });
        route("/yindi/tag/hotTags", (caller, body) -> {
            List<JSONObject> all = tags();
            return ok(arr(all.subList(0, Math.min(all.size(), num(body, "pageSize") > 0 ? num(body, "pageSize") : 9))));
        });
        route("/yindi/tag/detail", (caller, body) -> {
            String name = str(body, "keyword").replace("#", "");
            int total = (int) posts.values().stream().filter(p -> p.tags.contains(name)).count();
            if (total == 0 && !hotTags.contains(name)) {
                return fail(300, "话题不存在");
            }
            return ok(new JSONObject().fluentPut("data", new JSONObject().fluentPut("name", name).fluentPut("total", total).fluentPut("imgUrl", "").fluentPut("background", "")));
        });
        route("/yindi/tag/post", (caller, body) -> ok(new JSONObject().fluentPut("data", arr(defaultTags))
                .fluentPut("data1", arr(users.get(caller).ownTags))));
    }

    // ---- drafts and review --------------------------------------------------------------------

    private void drafts() {
        route("/yindi/insertPostContentToDrafts", (caller, body) -> {
            int id = body.containsKey("draftId") ? num(body, "draftId") : nextId++;
            JSONObject draft = new JSONObject(new HashMap<>(body)).fluentPut("id", id).fluentPut("userId", caller).fluentPut("time", System.currentTimeMillis());
            drafts.put(id, draft);
            if (body.containsKey("reviewId")) {
                reviews.remove(num(body, "reviewId"));
            }
            return ok(null);
        });
        route("/yindi/queryDrafts", (caller, body) -> {
            List<JSONObject> data = new ArrayList<>();
            for (JSONObject d : drafts.values()) {
                if (d.getIntValue("userId") == caller) {
                    data.add(0, new JSONObject().fluentPut("id", String.valueOf(d.getIntValue("id"))).fluentPut("title", str(d, "title").isEmpty() ? str(d, "remark") : str(d, "title"))
                            .fluentPut("imgUrl", str(d, "imgUrl").split("\\|")[0]).fluentPut("releaseTime", time(d.getLongValue("time"))));
                }
            }
            return ok(list(data.size(), data));
        });
        route("/yindi/postcontent/queryDraftsOne", (caller, body) -> {
            int id = body.containsKey("draftsId") ? num(body, "draftsId") : body.size() == 1 ? num(body, body.keySet().iterator().next()) : 0;
            JSONObject draft = drafts.get(id);
            if (draft == null || draft.getIntValue("userId") != caller) {
                return fail(300, "草稿不存在");
            }
            return ok(new JSONObject().fluentPut("data", editable(draft)));
        });
        route("/yindi/deleteByIds", (caller, body) -> {
            for (String id : strings(body, "ids")) {
                JSONObject draft = drafts.get(Integer.parseInt(id));
                if (draft != null && draft.getIntValue("userId") == caller) {
                    drafts.remove(Integer.parseInt(id));
                }
            }
            return ok(null);
        });
        route("/yindi/queryDraftsReview", (caller, body) -> {
            List<JSONObject> data = new ArrayList<>();
            for (JSONObject r : reviews.values()) {
                if (r.getIntValue("userId") == caller) {
                    data.add(new JSONObject().fluentPut("id", String.valueOf(r.getIntValue("id"))).fluentPut("title", str(r, "title"))
                            .fluentPut("imgUrl", str(r, "imgUrl").split("\\|")[0]).fluentPut("releaseTime", time(r.getLongValue("time"))).fluentPut("status", r.getIntValue("status")));
                }
            }
            return ok(list(data.size(), data));
        });
        route("/yindi/postcontent/queryPostContentOne", (caller, body) -> {
            JSONObject review = reviews.get(num(body, "reviewId"));
            if (review == null || review.getIntValue("userId") != caller) {
                return fail(300, "内容不存在");
            }
            return ok(new JSONObject().fluentPut("data", editable(review)));
        });
    }

    private static JSONObject editable(JSONObject saved) {
        JSONArray urls = new JSONArray();
        for (String url : str(saved, "imgUrl").split("\\|")) {
            if (!url.isEmpty()) {
                urls.add(url);
            }
        }
        return new JSONObject().fluentPut("title", str(saved, "title")).fluentPut("remark", str(saved, "remark"))
                .fluentPut("ydCommunityId", str(saved, "ydCommunityId")).fluentPut("videoUrl", str(saved, "videoUrl"))
                .fluentPut("videoCover", str(saved, "videoCover")).fluentPut("urlList", urls);
    }

    /** Puts a post aside for review, as a failed or pending review item of its author (a review item sent again keeps its id). */
    public int review(int userId, JSONObject body, int status) {
        int id = body.containsKey("reviewId") ? num(body, "reviewId") : nextId++;
        reviews.put(id, new JSONObject(new HashMap<>(body)).fluentPut("id", id).fluentPut("userId", userId).fluentPut("status", status).fluentPut("time", System.currentTimeMillis()));
        return id;
    }

    // ---- messages, gifts, version -------------------------------------------------------------

    private JSONObject gifts(int caller) {
        User user = users.get(caller);
        JSONArray list = new JSONArray();
        for (int i = 0; i < tasks.size(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            boolean done = today().equals(user.claimed.get(task.getIntValue("id")));
            list.add(new JSONObject().fluentPut("id", task.getIntValue("id")).fluentPut("taskName", str(task, "taskName"))
                    .fluentPut("giftTotal", task.getIntValue("giftTotal")).fluentPut("receive", !done && taskMet(caller, task.getIntValue("id"))));
        }
        return new JSONObject().fluentPut("user", new JSONObject().fluentPut("photo", user.photo).fluentPut("userName", user.userName))
                .fluentPut("gifts", new JSONArray().fluentAdd(new JSONObject().fluentPut("num", user.gifts))).fluentPut("task", list).fluentPut("signInDays", user.signDays.size());
    }

    /** Task 1 is the daily sign-in; task 2 needs a post today; task 3 a comment today. */
    private boolean taskMet(int caller, int task) {
        String today = today();
        if (task == 2) {
            return posts.values().stream().anyMatch(p -> p.userId == caller && time(p.time).startsWith(today));
        }
        if (task == 3) {
            return comments.values().stream().anyMatch(c -> c.userId == caller && time(c.time).startsWith(today));
        }
        return true;
    }

    private void messagesAndGifts() {
        route("/yindi/messageList/query", (caller, body) -> {
            List<JSONObject> data = messages.stream().filter(m -> m.getIntValue("userId") == caller && m.getIntValue("type") == num(body, "type"))
                    .collect(Collectors.toList());
            Collections.reverse(data);
            return ok(list(data.size(), page(data, body)));
        });
        route("/yindi/messageList/update", (caller, body) -> {
            for (JSONObject m : messages) {
                if (m.getIntValue("userId") == caller && (body.containsKey("messageId") ? m.getIntValue("id") == num(body, "messageId") : m.getIntValue("type") == num(body, "type"))) {
                    m.fluentPut("fet", true);
                }
            }
            return ok(null);
        });
        route("/yindi/messageList/queryNew", (caller, body) -> {
            for (JSONObject notice : announcements) {
                if (!announcementsSeen.contains(caller + ">" + notice.getIntValue("id"))) {
                    return ok(new JSONObject().fluentPut("data", notice));
                }
            }
            return ok(null);
        });
        route("/yindi/messageList/updateNew", (caller, body) -> {
            announcementsSeen.add(caller + ">" + num(body, "id"));
            return ok(null);
        });
        route("/yindi/community/getVersion", (caller, body) -> ok(new JSONObject(new HashMap<>(version))));
        route("/gift/query", (caller, body) -> ok(gifts(caller)));
        route("/gift/insert", (caller, body) -> {
            User user = users.get(caller);
            int id = num(body, "id");
            JSONObject task = null;
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.getJSONObject(i).getIntValue("id") == id) {
                    task = tasks.getJSONObject(i);
                }
            }
            if (task == null) {
                return fail(300, "任务不存在");
            }
            if (today().equals(user.claimed.get(id)) || !taskMet(caller, id)) {
                return fail(300, "今日已领取或任务未完成");
            }
            user.claimed.put(id, today());
            user.gifts += task.getIntValue("giftTotal");
            if (id == 1) {
                user.signDays.add(today());
            }
            return ok(new JSONObject().fluentPut("total", user.gifts));
        });
        route("/gift/queryCalender", (caller, body) -> {
            Calendar now = Calendar.getInstance();
            String month = new SimpleDateFormat("yyyy-MM-", Locale.ROOT).format(now.getTime());
            JSONArray days = new JSONArray();
            for (int d = 1; d <= now.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
                days.add(new JSONObject().fluentPut("day", d).fluentPut("sign", users.get(caller).signDays.contains(month + String.format(Locale.ROOT, "%02d", d))));
            }
            return ok(new JSONObject().fluentPut("year", now.get(Calendar.YEAR)).fluentPut("month", now.get(Calendar.MONTH) + 1).fluentPut("data", days));
        });
    }

    // ---- settings -----------------------------------------------------------------------------

    public JSONObject homePrivacy(int owner, int viewer) {
        return homePrivacy.computeIfAbsent(owner + ">" + viewer, k -> new JSONObject().fluentPut("show", false).fluentPut("follow", true).fluentPut("fans", true).fluentPut("like", true));
    }

    private void settings() {
        route("/yindi/pushPrivacy", (caller, body) -> {
            User u = users.get(caller);
            return ok(new JSONObject().fluentPut("data", new JSONObject().fluentPut("postTime", u.postTime).fluentPut("commentSet", u.commentSet).fluentPut("privateMessageSet", u.privateMessageSet)));
        });
        route("/yindi/updatePrivacy", (caller, body) -> {
            User u = users.get(caller);
            if (body.containsKey("postTime")) {
                u.postTime = num(body, "postTime");
            }
            if (body.containsKey("commentSet")) {
                u.commentSet = num(body, "commentSet");
            }
            if (body.containsKey("privateMessageSet")) {
                u.privateMessageSet = num(body, "privateMessageSet");
            }
            return ok(null);
        });
        route("/yindi/ydUser/pushPrivacy", (caller, body) -> ok(new JSONObject().fluentPut("data", homePrivacy(caller, num(body, "toUserId")))));
        route("/yindi/updateHomePrivacyFans", (caller, body) -> {
            JSONObject privacy = homePrivacy(caller, num(body, "toUserId"));
            String[][] keys = {{"home", "show"}, {"fans", "fans"}, {"follow", "follow"}, {"showLike", "like"}};
            for (String[] key : keys) {
                if (body.containsKey(key[0])) {
                    privacy.fluentPut(key[1], num(body, key[0]) == 1);
                }
            }
            return ok(null);
        });
        route("/yindi/pushMessage", (caller, body) -> {
            User u = users.get(caller);
            return ok(new JSONObject().fluentPut("data", new JSONObject().fluentPut("inform", u.inform).fluentPut("voice", u.voice).fluentPut("shake", u.shake)));
        });
        route("/yindi/updateInform", (caller, body) -> {
            User u = users.get(caller);
            if (body.containsKey("inform")) {
                u.inform = num(body, "inform") == 1;
            }
            if (body.containsKey("voice")) {
                u.voice = num(body, "voice") == 1;
            }
            if (body.containsKey("shake")) {
                u.shake = num(body, "shake") == 1;
            }
            return ok(null);
        });
        route("/ydUser/pushIndividuation", (caller, body) -> ok(new JSONObject().fluentPut("data", new JSONObject().fluentPut("isIndividuation", users.get(caller).individuation))));
        route("/ydUser/updateIndividuation", (caller, body) -> {
            users.get(caller).individuation = num(body, "isIndividuation") == 0;
            return ok(null);
        });
        route("/ydUser/pushMyHomePrivacy", (caller, body) -> {
            User u = users.get(caller);
            return ok(new JSONObject().fluentPut("data", new JSONObject().fluentPut("followDisplay", u.followDisplay).fluentPut("fansDisplay", u.fansDisplay)
                    .fluentPut("likeDisplay", u.likeDisplay).fluentPut("beLikeDisplay", u.beLikeDisplay)));
        });
        route("/ydUser/updateMyHomePrivacy", (caller, body) -> {
            User u = users.get(caller);
            if (body.containsKey("followDisplay")) {
                u.followDisplay = num(body, "followDisplay") == 1;
            }
            if (body.containsKey("fansDisplay")) {
                u.fansDisplay = num(body, "fansDisplay") == 1;
            }
            if (body.containsKey("likeDisplay")) {
                u.likeDisplay = num(body, "likeDisplay") == 1;
            }
            if (body.containsKey("beLikeDisplay")) {
                u.beLikeDisplay = num(body, "beLikeDisplay") == 1;
            }
            return ok(null);
        });
        route("/appeal/insert", (caller, body) -> {
            if (str(body, "reason").trim().isEmpty()) {
                return fail(300, "请填写申诉内容");
            }
            appeals.add(new JSONObject(new HashMap<>(body)).fluentPut("from", caller).fluentPut("kind", "appeal"));
            return ok(null);
        });
        route("/appeal/contact", (caller, body) -> {
            appeals.add(new JSONObject(new HashMap<>(body)).fluentPut("from", caller).fluentPut("kind", "contact"));
            return ok(null);
        });
    }
}
