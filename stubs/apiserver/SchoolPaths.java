// Stand-in for the app's API server, for tests and the start command: the school and coach paths
// driving_school/getDrivingSchool, getDrivingSchoolImgs, addDrivingSchoolImgs,
// getDrivingSchoolInstructor, getDrivingSchoolPrice, student/getCommentDrivingSchool,
// commentDrivingSchool, customer/getDrivingSchool, bindDrivingSchool,
// unbindDrivingSchool, article/getHotInstructor, and each school's page (GET /school/<id>.html,
// the SchoolDto href).
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Listing;
import apiserver.ApiServer.Request;
import apiserver.ApiServer.Resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Coaches are the users with group_id "2"; their school is their dsid. */
final class SchoolPaths {

    private static final String[] SCHOOL_FIELDS = {"id", "title", "subtitle", "picpath", "address", "tel",
        "latitude", "longitude", "incity", "href"};

    private final DataStore store;
    private final OrderPaths orders;
    /** Schools: id, sn (bind code), title, subtitle, incity, address, tel, latitude, longitude, ... */
    private final List<Map<String, String>> schools;
    /** School photos: id, dsid, uid, imgType, picpath ("/uploads/x"), createtime. */
    private final List<Map<String, String>> photos;
    /** School reviews: id, sid (user), dsid, the three scores, totalScore, content, picpath, ... */
    private final List<Map<String, String>> reviews;
    private ApiServer server;

    SchoolPaths(DataStore store, OrderPaths orders) {
        this.store = store;
        this.orders = orders;
        this.schools = store.rows("schools");
        this.photos = store.rows("school_photos");
        this.reviews = store.rows("school_comments");
    }

    void register(ApiServer server) {
        this.server = server;
        server.on("driving_school/getDrivingSchool", this::schools);
        server.on("driving_school/getDrivingSchoolImgs", this::photos);
        server.on("driving_school/addDrivingSchoolImgs", this::addPhotos);
        server.on("driving_school/getDrivingSchoolInstructor", this::coaches);
        server.on("driving_school/getDrivingSchoolPrice", this::price);
        server.on("article/getHotInstructor", this::hotCoaches);
        server.on("student/getCommentDrivingSchool", this::reviews);
        server.on("student/commentDrivingSchool", this::review);
        server.on("customer/getDrivingSchool", this::bound);
        server.on("customer/bindDrivingSchool", this::bind);
        server.on("customer/unbindDrivingSchool", this::unbind);
        server.onGet("/school/", this::page);
    }

    // ---- schools ----

