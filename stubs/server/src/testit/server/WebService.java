// Stand-in for the app's web service (/api/v4/...), which cannot be had here. One JDK HTTP server
// on 127.0.0.1:80 and :443 answers for every host name the app uses; it works from State, prints
// each SMS it would send, serves /files/<name> and a payment page that never takes money.
package testit.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import testit.server.State.*;

/**
 * handle sends each request to files, the payment page or the API according to its path prefix. A
 * null reply becomes 404 and any exception becomes 500. API calls run while synchronized on the
 * State and go to api, which splits the path into a route and a trailing numeric id. A few routes
 * need no user. The rest need a Bearer token from issueToken, and a bad token gives 401 only for
 * paths listed in PER_USER.
 */
public class WebService {
    /** Every SMS the gateway stand-in "sent", as printed: "SMS to <mobile>: <text>". */
    public static final List<String> smsLog = Collections.synchronizedList(new ArrayList<>());
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String PAYMENT_URL = "http://quizapp.example/payment";
    static final Pattern ROUTE = Pattern.compile("([a-z/]+?)/?(\\d*)");  // "theoretical/vocation/5" -> path, id
    static final String[] STATE_TEXT = {"دیده نشده", "دیده شده", "بسته شده"};
    private static State state;
    private static boolean started;

    static Path base() { return Path.of(System.getProperty("testit.stubs", "stubs"), "server"); }

    public static synchronized State state() {
        if (state == null) {
            try {
                state = State.load(base().resolve("seed.json"));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the seed data", e);
            }
        }
        return state;
    }

