// Replacement of the app's backend server (a stand-in): version check and its update file, feedback, promotions and their pages.
package com.ralvario.stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiscApis {

    static final int PAGE = 10;

    /** Everything posted to feedback: Suggestion, Contact, Token, User (phone or ""), Time. */
    public final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<>());
    /** The releases (device, code, name, date, file); a newer one may be added together with serveFile. */
    public JSONArray versions;
    private final List<JSONObject> promotions = new ArrayList<>();
    private StubServer server;

    static void register(StubServer s) throws Exception {
        MiscApis m = new MiscApis();
        m.server = s;
        s.misc = m;
        JSONObject seed = s.seed("misc.json");
        m.versions = seed.getJSONArray("versions");
        for (int i = 0; i < m.versions.length(); i++) {
            JSONObject v = m.versions.getJSONObject(i);
            if (v.has("file")) {
                s.serveFile(v.getString("file"), "application/vnd.android.package-archive",
                        ("update package " + v.getString("name") + " (" + v.getInt("code") + ")\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        JSONArray p = seed.getJSONArray("promotions");
        for (int i = 0; i < p.length(); i++) {
            JSONObject o = p.getJSONObject(i);
            m.promotions.add(o);
            String id = o.getString("id"), title = o.getString("title");
            s.serveFile("promotion/" + id + ".html", "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head><body><h2>" + title + "</h2><img src=\"" + id + ".png\" width=\"100%\"><p>"
                    + o.getString("text") + "</p><p>" + o.getString("date") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            s.serveFile("promotion/" + id + ".png", "image/png", banner(Color.decode(o.getString("color"))));
        }
        m.promotions.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        s.register("version", m::version);
        s.register("feedback", m::feedback);
        s.register("promotionlist", m::promotionList);
    }

    /** Result 0 with the download URL when a newer build than VersionId exists for the device, else 4. */
    private JSONObject version(Map<String, String> f) throws Exception {
        String device = AccountApis.v(f, "Devices").isEmpty() ? "Android" : f.get("Devices");
        int have;
        try {
            have = Integer.parseInt(AccountApis.v(f, "VersionId").trim());
        } catch (NumberFormatException e) {
            have = 0;
        }
        JSONObject newest = null;
        for (int i = 0; i < versions.length(); i++) {
            JSONObject v = versions.getJSONObject(i);
            if (v.getString("device").equalsIgnoreCase(device) && v.has("file")
                    && (newest == null || v.getInt("code") > newest.getInt("code"))) {
                newest = v;
            }
        }
        if (newest == null || newest.getInt("code") <= have) {
            return StubServer.result(4);
        }
        return StubServer.result(0).put("VersionUrl", server.baseUrl() + newest.getString("file"));
    }

    private JSONObject feedback(Map<String, String> f) throws Exception {
        if (AccountApis.v(f, "Suggestion").trim().isEmpty()) {
            return StubServer.result(3).put("Content", new JSONArray());
        }
        String token = AccountApis.v(f, "Token"), user = server.accounts.userOfToken(token);
        feedbacks.add(new JSONObject().put("Suggestion", f.get("Suggestion")).put("Contact", AccountApis.v(f, "Contact"))
                .put("Token", token).put("User", user == null ? "" : user).put("Time", System.currentTimeMillis()));
        return StubServer.result(0).put("Content", new JSONArray());
    }

    /** Newest first, those aimed at another brand or series left out, paged by Index, which is answered back. */
    private JSONObject promotionList(Map<String, String> f) throws Exception {
        int index;
        try {
            index = Math.max(1, Integer.parseInt(AccountApis.v(f, "Index").trim()));
        } catch (NumberFormatException e) {
            index = 1;
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : promotions) {
            if (fits(f, "BrandId", o.optString("brandId")) && fits(f, "SerialId", o.optString("serialId"))) {
                rows.add(o);
            }
        }
        int from = (index - 1) * PAGE;
        if (from >= rows.size()) {
            return StubServer.result(4);
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : rows.subList(from, Math.min(rows.size(), from + PAGE))) {
            String url = server.baseUrl() + "promotion/" + o.getString("id");
            list.put(new JSONObject().put("PromotionTitle", o.getString("title")).put("Id", o.getString("id"))
                    .put("ImageUrl", url + ".png").put("ShopId", o.getString("shopId")).put("PromotionUrl", url + ".html"));
        }
        return StubServer.result(0).put("Index", String.valueOf(index))
                .put("Content", new JSONObject().put("PromotionList", list));
    }

    private static boolean fits(Map<String, String> f, String key, String target) {
        return target.isEmpty() || AccountApis.v(f, key).isEmpty() || target.equals(f.get(key));
    }

    /** A plain banner picture of one colour. */
    private static byte[] banner(Color c) throws Exception {
        BufferedImage img = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 100; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
