/*
 * Stand-in for the pharmacy backend, which cannot be had. A small HTTP server (JDK HttpServer and
 * Gson) that holds the pharmacies, orders, chat messages and products of stubs/backend/data.json
 * and does the work of each request the app sends (see shared API.md). It listens on loopback only.
 *
 * Tests: BackendServer.startOnce() (sets System property "talbedor.api.url"), BackendServer.reset().
 * Alone: mvn -q test-compile exec:java [-Dexec.args=PORT]   (port 8080 by default)
 */
package com.talbedor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackendServer {

    static final String DATA_FILE = "stubs/backend/data.json";
    static final String PHONE_IN_USE =
            "Phone number is being used by some other pharmacy. Please use different phone number to update...";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** .NET ticks (100 ns since 0001-01-01) at the Unix epoch. */
    static final long TICKS_AT_EPOCH = 621355968000000000L;

    static class Pharmacy {
        int PharmacyId;
        int OTP;
        String PasswordSalt, PharmacyName, OwnerName, EmailAddress, PhoneNumber, AppVersion, Icon;
        boolean IsActive;
    }

    static class Item {
        int ProductId;
        String ProductName;
        int Quantity;
        String Price;
    }

    static class Order {
        String OrderId;
        int StoreId;
        int OrderStatusId;
        double hoursAgo;
        String CustomerName, CustomerPhoneNumber, TotalAddress, DeliveryFee, Note, DeviceType, Prescription;
        List<Item> OrderItems = new ArrayList<Item>();
        long createdOn, lastActivity; // epoch seconds, computed at load
    }

    static class Product {
        int ProductId;
        String Name;
        Double MRP;
        Double Discount;
    }

    static class Data {
        List<Pharmacy> pharmacies = new ArrayList<Pharmacy>();
        List<Order> orders = new ArrayList<Order>();
        List<Product> products = new ArrayList<Product>();
        List<JsonObject> chats = new ArrayList<JsonObject>();
        List<JsonObject> cancelFeedback = new ArrayList<JsonObject>();
    }

    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    static HttpServer server;
    static String url;
    static Data data;
    static int nextChatId;
    /** Tests only: while true, every connection is closed without a reply (server unreachable). */
    public static volatile boolean silent;
    /** Tests only: while true, every request fails with a 500 and a plain-text body. */
    public static volatile boolean failing;
    /** Last CurrentTimeStamp handed out and last change made (epoch seconds): a change is always
     *  stamped after any CurrentTimeStamp already given, so "changed after TimeStamp" is exact. */
    static long lastIssued, lastChange;
    /** Status group (10 for 10/20) -> time an order last entered or left it. */
    static Map<Integer, Long> groupChanged = new HashMap<Integer, Long>();

    public static synchronized String startOnce() {
        if (server == null) {
            start(0);
            System.setProperty("talbedor.api.url", url);
        }
        return url;
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stub listening on " + url);
    }

    static synchronized void start(int port) {
        try {
            reset();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            });
            server.start();
            url = "http://localhost:" + server.getAddress().getPort() + "/";
        } catch (IOException ex) {
            throw new RuntimeException("Cannot start the backend stub", ex);
        }
    }

    /** Reloads data.json: every change made by earlier requests is dropped. */
    public static synchronized void reset() {
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            Data loaded = gson.fromJson(reader, Data.class);
            long now = nowSeconds();
            for (Order order : loaded.orders) {
                order.lastActivity = now - Math.round(order.hoursAgo * 3600);
                order.createdOn = order.lastActivity;
            }
            data = loaded;
            nextChatId = loaded.chats.size() + 1;
            lastIssued = 0;
            lastChange = 0;
            groupChanged.clear();
            silent = false;
            failing = false;
        } catch (IOException ex) {
            throw new RuntimeException("Cannot read " + DATA_FILE, ex);
        }
    }

    static void serve(HttpExchange ex) throws IOException {
        if (silent) {
            ex.close();
            return;
        }
        String reply;
        int code = 200;
        try {
            if (failing) {
                throw new IllegalStateException("Failing on purpose");
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT);
            reply = route(ex.getRequestMethod().toUpperCase(Locale.ROOT), path, body);
            if (reply == null) {
                code = 404;
                reply = "Not found";
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = "An error has occurred";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                reply.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Picks the work by method + path + APIFor; null for a request the app never sends. */
    static synchronized String route(String method, String path, String text) {
        JsonObject body = parse(text);
        String apiFor = str(body, "APIFor");
        boolean put = method.equals("PUT"), post = method.equals("POST");
        if (method.equals("GET") && path.isEmpty()) {
            return "<html><body><h1>MoCehat</h1><p>Pharmacy backend stand-in.</p></body></html>";
        } else if (put && path.equals("api/pharmacy")) {
            return "PharmacyAuthentication".equalsIgnoreCase(apiFor) ? authenticate(body)
                    : updateProfile(body, "PharmacyRegistration".equalsIgnoreCase(apiFor));
        } else if (put && path.equals("api/orders")) {
            return "GetOrderDetails".equalsIgnoreCase(apiFor) ? orderDetails(body) : getOrders(body);
        } else if (post && path.equals("api/orders")) {
            boolean update = "UpdateOrder".equalsIgnoreCase(apiFor) || (!"GetOrders".equalsIgnoreCase(apiFor)
                    && str(body, "OrderId", "ActivityId") != null);
            return update ? updateOrder(body) : getOrders(body);
        } else if (post && path.equals("api/activestatus")) {
            return activeStatus(body);
        } else if (post && path.equals("api/pharmacy/updateappversion")) {
            return updateAppVersion(body);
        } else if (post && path.equals("api/chat")) {
            return addChatMessage(body);
        } else if (put && path.equals("api/chat")) {
            return chatPicture(body);
        } else if (put && path.equals("api/prescription")) {
            return "GetProfilePicture".equalsIgnoreCase(apiFor) ? getIcon(body) : prescription(body);
        } else if (post && path.equals("api/prescription")) {
            return uploadIcon(body);
        } else if (post && path.equals("api/cancelfeedback")) {
            return cancelFeedback(body);
        } else if (post && path.equals("api/products/search")) {
            return searchProducts(body);
        }
        return null;
    }

    // ---- pharmacies

    static String authenticate(JsonObject body) {
        Pharmacy pharmacy = pharmacy(str(body, "PharmacyId"));
        String otp = str(body, "OTP");
        return String.valueOf(pharmacy != null && otp != null && otp.equals(String.valueOf(pharmacy.OTP)));
    }

    /** The registration stores the device's PasswordSalt; a profile update must carry it. */
    static String updateProfile(JsonObject body, boolean registration) {
        Pharmacy pharmacy = pharmacy(str(body, "PharmacyId"));
        if (pharmacy == null) {
            return message("Pharmacy not found.");
        }
        if (registration) {
            pharmacy.PasswordSalt = str(body, "PasswordSalt");
        } else if (wrongSalt(pharmacy, body)) {
            return message("Invalid credentials.");
        }
        String phone = str(body, "PhoneNumber");
        if (phone != null) {
            for (Pharmacy other : data.pharmacies) {
                if (other != pharmacy && phone.equals(other.PhoneNumber)) {
                    return message(PHONE_IN_USE);
                }
            }
            pharmacy.PhoneNumber = phone;
        }
        String name = str(body, "PharmacyName"), owner = str(body, "OwnerName", "NickName"),
                email = str(body, "EmailAddress", "Email");
        if (name != null) pharmacy.PharmacyName = name;
        if (owner != null) pharmacy.OwnerName = owner;
        if (email != null) pharmacy.EmailAddress = email;
        JsonObject reply = new JsonObject();
        reply.addProperty("Success", true);
        return reply.toString();
    }

    /** Tests: the phone number the server holds for the pharmacy, null when unknown. */
    public static synchronized String phoneNumber(int pharmacyId) {
        Pharmacy pharmacy = pharmacy(String.valueOf(pharmacyId));
        return pharmacy == null ? null : pharmacy.PhoneNumber;
    }

    static String activeStatus(JsonObject body) {
        Pharmacy pharmacy = pharmacy(str(body, "PharmacyId"));
        String active = str(body, "IsActive");
        if (active == null || wrongSalt(pharmacy, body)) {
            return "false";
        }
        pharmacy.IsActive = Boolean.parseBoolean(active);
        return "true";
    }

    static String updateAppVersion(JsonObject body) {
        Pharmacy pharmacy = pharmacy(str(body, "PharmacyId"));
        if (wrongSalt(pharmacy, body)) {
            return "false";
        }
        pharmacy.AppVersion = str(body, "Version");
        return "true";
    }

    /** Tests: the app version the pharmacy last reported (UpdateAppVersion), null when none. */
    public static synchronized String appVersion(int pharmacyId) {
        Pharmacy pharmacy = pharmacy(String.valueOf(pharmacyId));
        return pharmacy == null ? null : pharmacy.AppVersion;
    }

    static String uploadIcon(JsonObject body) {
        Pharmacy pharmacy = pharmacy(str(body, "PharmacyId"));
        String picture = str(body, "PictureBinary");
        JsonObject reply = new JsonObject();
        if (pharmacy == null || picture == null || picture.isEmpty()) {
            reply.addProperty("Status", "Failed");
        } else {
            pharmacy.Icon = picture;
            reply.addProperty("Status", "Success");
        }
        return reply.toString();
    }

    static String getIcon(JsonObject body) {
        Pharmacy pharmacy = pharmacy(str(body, "PharmacyId"));
        return pharmacy == null || pharmacy.Icon == null ? "false" : pharmacy.Icon;
    }

    // ---- orders

    static String getOrders(JsonObject body) {
        String store = str(body, "StoreId");
        String status = str(body, "OrderStatusId");
        Integer group = status == null || status.equals("0") ? null : group(Integer.parseInt(status));
        String timeStamp = str(body, "TimeStamp");
        if (wrongSalt(pharmacy(store), body)) {
            return "false";
        }
        List<Order> orders = new ArrayList<Order>();
        for (Order order : data.orders) {
            if (String.valueOf(order.StoreId).equals(store)
                    && (group == null || group(order.OrderStatusId) == group)) {
                orders.add(order);
            }
        }
        if (timeStamp != null && !timeStamp.isEmpty()) {
            long since = parseStamp(timeStamp);
            boolean changed = group != null && groupChanged.containsKey(group) && groupChanged.get(group) > since;
            for (Order order : orders) {
                changed |= order.lastActivity > since;
            }
            if (!changed) {
                return "false";
            }
        }
        Collections.sort(orders, new Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                return Long.compare(b.lastActivity, a.lastActivity);
            }
        });
        String current = format(issueStamp());
        JsonArray list = new JsonArray();
        for (Order order : orders) {
            JsonObject row = new JsonObject();
            row.addProperty("OrderId", order.OrderId);
            row.addProperty("CustomerName", order.CustomerName);
            row.addProperty("CustomerPhoneNumber", order.CustomerPhoneNumber);
            row.addProperty("OrderStatusId", String.valueOf(order.OrderStatusId));
            row.addProperty("DeliveryFee", order.DeliveryFee);
            row.addProperty("CreatedOn", format(order.createdOn));
            row.addProperty("LastActivityTimestamp", format(order.lastActivity));
            row.addProperty("CurrentTimeStamp", current);
            row.addProperty("Option" + option(order.OrderStatusId) + "Value", 1);
            list.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ResponseTimeTicks", TICKS_AT_EPOCH + System.currentTimeMillis() * 10000L);
        reply.add("ListOfOrders", list);
        return reply.toString();
    }

    static String orderDetails(JsonObject body) {
        Order order = order(body);
        if (order == null || wrongSalt(pharmacy(str(body, "StoreId")), body)) {
            return "An error has occurred.";
        }
        BigDecimal subTotal = BigDecimal.ZERO;
        StringBuilder itemString = new StringBuilder();
        for (Item item : order.OrderItems) {
            subTotal = subTotal.add(new BigDecimal(item.Price).multiply(BigDecimal.valueOf(item.Quantity)));
            if (itemString.length() > 0) itemString.append(", ");
            itemString.append(item.ProductName).append(" x ").append(item.Quantity);
        }
        BigDecimal fee = order.DeliveryFee == null ? BigDecimal.ZERO : new BigDecimal(order.DeliveryFee);
        JsonObject reply = new JsonObject();
        reply.addProperty("OrderId", order.OrderId);
        reply.addProperty("ActivityType", "OrderActivity");
        reply.addProperty("CreatedOn", format(order.createdOn));
        reply.addProperty("CustomerName", order.CustomerName);
        reply.addProperty("PatientName", order.CustomerName);
        reply.addProperty("CustomerPhoneNumber", order.CustomerPhoneNumber);
        reply.addProperty("TotalAddress", order.TotalAddress);
        reply.add("OrderItems", gson.toJsonTree(order.OrderItems));
        reply.addProperty("OrderItemString", itemString.toString());
        reply.addProperty("OrderSubTotal", plain(subTotal));
        reply.addProperty("DeliveryFee", plain(fee));
        reply.addProperty("OrdeTotal", plain(subTotal.add(fee)));
        reply.addProperty("Note", order.Note);
        reply.addProperty("HasPrescription", order.Prescription != null && !order.Prescription.isEmpty());
        reply.addProperty("DeviceType", order.DeviceType);
        reply.addProperty("Option" + option(order.OrderStatusId) + "Value", 1);
        return reply.toString();
    }

    static String updateOrder(JsonObject body) {
        Order order = order(body);
        if (order == null || !String.valueOf(order.StoreId).equals(str(body, "StoreId")) || wrongSalt(pharmacy(str(body, "StoreId")), body)) {
            return "Failed: order not found";
        }
        int status = order.OrderStatusId;
        String statusText = str(body, "OrderStatusId", "OrderStatusToId");
        if (statusText != null && !statusText.isEmpty() && !statusText.equals("0")) {
            status = Integer.parseInt(statusText);
        } else {
            for (int option = 1; option <= 7; option++) {
                if ("1".equals(str(body, "Option" + option + "Value"))) {
                    status = statusOfOption(option);
                }
            }
        }
        if (option(status) == 0) {
            return "Failed: unknown status";
        }
        long now = changeStamp();
        groupChanged.put(group(order.OrderStatusId), now);
        groupChanged.put(group(status), now);
        order.OrderStatusId = status;
        order.lastActivity = now;
        String fee = str(body, "DeliveryFee");
        if (fee != null && !fee.isEmpty()) {
            try {
                new BigDecimal(fee);
                order.DeliveryFee = fee;
            } catch (NumberFormatException ignored) {
                // a fee the client could not fill in keeps the stored one
            }
        }
        return "Success";
    }

    static String prescription(JsonObject body) {
        Order order = order(body);
        return order == null || order.Prescription == null || order.Prescription.isEmpty() ? "false" : order.Prescription;
    }

    static String cancelFeedback(JsonObject body) {
        data.cancelFeedback.add(body);
        return "Success";
    }

    /** Tests: the cancel feedback and the chat messages the server holds, as JSON. */
    public static synchronized String cancelFeedbackJson() {
        return gson.toJson(data.cancelFeedback);
    }

    public static synchronized String chatsJson() {
        return gson.toJson(data.chats);
    }

    // ---- chat and products

    static String addChatMessage(JsonObject body) {
        int id = nextChatId++;
        JsonObject message = body.deepCopy();
        message.addProperty("Id", id);
        message.addProperty("CreatedOnUtc", format(nowSeconds()));
        data.chats.add(message);
        JsonObject reply = new JsonObject();
        reply.addProperty("Id", id);
        reply.addProperty("ImagePath", ""); // the picture itself is fetched with PUT api/chat
        reply.addProperty("Status", "Sent");
        return reply.toString();
    }

    static String chatPicture(JsonObject body) {
        String id = str(body, "Id", "MessageId");
        for (JsonObject message : data.chats) {
            if (id != null && id.equals(str(message, "Id"))) {
                String picture = picture(message);
                return picture == null ? "false" : picture;
            }
        }
        return "false";
    }

    static String picture(JsonObject message) {
        String picture = str(message, "PictureBinary", "ChatPictureBinary");
        return picture == null || picture.isEmpty() ? null : picture;
    }

    static String searchProducts(JsonObject body) {
        String name = str(body, "ProductName");
        String wanted = name == null ? "" : name.toLowerCase(Locale.ROOT);
        List<Product> found = new ArrayList<Product>();
        for (Product product : data.products) {
            if (product.Name.toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(product);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("productModel", gson.toJsonTree(found));
        return reply.toString();
    }

    // ---- helpers

    static Pharmacy pharmacy(String id) {
        for (Pharmacy pharmacy : data.pharmacies) {
            if (String.valueOf(pharmacy.PharmacyId).equals(id)) {
                return pharmacy;
            }
        }
        return null;
    }

    /** True unless the pharmacy is known and the body's PasswordSalt is its salt. */
    static boolean wrongSalt(Pharmacy pharmacy, JsonObject body) {
        return pharmacy == null || pharmacy.PasswordSalt == null || !pharmacy.PasswordSalt.equals(str(body, "PasswordSalt"));
    }

    static Order order(JsonObject body) {
        String id = str(body, "OrderId", "ActivityId");
        for (Order order : data.orders) {
            if (order.OrderId.equals(id)) {
                return order;
            }
        }
        return null;
    }

    /** Tab of a status: 1 pending (10, 20), 2 confirmed, 3 transit, 4 complete, 5 cancelled,
     *  6 delivered, 7 dispatched; 0 for an unknown status. */
    static int option(int status) {
        switch (status) {
            case 10: case 20: return 1;
            case 30: return 2;
            case 40: return 3;
            case 70: return 4;
            case 80: return 5;
            case 60: return 6;
            case 50: return 7;
            default: return 0;
        }
    }

    static int statusOfOption(int option) {
        return new int[] {0, 10, 30, 40, 70, 80, 60, 50}[option];
    }

    static int group(int status) {
        return status == 20 ? 10 : status;
    }

    static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    static long issueStamp() {
        long stamp = Math.max(nowSeconds(), lastChange);
        lastIssued = Math.max(lastIssued, stamp);
        return stamp;
    }

    static long changeStamp() {
        long stamp = Math.max(nowSeconds(), lastIssued + 1);
        lastChange = Math.max(lastChange, stamp);
        return stamp;
    }

    static String format(long epochSeconds) {
        return STAMP.format(LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneOffset.UTC));
    }

    /** A stamp the server handed out ("yyyy-MM-dd'T'HH:mm:ss", extra digits ignored); 0 if unreadable. */
    static long parseStamp(String text) {
        try {
            return LocalDateTime.parse(text.length() > 19 ? text.substring(0, 19) : text, STAMP).toEpochSecond(ZoneOffset.UTC);
        } catch (Exception ex) {
            return 0;
        }
    }

    static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    static String message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Message", text);
        return reply.toString();
    }

    /** The body as an object; a bare value (e.g. a message Id) becomes {"Id": value}. */
    static JsonObject parse(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
            JsonObject wrapped = new JsonObject();
            if (element.isJsonPrimitive()) {
                wrapped.add("Id", element);
            }
            return wrapped;
        } catch (Exception ex) {
            return new JsonObject();
        }
    }

    /** The first of the keys that holds a value, as text (numbers and booleans too); else null. */
    static String str(JsonObject body, String... keys) {
        for (String key : keys) {
            JsonElement element = body.get(key);
            if (element != null && element.isJsonPrimitive()) {
                return element.getAsString();
            }
        }
        return null;
    }
}