    public static synchronized void start() {
        if (started) return;
        state();
        try {
            ExecutorService pool = Executors.newCachedThreadPool();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pass = "changeit".toCharArray();
            try (FileInputStream in = new FileInputStream(System.getProperty("test.tls.keystore", "target/tls/server.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", WebService::handle);
                s.setExecutor(pool);
                s.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the web service stand-in", e);
        }
        started = true;
    }

    public static void main(String[] args) {
        start();
        System.out.println("TestIt web service stand-in on http://127.0.0.1:80 and https://127.0.0.1:443");
    }

    static void sms(String mobile, String text) {
        String line = "SMS to " + mobile + ": " + text;
        System.out.println(line);
        smsLog.add(line);
    }

    // ---- HTTP plumbing ----

    /** A reply: HTTP status, content type and body. */
    record Reply(int status, String type, byte[] body) {}

    static Reply json(int status, Object o) {
        String s = GSON.toJson(o).replace(";", "\\u003b");
        return new Reply(status, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Alternate arguments pair up as key and value, and LinkedHashMap keeps the JSON keys in
        // the order they are written. An odd argument count throws ArrayIndexOutOfBoundsException
        // at the last key.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Reply ok(Object data) { return json(200, map("success", true, "data", data)); }
    static Reply fail(Object data) { return json(200, map("success", false, "data", data)); }
    static Reply msg(boolean success, String message) { return json(200, map("success", success, "message", message)); }

    static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/files/")) r = file(path.substring(7));
            else if (path.startsWith("/payment/") && ex.getRequestMethod().equals("GET")) r = paymentPage(path.substring(9));
            else if (path.startsWith("/api/v4/") && state.down) r = json(503, map("success", false, "message", "down"));
            else if (path.startsWith("/api/v4/")) {
                // The State's monitor is held for the whole API call, so tests that lock it, as
                // signIn does, never see half-made changes.
                synchronized (state) {
                    r = api(ex.getRequestMethod(), path.substring(8), query(ex.getRequestURI().getRawQuery()),
                            body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject(),
                            ex.getRequestHeaders().getFirst("Authorization"));
                }
            } else r = null;
            if (r == null) r = json(404, map("success", false, "message", "not found"));
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, map("success", false, "message", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static Reply file(String name) throws IOException {
        Path f = base().resolve("files").resolve(name);
        // A name with a slash is refused, so only files directly in files/ are served. A name with
        // no dot uses the whole name as its extension and falls through to octet-stream.
        if (name.contains("/") || !Files.isRegularFile(f)) return null;
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = switch (ext) {
            case "png" -> "image/png";
            case "wav" -> "audio/wav";
            case "mp4" -> "video/mp4";
            case "apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        };
        return new Reply(200, type, Files.readAllBytes(f));
    }

    static Reply paymentPage(String token) {
        Purchase p;
        synchronized (state) { p = state.purchase(token); }
        String what = p == null ? "" : "<p>" + p.title + " - " + p.price + " ریال</p>";
        String html = "<!DOCTYPE html><html lang=\"fa\"><head><meta charset=\"utf-8\"><title>پرداخت</title></head>"
                + "<body dir=\"rtl\"><h1>درگاه پرداخت در دسترس نیست</h1>" + what
                + "<p>در این محیط آزمایشی هیچ پرداختی انجام نمی‌شود و خرید پرداخت نشده باقی می‌ماند.</p>"
                + "<p dir=\"ltr\">No payment can be taken here: this is a test stand-in for the payment gateway,"
                + " and the purchase stays unpaid.</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- the API ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing or null key reads as empty, and values are trimmed. An object value makes
        // getAsString throw, which handle answers with 500.
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    /** Routes one /api/v4/ call; null means unknown (404). */
    static Reply api(String method, String p, Map<String, String> q, JsonObject in, String auth) {
        // A purchase path ends in a hex token that ROUTE cannot split. The token is cut off here,
        // and the path is routed as plain "purchase".
        String purchaseToken = p.startsWith("purchase/") ? p.substring(9) : null;
        if (purchaseToken != null) p = "purchase";
        Matcher m = ROUTE.matcher(p);
        if (!m.matches()) return null;
        String route = method + " " + m.group(1);
        // For example, GET theoretical/vocation/5 gives the route "GET theoretical/vocation" and
        // id 5. With no trailing digits the id is -1. A digit run beyond int range makes parseInt
        // throw, which is answered with 500.
        int id = m.group(2).isEmpty() ? -1 : Integer.parseInt(m.group(2));

        // Calls that need no user.
        switch (route) {
            case "GET version": return ok(map("version_android", state.version.version_android, "url", state.version.url));
            case "GET register": {
                Map<String, Object> provinces = new LinkedHashMap<>();
                for (Province pr : state.provinces) provinces.put(String.valueOf(pr.id), pr.name);
                return ok(provinces);
            }
            case "GET cities": {
                Province pr = state.province(id);
                if (pr == null) return fail("استان پیدا نشد.");
                Map<String, Object> cities = new LinkedHashMap<>();
                for (City c : pr.cities) cities.put(String.valueOf(c.id), c.name);
                return ok(cities);
            }
            case "POST register": return register(in);
            case "POST login": {
                User u = state.userByMobile(str(in, "username"));
                if (u == null || !u.password.equals(str(in, "password")))
                    return fail("شماره موبایل یا رمز عبور اشتباه است.");
                boolean anyPaid = State.find(state.purchases, x -> x.user_id == u.id && x.refrence_id != null) != null;
                return ok(map("token", state.issueToken(u), "status", anyPaid ? "okPurchases" : "notPurchases"));
            }
            case "POST forgotpassword": {
                User u = state.userByMobile(q.getOrDefault("username", "").trim());
                if (u == null) return fail("کاربری با این شماره موبایل پیدا نشد.");
                u.password = State.digits(8);
                sms(u.mobile, "رمز عبور جدید شما در تست‌ایت: " + u.password);
                return json(200, map("success", true, "data", "ok", "message", "رمز عبور جدید با پیامک برای شما فرستاده شد."));
            }
        }

        User u = auth == null || !auth.startsWith("Bearer ") ? null : state.userByToken(auth.substring(7).trim());
        // known() ignores the method. So without a user, DELETE profile also gets 401, while with
        // a user it reaches the end and gets 404.
        if (u == null) return known(route) ? json(401, map()) : null;
        switch (route) {
            case "POST verification": {
                if (u.smsCode == null || !u.smsCode.equals(str(in, "sms_verification")))
                    return fail("کد تایید وارد شده درست نیست.");
                u.verified = true;
                return ok("شماره موبایل شما تایید شد.");
            }
            case "GET profile":
                return ok(map("user", map("name", u.name, "mobile", u.mobile),
                        "reagent", u.reagent == null ? List.of() : u.reagent));
            case "POST profile": {
                String name = str(in, "name"), pass = str(in, "password");
                if (name.isEmpty()) return msg(false, "نام را وارد کنید.");
                if (!pass.isEmpty() && pass.length() < 8) return msg(false, "رمز عبور باید دست کم ۸ نویسه باشد.");
                u.name = name;
                if (!pass.isEmpty()) u.password = pass;
                return msg(true, "اطلاعات شما ذخیره شد.");
            }
            case "POST contact": {
                String text = str(in, "body");
                if (text.isEmpty()) return msg(false, "متن پیام را وارد کنید.");
                state.contacts.add(message(u.id, text, "contact"));
                return msg(true, "پیام شما فرستاده شد.");
            }
            case "GET categories": {
                List<Object> out = new ArrayList<>();
                for (Group g : state.groups) out.add(map("id", g.id, "title", g.title, "image", g.image,
                        "countVocations", state.vocations.stream().filter(v -> v.group_id == g.id).count()));
                return ok(out);
            }
            case "GET vocations": {
                List<Object> out = new ArrayList<>();
                for (Vocation v : state.vocations) if (v.group_id == id) out.add(map("id", v.id, "title", v.title));
                return ok(out);
            }
            case "GET search": {
                String text = q.getOrDefault("search", "").trim();
                List<Object> out = new ArrayList<>();
                for (Vocation v : state.vocations) if (v.title.contains(text)) out.add(card(v));
                return ok(out);
            }
            case "GET user/vocations": {
                List<Object> out = new ArrayList<>();
                for (Vocation v : state.vocations) if (!state.bought(u, v).equals("false")) out.add(card(v));
                return ok(out);
            }
            case "GET authors": {
                List<Object> out = new ArrayList<>();
                for (Author a : state.authors) out.add(map("name", a.name, "image", a.image, "desc", a.desc));
                return ok(out);
            }
            case "GET theoretical/vocation": return vocationPage(u, state.vocation(id));
            case "GET vocation/chapter": {
                Chapter c = state.chapter(id);
                return c == null ? fail("فصل پیدا نشد.") : ok(map("questions", samples(c.questions)));
            }
            case "GET practical/vocation": {
                Vocation v = state.vocation(id);
                if (v == null) return fail("حرفه پیدا نشد.");
                List<Object> out = new ArrayList<>();
                for (Practical pr : v.practicals) out.add(map("id", pr.id, "title", pr.title, "text", pr.text,
                        "designer", pr.designer == null ? "" : pr.designer,
                        "manner", state.practicalFree(u, pr) ? "free" : "non-free"));
                return ok(out);
            }
            case "GET show/practical": {
                Practical pr = state.practical(id);
                if (pr == null) return fail("سوال عملی پیدا نشد.");
                if (!state.practicalFree(u, pr)) return fail("برای دیدن این سوال عملی باید آن را بخرید.");
                return ok(map("images", pr.images, "videos", pr.videos, "audios", pr.audios));
            }
            case "POST create/exam": return createExam(u, state.vocation(id));
            case "POST end/exam": {
                Exam e = state.exam(id);
                if (e == null || e.user_id != u.id) return fail("آزمون پیدا نشد.");
                if (e.ended) return fail("این آزمون پیش از این پایان یافته است.");
                state.endExam(e, str(in, "questions"), str(in, "answers"));
                return ok(examSummary(e));
            }
            case "GET exams": {
                List<Object> out = new ArrayList<>();
                // exams is kept in creation order, so add(0, ...) puts the most recently created
                // ended exam first.
                for (Exam e : state.exams) if (e.user_id == u.id && e.ended) out.add(0, examSummary(e));
                return ok(out);
            }
            case "GET result/exam": return answerSheet(u, state.exam(id));
            case "POST buy/vocation": {
                Vocation v = state.vocation(id);
                if (v == null) return fail("حرفه پیدا نشد.");
                if (!state.bought(u, v).equals("false")) return fail("این حرفه رایگان است یا پیش از این خریده شده است.");
                return buy(state.newPurchase(u, "vocation", v.id, v.title, v.price));
            }
            case "POST buy/practical": {
                Practical pr = state.practical(id);
                if (pr == null) return fail("سوال عملی پیدا نشد.");
                if (state.practicalFree(u, pr)) return fail("این سوال عملی رایگان است یا پیش از این خریده شده است.");
                return buy(state.newPurchase(u, "practical", pr.id, pr.title, pr.price));
            }
            case "GET purchases": {
                List<Object> out = new ArrayList<>();
                for (Purchase x : state.purchases) if (x.user_id == u.id)
                    out.add(0, map("purchase_id", x.id, "title", x.title, "type", x.type, "refrence_id", x.refrence_id,
                            "result", x.result, "price", x.price, "created_at", x.created_at));
                return ok(out);
            }
            case "GET chats": {
                List<Object> chats = new ArrayList<>(), admins = new ArrayList<>();
                for (Ticket t : state.tickets) if (t.user_id == u.id)
                    chats.add(0, map("id", t.id, "title", t.title, "state", t.state, "stateText", STATE_TEXT[t.state],
                            "created_at", t.created_at));
                for (Admin a : state.admins) admins.add(map("id", a.id, "name", a.name));
                return ok(map("chats", chats, "admins", admins));
            }
            case "GET show/chat": {
                Ticket t = state.ticket(id);
                return t == null || t.user_id != u.id ? fail("گفتگو پیدا نشد.") : ok(t.messages);
            }
            case "POST new/chat": {
                Admin a = state.admin(num(str(in, "receive_id")));
                String title = str(in, "title"), text = str(in, "text");
                if (a == null) return msg(false, "مخاطب را انتخاب کنید.");
                if (title.isEmpty() || text.isEmpty()) return msg(false, "عنوان و متن گفتگو را وارد کنید.");
                Ticket t = new Ticket();
                t.id = state.nextId++; t.user_id = u.id; t.receive_id = a.id; t.title = title; t.created_at = State.now();
                t.messages.add(message(u.id, text, "sender"));
                state.tickets.add(t);
                return msg(true, "گفتگو فرستاده شد.");
            }
            case "POST answer/chat": {
                Ticket t = state.ticket(id);
                String text = str(in, "text");
                if (t == null || t.user_id != u.id) return msg(false, "گفتگو پیدا نشد.");
                if (t.state == 2) return msg(false, "این گفتگو بسته شده است.");
                if (text.isEmpty()) return msg(false, "متن گفتگو را وارد کنید.");
                t.messages.add(message(u.id, text, "sender"));
                return msg(true, "پاسخ شما فرستاده شد.");
            }
            case "GET purchase": {
                Purchase x = purchaseToken == null ? null : state.purchase(purchaseToken);
                if (x == null || x.user_id != u.id) return msg(false, "خرید پیدا نشد.");
                return ok(map("result", x.result, "refrence_id", x.refrence_id));
            }
        }
        return null;
    }

    static final Set<String> PER_USER = Set.of("verification", "profile", "contact", "categories", "vocations", "search",
            "user/vocations", "authors", "theoretical/vocation", "vocation/chapter", "practical/vocation", "show/practical",
            "create/exam", "end/exam", "exams", "result/exam", "buy/vocation", "buy/practical", "purchases", "purchase",
            "chats", "show/chat", "new/chat", "answer/chat");

    static boolean known(String route) { return PER_USER.contains(route.substring(route.indexOf(' ') + 1)); }

    static Message message(int userId, String text, String type) {
        Message msg = new Message();
        msg.user_id = userId; msg.text = text; msg.type = type; msg.created_at = State.now();
        return msg;
    }

    static Reply register(JsonObject in) {
        String name = str(in, "name"), mobile = str(in, "mobile"), pass = str(in, "password");
        Province pr = state.province(num(str(in, "province_id")));
        int cityId = num(str(in, "city_id"));
        if (name.isEmpty()) return fail("نام را وارد کنید.");
        if (!mobile.matches("\\d{11}")) return fail("شماره موبایل باید ۱۱ رقم باشد.");
        if (pass.length() < 8) return fail("رمز عبور باید دست کم ۸ نویسه باشد.");
        if (pr == null || State.find(pr.cities, c -> c.id == cityId) == null) return fail("استان و شهر را انتخاب کنید.");
        if (state.userByMobile(mobile) != null) return fail("این شماره موبایل پیش از این ثبت شده است.");
        User u = new User();
        u.id = state.nextId++; u.name = name; u.mobile = mobile; u.password = pass; u.email = str(in, "email");
        u.gender = str(in, "gender"); u.province_id = pr.id; u.city_id = cityId;
        u.smsCode = State.digits(5);
        state.users.add(u);
        sms(mobile, "کد تایید تست‌ایت: " + u.smsCode);
        // The new user gets a working token at once. The user stays unverified until POST
        // verification matches smsCode.
        return ok(state.issueToken(u));
    }

    /** A vocation card as search and user/vocations give it. */
    static Map<String, Object> card(Vocation v) {
        return map("id", v.id, "title", v.title, "image", v.image, "count_chapters", v.chapters.size(),
                "countTheoretical", v.questions().size(), "countPractical", v.practicals.size());
    }

    static String url(String host, String path) { return path == null ? null : "http://" + host + "/" + path; }

    /** Sample questions with the correct answer marked 1 (read by QuestionsActivity and SampleQuestionActivity). */
    static List<Object> samples(List<Question> questions) {
        List<Object> out = new ArrayList<>();
        for (Question q : questions) {
            List<Object> answers = new ArrayList<>();
            for (Answer a : q.answers) answers.add(map("id", a.id, "title", a.title,
                    "image", url("quiz-host.example", a.image), "correct", a.correct ? 1 : 0));
            out.add(map("id", q.id, "title", q.title, "image", url("quiz-host.example", q.image),
                    "designer", map("name", q.designer == null ? "" : q.designer), "answers", answers));
        }
        return out;
    }

    static Reply vocationPage(User u, Vocation v) {
        if (v == null) return fail("حرفه پیدا نشد.");
        Group g = state.group(v.group_id);
        long taken = state.exams.stream().filter(e -> e.user_id == u.id && e.vocation_id == v.id && e.ended).count();
        Map<String, Object> voc = map("title", v.title, "category", g == null ? "" : g.title, "code", v.code,
                "image", v.image, "count_chapters", v.chapters.size(), "countTheoretical", v.questions().size(),
                "countPractical", v.practicals.size(), "countExamStudent", taken, "time_exam", v.time_exam,
                "questions_exam", v.questions_exam, "price", v.price);
        List<Object> chapters = new ArrayList<>();
        for (Chapter c : v.chapters) chapters.add(map("id", c.id, "title", c.title));
        return ok(map("bought", state.bought(u, v), "vocation", voc, "chapters", chapters,
                "questions", samples(v.chapters.isEmpty() ? List.of() : v.chapters.get(0).questions)));
    }

    static Reply createExam(User u, Vocation v) {
        if (v == null) return json(200, map("success", false, "code", 406, "message", "حرفه پیدا نشد."));
        if (state.bought(u, v).equals("false"))
            return json(200, map("success", false, "code", 402,
                    "message", "برای شرکت در آزمون این حرفه باید آن را بخرید.", "data", map("data", v.price)));
        // The exam size must be set and no larger than the question pool, which keeps newExam's
        // subList in range.
        if (v.questions_exam < 1 || v.questions().size() < v.questions_exam)
            return json(200, map("success", false, "code", 406, "message", "برای این حرفه هنوز آزمونی ساخته نمی‌شود."));
        Exam e = state.newExam(u, v);
        List<Object> questions = new ArrayList<>();
        for (int qid : e.questions) {
            Question q = state.question(qid);
            List<Object> answers = new ArrayList<>();
            for (Answer a : q.answers) answers.add(map("id", a.id, "title", a.title, "image", url("testapp.example", a.image)));
            questions.add(map("id", q.id, "title", q.title, "image", url("quiz-host.example", q.image), "answers", answers));
        }
        return ok(map("exam", map("exam_id", e.id), "questions", questions));
    }

    static Map<String, Object> examSummary(Exam e) {
        return map("exam_id", e.id, "vocation_id", e.vocation_id, "vocation_title", state.vocation(e.vocation_id).title,
                "countQuestions", e.questions.size(), "point", e.point, "countTrue", e.countTrue,
                "countFalse", e.countFalse, "countNull", e.countNull, "time", e.time, "created_at", e.created_at);
    }

    static Reply answerSheet(User u, Exam e) {
        if (e == null || e.user_id != u.id) return fail("آزمون پیدا نشد.");
        List<Object> questions = new ArrayList<>();
        for (int qid : e.questions) {
            Question q = state.question(qid);
            Integer pick = e.picks.get(qid);
            List<Object> answers = new ArrayList<>();
            for (Answer a : q.answers) {
                boolean selected = pick != null && pick == a.id;
                answers.add(map("id", a.id, "title", a.title, "image", url("quiz-host.example", a.image),
                        "correct", String.valueOf(a.correct), "student_answer", selected ? "selected" : "",
                        "status", String.valueOf(selected && a.correct)));
            }
            questions.add(map("question_title", q.title, "question_image", url("quiz-host.example", q.image), "answers", answers));
        }
        return ok(map("questions", questions));
    }

    static Reply buy(Purchase p) { return ok(map("token", p.token, "url", PAYMENT_URL)); }
}