    /**
     * {@code lat}, {@code lng}, {@code incity?}, {@code sort} district (nearest first) | hot |
     * scale, {@code page}.
     */
    private Object schools(Request req) {
        final double lat = number(req.get("lat"));
        final double lng = number(req.get("lng"));
        String incity = req.get("incity");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> school : schools) {
            if (incity.isEmpty() || incity.equals(school.get("incity"))) {
                found.add(school);
            }
        }
        String sort = req.get("sort");
        Comparator<Map<String, String>> order;
        if (sort.equals("hot")) {
            order = Comparator.comparingDouble(s -> -hot(s));
        } else if (sort.equals("scale")) {
            order = Comparator.comparingDouble(s -> -number(s.get("scale")));
        } else {
            order = Comparator.comparingDouble(
                s -> distance(lat, lng, number(s.get("latitude")), number(s.get("longitude"))));
        }
        found.sort(order);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> school : found) {
            rows.add(view(school));
        }
        return Listing.page(req, rows);
    }

    /** Popularity: the seeded figure plus the school's reviews and orders. */
    private double hot(Map<String, String> school) {
        int n = 0;
        for (Map<String, String> review : reviews) {
            n += school.get("id").equals(review.get("dsid")) ? 1 : 0;
        }
        return number(school.get("hot")) + n + orders.orderCount(school.get("id"));
    }

    /** A school as the app's SchoolDto reads it (the bind code sn is not shown). */
    private Map<String, String> view(Map<String, String> school) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String field : SCHOOL_FIELDS) {
            row.put(field, OrderPaths.value(school, field));
        }
        row.put("picpath", UploadPaths.url(server.baseUrl(), school.get("picpath")));
        row.put("href", server.baseUrl() + "/school/" + school.get("id") + ".html");
        return row;
    }

    /** {@code dsid}: data = {subject_price_1..4}. */
    private Object price(Request req) throws ApiError {
        Map<String, String> school = school(req.require("dsid"));
        Map<String, String> prices = new LinkedHashMap<>();
        for (int i = 1; i <= 4; i++) {
            prices.put("subject_price_" + i, OrderPaths.value(school, "subject_price_" + i));
        }
        return prices;
    }

    /** {@code dsid}, {@code page}: the school's photos, newest first; picpath "/uploads/x". */
    private Object photos(Request req) throws ApiError {
        String dsid = school(req.require("dsid")).get("id");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> photo : photos) {
            if (dsid.equals(photo.get("dsid"))) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("id", photo.get("id"));
                row.put("picpath", photo.get("picpath"));
                row.put("imgType", OrderPaths.value(photo, "imgType"));
                rows.add(row);
            }
        }
        Collections.reverse(rows);
        return Listing.page(req, rows);
    }

    /**
     * {@code commentType} 0 all / 1 good / 2 bad, {@code dsid}, {@code page}: the school's reviews,
     * newest first; picpath and user.picpath are "/uploads/x" paths.
     */
    private Object reviews(Request req) throws ApiError {
        String dsid = school(req.require("dsid")).get("id");
        String type = req.get("commentType");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> review : reviews) {
            boolean good = average(review) >= 3;
            if (!dsid.equals(review.get("dsid")) || type.equals("1") && !good || type.equals("2") && good) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : new String[] {"id", "sid", "dsid", "evaluationScore", "serviceScore", "facilityScore",
                "totalScore", "content", "createtime", "status", "scoreType"}) {
                row.put(field, OrderPaths.value(review, field));
            }
            row.put("picpath", list(review.get("picpath")));
            Map<String, String> author = DataStore.find(store.users, "id", review.get("sid"));
            Map<String, String> user = new LinkedHashMap<>();
            user.put("nickname", author == null ? "" : OrderPaths.value(author, "nickname"));
            user.put("picpath", author == null ? "" : UploadPaths.relative(author.get("picpath")));
            row.put("user", user);
            rows.add(row);
        }
        Collections.reverse(rows);
        return Listing.page(req, rows);
    }

    private static double average(Map<String, String> review) {
        return (number(review.get("evaluationScore")) + number(review.get("facilityScore"))
            + number(review.get("serviceScore"))) / 3;
    }

    // ---- coaches ----

    /**
     * {@code dsid}, {@code page}, {@code uid?}, {@code subject?} 0 all / 1 C1 / 2 C2,
     * {@code sort?} 0 score / 1 years / 2 trainTotal, {@code date?} (coaches with an open hour).
     */
    private Object coaches(Request req) throws ApiError {
        Map<String, String> school = school(req.require("dsid"));
        String subject = req.get("subject");
        LocalDate date = null;
        if (!req.get("date").isEmpty()) {
            try {
                date = LocalDate.parse(req.get("date"));
            } catch (DateTimeParseException e) {
                throw new ApiError("日期格式错误");
            }
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> user : store.users) {
            if ("2".equals(user.get("group_id")) && school.get("id").equals(user.get("dsid"))
                    && (subject.isEmpty() || subject.equals("0") || subject.equals(user.get("carType")))
                    && (date == null || orders.hasOpenHour(user.get("id"), date))) {
                found.add(user);
            }
        }
        String key = req.get("sort").equals("1") ? "years" : req.get("sort").equals("2") ? "trainTotal" : "score";
        found.sort(Comparator.comparingDouble(u -> -number(u.get(key))));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> coach : found) {
            rows.add(coachRow(coach, req.get("uid")));
        }
        return Listing.page(req, rows);
    }

    /** {@code uid}, {@code page}: all coaches, highest score first, then most lessons. */
    private Object hotCoaches(Request req) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> user : store.users) {
            if ("2".equals(user.get("group_id"))) {
                found.add(user);
            }
        }
        found.sort(Comparator.comparingDouble((Map<String, String> u) -> -number(u.get("score")))
            .thenComparingDouble(u -> -number(u.get("trainTotal"))));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> coach : found) {
            rows.add(coachRow(coach, req.get("uid")));
        }
        return Listing.page(req, rows);
    }

    /** A coach as the app's CoachDto reads it; is_friend 1 when the viewer is the coach's friend. */
    private Map<String, Object> coachRow(Map<String, String> coach, String viewer) {
        Map<String, String> school = DataStore.find(schools, "id", OrderPaths.value(coach, "dsid"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", coach.get("id"));
        row.put("nickname", OrderPaths.value(coach, "nickname"));
        row.put("picpath", UploadPaths.url(server.baseUrl(), coach.get("picpath")));
        row.put("score", OrderPaths.value(coach, "score"));
        row.put("trainTotal", OrderPaths.value(coach, "trainTotal"));
        row.put("years", OrderPaths.value(coach, "years"));
        row.put("drivingSchool", school == null ? "" : OrderPaths.value(school, "title"));
        row.put("dsid", OrderPaths.value(coach, "dsid"));
        row.put("carType", OrderPaths.value(coach, "carType"));
        row.put("is_friend", !viewer.isEmpty() && store.areFriends(viewer, coach.get("id")) ? 1 : 0);
        return row;
    }

    /** The school review screen: {@code sid}, {@code dsid}, the scores, {@code content}, {@code picpath[i]}. */
    private Object review(Request req) throws ApiError {
        Map<String, String> author = user(req.require("sid"));
        Map<String, String> school = school(req.require("dsid"));
        String content = req.get("content");
        if (content.isEmpty()) {
            throw new ApiError("请填写评论内容");
        }
        Map<String, String> review = new LinkedHashMap<>();
        review.put("id", DataStore.nextId(reviews));
        review.put("sid", author.get("id"));
        review.put("dsid", school.get("id"));
        for (String field : new String[] {"evaluationScore", "serviceScore", "facilityScore", "totalScore"}) {
            double score = number(req.get(field));
            if (score < 0 || score > 5) {
                throw new ApiError("评分错误");
            }
            review.put(field, req.get(field).isEmpty() ? "0" : req.get(field));
        }
        review.put("content", content);
        review.put("picpath", ApiServer.GSON.toJson(pictures(req)));
        review.put("createtime", LocalDateTime.now().format(OrderPaths.TIME));
        review.put("status", "1");
        review.put("scoreType", "");
        reviews.add(review);
        return null;
    }

    /** The school photo screen: {@code uid}, {@code dsid}, {@code imgType}, {@code picpath[i]}. */
    private Object addPhotos(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        Map<String, String> school = school(req.require("dsid"));
        List<String> pictures = pictures(req);
        if (pictures.isEmpty()) {
            throw new ApiError("请选择图片");
        }
        for (String picture : pictures) {
            Map<String, String> photo = new LinkedHashMap<>();
            photo.put("id", DataStore.nextId(photos));
            photo.put("dsid", school.get("id"));
            photo.put("uid", user.get("id"));
            photo.put("imgType", req.get("imgType"));
            photo.put("picpath", picture);
            photo.put("createtime", LocalDateTime.now().format(OrderPaths.TIME));
            photos.add(photo);
        }
        return null;
    }

    /** The posted {@code picpath[i]} as "/uploads/x" paths (a "path&showpath" pair gives its path). */
    private static List<String> pictures(Request req) {
        List<String> pictures = new ArrayList<>();
        for (String picture : req.indexed("picpath")) {
            String path = picture.split("&")[0].trim();
            if (!path.isEmpty()) {
                pictures.add(UploadPaths.relative(path));
            }
        }
        return pictures;
    }

    // ---- the user's school ----

    /** {@code uid}: data = the bound school, or "" when none. */
    private Object bound(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        Map<String, String> school = DataStore.find(schools, "id", OrderPaths.value(user, "dsid"));
        return school == null ? null : view(school);
    }

    /** {@code uid}, {@code sn}: binds the school whose code is sn. */
    private Object bind(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        String sn = req.get("sn");
        if (sn.isEmpty()) {
            throw new ApiError("请输入驾校编码");
        }
        Map<String, String> school = null;
        for (Map<String, String> s : schools) {
            if (sn.equalsIgnoreCase(OrderPaths.value(s, "sn"))) {
                school = s;
            }
        }
        if (school == null) {
            throw new ApiError("驾校编码不存在");
        }
        if (DataStore.find(schools, "id", OrderPaths.value(user, "dsid")) != null) {
            throw new ApiError("已绑定驾校，请先解绑");
        }
        user.put("dsid", school.get("id"));
        return null;
    }

    /** {@code uid}: clears the user's school. */
    private Object unbind(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        if (OrderPaths.value(user, "dsid").isEmpty()) {
            throw new ApiError("未绑定驾校");
        }
        user.put("dsid", "");
        return null;
    }

    // ---- for the home page and the search ----

    /** The city's schools as SchoolDto rows, most popular first. */
    List<Map<String, String>> citySchools(String incity) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> school : schools) {
            if (incity.equals(school.get("incity"))) {
                found.add(school);
            }
        }
        found.sort(Comparator.comparingDouble(s -> -hot(s)));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> school : found) {
            rows.add(view(school));
        }
        return rows;
    }

    /** The coaches of the city's schools as CoachDto rows, highest score first, then most lessons. */
    List<Map<String, Object>> cityCoaches(String incity, String viewer) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> user : store.users) {
            Map<String, String> school = DataStore.find(schools, "id", OrderPaths.value(user, "dsid"));
            if ("2".equals(user.get("group_id")) && school != null && incity.equals(school.get("incity"))) {
                found.add(user);
            }
        }
        found.sort(Comparator.comparingDouble((Map<String, String> u) -> -number(u.get("score")))
            .thenComparingDouble(u -> -number(u.get("trainTotal"))));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> coach : found) {
            rows.add(coachRow(coach, viewer));
        }
        return rows;
    }

    /** The schools whose title contains the text, as SchoolDto rows. */
    List<Map<String, String>> schoolsTitled(String text) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> school : schools) {
            if (OrderPaths.value(school, "title").contains(text)) {
                rows.add(view(school));
            }
        }
        return rows;
    }

    /** The coaches whose nickname contains the text, as CoachDto rows. */
    List<Map<String, Object>> coachesNamed(String text) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> user : store.users) {
            if ("2".equals(user.get("group_id")) && OrderPaths.value(user, "nickname").contains(text)) {
                rows.add(coachRow(user, ""));
            }
        }
        return rows;
    }

    // ---- the school page ----

    /** "<id>.html": the school's page, with the in-page links SchoolDetailActivity handles. */
    private Resource page(String name) {
        Map<String, String> school = DataStore.find(schools, "id", name.replaceAll("\\.html$", ""));
        if (school == null) {
            return null;
        }
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
            .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
            .append("<title>").append(escape(school.get("title"))).append("</title></head><body>\n")
            .append("<img src=\"").append(escape(UploadPaths.url(server.baseUrl(), school.get("picpath"))))
            .append("\" width=\"64\" height=\"64\" alt=\"\">\n")
            .append("<h1>").append(escape(school.get("title"))).append("</h1>\n")
            .append("<p>").append(escape(OrderPaths.value(school, "subtitle"))).append("</p>\n")
            .append("<p>").append(escape(OrderPaths.value(school, "intro"))).append("</p>\n")
            .append("<ul>\n");
        for (int i = 1; i <= 4; i++) {
            html.append("<li>科目").append("一二三四".charAt(i - 1)).append(": ")
                .append(escape(OrderPaths.value(school, "subject_price_" + i))).append(" 元</li>\n");
        }
        html.append("</ul>\n")
            .append("<p><a href=\"whojia://type=location&amp;lat=").append(escape(school.get("latitude")))
            .append("&amp;lng=").append(escape(school.get("longitude"))).append("\">")
            .append(escape(OrderPaths.value(school, "address"))).append("</a></p>\n")
            .append("<p><a href=\"whojia://type=tel&amp;tel=").append(escape(OrderPaths.value(school, "tel")))
            .append("\">电话 ").append(escape(OrderPaths.value(school, "tel"))).append("</a></p>\n")
            .append("<p><a href=\"whojia://type=coach\">查看教练</a></p>\n")
            .append("<p><a href=\"whojia://type=comment\">驾友点评</a></p>\n")
            .append("<p><a href=\"whojia://type=photo\">全部图片</a></p>\n")
            .append("<p><a href=\"whojia://type=publishComment\">写点评</a></p>\n")
            .append("<p><a href=\"whojia://type=uploadPic&amp;imgType=1\">上传图片</a></p>\n")
            .append("</body></html>\n");
        return new Resource("text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;");
    }

    // ---- helpers ----

    private Map<String, String> school(String id) throws ApiError {
        Map<String, String> school = DataStore.find(schools, "id", id);
        if (school == null) {
            throw new ApiError("驾校不存在");
        }
        return school;
    }

    private Map<String, String> user(String id) throws ApiError {
        Map<String, String> user = DataStore.find(store.users, "id", id);
        if (user == null) {
            throw new ApiError("用户不存在");
        }
        return user;
    }

    /** A JSON array text as a list of strings ([] when empty). */
    private static List<String> list(String json) {
        List<String> items = new ArrayList<>();
        if (json != null && json.startsWith("[")) {
            for (JsonElement e : ApiServer.GSON.fromJson(json, JsonArray.class)) {
                items.add(e.getAsString());
            }
        }
        return items;
    }

    /** The text as a number, 0 when it is not one. */
    static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
