// Replacement of the app's backend server (a stand-in): accounts, verification codes and each user's synced data.
package com.ralvario.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountApis {

    static final String[] CAR_KEYS = {"CarId", "CarColor", "CarLicense", "CarBuyTime", "CarBrandId", "CarBrandName",
            "CarBrandImageUrl", "CarFactoryId", "CarFactoryName", "CarSeriersId", "CarSeriersName", "CarSeriersImageUrl",
            "CarYearDesignid", "CarYearDesignname", "CarStyleId", "CarStyleName", "CarDisplaceId", "CarDisplaceName",
            "CarVin", "CarMileage", "CarRemark", "CarEngineNumber", "CarFrontWheelSize", "CarRearWheelSize",
            "CarRegisterCode"};
    static final String[] RECORD_KEYS = {"CarId", "RecordId", "RecordName", "RecordPrice", "RecordWorkHourPrice",
            "RecordOwnPrice", "RecordTime", "RecordType", "RecordString"};

    public static class User {
        public String password;
        public final Map<String, JSONObject> cars = new LinkedHashMap<>();
        public final List<JSONObject> favorites = new ArrayList<>();
        public final List<JSONObject> maintance = new ArrayList<>();
    }

    /** A code sent by registers and waiting for phone_verification. */
    private static class Pending {
        String password, code;
        boolean reset;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Pending> pending = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private StubServer server;

    static void register(StubServer s) {
        AccountApis a = new AccountApis();
        a.server = s;
        s.accounts = a;
        s.register("registers", a::registers);
        s.register("phone_verification", a::verification);
        s.register("logins", a::logins);
        s.register("synallmydata", a::sync);
    }

    /** The phone of the user the token belongs to, or null. */
    public synchronized String userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Whether the token's user keeps id as a favourite (of any car). */
    public synchronized boolean isFavorite(String token, String id) {
        User u = users.get(userOfToken(token));
        if (u != null) {
            for (JSONObject f : u.favorites) {
                if (f.optString("RecordId").equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized JSONObject registers(Map<String, String> f) throws Exception {
        String phone = v(f, "UserName"), type = v(f, "Ver_Type");
        boolean reset = "Forget_Send".equals(type);
        if (phone.isEmpty() || v(f, "PassWord").isEmpty() || !(reset || "Send".equals(type))) {
            return StubServer.result(3);
        }
        if (!reset && users.containsKey(phone)) {
            return StubServer.result(2);
        }
        if (reset && !users.containsKey(phone)) {
            return StubServer.result(5);
        }
        Pending p = new Pending();
        p.password = v(f, "PassWord");
        p.reset = reset;
        p.code = String.format("%06d", random.nextInt(1000000));
        pending.put(phone, p);
        server.codes.put(phone, p.code);
        // The code only goes to standard output and server.codes; no text message is sent.
        System.out.println("stubserver SMS to " + phone + ": verification code " + p.code);
        return StubServer.result(0);
    }

    private synchronized JSONObject verification(Map<String, String> f) throws Exception {
        String phone = v(f, "UserName");
        Pending p = pending.get(phone);
        if (p == null || !p.code.equals(v(f, "Ver_Code").trim())) {
            return StubServer.result(4);
        }
        pending.remove(phone);
        User u = users.get(phone);
        if (p.reset && u == null) {
            return StubServer.result(3);
        }
        if (!p.reset) {
            if (u != null) {
                return StubServer.result(3);
            }
            u = new User();
            users.put(phone, u);
        }
        u.password = p.password;
        return StubServer.result(0).put("Token", newToken(phone));
    }

    private synchronized JSONObject logins(Map<String, String> f) throws Exception {
        String phone = v(f, "UserName");
        User u = users.get(phone);
        if (u == null) {
            return StubServer.result(4);
        }
        if (!u.password.equals(v(f, "PassWord"))) {
            return StubServer.result(3);
        }
        return StubServer.result(0).put("Token", newToken(phone)).put("Content", new JSONObject()
                .put("Favorite", new JSONArray(u.favorites)).put("Maintance", new JSONArray(u.maintance)));
    }

    private synchronized JSONObject sync(Map<String, String> f) throws Exception {
        User u = users.get(userOfToken(v(f, "Token")));
        if (u == null) {
            return StubServer.result(2);
        }
        String op = v(f, "Operation");
        String status = "insert";
        boolean add = op.equals("insert") || op.equals("update") || op.equals("synchronous");
        if (!add && !op.equals("delete") && !op.equals("down")) {
            return StubServer.result(3);
        }
        if (!op.equals("down")) {
            if (f.containsKey("Car")) {
                for (JSONObject car : items(f.get("Car"), CAR_KEYS)) {
                    if (add) {
                        u.cars.put(car.getString("CarId"), car);
                    } else {
                        u.cars.remove(car.getString("CarId"));
                    }
                }
            } else if (f.containsKey("Favorite") && !op.equals("update")) {
                for (JSONObject rec : items(f.get("Favorite"), RECORD_KEYS)) {
                    // Inserting a favourite that is already kept removes it (the app toggles this way).
                    boolean had = u.favorites.removeIf(o -> same(o, rec, false));
                    if (add && !had) {
                        u.favorites.add(rec);
                    } else {
                        status = "delete";
                    }
                }
            } else if (f.containsKey("Maintance") && !op.equals("update")) {
                for (JSONObject rec : items(f.get("Maintance"), RECORD_KEYS)) {
                    boolean withTime = !rec.getString("RecordTime").isEmpty();
                    if (add) {
                        u.maintance.add(rec);
                    } else {
                        u.maintance.removeIf(o -> same(o, rec, withTime));
                    }
                }
            } else {
                return StubServer.result(3);
            }
        }
        return StubServer.result(0).put("FavoriteStatus", status).put("Content", new JSONObject()
                .put("Car", new JSONArray(new ArrayList<>(u.cars.values())))
                .put("Favorite", new JSONArray(u.favorites)).put("Maintance", new JSONArray(u.maintance)));
    }

    private String newToken(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    /** The JSON array string's objects with every key present ("" when missing). */
    private static List<JSONObject> items(String array, String[] keys) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = new JSONArray(array);
        for (int i = 0; i < a.length(); i++) {
            JSONObject in = a.getJSONObject(i), out = new JSONObject();
            for (String k : keys) {
                out.put(k, in.isNull(k) ? "" : in.getString(k));
            }
            list.add(out);
        }
        return list;
    }

    private static boolean same(JSONObject a, JSONObject b, boolean withTime) {
        return a.optString("CarId").equals(b.optString("CarId"))
                && a.optString("RecordId").equalsIgnoreCase(b.optString("RecordId"))
                && (!withTime || a.optString("RecordTime").equals(b.optString("RecordTime")));
    }

    static String v(Map<String, String> f, String key) {
        String s = f.get(key);
        return s == null ? "" : s;
    }
}
