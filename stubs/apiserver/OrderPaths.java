// Stand-in for the app's API server, for tests and the start command: the order paths (coach
// timetables, booking, orders, order reviews): order/getInstructorTimes, order/createOrder,
// order/getOrderList, order/getOrderInfo, order/commentOrder, order/getCommentOrderList,
// order/editCourse, order/closedClasses, order/startOrder.
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Listing;
import apiserver.ApiServer.Request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A coach's hour on a day is 2 booked when an order holds it, 0 disabled once it has begun,
 * else the coach's stored choice (1 open / 3 closed), else the seed's rule ("timetable": hours
 * first..last open except the "closed" ones).
 */
final class OrderPaths {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SN = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final DataStore store;
    /** Schools as seeded (read only here): prices {@code subject_price_1..4}. */
    private final List<Map<String, String>> schools;
    /** Orders: id, sn, uid (student), iid (coach), dsid, subject, price, date, time, payStatus, ... */
    private final List<Map<String, String>> orders;
    /** Order reviews: id, oid, uid, iid, score (0-5), content, imgs (JSON array text), createtime. */
    private final List<Map<String, String>> comments;
    /** A coach's choices: "iid|yyyy-MM-dd|hour" to "1" open or "3" closed. */
    private final Map<String, String> choices = new HashMap<>();
    private final int firstHour;
    private final int lastHour;
    private final Set<Integer> closedHours = new HashSet<>();
    private ApiServer server;

    OrderPaths(DataStore store) {
        this.store = store;
        this.schools = store.rows("schools");
        this.orders = store.rows("orders");
        this.comments = store.rows("order_comments");
        JsonObject rule = store.seed.has("timetable") ? store.seed.getAsJsonObject("timetable") : new JsonObject();
        firstHour = rule.has("first") ? rule.get("first").getAsInt() : 8;
        lastHour = rule.has("last") ? rule.get("last").getAsInt() : 22;
        if (rule.has("closed")) {
            for (JsonElement hour : rule.getAsJsonArray("closed")) {
                closedHours.add(hour.getAsInt());
            }
        }
    }

    void register(ApiServer server) {
        this.server = server;
        server.on("order/getInstructorTimes", this::instructorTimes);
        server.on("order/createOrder", this::createOrder);
        server.on("order/getOrderList", this::orderList);
        server.on("order/getOrderInfo", this::orderInfo);
        server.on("order/commentOrder", this::commentOrder);
        server.on("order/getCommentOrderList", this::commentList);
        server.on("order/editCourse", this::editCourse);
        server.on("order/closedClasses", this::closedClasses);
        server.on("order/startOrder", this::startOrder);
    }

    // ---- timetable ----

    /** The hour's status: -1 outside the timetable, 0 disabled, 1 open, 2 booked, 3 closed. */
    int status(String iid, LocalDate date, int hour) {
        if (hour < firstHour || hour > lastHour) {
            return -1;
        }
        if (booking(iid, date, hour) != null) {
            return 2;
        }
        if (!date.atTime(hour, 0).isAfter(LocalDateTime.now())) {
            return 0;
        }
        String choice = choices.get(iid + "|" + date + "|" + hour);
        if (choice != null) {
            return Integer.parseInt(choice);
        }
        return closedHours.contains(hour) ? 3 : 1;
    }

    /** Whether the coach has an open hour on the day. */
    boolean hasOpenHour(String iid, LocalDate date) {
        for (int hour = firstHour; hour <= lastHour; hour++) {
            if (status(iid, date, hour) == 1) {
                return true;
            }
        }
        return false;
    }

    /** The number of orders booked at the school. */
    int orderCount(String dsid) {
        int n = 0;
        for (Map<String, String> order : orders) {
            n += dsid.equals(order.get("dsid")) ? 1 : 0;
        }
        return n;
    }

    /** The number of the user's orders (as student or coach) whose lesson is still ahead. */
    int upcomingCount(String uid) {
        int n = 0;
        LocalDateTime now = LocalDateTime.now();
        for (Map<String, String> order : orders) {
            if (!uid.equals(order.get("uid")) && !uid.equals(order.get("iid"))) {
                continue;
            }
            try {
                LocalDateTime start = LocalDate.parse(value(order, "date")).atTime(Integer.parseInt(value(order, "time")), 0);
                n += start.isAfter(now) ? 1 : 0;
            } catch (DateTimeException | NumberFormatException e) {
                // an order without a readable hour is not counted
            }
        }
        return n;
    }

