/*
 * Stand-in for the app's REST back end (Django REST Framework style: JWT header, limit/offset
 * paging, DRF error bodies), its podcast feed, its video host (small DASH manifests and segments),
 * its icon host (any *.png), the avatar host (no avatars: 404) and the player library's impression
 * server. It answers from a seed data file
 * (backend/seed.json) and from what was sent before: filters, search, paging and each user's
 * progress are computed. There is no licence server: with no licence key in the manifest the
 * player's licence check refuses without asking one.
 *
 * Paths: /api-rest/... (api.url), /podcast/feed (podcast.url), /media/<key>/stream.mpd (media.url),
 * /impression (impression.url), /assets/icons/white/<name>.png (assets.url),
 * /gravatar/ (gravatar.url).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend implements HttpHandler {
    private static final String EXPIRED = "Signature has expired.";
    private static final String NOT_FOUND = "Não encontrado.";
    private static final String[] ITEM_KEYS = {"id", "name", "icon", "icon_color", "font_color",
            "background_color", "level", "description", "slug", "created_at"};

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> tutors = new HashMap<>(), categories = new HashMap<>(),
            courses = new HashMap<>(), plans = new HashMap<>(), episodes = new HashMap<>();
    private final List<JSONObject> categoryList = new ArrayList<>(), courseList = new ArrayList<>(), lessonList = new ArrayList<>(),
            planList = new ArrayList<>(), episodeList = new ArrayList<>();
    /** Video key → length in seconds, for every course content and lesson. */
    private final Map<String, Integer> videos = new HashMap<>();
    private final JSONObject podcast;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** User → course id → content id → status (50 started, 100 finished); latest course last. */
    private final Map<String, LinkedHashMap<String, Map<String, Integer>>> progress = new ConcurrentHashMap<>();
    private final List<JSONObject> impressions = Collections.synchronizedList(new ArrayList<>());
    /** The largest page a list sends, whatever limit is asked (DRF's max_limit); 0 = no cap. */
    private volatile int maxLimit;

    private Backend(int port, JSONObject seed) throws Exception {
        index(seed.getJSONArray("tutors"), tutors, null);
        index(seed.getJSONArray("categories"), categories, categoryList);
        index(seed.getJSONArray("courses"), courses, courseList);
        index(seed.getJSONArray("lessons"), null, lessonList);
        index(seed.getJSONArray("study_plans"), plans, planList);
        podcast = seed.getJSONObject("podcast");
        index(podcast.getJSONArray("episodes"), episodes, episodeList);
        for (JSONObject course : courseList)
            for (JSONObject content : objects(course.getJSONArray("contents")))
                videos.put(content.getString("video"), seconds(content.getString("minutes")));
        for (JSONObject lesson : lessonList)
            videos.put(lesson.getString("video"), seconds(lesson.getString("hours")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    // ---- Java API for tests and main ----

    /** Starts on the port (0 = a free one) with the seed data on the classpath. */
    public static Backend start(int port) throws Exception {
        return start(port, Backend.class.getResourceAsStream("seed.json"));
    }

    public static Backend start(int port, InputStream seed) throws Exception {
        try (InputStream in = seed) {
            return new Backend(port, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String apiUrl() { return url() + "api-rest/"; }
    public String podcastUrl() { return url() + "podcast/feed"; }
    public String mediaUrl() { return url() + "media/"; }
    public String impressionUrl() { return url() + "impression"; }
    public String assetsUrl() { return url() + "assets/"; }

    /** Sets the system properties that point the app (and its icons) and the player library here. */
    public void pointSettingsHere() {
        System.setProperty("api.url", apiUrl());
        System.setProperty("podcast.url", podcastUrl());
        System.setProperty("media.url", mediaUrl());
        System.setProperty("impression.url", impressionUrl());
        System.setProperty("assets.url", assetsUrl());
        System.setProperty("gravatar.url", url() + "gravatar/");
    }

    /** Caps every list page at this many items, as DRF's max_limit does (0: no cap). */
    public void maxLimit(int max) {
        maxLimit = max;
    }

    /** The one-time code last "mailed" to this address, or null. */
    public String codeFor(String email) {
        return codes.get(email);
    }

    /** A token for the e-mail user, as if they had logged in with a code. */
    public String tokenFor(String email) {
        return issue(email);
    }

    /** The user's status (0, 50 or 100) of one course content. */
    public int statusOf(String email, String contentId) {
        for (Map<String, Integer> course : progress.getOrDefault(email, new LinkedHashMap<>()).values())
            if (course.containsKey(contentId)) return course.get(contentId);
        return 0;
    }

    public List<JSONObject> impressions() { return new ArrayList<>(impressions); }

    public void stop() {
        server.stop(0);
    }

    /** java -cp ... backend.Backend [port] [seed.json] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = args.length > 1 ? start(port, new FileInputStream(args[1])) : start(port);
        System.out.println("Stand-in back end on " + b.url() + "; point a run at it with:");
        System.out.println("  -Dapi.url=" + b.apiUrl() + " -Dpodcast.url=" + b.podcastUrl() + " -Dmedia.url="
                + b.mediaUrl() + " -Dimpression.url=" + b.impressionUrl()
                + " -Dassets.url=" + b.assetsUrl() + " -Dgravatar.url=" + b.url() + "gravatar/");
    }

    // ---- dispatch ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("/api-rest/")) {
                Map<String, String> p = query(ex.getRequestURI().getRawQuery());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                    p.putAll(query(new String(body, StandardCharsets.UTF_8)));
                api(ex, path.substring(10).split("/"), p, base);
            } else if (path.equals("/podcast/feed")) {
                send(ex, 200, "application/rss+xml; charset=utf-8", feed(base).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/podcast/episodes/") && episodes.containsKey(path.substring(18).replace(".mp3", ""))) {
                JSONObject e = episodes.get(path.substring(18).replace(".mp3", ""));
                send(ex, 200, "audio/mpeg", audio(e));
            } else if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
            } else if (path.equals("/impression") && ex.getRequestMethod().equals("POST")) {
                impressions.add(parse(body));
                send(ex, 204, null, null);
            } else if (path.endsWith(".png")) {
                send(ex, 200, "image/png", png());
            } else {
                json(ex, 404, new JSONObject().put("detail", NOT_FOUND));
            }
        } catch (Exception e) {
            if (ex.getResponseCode() != -1) { // the reply was under way when the client left
                ex.close();
                return;
            }
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String[] s, Map<String, String> p, String base) throws Exception {
        String method = ex.getRequestMethod();
        if (s[0].equals("login")) {
            if (!method.equals("POST")) { notAllowed(ex, method); return; }
            login(ex, s.length > 1 ? s[1] : "", p);
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = auth != null && auth.startsWith("JWT ") ? tokens.get(auth.substring(4)) : null;
        if (user == null) {
            json(ex, 401, new JSONObject().put("detail", EXPIRED));
            return;
        }
        boolean post = s.length == 3 && s[0].equals("courses") && s[2].equals("log_contents");
        if (!method.equals(post ? "POST" : "GET")) { notAllowed(ex, method); return; }
        Object reply = null;
        if (post) {
            reply = logContent(ex, s[1], p, user);
            if (reply == null) return;
        } else if (s.length == 1 && s[0].equals("categories")) {
            reply = categories(p);
        } else if (s.length == 1 && (s[0].equals("courses") || s[0].equals("project_courses"))) {
            if (s[0].equals("project_courses")) p.put("course_type", "Project");
            reply = courses(ex, p, base, null);
        } else if (s.length == 3 && s[0].equals("categories") && categories.containsKey(s[1]) && s[2].equals("courses")) {
            reply = courses(ex, p, base, s[1]);
        } else if (s.length == 3 && s[0].equals("categories") && categories.containsKey(s[1]) && s[2].equals("direto_ao_ponto")) {
            reply = lessons(ex, p, user, base, s[1], null);
        } else if (s.length == 3 && s[0].equals("channels") && s[2].equals("contents")) {
            reply = lessons(ex, p, user, base, null, s[1]);
        } else if (s.length == 3 && s[0].equals("courses") && courses.containsKey(s[1]) && s[2].equals("contents")) {
            reply = content(courses.get(s[1]), user, base, p);
        } else if (s.length == 1 && s[0].equals("study_plans")) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject plan : filter(planList, p, null))
                found.add(plan(plan));
            reply = page(ex, found, p, base);
        } else if (s.length == 2 && s[0].equals("study_plans") && plans.containsKey(s[1])) {
            reply = planDetail(plans.get(s[1]), user, base);
        } else if (s.length == 1 && s[0].equals("progress")) {
            reply = progressList(ex, p, user, base);
        }
        if (reply == null) json(ex, 404, new JSONObject().put("detail", NOT_FOUND));
        else if (post) json(ex, 201, reply);
        else json(ex, 200, reply);
    }

    // ---- login ----

    private void login(HttpExchange ex, String step, Map<String, String> p) throws Exception {
        String email = p.getOrDefault("email", "").trim().toLowerCase();
        if (step.isEmpty()) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                json(ex, 400, error("E-mail inválido", "Informe um endereço de e-mail válido."));
                return;
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(email, code);
            // The code is only printed to standard output and kept in codes for codeFor. No mail
            // is sent, although the reply says one was.
            System.out.println("[backend] login code for " + email + ": " + code);
            json(ex, 200, new JSONObject().put("email", email).put("message", "Enviamos um código para " + email + "."));
        } else if (step.equals("code")) {
            String code = codes.get(email);
            if (code == null || !code.equals(p.getOrDefault("code", "").trim())) {
                json(ex, 400, error("Código inválido", "O código informado não confere ou já foi usado."));
                return;
            }
            codes.remove(email);
            json(ex, 200, new JSONObject().put("token", issue(email)));
        } else if (step.equals("facebook") || step.equals("google")) {
            String accessToken = p.getOrDefault("access_token", "");
            if (accessToken.isEmpty()) {
                json(ex, 400, error("Falha no login", "O token de acesso do " + step + " não foi informado."));
                return;
            }
            json(ex, 200, new JSONObject().put("token", issue(step + ":" + accessToken)));
        } else {
            json(ex, 404, new JSONObject().put("detail", NOT_FOUND));
        }
    }

    /**
     * Tokens are 24 random bytes in URL-safe Base64, mapped to their user in memory. They are not
     * signed JWTs, hold no claims and never expire, yet api() answers every missing or unknown
     * token with the expired-signature detail.
     */
    private String issue(String user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, user);
        return token;
    }

    // ---- lists ----

    private JSONArray categories(Map<String, String> p) throws Exception {
        JSONArray out = new JSONArray();
        String type = p.get("course_type");
        for (JSONObject c : categoryList) {
            if (p.containsKey("session") && !p.get("session").equalsIgnoreCase(c.getString("session"))) continue;
            boolean has = type == null;
            if ("direto_ao_ponto".equalsIgnoreCase(type)) {
                for (JSONObject l : lessonList) has |= l.getString("category").equals(c.getString("id"));
            } else if (type != null) {
                for (JSONObject k : courseList)
                    has |= k.getString("category").equals(c.getString("id")) && k.getString("course_type").equalsIgnoreCase(type);
            }
            if (has) out.put(category(c));
        }
        return out;
    }

    private JSONObject courses(HttpExchange ex, Map<String, String> p, String base, String category) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        String type = p.getOrDefault("course_type", "Course");
        for (JSONObject c : filter(courseList, p, category))
            if (c.getString("course_type").equalsIgnoreCase(type)) found.add(course(c, base));
        return page(ex, found, p, base);
    }

    private JSONObject lessons(HttpExchange ex, Map<String, String> p, String user, String base, String category, String channel) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject l : filter(lessonList, p, category))
            if (channel == null || l.getString("channel").equals(channel)) found.add(lesson(l, user, base));
        return page(ex, found, p, base);
    }

    private JSONObject progressList(HttpExchange ex, Map<String, String> p, String user, String base) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        List<String> ids = new ArrayList<>(progress.getOrDefault(user, new LinkedHashMap<>()).keySet());
        Collections.reverse(ids);
        for (String id : ids) {
            double percent = percentage(user, courses.get(id));
            found.add(new JSONObject().put("percentage", (int) percent).put("finished", percent >= 100)
                    .put("course", course(courses.get(id), base)));
        }
        return page(ex, found, p, base);
    }

    /** session, category, level and keyword filters, then the order (default: by id). */
    private List<JSONObject> filter(List<JSONObject> items, Map<String, String> p, String category) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        if (category == null) category = p.get("category");
        String keyword = p.getOrDefault("keyword", "").trim().toLowerCase();
        for (JSONObject item : items) {
            String session = item.has("session") ? item.getString("session")
                    : categories.get(item.getString("category")).getString("session");
            if (p.containsKey("session") && !p.get("session").equalsIgnoreCase(session)) continue;
            if (category != null && !category.equals(item.optString("category"))) continue;
            if (p.containsKey("level") && !p.get("level").equalsIgnoreCase(item.optString("level"))) continue;
            if (!keyword.isEmpty() && !(item.getString("name") + " " + item.optString("description")).toLowerCase().contains(keyword)) continue;
            out.add(item);
        }
        String order = p.getOrDefault("order", "id");
        String key = order.replace("-", "");
        Comparator<JSONObject> by = key.equals("id") ? Comparator.comparingInt(o -> o.optInt("id"))
                : Comparator.comparing(o -> o.optString(key));
        out.sort(order.startsWith("-") ? by.reversed() : by);
        return out;
    }

    /** DRF limit/offset envelope; next and previous are absolute URLs built from the request's Host. */
    private JSONObject page(HttpExchange ex, List<JSONObject> all, Map<String, String> p, String base) throws Exception {
        int offset = Math.max(0, Integer.parseInt(p.getOrDefault("offset", "0")));
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : Math.max(1, all.size());
        if (maxLimit > 0) limit = Math.min(limit, maxLimit);
        JSONArray results = new JSONArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) results.put(all.get(i));
        String here = base + ex.getRequestURI().getPath().substring(1);
        return new JSONObject().put("count", all.size())
                .put("next", offset + limit < all.size() ? link(here, p, limit, offset + limit) : JSONObject.NULL)
                .put("previous", offset > 0 ? link(here, p, limit, Math.max(0, offset - limit)) : JSONObject.NULL)
                .put("results", results);
    }

    private static String link(String url, Map<String, String> p, int limit, int offset) throws Exception {
        Map<String, String> q = new LinkedHashMap<>(p);
        q.put("limit", String.valueOf(limit));
        q.put("offset", String.valueOf(offset));
        StringBuilder out = new StringBuilder(url);
        for (Map.Entry<String, String> e : q.entrySet())
            out.append(out.indexOf("?") < 0 ? "?" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append("=").append(URLEncoder.encode(e.getValue(), "UTF-8"));
        return out.toString();
    }

    // ---- shapes ----

    private JSONObject category(JSONObject c) throws Exception {
        return pick(c, "id", "name", "icon", "slug");
    }

    private JSONObject tutor(String id) throws Exception {
        JSONObject t = tutors.get(id);
        return pick(t, "id", "first_name", "last_name", "email")
                .put("user_profile", new JSONObject().put("biography", t.getString("biography")));
    }

    private JSONObject course(JSONObject c, String base) throws Exception {
        return pick(c, ITEM_KEYS).put("image_url", base + "images/" + c.getString("slug") + ".png")
                .put("course_type", c.getString("course_type")).put("version", c.getString("version"));
    }

    /** CourseContent: the course with its category, tutors, requirements and (a page of) videos. */
    private JSONObject content(JSONObject c, String user, String base, Map<String, String> p) throws Exception {
        List<JSONObject> all = objects(c.getJSONArray("contents"));
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : all.size();
        JSONArray videos = new JSONArray(), tutorList = new JSONArray(), requirements = new JSONArray();
        int total = 0;
        Map<String, Integer> mine = statuses(user, c.getString("id"));
        for (int i = 0; i < all.size(); i++) {
            JSONObject v = all.get(i);
            total += seconds(v.getString("minutes"));
            if (i < offset || i >= offset + limit) continue;
            videos.put(pick(v, "id", "name", "description")
                    .put("user_status", String.valueOf(mine.getOrDefault(v.getString("id"), 0)))
                    .put("video_url", base + "media/" + v.getString("video") + "/stream.mpd")
                    .put("video_url_ev", v.getString("video")).put("video_minutes", v.getString("minutes")));
        }
        for (int i = 0; i < c.getJSONArray("tutors").length(); i++) tutorList.put(tutor(c.getJSONArray("tutors").getString(i)));
        for (int i = 0; i < c.getJSONArray("requirements").length(); i++)
            requirements.put(course(courses.get(c.getJSONArray("requirements").getString(i)), base));
        return course(c, base).put("minutes", total / 60).put("count_contents", all.size())
                .put("category", category(categories.get(c.getString("category"))))
                .put("contents", videos).put("tutors", tutorList).put("requirements", requirements);
    }

    /** Ponto: the tutor as an object, and the video in embed_code = Base64(gzip(JSON)). */
    private JSONObject lesson(JSONObject l, String user, String base) throws Exception {
        JSONObject embed = new JSONObject()
                .put("custom_data", Base64.getEncoder().encodeToString((user + ":" + l.getString("id") + ":ponto").getBytes(StandardCharsets.UTF_8)))
                .put("video_url", l.getString("video"));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(embed.toString().getBytes(StandardCharsets.UTF_8));
        }
        return pick(l, ITEM_KEYS).put("image_url", base + "images/" + l.getString("slug") + ".png")
                .put("tutor", tutor(l.getString("tutor"))).put("hours", l.getString("hours"))
                .put("embed_code", Base64.getEncoder().encodeToString(zipped.toByteArray()));
    }

    private JSONObject plan(JSONObject plan) throws Exception {
        return pick(plan, "id", "name", "icon", "background_color", "description").put("image_url", plan.getString("icon"));
    }

    private JSONObject planDetail(JSONObject plan, String user, String base) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject item : objects(plan.getJSONArray("items"))) {
            if (!item.has("course")) { // e.g. a reading: no course to open
                items.put(pick(item, "id", "order", "item_type").put("study_plan", plan.getInt("id")));
                continue;
            }
            JSONObject c = courses.get(item.getString("course"));
            items.put(pick(item, "id", "order").put("study_plan", plan.getInt("id")).put("item_type", "course")
                    .put("user_percentage", percentage(user, c)).put("course_type", c.getString("course_type"))
                    .put("course", course(c, base)).put("content", content(c, user, base, new HashMap<>())));
        }
        return plan(plan).put("study_plan_items", items);
    }

    // ---- progress ----

    /** POST courses/{id}/log_contents/: status Started marks 50, no status (the end) marks 100. */
    private JSONObject logContent(HttpExchange ex, String courseId, Map<String, String> p, String user) throws Exception {
        JSONObject c = courses.get(courseId);
        if (c == null) {
            json(ex, 404, new JSONObject().put("detail", NOT_FOUND));
            return null;
        }
        String contentId = p.getOrDefault("course_content_id", "");
        boolean known = false;
        for (JSONObject v : objects(c.getJSONArray("contents"))) known |= v.getString("id").equals(contentId);
        if (!known) {
            json(ex, 400, error("Conteúdo inválido", "O conteúdo " + contentId + " não pertence ao curso " + courseId + "."));
            return null;
        }
        int status = "Started".equalsIgnoreCase(p.get("status")) ? 50 : 100;
        LinkedHashMap<String, Map<String, Integer>> mine = progress.computeIfAbsent(user, u -> new LinkedHashMap<>());
        synchronized (mine) {
            Map<String, Integer> course = mine.containsKey(courseId) ? mine.remove(courseId) : new HashMap<>();
            course.merge(contentId, status, Math::max);
            mine.put(courseId, course);
            return new JSONObject().put("course_content_id", contentId).put("user_status", String.valueOf(course.get(contentId)));
        }
    }

    private Map<String, Integer> statuses(String user, String courseId) {
        Map<String, Integer> course = progress.getOrDefault(user, new LinkedHashMap<>()).get(courseId);
        return course == null ? new HashMap<>() : course;
    }

    /** The mean of the user's statuses over all the course's contents, 0 to 100. */
    private double percentage(String user, JSONObject c) throws Exception {
        Map<String, Integer> mine = statuses(user, c.getString("id"));
        List<JSONObject> all = objects(c.getJSONArray("contents"));
        double sum = 0;
        for (JSONObject v : all) sum += mine.getOrDefault(v.getString("id"), 0);
        return all.isEmpty() ? 0 : Math.round(sum * 10 / all.size()) / 10.0;
    }

    // ---- podcast and media ----

    private String feed(String base) throws Exception {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
        x.append("<title>").append(xml(podcast.getString("title"))).append("</title>\n<link>").append(base).append("podcast/</link>\n")
                .append("<description>").append(xml(podcast.getString("description"))).append("</description>\n<language>pt-br</language>\n")
                .append("<image><url>").append(base).append("podcast/cover.png</url><title>").append(xml(podcast.getString("title")))
                .append("</title><link>").append(base).append("podcast/</link></image>\n");
        List<JSONObject> newest = new ArrayList<>(episodeList);
        newest.sort(Comparator.comparing((JSONObject e) -> e.optString("published")).reversed());
        for (JSONObject e : newest) {
            String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(OffsetDateTime.parse(e.getString("published")));
            x.append("<item><title>").append(xml(e.getString("title"))).append("</title><description>")
                    .append(xml(e.getString("description"))).append("</description><guid isPermaLink=\"false\">episode-")
                    .append(e.getString("id")).append("</guid><pubDate>").append(date).append("</pubDate><enclosure url=\"")
                    .append(base).append("podcast/episodes/").append(e.getString("id")).append(".mp3\" length=\"")
                    .append(audio(e).length).append("\" type=\"audio/mpeg\"/></item>\n");
        }
        return x.append("</channel>\n</rss>\n").toString();
    }

    /**
     * The episode "MP3" is a short UTF-8 text, not audio. The feed's enclosure length is therefore
     * that text's byte count: 13 for an episode with id 1 titled Hi.
     */
    private static byte[] audio(JSONObject episode) throws Exception {
        return ("episode " + episode.getString("id") + ": " + episode.getString("title")).getBytes(StandardCharsets.UTF_8);
    }

    /** <key>/stream.mpd: a static DASH manifest of two segments; <key>/init.mp4, seg-N.m4s: small boxes. */
    private void media(HttpExchange ex, String path) throws Exception {
        int slash = path.lastIndexOf('/');
        String key = slash < 0 ? "" : path.substring(0, slash), file = path.substring(slash + 1);
        Integer seconds = videos.get(key);
        if (seconds != null && file.equals("stream.mpd")) {
            send(ex, 200, "application/dash+xml", mpd(seconds).getBytes(StandardCharsets.UTF_8));
        } else if (seconds != null && file.matches("init\\.mp4|seg-[12]\\.m4s")) {
            // Each init or segment file is a single ISO BMFF "free" box, whose content players
            // skip, holding the text key/file. The manifest's H.264 track therefore has no init
            // data and no samples. For key v1 and seg-1.m4s the payload is 12 bytes and the box
            // 20, with size bytes 0,0,0,20.
            byte[] payload = (key + "/" + file).getBytes(StandardCharsets.UTF_8);
            byte[] box = new byte[8 + payload.length];
            box[0] = (byte) (box.length >> 24); box[1] = (byte) (box.length >> 16); box[2] = (byte) (box.length >> 8); box[3] = (byte) box.length;
            System.arraycopy("free".getBytes(StandardCharsets.US_ASCII), 0, box, 4, 4);
            System.arraycopy(payload, 0, box, 8, payload.length);
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d+-\\d*")) {
                String[] r = range.substring(6).split("-");
                int from = Integer.parseInt(r[0]), to = Math.min(box.length - 1, r.length > 1 ? Integer.parseInt(r[1]) : box.length);
                ex.getResponseHeaders().set("Content-Range", from > to ? "bytes */" + box.length : "bytes " + from + "-" + to + "/" + box.length);
                send(ex, from > to ? 416 : 206, "video/mp4", from > to ? null : Arrays.copyOfRange(box, from, to + 1));
            } else {
                send(ex, 200, "video/mp4", box);
            }
        } else {
            send(ex, 404, "text/plain", "no such media".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String mpd(int seconds) {
        int half = seconds * 500;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\""
                + " mediaPresentationDuration=\"PT" + seconds + "S\" minBufferTime=\"PT2S\">\n"
                + " <Period id=\"0\" start=\"PT0S\">\n"
                + "  <AdaptationSet id=\"0\" contentType=\"video\" mimeType=\"video/mp4\" segmentAlignment=\"true\">\n"
                + "   <Representation id=\"video-360\" bandwidth=\"400000\" codecs=\"avc1.4d401e\" width=\"640\" height=\"360\" frameRate=\"25\">\n"
                + "    <SegmentList timescale=\"1000\" duration=\"" + half + "\">\n"
                + "     <Initialization sourceURL=\"init.mp4\"/>\n"
                + "     <SegmentURL media=\"seg-1.m4s\"/>\n"
                + "     <SegmentURL media=\"seg-2.m4s\"/>\n"
                + "    </SegmentList>\n"
                + "   </Representation>\n"
                + "  </AdaptationSet>\n"
                + " </Period>\n"
                + "</MPD>\n";
    }

    /**
     * Every path ending in .png, whatever its name (icons, course images, the podcast cover), gets
     * this same one-colour 1x1 image.
     */
    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x1F90D6);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    private static void index(JSONArray items, Map<String, JSONObject> byId, List<JSONObject> list) throws Exception {
        for (JSONObject item : objects(items)) {
            if (byId != null) byId.put(item.getString("id"), item);
            if (list != null) list.add(item);
        }
    }

    private static List<JSONObject> objects(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : keys) if (from.has(key)) out.put(key, from.get(key));
        return out;
    }

    /** "12.30" (minutes.seconds) or "8" (minutes) → seconds. */
    private static int seconds(String minutes) {
        String[] parts = minutes.split("\\.");
        return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    private static JSONObject error(String title, String message) throws Exception {
        return new JSONObject().put("error", title).put("message", message);
    }

    private static JSONObject parse(byte[] body) {
        try {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private void notAllowed(HttpExchange ex, String method) throws Exception {
        json(ex, 405, new JSONObject().put("detail", "Método \"" + method + "\" não é permitido."));
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) ex.getResponseBody().write(body);
        ex.close();
    }
}
