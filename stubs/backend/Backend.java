// Stand-in for the servers the hotel app talks to, which cannot be reached here: the app API
// (form POST, "a=" action, Basic auth, also "a=matBook"), the hotel content and rate service
// ("operation="), the booking engine ("reservation="), the image, PDF and page files its data
// names (plain placeholders made at run time) and, as an HTTP proxy, the directions service.
// JDK only; content from data.json beside this file; settings from the app's APP_* variables.
// Start: java stubs/backend/Backend.java [PORT]   (default 18089, binds 127.0.0.1)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class Backend {

    static final String DIRECTIONS_HOST = "maps.googleapis.com";
    static final ZoneId VIENNA = ZoneId.of("Europe/Vienna");
    static final String[] EQUIPMENT = {"balkon", "bathrobe", "bidet", "blueray", "carpet", "cd", "clothHanger",
        "couch", "coffeemachine", "cupboard", "detergent", "dressingRoom", "dvd", "electricBlanket", "electriciron",
        "fireplace", "ghameconsole", "games", "hairdryer", "ipad", "laptop", "laptopsafe", "linen", "marmor",
        "moskitonet", "pc", "privateEntry", "safe", "sauna", "shower", "slippers", "soundproofing", "toilet", "tub",
        "ventilator", "vhs", "washingmachine", "whirlpool", "woodfloor", "additionalToilet", "kitchenette", "minibar",
        "radio", "tv", "wakeUpService", "ac", "wakeupcall", "wlanfree", "wlanpay", "toiletrequisites", "desk",
        "heater", "nosmoking", "window", "electrickettle", "pool", "roomservice"};
    static final String[] VIEWS = {"seaView", "lakeView", "gardenView", "poolView", "mountainView", "landmarkView",
        "cityView", "riverView"};
    // list action -> list in data.json; category lists -> {count field, child list, child's link field}
    static final Map<String, String> LISTS = new HashMap<>();
    // lists the hotel's staff add to (POST admin/<list>) -> an item's fields
    static final Map<String, List<String>> STAFF_LISTS = Map.of("news", List.of("title", "text", "image"),
        "parking", List.of("name", "text", "logo", "street", "zip", "city", "gps_lat", "gps_long"));
    static final Map<String, String[]> COUNTS = Map.of(
        "poi_categories", new String[] {"items", "pois", "poi_category_id"},
        "hotel_recommendation_categories", new String[] {"items", "hotel_recommendations", "hotel_recommendation_category_id"},
        "meal_categories", new String[] {"items", "meals", "meal_category_id"},
        "beverage_categories", new String[] {"items", "beverages", "beverage_category_id"});
    static {
        String[] pairs = {"getNews", "news", "getTipsAndTricks", "tips_and_tricks", "getLocations", "locations",
            "getParking", "parking", "getGalleryContents", "galleries", "getCardVoucherCategories",
            "card_voucher_categories", "getPointCards", "point_cards", "getVouchers", "vouchers", "getPoiCategories",
            "poi_categories", "getPois", "pois", "getHotelRecommendationCategories", "hotel_recommendation_categories",
            "getHotelRecommendations", "hotel_recommendations", "getMealCategories", "meal_categories", "getMeals",
            "meals", "getBeverageCategories", "beverage_categories", "getBeverages", "beverages"};
        for (int i = 0; i < pairs.length; i += 2) LISTS.put(pairs[i], pairs[i + 1]);
    }

    static Map<String, Object> data;
    static final Set<String> files = new HashSet<>();
    static String base, service, apiUser, apiPassword, hotelId, yieldUser, yieldPassword, bookingHotelId,
        bookingUser, bookingPassword, apiPath, availPath, contentPath, bookingPath, basePath;

    // state kept while the server runs
    static final Map<String, Integer> stamps = new HashMap<>();      // sid/point card -> points
    static final Map<String, Integer> redeemed = new HashMap<>();    // sid/voucher -> redemptions
    static final Map<String, Integer> booked = new HashMap<>();      // room/date -> rooms booked
    static final List<Object> reservations = new ArrayList<>(), bookingRecords = new ArrayList<>(),
        feedback = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        String self = System.getProperty("jdk.launcher.sourcefile", "stubs/backend/Backend.java");
        String text = Files.readString(Path.of(self).resolveSibling("data.json"));
        data = Json.map(Json.parse(text));
        Matcher m = Pattern.compile("\\{base\\}([A-Za-z0-9._/-]+)").matcher(text);
        while (m.find()) files.add(m.group(1));

        String local = "http://127.0.0.1:" + port + "/";
        base = env("APP_BU", local);
        apiPath = path(env("APP_AU", local + "api/"));
        availPath = path(env("APP_YAU", local + "yield/avail"));
        contentPath = path(env("APP_YCU", local + "yield/content"));
        bookingPath = path(env("APP_YBAU", local + "booking/"));
        basePath = path(base);
        service = required("APP_AS");
        apiUser = required("APP_BN");
        apiPassword = required("APP_KW");
        hotelId = required("APP_YHI");
        yieldUser = required("APP_YBN");
        yieldPassword = required("APP_YKW");
        bookingHotelId = required("APP_YBHI");
        bookingUser = required("APP_YBBN");
        bookingPassword = required("APP_YBKW");

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("backend stand-in on " + local + " (api " + apiPath + ", content " + contentPath
            + ", rates " + availPath + ", booking " + bookingPath + ", files " + basePath + ")");
    }

    static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    static String required(String name) {
        String value = env(name, null);
        if (value == null) {
            System.err.println("backend stand-in: set " + name + " (the same APP_* settings the app gets)");
            System.exit(2);
        }
        return value;
    }

    static String path(String url) {
        String p = URI.create(url).getPath();
        return p == null || p.isEmpty() ? "/" : p;
    }

    record Reply(int status, String type, byte[] body) {
        static Reply text(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void handle(HttpExchange x) throws IOException {
        String what = "";
        Reply r;
        try {
            URI uri = x.getRequestURI();
            String host = uri.getHost(), p = uri.getRawPath();
            boolean post = x.getRequestMethod().equals("POST");
            Map<String, String> form = form(uri.getRawQuery());
            if (post) form.putAll(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (host != null && !host.equals("127.0.0.1") && !host.equals("localhost")) {
                what = "proxy " + host;
                // A real HTTP proxy would forward the request to the named host; here only the
                // directions XML path of that one host is answered, locally, and any other proxied
                // host or path gets 502.
                r = host.equals(DIRECTIONS_HOST) && p.equals("/maps/api/directions/xml")
                    ? directions(form) : Reply.text(502, "text/plain", "stand-in proxy: only " + DIRECTIONS_HOST);
            } else if (post && p.startsWith(bookingPath)) {
                what = "reservation";
                r = booking(form);
            } else if (post && (p.startsWith(availPath) || p.startsWith(contentPath))) {
                what = "operation=" + form.get("operation");
                r = rates(form);
            } else if (post && p.startsWith(basePath + "admin/") && STAFF_LISTS.containsKey(p.substring(basePath.length() + 6))) {
                what = "item added";
                r = addItem(p.substring(basePath.length() + 6), form);
            } else if (post && p.startsWith(apiPath)) {
                what = "a=" + form.get("a");
                r = api(x.getRequestHeaders().getFirst("Authorization"), form);
            } else if (p.startsWith(basePath) && files.contains(p.substring(basePath.length()))) {
                r = file(p.substring(basePath.length()), form.get("w"));
            } else {
                r = Reply.text(404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = Reply.text(500, "text/plain", "stand-in error");
        }
        System.out.println(x.getRequestMethod() + " " + x.getRequestURI().getRawPath() + " " + what + " -> " + r.status);
        x.getResponseHeaders().set("Content-Type", r.type);
        x.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(r.body);
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> form = new HashMap<>();
        if (raw == null || raw.isEmpty()) return form;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    static Reply json(int status, Object value) {
        return Reply.text(status, "application/json; charset=utf-8", Json.write(value));
    }

    /** An error body in the "errors" form the app's request manager reads (code of the first entry). */
    static Reply failure(int status, String title, String detail) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", "ERROR_SERVER");
        error.put("title", title);
        error.put("status", String.valueOf(status));
        error.put("detail", detail);
        return json(status, Map.of("errors", List.of(error)));
    }

    // ---- app API: a=<action>, s, sid, l; Basic auth ----

    static Reply api(String authorization, Map<String, String> f) {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
            (apiUser + ":" + apiPassword).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(authorization)) return failure(401, "Unauthorized", "wrong user or password");
        String a = f.getOrDefault("a", "");
        Set<String> others = Set.of("getMenu", "getImprint", "getTos", "redeemVoucher", "redeemStamp",
            "submitFeedback", "matBook");
        if (!LISTS.containsKey(a) && !others.contains(a)) return failure(400, "Bad Request", "unknown action " + a);
        if (!service.equals(f.get("s"))) return json(200, Map.of("error", "-60000"));
        String lang = "de".equals(f.get("l")) ? "de" : "en", sid = f.getOrDefault("sid", "");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error", "0");
        switch (a) {
            case "getMenu" -> {
                Map<String, Object> app = Json.map(data.get("app")), menu = new LinkedHashMap<>();
                List<Object> sections = Json.list(app.get("menu"));
                for (int i = 0; i < sections.size(); i++) menu.put("a" + (i + 1), sections.get(i));
                out.put("menu", menu);
                for (String key : List.of("startup_message", "menu_background_image", "menu_font_color", "app_store_link"))
                    out.put(key, app.get(key));
                out.put("num_point_cards", String.valueOf(list("point_cards").size()));
                out.put("num_hotel_recommendations", String.valueOf(list("hotel_recommendations").size()));
                out.put("num_vouchers", String.valueOf(list("vouchers").size()));
            }
            case "getImprint" -> out.put("imprint", data.get("imprint"));
            case "getTos" -> out.put("tos", data.get("tos"));
            case "redeemVoucher" -> out.put("error", redeemVoucher(f, sid));
            case "redeemStamp" -> out.put("error", redeemStamp(f, sid));
            case "submitFeedback" -> out.put("error", feedback(f, sid));
            case "matBook" -> out.put("error", bookingRecord(f, sid));
            default -> {
                String name = LISTS.get(a);
                out.put(name, items(name, f.get("card_voucher_category_id"), sid, lang));
            }
        }
        return json(200, render(out, lang));
    }

    /** What the hotel's staff do in its content system: a news item (title, text, image) joins getNews. */
    static synchronized Reply addItem(String name, Map<String, String> f) {
        Map<String, Object> items = list(name), item = new LinkedHashMap<>();
        for (String key : STAFF_LISTS.get(name)) item.put(key, f.getOrDefault(key, ""));
        items.put(String.valueOf(items.size() + 1), item);
        return json(200, Map.of("error", "0"));
    }

    static Map<String, Object> list(String name) {
        return Json.map(Json.map(data.get("lists")).get(name));
    }

    static Map<String, Object> item(String list, String id) {
        return id == null ? null : Json.map(list(list).get(id));
    }

    static int count(String list, String field, Object value) {
        int n = 0;
        for (Object item : list(list).values()) if (Json.map(item).get(field).equals(value)) n++;
        return n;
    }

    static synchronized Map<String, Object> items(String name, String category, String sid, String lang) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : list(name).entrySet()) {
            String id = e.getKey();
            Map<String, Object> source = Json.map(e.getValue()), item = new LinkedHashMap<>();
            item.put("id", id);
            source.forEach((k, v) -> { if (!k.startsWith("_")) item.put(k, v); });
            if (category != null && !category.isEmpty() && !category.equals(item.get("card_voucher_category_id"))) continue;
            String[] counts = COUNTS.get(name);
            if (counts != null) item.put(counts[0], String.valueOf(count(counts[1], counts[2], id)));
            Object cardCategory = source.get("_card_voucher_category_id");
            switch (name) {
                case "card_voucher_categories" -> {
                    item.put("point_cards", String.valueOf(count("point_cards", "card_voucher_category_id", id)));
                    item.put("vouchers", String.valueOf(count("vouchers", "card_voucher_category_id", id)));
                }
                case "pois", "hotel_recommendations" -> {
                    boolean cards = cardCategory != null && count("point_cards", "card_voucher_category_id", cardCategory) > 0;
                    boolean vouchers = cardCategory != null && count("vouchers", "card_voucher_category_id", cardCategory) > 0;
                    item.put("has_point_card_in_category", cards ? cardCategory : "");
                    item.put("has_voucher_in_category", vouchers ? cardCategory : "");
                }
                case "point_cards" -> item.put("points_collected", String.valueOf(stamps.getOrDefault(sid + "/" + id, 0)));
                case "vouchers" -> {
                    String amount = (String) source.get("valid_amount");
                    if (!amount.isEmpty()) item.put("valid_amount",
                        String.valueOf(Math.max(0, Integer.parseInt(amount) - redeemed.getOrDefault(sid + "/" + id, 0))));
                }
                case "meals", "beverages" -> {
                    String price = String.format(Locale.ROOT, "%.2f", Double.parseDouble((String) source.get("price")));
                    item.put("price", "\u20ac " + (lang.equals("de") ? price.replace('.', ',') : price));
                }
                default -> { }
            }
            out.put(id, item);
        }
        return out;
    }

    static synchronized String redeemVoucher(Map<String, String> f, String sid) {
        Map<String, Object> voucher = item("vouchers", f.get("voucher_id"));
        if (voucher == null || !voucher.get("card_voucher_category_id").equals(f.get("type"))) return "-60005";
        String qr = f.getOrDefault("qr_code", "");
        if (!qr.equals(voucher.get("_qr"))) {
            for (Object other : list("vouchers").values()) if (qr.equals(Json.map(other).get("_qr"))) return "-60007";
            return "-60008";
        }
        ZonedDateTime now = ZonedDateTime.now(VIENNA);
        LocalDate validTo = LocalDate.parse((String) voucher.get("valid_to"), DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        if (now.toLocalDate().isAfter(validTo)) return "-60004";
        String day = now.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
        String days = (String) Json.map(voucher.get("happy_hour_days")).get("en");
        LocalTime time = now.toLocalTime().truncatedTo(ChronoUnit.MINUTES);
        if (!List.of(days.split(";")).contains(day)
            || time.isBefore(LocalTime.parse((String) voucher.get("happy_hour_from")))
            || time.isAfter(LocalTime.parse((String) voucher.get("happy_hour_to")))) return "-60010";
        String key = sid + "/" + f.get("voucher_id"), amount = (String) voucher.get("valid_amount");
        if (!amount.isEmpty() && redeemed.getOrDefault(key, 0) >= Integer.parseInt(amount)) return "-60005";
        redeemed.merge(key, 1, Integer::sum);
        return "0";
    }

    /** "0": stamp added; "100000": this stamp filled the card, which is redeemed and starts again. */
    static synchronized String redeemStamp(Map<String, String> f, String sid) {
        Map<String, Object> card = item("point_cards", f.get("point_card_id"));
        if (card == null) return "-60003";
        String qr = f.getOrDefault("qr_code", "");
        if (qr.isEmpty()) return "-60006";
        if (!qr.equals(card.get("_qr"))) {
            for (Object other : list("point_cards").values()) if (qr.equals(Json.map(other).get("_qr"))) return "-60005";
            return "-60004";
        }
        String key = sid + "/" + f.get("point_card_id");
        int points = stamps.getOrDefault(key, 0) + 1;
        boolean full = points >= Integer.parseInt((String) card.get("points_to_collect"));
        stamps.put(key, full ? 0 : points);
        return full ? "100000" : "0";
    }

    static synchronized String feedback(Map<String, String> f, String sid) {
        String name = f.getOrDefault("name", "").trim(), email = f.getOrDefault("email", "").trim(),
            message = f.getOrDefault("message", "").trim();
        if (name.isEmpty()) return "-60013";
        if (email.isEmpty()) return "-60014";
        if (message.isEmpty()) return "-60015";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "-60016";
        feedback.add(Map.of("sid", sid, "name", name, "email", email, "message", message));
        System.out.println("feedback " + feedback.size() + " from " + email);
        return "0";
    }

    /** matBook: the app's record of a booking, kept without the card data. */
    static synchronized String bookingRecord(Map<String, String> f, String sid) {
        Map<String, Object> record;
        try {
            record = Json.map(Json.parse(f.getOrDefault("booking_details", "")));
        } catch (RuntimeException e) {
            return "ERROR_SERVER";
        }
        Object client = record.get("client");
        if (client instanceof Map) Json.map(client).remove("creditcard");
        record.put("sid", sid);
        bookingRecords.add(record);
        System.out.println("booking record " + bookingRecords.size() + ", booking status " + record.get("error"));
        return "0";
    }

    /** Replaces {base} in strings and, for a language, each {de, en} text by that language's text. */
    static Object render(Object value, String lang) {
        if (value instanceof String s) return s.replace("{base}", base);
        if (value instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object o : l) out.add(render(o, lang));
            return out;
        }
        if (value instanceof Map<?, ?> m) {
            if (lang != null && m.size() == 2 && m.containsKey("de") && m.containsKey("en")) return render(m.get(lang), lang);
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, v) -> out.put((String) k, render(v, lang)));
            return out;
        }
        return value;
    }

    // ---- hotel content and rate service: operation=, hotelid/username/passwort ----

    static Reply rates(Map<String, String> f) {
        if (!hotelId.equals(f.get("hotelid")) || !yieldUser.equals(f.get("username"))
            || !yieldPassword.equals(f.get("passwort"))) return failure(401, "Unauthorized", "wrong hotel id, user or password");
        Map<String, Object> rooms = Json.map(data.get("rooms"));
        Object out;
        switch (f.getOrDefault("operation", "")) {
            case "GetHotelContent" -> {
                Map<String, Object> content = new LinkedHashMap<>(), hotel = new LinkedHashMap<>(Json.map(data.get("hotel")));
                Map<String, Object> byRoom = new LinkedHashMap<>(), pictures = new LinkedHashMap<>();
                rooms.forEach((key, room) -> byRoom.put(key, room(key, Json.map(room))));
                Json.map(hotel.get("hotel_pictures")).forEach((kind, urls) -> {
                    List<Object> sizes = new ArrayList<>();
                    for (Object url : Json.list(urls)) {
                        Map<String, Object> bucket = new LinkedHashMap<>();
                        for (String width : List.of("300", "600", "800", "0"))
                            bucket.put(width, Map.of("path", width.equals("0") ? url : url + "?w=" + width));
                        sizes.add(bucket);
                    }
                    pictures.put(kind, sizes);
                });
                hotel.put("hotel_pictures", pictures);
                content.put("rooms", byRoom);
                content.put("hotel", hotel);
                out = content;
            }
            case "GetRoomList" -> {
                List<Object> list = new ArrayList<>();
                rooms.forEach((key, room) -> list.add(room(key, Json.map(room))));
                out = list;
            }
            case "GetRoomContent" -> {
                List<Object> list = new ArrayList<>();
                rooms.forEach((key, value) -> {
                    Map<String, Object> room = room(key, Json.map(value)), info = new LinkedHashMap<>();
                    info.put("room", key);
                    info.put("roomtype", room.get("roomtype"));
                    info.put("images", room.get("images"));
                    info.put("equipment", Map.of("roomdescription", room.get("roomdescription"),
                        "roomequipment", room.get("roomequipment")));
                    list.add(Map.of("roominfo", info));
                });
                out = list;
            }
            case "GetPriceByRate" -> out = prices(f);
            case "GetAvail" -> {
                List<Object> list = new ArrayList<>();
                prices(f).forEach((key, rate) -> list.add(Map.of(key, rate)));
                out = list;
            }
            default -> {
                return failure(400, "Bad Request", "unknown operation " + f.get("operation"));
            }
        }
        return json(200, render(out, null));
    }

    /** One room category as the rate service describes it; key = category, also in "room". */
    static Map<String, Object> room(String key, Map<String, Object> room) {
        Map<String, Object> out = new LinkedHashMap<>(), images = new LinkedHashMap<>(),
            equipment = new LinkedHashMap<>(), types = new LinkedHashMap<>();
        List<Object> has = Json.list(room.get("equipment")), views = Json.list(room.get("views")),
            urls = Json.list(room.get("images"));
        for (int i = 0; i < urls.size(); i++) images.put("image" + i, Map.of("url", urls.get(i)));
        for (String name : EQUIPMENT) equipment.put(name, has.contains(name));
        for (String name : VIEWS) types.put(name, views.contains(name));
        equipment.put("view", Map.of("available", !views.isEmpty(), "type", types));
        out.put("room", key);
        out.put("roomtype", room.get("roomtype"));
        out.put("voucher_code", room.get("voucher_code"));
        out.put("title", room.get("title"));
        out.put("roomdescription", room.get("roomdescription"));
        out.put("images", images);
        out.put("roomequipment", equipment);
        return out;
    }

    static LocalDate date(String text, LocalDate fallback) {
        if (text == null || text.isEmpty()) return fallback;
        try {
            String[] p = text.trim().split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean free(String room, int units, LocalDate from, LocalDate to) {
        for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1))
            if (booked.getOrDefault(room + "/" + d, 0) >= units) return false;
        return true;
    }

    /** Rooms free on every night from arrival to depart, with the price of each night. */
    static synchronized Map<String, Object> prices(Map<String, String> f) {
        LocalDate today = LocalDate.now(VIENNA), from = date(f.get("arrival"), today);
        LocalDate to = from == null ? null : date(f.get("depart"), from.plusDays(1));
        Map<String, Object> out = new LinkedHashMap<>();
        if (to == null || from.isBefore(today) || !to.isAfter(from) || ChronoUnit.DAYS.between(from, to) > 30) return out;
        Json.map(data.get("rooms")).forEach((key, value) -> {
            Map<String, Object> room = Json.map(value);
            if (!free(key, ((Number) room.get("units")).intValue(), from, to)) return;
            int price = ((Number) room.get("price")).intValue(), weekend = ((Number) room.get("weekend")).intValue();
            Map<String, Object> standard = new LinkedHashMap<>(), flexible = new LinkedHashMap<>();
            int total = 0, flexTotal = 0, best = Integer.MAX_VALUE;
            for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) {
                boolean friSat = d.getDayOfWeek() == DayOfWeek.FRIDAY || d.getDayOfWeek() == DayOfWeek.SATURDAY;
                int night = price + (friSat ? weekend : 0), flex = (int) Math.round(night * 1.1);
                standard.put(d.toString(), String.valueOf(night));
                flexible.put(d.toString(), String.valueOf(flex));
                total += night;
                flexTotal += flex;
                best = Math.min(best, night);
            }
            Map<String, Object> rates = new LinkedHashMap<>(), rate = new LinkedHashMap<>();
            rates.put("flex", Map.of("channelPrice", String.valueOf(flexTotal), "dayPrice", flexible));
            rates.put("standard", Map.of("channelPrice", String.valueOf(total), "dayPrice", standard));
            rate.put("price", String.valueOf(total));
            rate.put("nights", String.valueOf(ChronoUnit.DAYS.between(from, to)));
            rate.put("bestPrice", String.valueOf(best));
            rate.put("rates", rates);
            out.put(key, rate);
        });
        return out;
    }

    // ---- booking engine: hotelid/username/passwort, reservation = [ {...} ]; plain-text answer ----

    static synchronized Reply booking(Map<String, String> f) {
        String problem = null;
        Map<String, Object> rooms = Json.map(data.get("rooms")), reservation = null;
        if (!bookingHotelId.equals(f.get("hotelid")) || !bookingUser.equals(f.get("username"))
            || !bookingPassword.equals(f.get("passwort"))) problem = "wrong hotel id, user or password";
        else {
            try {
                reservation = Json.map(Json.list(Json.parse(f.getOrDefault("reservation", ""))).get(0));
                if (!(reservation.get("client") instanceof Map) || !(reservation.get("rooms") instanceof List))
                    problem = "no guest or rooms";
            } catch (RuntimeException e) {
                problem = "no reservation data";
            }
        }
        Map<String, Integer> nights = new LinkedHashMap<>();
        if (problem == null) {
            Map<String, Object> client = Json.map(reservation.get("client"));
            List<Object> roomList = Json.list(reservation.get("rooms"));
            if (String.valueOf(client.get("name")).isBlank() || String.valueOf(client.get("email")).isBlank())
                problem = "guest name and e-mail needed";
            else if (roomList.isEmpty()) problem = "no room";
            for (Object o : roomList) {
                Map<String, Object> r = Json.map(o);
                String id = String.valueOf(r.get("roomid"));
                LocalDate from = date(String.valueOf(r.get("checkin")), null), to = date(String.valueOf(r.get("checkout")), null);
                if (problem != null) break;
                if (!rooms.containsKey(id)) problem = "unknown room " + id;
                else if (from == null || to == null || !to.isAfter(from) || from.isBefore(LocalDate.now(VIENNA)))
                    problem = "check-in and check-out dates not valid";
                else for (LocalDate d = from; problem == null && d.isBefore(to); d = d.plusDays(1)) {
                    String key = id + "/" + d;
                    int units = ((Number) Json.map(rooms.get(id)).get("units")).intValue();
                    if (booked.getOrDefault(key, 0) + nights.merge(key, 1, Integer::sum) > units)
                        problem = "room " + id + " is booked out on " + d;
                }
            }
        }
        if (problem != null) {
            System.out.println("reservation refused: " + problem);
            return Reply.text(200, "text/plain; charset=utf-8", "reservation failed: " + problem);
        }
        nights.forEach((night, n) -> booked.merge(night, n, Integer::sum));
        Json.map(reservation.get("client")).remove("creditcard");
        String id = "HV" + (1001 + reservations.size());
        reservation.put("reservationid", id);
        reservations.add(reservation);
        System.out.println("reservation " + id + ": " + nights.values().stream().mapToInt(n -> n).sum() + " room nights");
        return Reply.text(200, "text/plain; charset=utf-8", "reservation successful: " + id);
    }

    // ---- files named in data.json: placeholder images, PDFs and pages ----

    static Reply file(String name, String width) throws IOException {
        String title = name.substring(name.lastIndexOf('/') + 1);
        if (name.endsWith(".pdf")) return new Reply(200, "application/pdf", pdf(title));
        if (name.endsWith(".html")) return Reply.text(200, "text/html; charset=utf-8",
            "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1></body></html>");
        boolean logo = title.startsWith("logo");
        int w = width == null ? (logo ? 256 : 1200) : Math.max(100, Math.min(2000, Integer.parseInt(width)));
        int h = logo ? w : w * 5 / 8;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((title.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean png = name.endsWith(".png");
        ImageIO.write(image, png ? "png" : "jpg", out);
        return new Reply(200, png ? "image/png" : "image/jpeg", out.toByteArray());
    }

    /** A two-page PDF whose pages name the file. */
    static byte[] pdf(String title) {
        List<String> objects = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [4 0 R 6 0 R] /Count 2 >>", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
        for (int page = 1; page <= 2; page++) {
            String text = "BT /F1 24 Tf 72 760 Td (" + title + " - " + page + "/2) Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> "
                + "/Contents " + (objects.size() + 2) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder();
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n").append(xref)
            .append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- directions, answered as an HTTP proxy for the directions host ----

    static double[] point(String text) {
        try {
            String[] p = text.split(",");
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
            + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    static void encode(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    static String location(String tag, double[] p) {
        return "<" + tag + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + tag + ">";
    }

    static String amount(double meters, double seconds) {
        // Minutes are never turned into hours and are at least 1 ("mins" even then), so 4000 s
        // reads "67 mins" and 30 s reads "1 mins", where the real service writes "1 hour 7 mins"
        // and "1 min".
        return "<duration><value>" + Math.round(seconds) + "</value><text>" + Math.max(1, Math.round(seconds / 60))
            + " mins</text></duration><distance><value>" + Math.round(meters) + "</value><text>"
            + String.format(Locale.ROOT, "%.1f km", meters / 1000) + "</text></distance>";
    }

    /** A route in two legs of a right angle (first north/south, then east/west) between the points. */
    static Reply directions(Map<String, String> q) {
        // Only "lat,lng" text is accepted here, so an address or place name, which the real
        // directions service geocodes, gives INVALID_REQUEST.
        double[] origin = point(q.getOrDefault("origin", "")), destination = point(q.getOrDefault("destination", ""));
        String xml;
        if (origin == null || destination == null) {
            xml = "<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
        } else {
            String mode = q.getOrDefault("mode", "driving").toLowerCase(Locale.ROOT);
            // Durations come from fixed speeds in metres per second (walking 1.4, bicycling 4.2,
            // any other mode, transit included, 8.3), not from road or traffic data as in the real
            // service; for example, a 1000 m walk is 1000 / 1.4 ≈ 714 s, shown as "12 mins".
            double speed = mode.equals("walking") ? 1.4 : mode.equals("bicycling") ? 4.2 : 8.3, total = 0;
            // The corner takes the destination's latitude and the origin's longitude, so the first
            // leg runs along the origin's meridian and the second along the destination's
            // parallel, a fixed two-step shape, while the real service follows roads with as many
            // steps as the route needs.
            double[] corner = {destination[0], origin[1]};
            StringBuilder steps = new StringBuilder();
            for (double[][] step : new double[][][] {{origin, corner}, {corner, destination}}) {
                double[] a = step[0], b = step[1];
                StringBuilder points = new StringBuilder();
                long lastLat = 0, lastLng = 0;
                // Each step's encoded polyline holds only the points a quarter, half and three
                // quarters of the way along (i = 1 to 3), with deltas restarting at zero for each
                // step, so it does not reach the step's start or end, unlike the real polylines,
                // which trace the road from start to end.
                for (int i = 1; i < 4; i++) {
                    long lat = Math.round((a[0] + (b[0] - a[0]) * i / 4) * 1e5), lng = Math.round((a[1] + (b[1] - a[1]) * i / 4) * 1e5);
                    encode(lat - lastLat, points);
                    encode(lng - lastLng, points);
                    lastLat = lat;
                    lastLng = lng;
                }
                // Distances are great-circle (haversine, Earth radius 6,371,000 m) between the
                // leg's ends, not road distances as the real service gives.
                double m = meters(a, b);
                total += m;
                steps.append("<step><travel_mode>").append(mode.toUpperCase(Locale.ROOT)).append("</travel_mode>")
                    .append(location("start_location", a)).append(location("end_location", b))
                    .append("<polyline><points>").append(points).append("</points></polyline>")
                    .append(amount(m, m / speed)).append("</step>");
            }
            // The summary is a fixed text, while the real service names the main roads of the
            // route.
            xml = "<DirectionsResponse><status>OK</status><route><summary>stand-in route</summary><leg>" + steps
                + amount(total, total / speed) + location("start_location", origin) + location("end_location", destination)
                + "</leg></route></DirectionsResponse>";
        }
        return Reply.text(200, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
    }
}

/** A small JSON reader and writer: objects keep their order; numbers read as Long or Double. */
class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        Json p = new Json(text);
        Object value = p.value();
        p.space();
        if (p.i != text.length()) throw p.error();
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return (List<Object>) value;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad JSON at " + i);
    }

    private void space() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private boolean next(char c) {
        space();
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private Object value() {
        space();
        if (i >= s.length()) throw error();
        char c = s.charAt(i);
        if (next('{')) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (next('}')) return m;
            do {
                space();
                String key = string();
                if (!next(':')) throw error();
                m.put(key, value());
            } while (next(','));
            if (!next('}')) throw error();
            return m;
        }
        if (next('[')) {
            List<Object> l = new ArrayList<>();
            if (next(']')) return l;
            do l.add(value()); while (next(','));
            if (!next(']')) throw error();
            return l;
        }
        if (c == '"') return string();
        for (String word : new String[] {"true", "false", "null"}) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word.equals("true"));
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String number = s.substring(start, i);
        try {
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        } catch (NumberFormatException e) {
            throw error();
        }
    }

    private String string() {
        if (i >= s.length() || s.charAt(i) != '"') throw error();
        StringBuilder out = new StringBuilder();
        for (i++; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                i++;
                return out.toString();
            }
            if (c == '\\') {
                c = s.charAt(++i);
                switch (c) {
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    case 'r' -> out.append('\r');
                    case 'b' -> out.append('\b');
                    case 'f' -> out.append('\f');
                    case 'u' -> {
                        out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                    }
                    default -> out.append(c);
                }
            } else {
                out.append(c);
            }
        }
        throw error();
    }

    /** Writes JSON with every character outside printable ASCII escaped. */
    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out) {
        if (value instanceof Map<?, ?> m) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) out.append(',');
                first = false;
                write(String.valueOf(e.getKey()), out);
                out.append(':');
                write(e.getValue(), out);
            }
            out.append('}');
        } else if (value instanceof List<?> l) {
            out.append('[');
            for (int k = 0; k < l.size(); k++) {
                if (k > 0) out.append(',');
                write(l.get(k), out);
            }
            out.append(']');
        } else if (value instanceof String str) {
            out.append('"');
            for (char c : str.toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }
}
