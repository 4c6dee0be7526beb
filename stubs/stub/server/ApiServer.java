/*
 * Stand-in for the app's API server (the 28/... and 13/... endpoints the app calls), on loopback only.
 * Answers are computed from data.json beside this file and from earlier requests: 28/user/login picks the
 * teacher whose powers apply (the first one until then), edit_answer stores answers, weike_new/del removes a
 * micro-lesson, PUT upload/<key> keeps bytes that GET files/<key> serves. Envelope: {code, msg, data}.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

    static class Db { List<Teacher> teachers; List<Grade> grades; List<Student> students; Map<String, List<Section>> papers;
        List<JsonObject> questions; List<Weike> weike; List<Ex> exercises; }
    static class Teacher { int teacher_id, sex; String name, avatar; JsonArray groups; }
    static class Grade { int grade_id; String grade_name; List<Clazz> classes; }
    static class Clazz { int class_id; String class_name; List<Integer> teachers; List<Group> groups; transient Grade grade; }
    static class Group { int class_group_id; String class_group_name; }
    static class Student { int student_id, class_id, class_group_id, sequence_no; String name; }
    static class Section { String title; List<Q> list; }
    static class Q { String uuid, number; int no, multiple; List<Q> child; } // no: the number marks' errors give
    static class Weike { String uuid, question, created, local_key, file_url; int teacher_id, play_count, source; }
    static class Mark { int status, late; List<int[]> error = new ArrayList<>(); }
    static class Ex { int exercise_id, course_id, group_id, teacher_id, status, need_correct, allow_edit, have_stem,
        exist_late, push_time, if_show; long created; String content, start_time, end_time, paper;
        List<Integer> classes; List<String> answer; JsonArray resource = new JsonArray(); Map<String, Mark> marks = new HashMap<>(); }
    static class Fail extends RuntimeException { final int code; Fail(int c, String m) { super(m); code = c; } }

    private static final String[] STATES = {"", "待批阅", "待订正", "未提交", "已批阅", "已订正"};
    private static final String[] EX_STATES = {"", "未开始", "进行中", "已结束"};
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final String base;
    private final Db db;
    private final Map<Integer, Clazz> classes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private Teacher me;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        db = GSON.fromJson(new String(read(ApiServer.class.getResourceAsStream("/stub/server/data.json")), "UTF-8")
                .replace("{base}", base), Db.class);
        me = db.teachers.get(0);
        for (Grade g : db.grades) for (Clazz c : g.classes) { c.grade = g; classes.put(c.class_id, c); }
        String[] keys = {"avatar1", "stem1", "res1", "res2", "answer1", "answer2"};
        for (int i = 0; i < keys.length; i++) files.put("img/" + keys[i] + ".png", png(60, 40, 0x3F7FBF + i * 0x301020));
        files.put("doc/guide.pdf", ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]"
                + "/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n")
                .getBytes("UTF-8"));
        files.put("weike/w3.html", "<html><body><h3>微课：解方程</h3></body></html>".getBytes("UTF-8"));
        files.put("stem/q7.json", "<p>计算：(-2)³ = ____。</p>".getBytes("UTF-8"));
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() { server.stop(0); }

    public static void main(String[] args) {
        System.out.println("API stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8090).base);
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(1), method = x.getRequestMethod();
        byte[] body = read(x.getRequestBody()), out = path.startsWith("files/") ? files.get(path.substring(6)) : null;
        int http = path.startsWith("files/") && out == null ? 404 : 200;
        if (out != null) {
            x.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
            String type = URLConnection.guessContentTypeFromName(path);
            x.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream"
                    : type.startsWith("text/") ? type + "; charset=utf-8" : type);
        } else {
            Map<String, String> p = new HashMap<>();
            parse(x.getRequestURI().getRawQuery(), p);
            Map<String, Object> env = m("code", 200, "msg", "成功", "data", null);
            try {
                if (path.startsWith("upload/") && path.length() > 7 && method.equals("PUT")) {
                    files.put(path.substring(7), body);
                    env.put("data", m("key", path.substring(7)));
                } else {
                    parse(new String(body, "UTF-8"), p);
                    env.put("data", route(path, p));
                }
                if (env.get("data") == null) env.put("msg", "暂无数据");
            } catch (Fail f) {
                env.put("code", f.code);
                env.put("msg", f.getMessage());
            } catch (NumberFormatException e) {
                env.put("code", 400);
                env.put("msg", "参数格式错误");
            }
            out = GSON.toJson(env).getBytes("UTF-8");
            x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        x.sendResponseHeaders(http, out.length);
        try (OutputStream o = x.getResponseBody()) { o.write(out); }
    }

    private Object route(String path, Map<String, String> p) {
        Ex e = has(p, "exercise_id") ? ex(p) : null;
        switch (path) {
            case "28/user/login": {
                int id = num(req(p, "teacher_id"));
                Teacher t = one(db.teachers, k -> k.teacher_id == id);
                if (t == null) throw new Fail(404, "用户不存在");
                me = t;
                return m("teacher_id", t.teacher_id, "name", t.name, "file", base + "files/", "details", m("group", t.groups));
            }
            case "28/exercise/list": return list(p);
            case "28/exercise/info": return ex(p) == null ? null : info(e);
            case "28/exercise/edit_answer": {
                if (ex(p) == null) throw new Fail(404, "此练习不存在或已被删除");
                if (e.allow_edit != 1) throw new Fail(403, "此练习不允许修改答案");
                e.answer = new ArrayList<>();
                for (String a : p.getOrDefault("answer_pic", "").split(","))
                    if (!a.trim().isEmpty()) e.answer.add(a.trim().replace(base + "files/", ""));
                return m("answer", urls(e.answer));
            }
            case "28/exercise/class_marking_details": {
                List<Student> sc = scope(ex(p), p, true, "class_group_id", "class_id");
                List<Object> l = new ArrayList<>();
                for (Student s : sc) {
                    Mark k = e.marks.getOrDefault("" + s.student_id, new Mark());
                    l.add(m("student_id", s.student_id, "student_name", s.name, "status", st(e, s), "late", k.late,
                            "sequence_no", s.sequence_no, "error", k.error.stream().map(r -> m("number", r[0], "color", r[1]))
                                    .collect(Collectors.toList())));
                }
                return l.isEmpty() ? null : m("list", l);
            }
            case "28/exercise/my_marking_class": {
                if (ex(p) == null) return null;
                List<Object> l = new ArrayList<>();
                String grade = "";
                for (int c : e.classes) {
                    if (!classes.get(c).teachers.contains(me.teacher_id)) continue;
                    grade = classes.get(c).grade.grade_name;
                    l.add(m("class_id", c, "class_name", classes.get(c).class_name));
                }
                return m("grade_name", grade, "class_list", l);
            }
            case "28/exercise/power": {
                need(p, "class_id", "class_group_id");
                Clazz c = has(p, "class_id") ? classes.get(num(p.get("class_id"))) : one(classes.values(),
                        k -> k.groups.stream().anyMatch(g -> g.class_group_id == num(p.get("class_group_id"))));
                return ex(p) == null ? null : m("power", c != null && c.teachers.contains(me.teacher_id) ? 1 : 0);
            }
            case "28/exercise/question_statistics_v3_1": {
                List<Student> sc = scope(ex(p), p, true, "class_group_id", "class_id", "grade_id");
                if (e == null) return null;
                List<Map<String, Object>> leaves = new ArrayList<>();
                List<Object> secs = analyse(e, sc, leaves);
                return m("question", secs, "order", Collections.singletonList(
                        leaves.stream().map(r -> r.get("uuid")).collect(Collectors.toList())));
            }
            case "28/exercise/error_top": {
                List<Student> sc = scope(ex(p), p, true, "class_group_id", "class_id");
                List<Map<String, Object>> leaves = new ArrayList<>();
                if (e != null) analyse(e, sc, leaves);
                List<Object> l = leaves.stream().filter(r -> !((List<?>) r.get("details")).isEmpty()).limit(10)
                        .map(r -> m("uuid", r.get("uuid"), "number", r.get("number"), "accuracy", r.get("accuracy")))
                        .collect(Collectors.toList());
                return l.isEmpty() ? null : m("list", l);
            }
            case "13/question/public/question_details": {
                List<Object> l = new ArrayList<>();
                for (String u : req(p, "uuids").split(","))
                    for (JsonObject q : db.questions) if (q.get("uuid").getAsString().equals(u.trim())) l.add(q);
                return l.isEmpty() ? null : m("list", l);
            }
            case "28/weike_new/list_question": {
                String u = req(p, "uuid");
                List<Object> l = new ArrayList<>();
                for (Weike w : db.weike) if (w.question.equals(u)) l.add(m("uuid", w.uuid, "created", w.created,
                        "teacher_name", one(db.teachers, t -> t.teacher_id == w.teacher_id).name, "play_count", w.play_count,
                        "source", w.source, "power", w.teacher_id == me.teacher_id ? 1 : 0));
                return l.isEmpty() ? null : m("list", l);
            }
            case "28/weike_new/details": {
                Weike w = one(db.weike, k -> k.uuid.equals(req(p, "uuid")));
                if (w == null) return null;
                w.play_count++;
                return m("uuid", w.uuid, "source", w.source, "local_key", w.local_key, "file_url", w.file_url);
            }
            case "28/weike_new/del": {
                Weike w = one(db.weike, k -> k.uuid.equals(req(p, "uuid")));
                if (w == null) throw new Fail(404, "微课程不存在或已被删除");
                if (w.teacher_id != me.teacher_id) throw new Fail(403, "抱歉，你没有删除该微课程的权限");
                db.weike.remove(w);
                return m("uuid", w.uuid);
            }
            default: throw new Fail(404, "接口不存在：" + path);
        }
    }

    /** Newest first, 5 a page below last_id; by course, group, class or grade (row counts there) and status. */
    private Object list(Map<String, String> p) {
        int course = num(req(p, "course_id")), group = num(req(p, "group_id"));
        int last = has(p, "last_id") ? num(p.get("last_id")) : 0, status = has(p, "status") ? num(p.get("status")) : 0;
        int[] counts = new int[4];
        List<Object> rows = new ArrayList<>(), lc = new ArrayList<>();
        int lastId = 0;
        List<Ex> all = new ArrayList<>(db.exercises);
        all.sort((a, b) -> b.exercise_id - a.exercise_id);
        for (Ex e : all) {
            List<Student> sc = scope(e, p, false, "class_id", "grade_id");
            if (e.course_id != course || e.group_id != group || sc.isEmpty()) continue;
            counts[e.status]++;
            if (status > 0 && e.status != status || last > 0 && e.exercise_id >= last || rows.size() == 5) continue;
            List<Object> details = new ArrayList<>();
            int[] n = tally(e, sc);
            for (int s : new int[]{3, 1, 2, 4, 5})
                if (e.need_correct == 1 || s != 2 && s != 5)
                    details.add(m("name", s == 1 && e.need_correct == 2 ? "未自批" : STATES[s], "count", n[s]));
            List<String> names = new ArrayList<>();
            for (int c : e.classes) {
                Clazz k = classes.get(c);
                if (k.groups.isEmpty()) names.add(k.grade.grade_name + k.class_name);
                for (Group g : k.groups) names.add(k.grade.grade_name + k.class_name + g.class_group_name);
            }
            Teacher t = one(db.teachers, k -> k.teacher_id == e.teacher_id);
            rows.add(m("exercise_id", e.exercise_id, "group_id", e.group_id, "status", e.status, "teacher_name", t.name,
                    "sex", t.sex, "avatar", t.avatar, "created", e.created, "content", e.content, "object", String.join("、", names),
                    "start_time", e.start_time, "end_time", e.end_time, "need_correct", e.need_correct, "details", details));
            lastId = e.exercise_id;
        }
        for (int s = 1; s <= 3; s++) lc.add(m("name", EX_STATES[s], "count", counts[s]));
        return rows.isEmpty() ? null : m("list_count", lc, "last_id", lastId, "list", rows);
    }

    private Object info(Ex e) {
        Map<String, List<Object>> byGrade = new LinkedHashMap<>();
        for (int c : e.classes) {
            Clazz k = classes.get(c);
            List<Object> groups = new ArrayList<>();
            for (Group g : k.groups) groups.add(m("class_group_id", g.class_group_id, "class_group_name", g.class_group_name,
                    "details", cells(e, s -> s.class_group_id == g.class_group_id)));
            byGrade.computeIfAbsent(k.grade.grade_name, n -> new ArrayList<>()).add(m("class_id", c, "class_name", k.class_name,
                    "details", cells(e, s -> s.class_id == c), "group_list", groups));
        }
        List<Object> grades = new ArrayList<>();
        byGrade.forEach((n, l) -> grades.add(m("grade_name", n, "class_list", l)));
        Teacher t = one(db.teachers, k -> k.teacher_id == e.teacher_id);
        return m("have_stem", e.have_stem, "answer", urls(e.answer), "allow_edit", e.allow_edit, "teacher_name", t.name,
                "sex", t.sex, "avatar", t.avatar, "created", e.created, "content", e.content, "start_time", e.start_time,
                "end_time", e.end_time, "exist_late", e.exist_late, "need_correct", e.need_correct, "push_time", e.push_time,
                "if_show", e.if_show, "object", m("list", grades), "resource", e.resource);
    }

    /** Statistics cells: [0] 已提交 (need_correct 2: 未自批), [1] 已订正, [2] 未提交, [3] 未订正. */
    private List<Object> cells(Ex e, Predicate<Student> in) {
        int[] n = tally(e, db.students.stream().filter(in).collect(Collectors.toList()));
        int[] v = e.need_correct == 2 ? new int[]{n[1], 0, n[3], 0} : new int[]{n[1] + n[2] + n[4] + n[5], n[5], n[3], n[2]};
        return Arrays.stream(v).mapToObj(c -> m("count", "" + c)).collect(Collectors.toList());
    }

    private int[] tally(Ex e, List<Student> sc) {
        int[] n = new int[6];
        for (Student s : sc) n[st(e, s)]++;
        return n;
    }

    /** Sections with each question's accuracy among marked students; leaves gets the leaves, lowest accuracy first. */
    private List<Object> analyse(Ex e, List<Student> sc, List<Map<String, Object>> leaves) {
        List<Student> marked = sc.stream().filter(s -> st(e, s) == 2 || st(e, s) >= 4).collect(Collectors.toList());
        List<Object> secs = new ArrayList<>();
        for (Section sec : db.papers.get(e.paper)) {
            List<Object> l = new ArrayList<>();
            for (Q q : sec.list) {
                Map<String, Object> r = stat(e, q, marked);
                List<Map<String, Object>> ch = new ArrayList<>();
                if (q.child == null) {
                    leaves.add(r);
                } else {
                    Set<Object> names = new LinkedHashSet<>();
                    int sum = 0;
                    for (Q c : q.child) {
                        ch.add(stat(e, c, marked));
                        sum += (Integer) ch.get(ch.size() - 1).get("accuracy");
                        names.addAll((List<?>) ch.get(ch.size() - 1).get("details"));
                    }
                    leaves.addAll(ch);
                    r.put("accuracy", sum / ch.size());
                    r.put("details", new ArrayList<>(names));
                }
                r.put("child", ch);
                l.add(r);
            }
            secs.add(m("title", sec.title, "list", l));
        }
        leaves.sort(Comparator.comparingInt(r -> (Integer) r.get("accuracy")));
        return secs;
    }

    private Map<String, Object> stat(Ex e, Q q, List<Student> marked) {
        List<String> wrong = marked.stream().filter(s -> e.marks.get("" + s.student_id).error.stream()
                .anyMatch(r -> r[0] == q.no)).map(s -> s.name).collect(Collectors.toList());
        return m("uuid", q.uuid, "number", q.number, "accuracy", marked.isEmpty() ? 0
                        : Math.round(100f * (marked.size() - wrong.size()) / marked.size()),
                "weike", (int) db.weike.stream().filter(w -> w.question.equals(q.uuid)).count(),
                "multiple", q.multiple, "details", wrong);
    }

    /** The exercise's students in the first of keys given (class_group_id, class_id, grade_id), by seat number. */
    private List<Student> scope(Ex e, Map<String, String> p, boolean needed, String... keys) {
        if (needed) need(p, keys);
        String key = Arrays.stream(keys).filter(k -> has(p, k)).findFirst().orElse("");
        int v = key.isEmpty() ? 0 : num(p.get(key));
        return e == null ? new ArrayList<>() : db.students.stream().filter(s -> e.classes.contains(s.class_id)
                && (key.isEmpty() || key.equals("class_group_id") && s.class_group_id == v || key.equals("class_id")
                && s.class_id == v || key.equals("grade_id") && classes.get(s.class_id).grade.grade_id == v))
                .sorted(Comparator.comparingInt(s -> s.sequence_no)).collect(Collectors.toList());
    }

    private int st(Ex e, Student s) {
        Mark k = e.marks.get("" + s.student_id);
        return e.status == 1 || k == null ? 3 : k.status;
    }

    private List<String> urls(List<String> keys) {
        return keys.stream().map(k -> k.startsWith("http") ? k : base + "files/" + k).collect(Collectors.toList());
    }

    private Ex ex(Map<String, String> p) {
        int id = num(req(p, "exercise_id"));
        return one(db.exercises, e -> e.exercise_id == id);
    }

    private static <T> T one(Collection<T> c, Predicate<T> f) { return c.stream().filter(f).findFirst().orElse(null); }

    private static boolean has(Map<String, String> p, String k) {
        return p.get(k) != null && !p.get(k).trim().isEmpty() && !p.get(k).equals("null");
    }

    private static void need(Map<String, String> p, String... keys) {
        if (Arrays.stream(keys).noneMatch(k -> has(p, k))) throw new Fail(400, "缺少参数 " + String.join(" 或 ", keys));
    }

    private static String req(Map<String, String> p, String k) {
        need(p, k);
        return p.get(k).trim();
    }

    private static int num(String s) { return Integer.parseInt(s.trim()); }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void parse(String q, Map<String, String> p) throws IOException {
        for (String kv : q == null ? new String[0] : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    /** A w x h PNG of one colour. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream z = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            for (int i = 0; i < h * (w * 3 + 1); i++) d.write(i % (w * 3 + 1) == 0 ? 0 : rgb >> 8 * (2 - (i % (w * 3 + 1) - 1) % 3));
        }
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        byte[][] c = {"IHDR".getBytes("UTF-8"), ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array(),
                "IDAT".getBytes("UTF-8"), z.toByteArray(), "IEND".getBytes("UTF-8"), {}};
        for (int i = 0; i < c.length; i += 2) {
            CRC32 crc = new CRC32();
            crc.update(c[i]);
            crc.update(c[i + 1]);
            o.write(ByteBuffer.allocate(4).putInt(c[i + 1].length).array());
            o.write(c[i]);
            o.write(c[i + 1]);
            o.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
        }
        return o.toByteArray();
    }
}
