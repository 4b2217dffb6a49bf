// Stand-in for the app's web service, which cannot be had here: the data model and its rules,
// kept in memory and seeded from stubs/server/seed.json. Fields are public so tests can read and
// change them (for example mark a purchase paid by setting its refrence_id).
package testit.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * All data lives in public lists that Gson fills from the seed file. The lookups scan a list and
 * return the first match, or null. Ids for users, purchases, exams and tickets all come from the
 * one nextId counter. Nothing in this class locks, so WebService and the tests read and change it
 * only while synchronized on the State.
 */
public class State {
    public static class Version { public int version_android; public String url; }
    public static class City { public int id; public String name; }
    public static class Province { public int id; public String name; public List<City> cities = new ArrayList<>(); }
    public static class Group { public int id; public String title, image; }
    public static class Answer { public int id; public String title, image; public boolean correct; }
    public static class Question { public int id; public String title, image, designer; public List<Answer> answers = new ArrayList<>(); }
    public static class Chapter { public int id; public String title; public List<Question> questions = new ArrayList<>(); }
    public static class Media { public String desc, path; }
    public static class Practical {
        public int id, price;
        public String title, text, designer;
        public List<Media> images = new ArrayList<>(), videos = new ArrayList<>(), audios = new ArrayList<>();
    }
    public static class Vocation {
        public int id, group_id, price, time_exam, questions_exam;
        public String title, code, image;
        public List<Chapter> chapters = new ArrayList<>();
        public List<Practical> practicals = new ArrayList<>();

        public List<Question> questions() {
            List<Question> all = new ArrayList<>();
            chapters.forEach(c -> all.addAll(c.questions));
            return all;
        }
    }
    public static class Author { public String name, image, desc; }
    public static class Admin { public int id; public String name; }
    public static class Reagent { public String name, activity, experience, province, address, mobile; }
    public static class User {
        public int id, province_id, city_id;
        public String name, mobile, password, email, gender, smsCode;
        public boolean verified;
        public Reagent reagent;
    }
    public static class Message { public int user_id; public String text, type, created_at; }
    public static class Ticket {
        public int id, user_id, receive_id, state;
        public String title, created_at;
        public List<Message> messages = new ArrayList<>();
    }
    /** A payment record; refrence_id null means unpaid. The server never sets it: only test code may. */
    public static class Purchase {
        public int id, user_id, item_id, price;
        public String token, type, title, created_at, refrence_id, result;
    }
    public static class Exam {
        public int id, user_id, vocation_id;
        public List<Integer> questions = new ArrayList<>();
        public long startedMillis;
        public boolean ended;
        public Map<Integer, Integer> picks = new HashMap<>();  // question id -> answer id
        public int countTrue, countFalse, countNull;
        public double point;
        public String time, created_at;
    }

    public Version version;
    public List<Province> provinces = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<Vocation> vocations = new ArrayList<>();
    public List<Author> authors = new ArrayList<>();
    public List<Admin> admins = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Ticket> tickets = new ArrayList<>();
    public List<Purchase> purchases = new ArrayList<>();
    public List<Exam> exams = new ArrayList<>();
    public List<Message> contacts = new ArrayList<>();
    public Map<String, Integer> tokens = new HashMap<>();  // bearer token -> user id
    public int nextId = 1000;
    public volatile boolean down;  // set by tests: every API call answers 503, as a server that is down

    static final SecureRandom RANDOM = new SecureRandom();

    public static State load(Path seed) throws IOException {
        return new Gson().fromJson(Files.readString(seed, StandardCharsets.UTF_8), State.class);
    }