    private Map<String, String> booking(String iid, LocalDate date, int hour) {
        for (Map<String, String> order : orders) {
            if (iid.equals(order.get("iid")) && date.toString().equals(order.get("date"))
                    && String.valueOf(hour).equals(order.get("time"))) {
                return order;
            }
        }
        return null;
    }

    /** Hours "8".."22" of the coach's day: {status}, with the booking student when asked. */
    private Map<String, Object> day(String iid, LocalDate date, boolean students) {
        Map<String, Object> day = new LinkedHashMap<>();
        for (int hour = firstHour; hour <= lastHour; hour++) {
            Map<String, Object> slot = new LinkedHashMap<>();
            slot.put("status", status(iid, date, hour));
            if (students) {
                Map<String, String> order = booking(iid, date, hour);
                Map<String, String> student = order == null ? null : DataStore.find(store.users, "id", order.get("uid"));
                slot.put("nickname", student == null ? "" : student.get("nickname"));
                slot.put("picpath", student == null ? "" : UploadPaths.url(server.baseUrl(), student.get("picpath")));
            }
            day.put(String.valueOf(hour), slot);
        }
        return day;
    }

    /** {@code iid}, {@code date}: the coach's day, hour statuses only. */
    private Object instructorTimes(Request req) throws ApiError {
        return day(coach(req.require("iid")).get("id"), date(req), false);
    }

    /** {@code iid}, {@code date}: the coach's day with the booking students (coach screen). */
    private Object editCourse(Request req) throws ApiError {
        return day(coach(req.require("iid")).get("id"), date(req), true);
    }

    /** {@code iid}, {@code date}, {@code time}, {@code switch} 1 open / 0 close. */
    private Object closedClasses(Request req) throws ApiError {
        String iid = coach(req.require("iid")).get("id");
        LocalDate date = date(req);
        int hour = hour(req);
        String to = req.require("switch");
        if (!to.equals("1") && !to.equals("0")) {
            throw new ApiError("参数错误: switch");
        }
        int now = status(iid, date, hour);
        if (now == 2) {
            throw new ApiError("该时段已有订单，不能修改");
        }
        if (now == 0) {
            throw new ApiError("该时段已过，不能修改");
        }
        choices.put(iid + "|" + date + "|" + hour, to.equals("1") ? "1" : "3");
        return null;
    }

    // ---- orders ----

    /**
     * {@code uid}, {@code iid}, {@code date}, {@code time}, {@code subject} 1-4: books an open
     * hour; data = the order as the list shows it (sn, price, payStatus "1" unpaid, ...).
     */
    private Object createOrder(Request req) throws ApiError {
        Map<String, String> student = user(req.require("uid"));
        Map<String, String> coach = coach(req.require("iid"));
        LocalDate date = date(req);
        int hour = hour(req);
        String subject = req.require("subject");
        if (!subject.matches("[1-4]")) {
            throw new ApiError("请选择科目");
        }
        if (student.get("id").equals(coach.get("id"))) {
            throw new ApiError("不能预约自己的课程");
        }
        if (status(coach.get("id"), date, hour) != 1) {
            throw new ApiError("该时段不可预约");
        }
        Map<String, String> school = DataStore.find(schools, "id", value(coach, "dsid"));
        String price = school == null ? "" : value(school, "subject_price_" + subject);
        if (price.isEmpty()) {
            throw new ApiError("该教练暂不提供此科目");
        }
        LocalDateTime now = LocalDateTime.now();
        String id = DataStore.nextId(orders);
        Map<String, String> order = new LinkedHashMap<>();
        order.put("id", id);
        order.put("sn", now.format(SN) + String.format("%04d", Integer.parseInt(id) % 10000));
        order.put("uid", student.get("id"));
        order.put("iid", coach.get("id"));
        order.put("dsid", school.get("id"));
        order.put("subject", subject);
        order.put("price", price);
        order.put("date", date.toString());
        order.put("time", String.valueOf(hour));
        order.put("payStatus", "1");
        order.put("payType", "");
        order.put("commentStatus", "1");
        order.put("score", "0");
        order.put("createtime", now.format(TIME));
        orders.add(order);
        return view(order, student.get("id"));
    }

