// Stands in for the fax service behind AppConfig.apiUrl, which cannot be had: a small HTTP server on
// 127.0.0.1 that keeps users and their credits, the price table, fax jobs, messages, redeem codes and
// store purchases in memory and answers the API client (com.gartaza.faxlib.Api) from that state.
// Tests and runs start it and point the client at url() through the system property fax.api.url.
// It also serves the stand-in for Google Drive (DriveStub) under /drive/v3/ (and its /upload/, /download/).
package faxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FaxServiceStub {
    /** Milliseconds a recipient spends waiting, then dialling; a third step later it is finished. */
    static final long STEP = 2000;
    static final BigDecimal FREE_CREDITS = new BigDecimal(3);
    static final int REDEEM_LIMIT = 3;
    static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");

    HttpServer server;
    ExecutorService executor;
    /** Google Drive's stand-in. */
    public final DriveStub drive = new DriveStub();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Job> jobs = new LinkedHashMap<>();
    final Map<String, BigDecimal> redeemCodes = new HashMap<>();
    final Set<String> usedCodes = new HashSet<>();
    final Map<String, String[]> storePurchases = new HashMap<>();
    final Set<String> consumedPurchases = new HashSet<>();
    final Map<String, String[]> portalTickets = new HashMap<>();
    final Map<String, String> lineStates = new HashMap<>();
    final Set<String> storageAccess = new HashSet<>();
    final JsonObject priceDocument = new JsonObject();
    final Map<String, BigDecimal> rates = new LinkedHashMap<>();
    final Map<String, BigDecimal> productCredits = new HashMap<>();
    final Map<String, String[]> coverPages = new LinkedHashMap<>();
    String notice;
    int minimumVersion;
    int latestVersion;
    long clockOffset;
    int nextId = 1000;

    public FaxServiceStub() {
        JsonArray prices = new JsonArray();
        JsonArray entries = new JsonArray();
        String[][] countries = {
                {"US", "1", "United States", "1"}, {"GB", "44", "United Kingdom", "1"},
                {"DE", "49", "Germany", "1"}, {"FR", "33", "France", "1"},
                {"JP", "81", "Japan", "1.5"}, {"TW", "886", "Taiwan", "0.5"},
                {"HK", "852", "Hong Kong", "1"}, {"AU", "61", "Australia", "1.5"}};
        for (String[] c : countries) {
            JsonObject country = new JsonObject();
            country.addProperty("countryCode", c[0]);
            country.addProperty("prefix", "+" + c[1]);
            country.addProperty("name", c[2]);
            country.addProperty("rate", new BigDecimal(c[3]));
            prices.add(country);
            entries.add(rate(c[1], c[0], c[3]));
        }
        // numbers priced apart from their country: toll-free US, premium UK
        entries.add(rate("1800", "US", "0.5"));
        entries.add(rate("4490", "GB", "3"));
        JsonArray products = new JsonArray();
        for (String[] p : new String[][]{{"credits_10", "10"}, {"credits_50", "50"}, {"credits_100", "100"}}) {
            JsonObject product = new JsonObject();
            product.addProperty("name", p[1] + " fax credits");
            product.addProperty("number", p[0]);
            product.addProperty("company", p[1]);
            product.addProperty("remark", "one credit sends one page at rate 1");
            products.add(product);
            productCredits.put(p[0], new BigDecimal(p[1]));
        }
        priceDocument.add("entries", entries);
        priceDocument.add("prices", prices);
        priceDocument.add("numbers", products);
        priceDocument.addProperty("version", sha1(priceDocument.toString()).substring(0, 12));
        priceDocument.addProperty("notModified", false);

        redeemCodes.put("FAXGIFT-0010", new BigDecimal(10));
        redeemCodes.put("FAXGIFT-0025", new BigDecimal(25));
        redeemCodes.put("FAXGIFT-0050", new BigDecimal(50));

        coverPages.put("standard-en", new String[]{"en", "FAX", "#1565C0"});
        coverPages.put("memo-en", new String[]{"en", "FAX MEMO", "#2E7D32"});
        coverPages.put("standard-zh_TW", new String[]{"zh-TW", "傳真", "#C62828"});
    }

    JsonObject rate(String prefix, String countryCode, String rate) {
        JsonObject entry = new JsonObject();
        entry.addProperty("prefix", prefix);
        entry.addProperty("countryCode", countryCode);
        entry.addProperty("rate", new BigDecimal(rate));
        rates.put(prefix, new BigDecimal(rate));
        return entry;
    }

    /** Starts on a free port of 127.0.0.1. */
    public FaxServiceStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/drive/v3/", drive);
        server.createContext("/upload/drive/v3/", drive);
        server.createContext("/download/drive/v3/", drive);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The base url to give the client. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    /** The root url of the Drive stand-in, for the system property drive.api.url. */
    public String driveUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // The host's (or a test's) own hand on the service

    /** Versions below minimum must update (code 1000); below latest are offered an update (1001), unless the app says the user declined it. */
    public synchronized void setAppVersions(int minimum, int latest) {
        minimumVersion = minimum;
        latestVersion = latest;
    }

    /** The important notice page; null takes it down. */
    public synchronized void setNotice(String html) {
        notice = html;
    }

    /** What the store's records say was paid; only such a purchase passes verification. */
    public synchronized void recordStorePurchase(String orderId, String productId, String purchaseToken) {
        storePurchases.put(purchaseToken, new String[]{orderId, productId});
    }

    /** How calls to this number end from now on: SENT (default), BUSY, NO_ANSWER or FAILED. */
    public synchronized void setLineState(String number, String outcome) {
        lineStates.put(digits(number), outcome);
    }

    /** Moves the service's clock, and with it every job, forward. */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        String userId, uuid, token, accountNo, deviceId, fullName = "", email = "", pageSize = "a4", pushToken = "";
        BigDecimal credits = BigDecimal.ZERO, freeCredits = BigDecimal.ZERO;
        int redeemed;
        final List<JsonObject> messages = new ArrayList<>();
    }

    static class Job {
        String id, userId, coverPageId, cancelledAt;
        long start;
        int pages;
        BigDecimal freeCharged = BigDecimal.ZERO, freeRefunded = BigDecimal.ZERO;
        boolean reported;
        final List<Recipient> recipients = new ArrayList<>();
    }

    static class Recipient {
        String id, number, name, outcome, cancelledAt;
        long start;
        BigDecimal cost;
        boolean refunded;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api".length());
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
                return;
            }
            JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            String version = exchange.getRequestHeaders().getFirst("X-App-Version");
            JsonObject reply = new JsonObject();
            int status = 200;
            try {
                synchronized (this) {
                    settle();
                    reply.add("data", answer(path, body.getAsJsonObject(), version == null ? 0 : Integer.parseInt(version)));
                }
            } catch (Refusal r) {
                JsonObject error = new JsonObject();
                error.addProperty("code", r.code);
                error.addProperty("message", r.getMessage());
                JsonArray errors = new JsonArray();
                errors.add(error);
                reply.add("errors", errors);
                status = r.code == 404 ? 404 : 422;
            }
            send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonElement answer(String path, JsonObject in, int version) throws Refusal {
        switch (path) {
            case "/user/create": {
                String deviceId = str(in, "deviceId");
                boolean known = false;
                for (User u : users.values()) known |= u.deviceId != null && u.deviceId.equals(deviceId);
                // free credits once per device
                return account(newUser(deviceId, known ? BigDecimal.ZERO : FREE_CREDITS));
            }
            case "/user/storage-access":
                storageAccess.add(str(in, "deviceId"));
                return JsonNull.INSTANCE;
            case "/user/settings": {
                User user = byToken(in);
                JsonObject settings = new JsonObject();
                settings.addProperty("deleteAccountEnabled", !sending(user));
                settings.add("userInfo", account(user));
                settings.add("faxSettings", new JsonObject());
                return settings;
            }
            case "/user/update":
                return update(byToken(in), in.getAsJsonObject("userInfo"));
            case "/user/delete": {
                User old = byToken(in);
                if (sending(old)) throw new Refusal(1203, "A fax job is still being sent; delete the account when it is done.");
                users.remove(old.userId);
                User user = newUser(old.deviceId, BigDecimal.ZERO);
                message(user, "Account deleted", "Your previous account " + old.accountNo + " and its credits were deleted.");
                JsonObject result = new JsonObject();
                result.add("account", account(user));
                result.addProperty("session", user.token);
                return result;
            }
            case "/user/quota":
                return quota(byId(str(in, "userId")));
            case "/user/status": {
                if (version < minimumVersion) throw new Refusal(1000, "This version of the app is no longer supported. Please update it.");
                if (version < latestVersion && !"true".equals(str(in, "updateDeclined"))) throw new Refusal(1001, "A new version of the app is available. Update now?");
                User user = byId(str(in, "userId"));
                JsonObject options = new JsonObject();
                options.addProperty("visible", notice != null);
                options.addProperty("hash", notice == null ? "" : sha1(notice));
                options.addProperty("url", notice == null ? "" : url() + "/notice/" + sha1(notice));
                JsonObject redeem = new JsonObject();
                redeem.addProperty("enabled", user.redeemed < REDEEM_LIMIT);
                redeem.addProperty("message", user.redeemed < REDEEM_LIMIT ? "" : "This account has redeemed " + REDEEM_LIMIT + " codes, the most an account may.");
                options.add("redeem", redeem);
                JsonObject status = new JsonObject();
                status.add("options", options);
                return status;
            }
            case "/user/share": {
                User user = byId(str(in, "userId"));
                String link = url() + "/invite/" + user.accountNo;
                JsonObject linkObject = new JsonObject();
                linkObject.addProperty("url", link);
                linkObject.addProperty("title", "Invitation from account " + user.accountNo);
                JsonObject content = new JsonObject();
                content.add("link", linkObject);
                JsonObject share = new JsonObject();
                share.addProperty("subject", "Send faxes from your phone");
                share.addProperty("text", "I send my faxes from my phone. Try it: " + link);
                share.addProperty("description", "Share your invitation link with friends.");
                share.add("content", content);
                return share;
            }
            case "/prices": {
                byId(str(in, "accountId"));
                String current = priceDocument.get("version").getAsString();
                if (current.equals(str(in, "version"))) {
                    JsonObject same = new JsonObject();
                    same.addProperty("version", current);
                    same.addProperty("notModified", true);
                    return same;
                }
                return priceDocument;
            }
            case "/coverpages": {
                JsonArray records = new JsonArray();
                for (Map.Entry<String, String[]> page : coverPages.entrySet()) {
                    JsonObject record = new JsonObject();
                    record.addProperty("id", page.getKey());
                    record.addProperty("locale", page.getValue()[0]);
                    records.add(record);
                }
                JsonObject list = new JsonObject();
                list.add("records", records);
                return list;
            }
            case "/messages": {
                JsonArray messages = new JsonArray();
                for (JsonObject m : byToken(in).messages) messages.add(m);
                return messages;
            }
            case "/faxjobs/submit":
                return status(submit(byToken(in), in));
            case "/faxjobs/query": {
                User user = byId(str(in, "userId"));
                JsonObject found = new JsonObject();
                for (JsonElement id : in.getAsJsonArray("jobIds")) {
                    Job job = jobs.get(id.getAsString());
                    if (job != null && job.userId.equals(user.userId)) found.add(job.id, status(job));
                }
                JsonObject result = new JsonObject();
                result.add("jobs", found);
                return result;
            }
            case "/faxjobs/cancel":
                return cancel(byToken(in), str(in, "faxJobId"));
            case "/redeem":
                return redeem(byId(str(in, "userId")), str(in, "code"));
            case "/purchase/verify":
                return verify(in);
            case "/portal/link": {
                User user = byToken(in);
                String ticket = UUID.randomUUID().toString();
                portalTickets.put(ticket, new String[]{user.userId, str(in, "page")});
                JsonObject result = new JsonObject();
                result.addProperty("url", url() + "/portal/login?ticket=" + ticket);
                return result;
            }
            default:
                throw new Refusal(404, "No such call: " + path);
        }
    }

    User newUser(String deviceId, BigDecimal freeCredits) {
        User user = new User();
        user.userId = "u" + (++nextId);
        user.accountNo = "A" + (100000 + nextId);
        user.uuid = UUID.randomUUID().toString();
        user.token = UUID.randomUUID().toString();
        user.deviceId = deviceId;
        user.freeCredits = freeCredits;
        users.put(user.userId, user);
        message(user, "Welcome", "Your account " + user.accountNo + " is ready. Free credits: " + freeCredits.toPlainString() + ".");
        return user;
    }

    JsonObject update(User user, JsonObject info) throws Refusal {
        // a restored backup's id: the account it names is the app's again; an unknown one is kept
        String uuid = str(info, "uuid");
        for (User held : users.values()) {
            if (held != user && held.uuid.equals(uuid)) return account(held);
        }
        if (uuid != null) user.uuid = uuid;
        String email = str(info, "email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal(1201, "\"" + email + "\" is not an email address.");
        }
        String pageSize = str(info, "pageSize");
        if (pageSize != null && !pageSize.matches("(?i)a4|letter|legal")) {
            throw new Refusal(1202, "Unknown page size \"" + pageSize + "\".");
        }
        if (email != null) user.email = email;
        if (str(info, "fullName") != null) user.fullName = str(info, "fullName");
        if (pageSize != null) user.pageSize = pageSize.toLowerCase();
        if (str(info, "pushToken") != null) user.pushToken = str(info, "pushToken");
        return account(user);
    }

    Job submit(User user, JsonObject in) throws Refusal {
        JsonArray recipients = in.getAsJsonArray("recipients");
        JsonArray documents = in.getAsJsonArray("documents");
        if (recipients == null || recipients.size() == 0) throw new Refusal(2003, "The fax job has no recipient.");
        if (documents == null || documents.size() == 0) throw new Refusal(2004, "The fax job has no document.");
        Job job = new Job();
        for (JsonElement d : documents) {
            String text = new String(Base64.getDecoder().decode(str(d.getAsJsonObject(), "data")), StandardCharsets.ISO_8859_1);
            int pages = 0;
            for (Matcher m = PAGE.matcher(text); text.startsWith("%PDF") && m.find(); ) pages++;
            if (pages == 0) throw new Refusal(2005, "\"" + str(d.getAsJsonObject(), "name") + "\" is not a PDF document.");
            job.pages += pages;
        }
        job.coverPageId = str(in, "coverPageId");
        if (job.coverPageId != null) {
            if (!coverPages.containsKey(job.coverPageId)) throw new Refusal(2006, "Unknown cover page " + job.coverPageId + ".");
            job.pages++;
        }
        String scheduledAt = str(in, "scheduledAt");
        job.start = Math.max(now(), scheduledAt == null ? 0 : Instant.parse(scheduledAt).toEpochMilli());
        job.id = "J" + (++nextId);
        job.userId = user.userId;
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : recipients) {
            Recipient r = new Recipient();
            r.number = str(e.getAsJsonObject(), "number");
            r.name = str(e.getAsJsonObject(), "name");
            BigDecimal rate = rateFor(r.number);
            if (rate == null) throw new Refusal(2002, "There is no fax service to " + r.number + ".");
            r.id = job.id + "-" + (job.recipients.size() + 1);
            r.start = job.start + job.recipients.size() * STEP;
            r.cost = rate.multiply(new BigDecimal(job.pages));
            total = total.add(r.cost);
            job.recipients.add(r);
        }
        BigDecimal available = user.freeCredits.add(user.credits);
        if (total.compareTo(available) > 0) {
            throw new Refusal(2001, "The fax job needs " + total.toPlainString() + " credits; the account has " + available.toPlainString() + ".");
        }
        // free credits are spent first
        job.freeCharged = total.min(user.freeCredits);
        user.freeCredits = user.freeCredits.subtract(job.freeCharged);
        user.credits = user.credits.subtract(total.subtract(job.freeCharged));
        jobs.put(job.id, job);
        return job;
    }

    JsonObject cancel(User user, String jobId) throws Refusal {
        Job job = jobs.get(jobId);
        if (job == null || !job.userId.equals(user.userId)) throw new Refusal(3001, "Unknown fax job " + jobId + ".");
        String at = date(now());
        boolean cancelled = false;
        for (Recipient r : job.recipients) {
            if (state(r).equals("PENDING") || state(r).equals("SENDING")) {
                r.cancelledAt = at;
                cancelled = true;
            }
        }
        if (!cancelled) throw new Refusal(3002, "The fax job has already been sent.");
        job.cancelledAt = at;
        settle();
        JsonObject result = new JsonObject();
        result.addProperty("cancelledAt", at);
        return result;
    }

    JsonObject redeem(User user, String code) throws Refusal {
        code = code == null ? "" : code.trim().toUpperCase();
        if (usedCodes.contains(code)) throw new Refusal(4002, "This code has already been used.");
        if (!redeemCodes.containsKey(code)) throw new Refusal(4001, "This code is not valid.");
        if (user.redeemed >= REDEEM_LIMIT) throw new Refusal(4003, "This account has redeemed " + REDEEM_LIMIT + " codes, the most an account may.");
        BigDecimal value = redeemCodes.remove(code);
        usedCodes.add(code);
        user.redeemed++;
        user.credits = user.credits.add(value);
        message(user, "Code redeemed", value.toPlainString() + " credits were added for code " + code + ".");
        JsonObject result = new JsonObject();
        result.add("account", account(user));
        return result;
    }

    JsonObject verify(JsonObject in) throws Refusal {
        User user = byId(str(in, "userId"));
        if (!user.token.equals(str(in, "sessionToken"))) throw new Refusal(1100, "Your session has ended. Please start the app again.");
        BigDecimal added = BigDecimal.ZERO;
        JsonArray items = new JsonArray();
        for (JsonElement e : in.getAsJsonArray("items")) {
            JsonObject purchase;
            try {
                purchase = JsonParser.parseString(str(e.getAsJsonObject(), "originalJson")).getAsJsonObject();
            } catch (RuntimeException notJson) {
                purchase = new JsonObject();
            }
            String orderId = str(purchase, "orderId"), productId = str(purchase, "productId"), token = str(purchase, "purchaseToken");
            String[] paid = token == null ? null : storePurchases.get(token);
            // valid only as the store recorded it, once, for a product sold here
            boolean valid = paid != null && paid[0].equals(orderId) && paid[1].equals(productId)
                    && productCredits.containsKey(productId) && consumedPurchases.add(token);
            if (valid) {
                user.credits = user.credits.add(productCredits.get(productId));
                added = added.add(productCredits.get(productId));
            }
            JsonObject item = new JsonObject();
            item.addProperty("orderId", orderId);
            item.addProperty("valid", valid);
            items.add(item);
        }
        String text = added.signum() > 0 ? added.toPlainString() + " credits were added to your account." : "The purchase could not be verified.";
        if (added.signum() > 0) message(user, "Credits bought", text);
        JsonObject result = new JsonObject();
        result.add("items", items);
        result.add("account", account(user));
        result.addProperty("message", text);
        return result;
    }

    /** Where a recipient stands now: PENDING, SENDING, CANCELLED or its line's outcome. */
    String state(Recipient r) {
        if (r.cancelledAt != null) return "CANCELLED";
        long now = now();
        if (now >= r.start + 3 * STEP) {
            if (r.outcome == null) {
                String line = lineStates.get(digits(r.number));
                r.outcome = line == null ? "SENT" : line;
            }
            return r.outcome;
        }
        return now >= r.start + STEP ? "SENDING" : "PENDING";
    }

    /** Refunds recipients that ended unsent, and tells the user of each job that ended. */
    void settle() {
        for (Job job : jobs.values()) {
            User user = users.get(job.userId);
            int sent = 0, ended = 0;
            for (Recipient r : job.recipients) {
                String state = state(r);
                if (state.equals("PENDING") || state.equals("SENDING")) continue;
                ended++;
                if (state.equals("SENT")) {
                    sent++;
                } else if (!r.refunded && user != null) {
                    BigDecimal toFree = r.cost.min(job.freeCharged.subtract(job.freeRefunded));
                    job.freeRefunded = job.freeRefunded.add(toFree);
                    user.freeCredits = user.freeCredits.add(toFree);
                    user.credits = user.credits.add(r.cost.subtract(toFree));
                    r.refunded = true;
                }
            }
            if (ended == job.recipients.size() && !job.reported && user != null) {
                job.reported = true;
                message(user, "Fax job " + job.id + " finished", sent + " of " + ended + " recipients received the fax; credits for the others were refunded.");
            }
        }
    }

    boolean sending(User user) {
        for (Job job : jobs.values()) {
            if (!job.userId.equals(user.userId)) continue;
            for (Recipient r : job.recipients) {
                if (state(r).equals("PENDING") || state(r).equals("SENDING")) return true;
            }
        }
        return false;
    }

    JsonObject status(Job job) {
        long now = now();
        JsonArray recipients = new JsonArray();
        boolean completed = true;
        boolean started = false;
        long finishedAt = 0;
        for (Recipient r : job.recipients) {
            String state = state(r);
            boolean finished = !state.equals("PENDING") && !state.equals("SENDING");
            completed &= finished;
            started |= !state.equals("PENDING");
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("number", r.number);
            o.addProperty("name", r.name);
            o.addProperty("status", state);
            o.addProperty("finished", finished);
            if (finished) {
                long at = r.cancelledAt != null ? Instant.parse(r.cancelledAt).toEpochMilli() : r.start + 3 * STEP;
                finishedAt = Math.max(finishedAt, at);
                o.addProperty("finishedAt", date(at));
            }
            o.addProperty("count", state.equals("PENDING") || state.equals("CANCELLED") ? 0 : state.equals("SENT") || state.equals("SENDING") ? 1 : 3);
            o.addProperty("sentPages", state.equals("SENT") ? job.pages : 0);
            if (state.equals("SENT")) o.addProperty("csid", "FAX " + digits(r.number));
            if (finished && !state.equals("SENT")) o.addProperty("reason", state);
            recipients.add(o);
        }
        JsonObject status = new JsonObject();
        status.addProperty("jobId", job.id);
        status.addProperty("status", job.cancelledAt != null ? "Cancelled" : completed ? "Completed"
                : now < job.start ? "Scheduling" : started ? "Processing" : "Queueing");
        status.addProperty("completed", completed);
        if (completed) status.addProperty("completedAt", date(finishedAt));
        if (job.cancelledAt != null) status.addProperty("cancelledAt", job.cancelledAt);
        status.addProperty("pages", job.pages);
        status.add("recipients", recipients);
        return status;
    }

    JsonObject account(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", user.userId);
        o.addProperty("uuid", user.uuid);
        o.addProperty("token", user.token);
        o.addProperty("accountNo", user.accountNo);
        o.addProperty("fullName", user.fullName);
        o.addProperty("email", user.email);
        o.addProperty("pageSize", user.pageSize);
        o.addProperty("pushToken", user.pushToken);
        o.addProperty("credits", user.credits);
        o.addProperty("freeCredits", user.freeCredits);
        o.addProperty("creditType", "P");
        o.addProperty("hasWebPortal", true);
        return o;
    }

    JsonObject quota(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("credits", user.credits);
        o.addProperty("freeCredits", user.freeCredits);
        o.addProperty("creditType", "P");
        return o;
    }

    void message(User user, String subject, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("id", ++nextId);
        m.addProperty("subject", subject);
        m.addProperty("body", body);
        m.addProperty("date", date(now()));
        user.messages.add(m);
    }

    /** The rate of the longest price-table prefix the number starts with; null: not served. */
    BigDecimal rateFor(String number) {
        String digits = digits(number);
        BigDecimal rate = null;
        int longest = 0;
        for (Map.Entry<String, BigDecimal> entry : rates.entrySet()) {
            if (digits.startsWith(entry.getKey()) && entry.getKey().length() > longest) {
                longest = entry.getKey().length();
                rate = entry.getValue();
            }
        }
        return digits.length() > longest + 4 ? rate : null;
    }

    User byToken(JsonObject in) throws Refusal {
        String token = str(in, "token");
        for (User user : users.values()) {
            if (user.token.equals(token)) return user;
        }
        throw new Refusal(1100, "Your session has ended. Please start the app again.");
    }

    User byId(String userId) throws Refusal {
        User user = users.get(userId);
        if (user == null) throw new Refusal(1101, "Unknown user " + userId + ".");
        return user;
    }

    void serveFile(HttpExchange exchange, String path) throws IOException {
        String html;
        synchronized (this) {
            String[] parts = path.split("/");
            if (parts.length == 4 && parts[1].equals("coverpages") && coverPages.containsKey(parts[2])) {
                String[] page = coverPages.get(parts[2]);
                if (parts[3].equals("thumbnail")) {
                    send(exchange, 200, "image/png", thumbnail(page[1], Color.decode(page[2])));
                    return;
                }
                html = "<html><body><h1 style=\"color:" + page[2] + "\">" + page[1] + "</h1><table>"
                        + "<tr><td>To</td><td>%SentTo%</td></tr><tr><td>Fax</td><td>%FaxNumber%</td></tr>"
                        + "<tr><td>From</td><td>%SentFrom%</td></tr><tr><td>Date</td><td>%SentDate%</td></tr>"
                        + "<tr><td>Pages</td><td>%FaxPages%</td></tr><tr><td>Subject</td><td>%Subject%</td></tr>"
                        + "</table><p>%Body%</p></body></html>";
            } else if (parts.length == 3 && parts[1].equals("notice") && notice != null && parts[2].equals(sha1(notice))) {
                html = notice;
            } else if (parts.length == 3 && parts[1].equals("invite")) {
                html = "<html><body><h1>You are invited</h1><p>Account " + parts[2] + " invites you to send faxes from your phone.</p></body></html>";
            } else if (path.equals("/faq")) {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                User user = users.get(query.get("userId"));
                String name = query.getOrDefault("name", "").replace("&", "&amp;").replace("<", "&lt;");
                StringBuilder sb = new StringBuilder("<html><body><h1>Questions and answers</h1><p>For ")
                        .append(name.isEmpty() ? "you" : name).append(user == null ? "" : ", account " + user.accountNo).append("</p>")
                        .append("<h2>Where can I send faxes, and what does a page cost?</h2><table>");
                for (JsonElement e : priceDocument.getAsJsonArray("prices")) {
                    JsonObject country = e.getAsJsonObject();
                    sb.append("<tr><td>").append(country.get("name").getAsString()).append(" (").append(country.get("prefix").getAsString())
                            .append(")</td><td>").append(country.get("rate").getAsBigDecimal().toPlainString()).append(" credits a page</td></tr>");
                }
                sb.append("</table><h2>How are credits charged?</h2><p>A fax costs its pages (the cover page is one) times the rate of each")
                        .append(" recipient's number, charged when the job is submitted; free credits are spent first.")
                        .append(user == null ? "" : " Your account has " + user.credits.toPlainString() + " credits and "
                                + user.freeCredits.toPlainString() + " free credits.").append("</p>")
                        .append("<h2>What if a fax does not go through?</h2><p>The credits for each recipient that did not receive it")
                        .append(" are refunded when the job ends, free credits back as free credits.</p>");
                html = sb.append("</body></html>").toString();
            } else if (path.equals("/portal/login")) {
                String query = exchange.getRequestURI().getQuery();
                String[] ticket = query == null ? null : portalTickets.remove(query.replace("ticket=", ""));
                User user = ticket == null ? null : users.get(ticket[0]);
                if (user == null) {
                    send(exchange, 403, "text/html", "<html><body>This login link has expired.</body></html>".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                StringBuilder sb = new StringBuilder("<html><body><h1>Account " + user.accountNo + "</h1>");
                if ("UserFaxLogs".equals(ticket[1])) {
                    sb.append("<table>");
                    for (Job job : jobs.values()) {
                        if (job.userId.equals(user.userId)) {
                            sb.append("<tr><td>").append(job.id).append("</td><td>").append(status(job).get("status").getAsString()).append("</td></tr>");
                        }
                    }
                    sb.append("</table>");
                } else {
                    sb.append("<p>Credits: ").append(user.credits.toPlainString()).append(", free credits: ").append(user.freeCredits.toPlainString()).append("</p>");
                }
                html = sb.append("</body></html>").toString();
            } else {
                send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A page outline: a coloured title band and grey lines below it. */
    static byte[] thumbnail(String title, Color color) throws IOException {
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 160);
        g.setColor(color);
        g.fillRect(10, 10, 100, 10 + 2 * title.length());
        g.setColor(Color.LIGHT_GRAY);
        for (int y = 50; y < 150; y += 12) g.fillRect(10, y, 100, 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    static String date(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String digits(String number) {
        String d = number == null ? "" : number.replaceAll("[^0-9]", "");
        return d.startsWith("00") ? d.substring(2) : d;
    }

    static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