    public static String now() { return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()); }

    public static String digits(int n) {
        StringBuilder s = new StringBuilder().append(1 + RANDOM.nextInt(9));
        while (s.length() < n) s.append(RANDOM.nextInt(10));
        return s.toString();
    }

    public String issueToken(User u) {
        String t = new java.math.BigInteger(130, RANDOM).toString(36);
        tokens.put(t, u.id);
        return t;
    }

    public User userByToken(String token) { Integer id = tokens.get(token); return id == null ? null : user(id); }
    public User user(int id) { return find(users, u -> u.id == id); }
    public User userByMobile(String m) { return find(users, u -> u.mobile.equals(m)); }
    public Province province(int id) { return find(provinces, p -> p.id == id); }
    public Group group(int id) { return find(groups, g -> g.id == id); }
    public Vocation vocation(int id) { return find(vocations, v -> v.id == id); }
    public Admin admin(int id) { return find(admins, a -> a.id == id); }
    public Purchase purchase(String token) { return find(purchases, p -> p.token.equals(token)); }
    public Exam exam(int id) { return find(exams, e -> e.id == id); }
    public Ticket ticket(int id) { return find(tickets, t -> t.id == id); }

    public Chapter chapter(int id) {
        for (Vocation v : vocations) for (Chapter c : v.chapters) if (c.id == id) return c;
        return null;
    }

    public Question question(int id) {
        for (Vocation v : vocations) for (Question q : v.questions()) if (q.id == id) return q;
        return null;
    }

    public Practical practical(int id) {
        for (Vocation v : vocations) for (Practical p : v.practicals) if (p.id == id) return p;
        return null;
    }

    public Vocation vocationOf(Practical p) { return find(vocations, v -> v.practicals.contains(p)); }

    static <T> T find(List<T> list, java.util.function.Predicate<T> test) {
        for (T t : list) if (test.test(t)) return t;
        return null;
    }

    public boolean paid(User u, String type, int itemId) {
        return find(purchases, p -> p.user_id == u.id && p.type.equals(type) && p.item_id == itemId && p.refrence_id != null) != null;
    }

    /** "free", "true" (a paid purchase) or "false". */
    public String bought(User u, Vocation v) { return v.price == 0 ? "free" : paid(u, "vocation", v.id) ? "true" : "false"; }

    public boolean practicalFree(User u, Practical p) {
        return p.price == 0 || paid(u, "practical", p.id) || paid(u, "vocation", vocationOf(p).id);
    }

    public Purchase newPurchase(User u, String type, int itemId, String title, int price) {
        Purchase p = new Purchase();
        p.id = nextId++; p.user_id = u.id; p.type = type; p.item_id = itemId; p.title = title; p.price = price;
        p.token = new java.math.BigInteger(128, RANDOM).toString(16);
        p.created_at = now();
        p.result = "در انتظار پرداخت (پرداخت در این محیط ممکن نیست)";
        purchases.add(p);
        return p;
    }

    public Exam newExam(User u, Vocation v) {
        List<Question> qs = v.questions();
        // The shuffle works on a new list from questions(), so the chapters keep their order. The
        // first questions_exam ids make the exam, and subList throws when questions_exam is larger
        // than the pool; createExam checks this beforehand.
        Collections.shuffle(qs, RANDOM);
        Exam e = new Exam();
        e.id = nextId++; e.user_id = u.id; e.vocation_id = v.id; e.startedMillis = System.currentTimeMillis();
        for (Question q : qs.subList(0, v.questions_exam)) e.questions.add(q.id);
        exams.add(e);
        return e;
    }

    /** Pairs questions[k] with answers[k]; for each question of the exam the last pair counts. */
    public void endExam(Exam e, String questions, String answers) {
        String[] qs = questions.split(","), as = answers.split(",");
        for (int k = 0; k < Math.min(qs.length, as.length); k++) {
            if (qs[k].isBlank() || as[k].isBlank()) continue;
            int q = Integer.parseInt(qs[k].trim()), a = Integer.parseInt(as[k].trim());
            if (e.questions.contains(q)) e.picks.put(q, a);
        }
        for (int q : e.questions) {
            Integer a = e.picks.get(q);
            if (a == null) e.countNull++;
            else if (correct(question(q), a)) e.countTrue++;
            else e.countFalse++;
        }
        // The score is out of 20 with two decimals. For example, 7 right of 12 gives
        // round(2000*7/12) = 1167, which becomes 11.67.
        e.point = Math.round(2000.0 * e.countTrue / e.questions.size()) / 100.0;
        long s = (System.currentTimeMillis() - e.startedMillis) / 1000;
        e.time = String.format("%02d:%02d", s / 60, s % 60);
        e.created_at = now();
        e.ended = true;
    }

    public static boolean correct(Question q, int answerId) {
        return find(q.answers, a -> a.id == answerId && a.correct) != null;
    }
}