    /**
     * {@code uid}, {@code commentStatus} 1 unreviewed / 2 reviewed, {@code status} (pay status,
     * when not empty): a student's orders, or for a coach the orders booked with them, newest first.
     */
    private Object orderList(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        String side = "2".equals(user.get("group_id")) ? "iid" : "uid";
        String commentStatus = req.get("commentStatus");
        String payStatus = req.get("status");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> order : orders) {
            if (user.get("id").equals(order.get(side))
                    && (commentStatus.isEmpty() || commentStatus.equals(order.get("commentStatus")))
                    && (payStatus.isEmpty() || payStatus.equals(order.get("payStatus")))) {
                rows.add(view(order, user.get("id")));
            }
        }
        Collections.reverse(rows);
        return Listing.page(req, rows);
    }

    /**
     * {@code uid} (the student), {@code iid} (the coach, read from the coach's QR code): starts
     * the lesson. It is the earliest of today's orders between the two whose hour is under way or
     * is the next hour (so a lesson can be started up to an hour early); it is marked
     * {@code startStatus} "1" and answered. Refused when there is no such order, or when that
     * order has already been started.
     */
    private Object startOrder(Request req) throws ApiError {
        Map<String, String> student = user(req.require("uid"));
        Map<String, String> coach = coach(req.require("iid"));
        LocalDateTime now = LocalDateTime.now();
        String today = now.toLocalDate().toString();
        Map<String, String> lesson = null;
        int lessonHour = 0;
        for (Map<String, String> order : orders) {
            if (!student.get("id").equals(order.get("uid")) || !coach.get("id").equals(order.get("iid"))
                    || !today.equals(order.get("date"))) {
                continue;
            }
            int hour;
            try {
                hour = Integer.parseInt(value(order, "time"));
            } catch (NumberFormatException e) {
                continue;
            }
            if ((hour == now.getHour() || hour == now.getHour() + 1) && (lesson == null || hour < lessonHour)) {
                lesson = order;
                lessonHour = hour;
            }
        }
        if (lesson == null) {
            throw new ApiError("没有可以开始的课程");
        }
        if ("1".equals(lesson.get("startStatus"))) {
            throw new ApiError("该课程已开始");
        }
        lesson.put("startStatus", "1");
        Map<String, Object> row = view(lesson, student.get("id"));
        row.put("startStatus", "1");
        return row;
    }

    /** {@code uid}, {@code oid}: the order with {@code username} and {@code orderComment}. */
    private Object orderInfo(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        Map<String, String> order = order(req.require("oid"), user, false);
        Map<String, Object> detail = view(order, user.get("id"));
        detail.put("username", detail.get("nickname"));
        Map<String, String> comment = DataStore.find(comments, "oid", order.get("id"));
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("id", comment == null ? "" : comment.get("id"));
        shown.put("content", comment == null ? "" : comment.get("content"));
        shown.put("score", comment == null ? "" : comment.get("score"));
        shown.put("imgs", comment == null ? new ArrayList<String>() : urls(comment.get("imgs")));
        shown.put("createtime", comment == null ? "" : comment.get("createtime"));
        detail.put("orderComment", shown);
        return detail;
    }

    /** {@code uid}, {@code oid}, {@code score} 0-5, {@code content}, {@code imgs[i]}: once per order. */
    private Object commentOrder(Request req) throws ApiError {
        Map<String, String> user = user(req.require("uid"));
        Map<String, String> order = order(req.require("oid"), user, true);
        if ("2".equals(order.get("commentStatus")) || DataStore.find(comments, "oid", order.get("id")) != null) {
            throw new ApiError("该订单已评价");
        }
        float score;
        try {
            score = Float.parseFloat(req.get("score"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (!(score > 0 && score <= 5)) {
            throw new ApiError("请为教练评分");
        }
        String content = req.get("content");
        if (content.isEmpty()) {
            throw new ApiError("请填写评价内容");
        }
        List<String> imgs = new ArrayList<>();
        for (String img : req.indexed("imgs")) {
            String path = img.split("&")[0].trim();
            if (!path.isEmpty()) {
                imgs.add(path);
            }
        }
        Map<String, String> comment = new LinkedHashMap<>();
        comment.put("id", DataStore.nextId(comments));
        comment.put("oid", order.get("id"));
        comment.put("uid", user.get("id"));
        comment.put("iid", order.get("iid"));
        comment.put("score", req.get("score"));
        comment.put("content", content);
        comment.put("imgs", ApiServer.GSON.toJson(imgs));
        comment.put("createtime", LocalDateTime.now().format(TIME));
        comments.add(comment);
        order.put("commentStatus", "2");
        order.put("score", req.get("score"));
        return null;
    }

    /** {@code iid}, {@code page}: the coach's reviews, newest first; score on the 0-10 scale. */
    private Object commentList(Request req) throws ApiError {
        String iid = coach(req.require("iid")).get("id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> comment : comments) {
            if (!iid.equals(comment.get("iid"))) {
                continue;
            }
            Map<String, String> student = DataStore.find(store.users, "id", comment.get("uid"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", comment.get("id"));
            row.put("oid", comment.get("oid"));
            row.put("uid", comment.get("uid"));
            row.put("nickname", student == null ? "" : value(student, "nickname"));
            row.put("picpath", student == null ? "" : UploadPaths.url(server.baseUrl(), student.get("picpath")));
            row.put("content", comment.get("content"));
            row.put("score", String.format(Locale.ROOT, "%.1f", Float.parseFloat(comment.get("score")) * 2));
            row.put("imgs", urls(comment.get("imgs")));
            row.put("createtime", comment.get("createtime"));
            rows.add(row);
        }
        Collections.reverse(rows);
        return Listing.page(req, rows);
    }

    /** An order as the list shows it to the viewer: the other side's nickname and picture. */
    private Map<String, Object> view(Map<String, String> order, String viewer) {
        boolean coachView = viewer.equals(order.get("iid"));
        Map<String, String> other = DataStore.find(store.users, "id", order.get(coachView ? "uid" : "iid"));
        Map<String, Object> row = new LinkedHashMap<>();
        for (String field : new String[] {"id", "sn", "uid", "iid", "dsid", "subject", "price", "date", "time",
            "payStatus", "payType", "commentStatus", "score", "createtime"}) {
            row.put(field, value(order, field));
        }
        row.put("nickname", other == null ? "" : value(other, "nickname"));
        row.put("userpicpath", other == null ? "" : UploadPaths.url(server.baseUrl(), other.get("picpath")));
        return row;
    }

    private List<String> urls(String json) {
        List<String> urls = new ArrayList<>();
        if (json != null && !json.isEmpty()) {
            for (JsonElement e : ApiServer.GSON.fromJson(json, com.google.gson.JsonArray.class)) {
                urls.add(UploadPaths.url(server.baseUrl(), e.getAsString()));
            }
        }
        return urls;
    }

    // ---- lookups ----

    private Map<String, String> order(String oid, Map<String, String> user, boolean studentOnly) throws ApiError {
        Map<String, String> order = DataStore.find(orders, "id", oid);
        String id = user.get("id");
        if (order == null || !(id.equals(order.get("uid")) || !studentOnly && id.equals(order.get("iid")))) {
            throw new ApiError("订单不存在");
        }
        return order;
    }

    private Map<String, String> user(String id) throws ApiError {
        Map<String, String> user = DataStore.find(store.users, "id", id);
        if (user == null) {
            throw new ApiError("用户不存在");
        }
        return user;
    }

    private Map<String, String> coach(String id) throws ApiError {
        Map<String, String> coach = DataStore.find(store.users, "id", id);
        if (coach == null || !"2".equals(coach.get("group_id"))) {
            throw new ApiError("教练不存在");
        }
        return coach;
    }

    private static LocalDate date(Request req) throws ApiError {
        try {
            return LocalDate.parse(req.require("date"));
        } catch (DateTimeParseException e) {
            throw new ApiError("日期格式错误");
        }
    }

    private int hour(Request req) throws ApiError {
        try {
            int hour = Integer.parseInt(req.require("time").replaceAll(":00$", ""));
            if (hour >= firstHour && hour <= lastHour) {
                return hour;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new ApiError("时间错误");
    }

    static String value(Map<String, String> row, String field) {
        String v = row.get(field);
        return v == null ? "" : v;
    }
}
