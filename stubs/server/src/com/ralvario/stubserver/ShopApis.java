// Replacement of the app's backend server (a stand-in): shops, their services, products and comments, labor offers and maintenance packages.
package com.ralvario.stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers shop-related requests from data loaded once out of the shops.json seed. register builds
 * the instance, stores it in the server's shops field and maps each request name to a handler that
 * reads the form fields. Several list handlers filter through shopFits and SearchKey, measure
 * great-circle metres to the request position, order rows with sort, and cut pages of ten from a
 * 1-based Index. answer gives result code 4 for an empty list. Of the loaded lists only comments
 * grows, through comment, under the instance lock that commentsOf also takes. img serves one
 * generated PNG under every requested name.
 */
public class ShopApis {

    static final int PAGE = 10;
    static final String LABOR_AND_MATERIALS = "LaborAndMaterials";

    record Svc(String id, String shop, String type, int hour, int own, String onsite) { }
    record Product(String id, String shop, String type, String brand, String name, int price, String remark, String prop) { }
    record PkgOffer(String id, String pkg, String shop, int price, String status, JSONArray goods) { }
    record Comment(String id, String target, String targetType, String shop, String site, String user, double star, String text, String time) { }
    /** One answer row: a shop, optionally one of its services (and the part it supplies), distance and price. */
    record Row(JSONObject shop, Svc svc, Product good, Double dist, int price, String onsite) { }

    /** Set by PartsApis.register: the fitting categories and the e-commerce offers. */
    PartsApis parts;
    private final StubServer server;
    private final JSONObject seed;
    private final Map<String, JSONObject> shops = new LinkedHashMap<>();
    private final List<Svc> services = new ArrayList<>();
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final List<PkgOffer> pkgOffers = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final byte[] picture;

    static void register(StubServer s) throws Exception {
        ShopApis a = new ShopApis(s);
        s.shops = a;
        s.register("services", a::services);
        s.register("bumpshop", a::bumpshop);
        s.register("get_type", a::getType);
        s.register("merchants", a::merchants);
        s.register("shop_services", a::shopServices);
        s.register("shop_product", a::shopProduct);
        s.register("shop_commentary", a::shopCommentary);
        s.register("goods_detail", a::goodsDetail);
        s.register("comment", a::comment);
        s.register("individual_maintenance", f -> a.offerList(f, false));
        s.register("laborand_materials_list", f -> a.offerList(f, true));
        s.register("laborand_materials", a::laborAndMaterials);
        s.register("maintenance_list", a::maintenanceList);
        s.register("maintenance", a::maintenance);
        s.register("maintenanceshop", a::maintenanceShop);
    }

    private ShopApis(StubServer s) throws Exception {
        server = s;
        seed = s.seed("shops.json");
        JSONArray a = seed.getJSONArray("shops");
        for (int i = 0; i < a.length(); i++) {
            shops.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
        }
        a = seed.getJSONArray("services");
        for (int i = 0; i < a.length(); i++) {
            JSONArray r = a.getJSONArray(i);
            services.add(new Svc(r.getString(0), r.getString(1), r.getString(2), r.getInt(3), r.getInt(4), r.getString(5)));
        }
        a = seed.getJSONArray("products");
        for (int i = 0; i < a.length(); i++) {
            JSONArray r = a.getJSONArray(i);
            products.put(r.getString(0), new Product(r.getString(0), r.getString(1), r.getString(2), r.getString(3),
                    r.getString(4), r.getInt(5), r.getString(6), r.getString(7)));
        }
        a = seed.getJSONArray("packageOffers");
        for (int i = 0; i < a.length(); i++) {
            JSONArray r = a.getJSONArray(i);
            pkgOffers.add(new PkgOffer(r.getString(0), r.getString(1), r.getString(2), r.getInt(3), r.getString(4), r.getJSONArray(5)));
        }
        a = seed.getJSONArray("comments");
        for (int i = 0; i < a.length(); i++) {
            JSONArray r = a.getJSONArray(i);
            comments.add(new Comment(r.getString(0), r.getString(1), r.getString(2), r.getString(3), r.getString(4),
                    r.getString(5), r.getDouble(6), r.getString(7), r.getString(8)));
        }
        try {
            BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 120; x++) {
                for (int y = 0; y < 90; y++) {
                    img.setRGB(x, y, x > 20 && x < 100 && y > 15 && y < 75 ? 0x3b7bbf : 0xdddddd);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            picture = out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers -------------------------------------------------------------------------

    /** A form value, "" when not given. */
    static String v(Map<String, String> f, String key) {
        String s = f.get(key);
        return s == null ? "" : s.trim();
    }

    /** 1-based page number of the request (1 when absent or junk). */
    static int index(Map<String, String> f) {
        try {
            return Math.max(1, Integer.parseInt(v(f, "Index")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static <T> List<T> page(List<T> rows, Map<String, String> f) {
        int from = (index(f) - 1) * PAGE;
        return from >= rows.size() ? List.of() : rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    /** URL of a placeholder picture served by this server. */
    String img(String name) {
        server.serveFile("img/" + name + ".png", "image/png", picture);
        return server.baseUrl() + "img/" + name + ".png";
    }

    static String star(double s) {
        return String.format(Locale.US, "%.1f", s);
    }

    /** Metres from the request's Latitude/Longitude to the shop, null when the request has no position. */
    static Double distance(JSONObject shop, Map<String, String> f) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(v(f, "Latitude"))), lo1 = Math.toRadians(Double.parseDouble(v(f, "Longitude")));
            double la2 = Math.toRadians(shop.optDouble("lat")), lo2 = Math.toRadians(shop.optDouble("lng"));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** City, radius (Distance in metres; "", "city" = no limit), car brand and IsDiy filters of a shop. */
    boolean shopFits(JSONObject shop, Double dist, Map<String, String> f) throws Exception {
        String city = v(f, "City"), radius = v(f, "Distance"), brand = v(f, "BrandId");
        JSONArray brands = shop.getJSONArray("brands");
        if (!city.isEmpty() && !city.equals(shop.getString("city"))
                || "1".equals(v(f, "IsDiy")) && !"1".equals(shop.getString("diy"))
                || !brand.isEmpty() && brands.length() > 0 && !has(brands, brand)) {
            return false;
        }
        try {
            return dist == null || dist <= Double.parseDouble(radius);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    static boolean has(JSONArray a, String value) {
        for (int i = 0; i < a.length(); i++) {
            if (value.equals(a.optString(i))) {
                return true;
            }
        }
        return false;
    }

    static boolean hasKey(Map<String, String> f, String... texts) {
        String key = v(f, "SearchKey");
        for (String t : texts) {
            if (t.contains(key)) {
                return true;
            }
        }
        return false;
    }

    String typeName(String code) throws Exception {
        JSONArray t = seed.getJSONObject("types").optJSONArray(code);
        if (t != null) {
            return t.getString(0);
        }
        // labor category codes are "1" + the fitting category code: "更换" + the fitting's name
        return code.length() > 1 && parts.fittingName(code.substring(1)) != null ? "更换" + parts.fittingName(code.substring(1)) : code;
    }

    String typeRemark(String code) throws Exception {
        JSONArray t = seed.getJSONObject("types").optJSONArray(code);
        return t != null ? t.getString(1) : "到店" + typeName(code) + "，工时费另计，可自带配件";
    }

    synchronized List<Comment> commentsOf(Predicate<Comment> p) {
        List<Comment> l = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (p.test(comments.get(i))) {
                l.add(comments.get(i));
            }
        }
        l.sort(Comparator.comparing(Comment::time).reversed());
        return l;
    }

    static double average(List<Comment> l) {
        double sum = 0;
        for (Comment c : l) {
            sum += c.star();
        }
        return l.isEmpty() ? 0 : sum / l.size();
    }

    /** Average star ("" when there is none) and number of the comments on one service, product or offer. */
    String[] commentStats(String target) {
        List<Comment> l = commentsOf(c -> c.target().equals(target));
        return new String[] {l.isEmpty() ? "" : star(average(l)), String.valueOf(l.size())};
    }

    /** Number of favourite records of all users that point at this id. */
    int favorites(String id) {
        AccountApis a = server.accounts;
        int n = 0;
        synchronized (a) {
            for (AccountApis.User u : a.users.values()) {
                for (JSONObject r : u.favorites) {
                    n += id.equals(r.optString("RecordId")) ? 1 : 0;
                }
            }
        }
        return n;
    }

    int count(String shopId, Predicate<Svc> p) {
        int n = 0;
        for (Svc s : services) {
            n += s.shop().equals(shopId) && p.test(s) ? 1 : 0;
        }
        return n;
    }

    JSONObject storeBasic(JSONObject shop, Double dist) throws Exception {
        String id = shop.getString("id");
        int goods = 0;
        for (Product p : products.values()) {
            goods += p.shop().equals(id) ? 1 : 0;
        }
        List<Comment> cs = commentsOf(c -> c.shop().equals(id));
        return new JSONObject().put("StoreId", id).put("StoreName", shop.getString("name")).put("StoreBranch", shop.getString("branch"))
                .put("StoreAddress", shop.getString("address")).put("StoreDistance", dist == null ? "0" : String.valueOf(Math.round(dist)))
                .put("StoreBigImage", img("store" + id + "_big")).put("StoreImage", img("store" + id))
                .put("StoreStar", star(average(cs))).put("StorePhone", shop.getString("area") + "-" + shop.getString("phone"))
                .put("StoreAreaCode", shop.getString("city")).put("StoreScope", shop.getString("scope"))
                .put("StoreQualification", shop.getString("qual")).put("StoreServiceTime", shop.getString("time"))
                .put("StoreIntroduction", shop.getString("intro")).put("StoreServiceNum", String.valueOf(count(id, s -> true)))
                .put("StoreGoodNum", String.valueOf(goods)).put("StoreCommentNum", String.valueOf(cs.size()))
                .put("StoreLatitude", shop.get("lat").toString()).put("StoreLongtitude", shop.get("lng").toString());
    }

    JSONObject item(Row r) throws Exception {
        String sid = r.svc() == null ? "" : r.good() == null ? r.svc().id() : r.svc().id() + "," + r.good().id();
        return new JSONObject().put("StoreBasic", storeBasic(r.shop(), r.dist())).put("ServiceBasic", new JSONObject()
                .put("ServicePrice", String.valueOf(r.price())).put("ServiceOnsite", r.onsite()).put("ServiceId", sid));
    }

    /** Sorted by SearchFilter: distance (default), price (negotiable last), star, onsite_service (onsite first). */
    List<Row> sort(List<Row> rows, Map<String, String> f) throws Exception {
        Map<String, Double> stars = new LinkedHashMap<>();
        for (Row r : rows) {
            String id = r.shop().getString("id");
            stars.computeIfAbsent(id, k -> average(commentsOf(c -> c.shop().equals(k))));
        }
        Comparator<Row> near = Comparator.comparingDouble(r -> r.dist() == null ? Double.MAX_VALUE : r.dist());
        Comparator<Row> c;
        switch (v(f, "SearchFilter").toLowerCase(Locale.ROOT)) {
            case "price": c = Comparator.comparingInt(r -> r.price() == 0 ? Integer.MAX_VALUE : r.price()); break;
            case "star": c = Comparator.comparingDouble(r -> -stars.get(r.shop().optString("id"))); break;
            case "onsite_service": c = Comparator.comparing(r -> !"1".equals(r.onsite())); break;
            default: c = near;
        }
        rows.sort(c.thenComparing(near));
        return rows;
    }

    /** The shop's cheapest product of a fitting category, or null. */
    Product cheapest(String shopId, String fitting) {
        Product best = null;
        for (Product p : products.values()) {
            if (p.shop().equals(shopId) && p.type().equals(fitting) && (best == null || p.price() < best.price())) {
                best = p;
            }
        }
        return best;
    }

    /** Services of one category that pass the shop filters; with the part when the shop supplies labor and materials. */
    List<Row> rows(Map<String, String> f, String type, boolean withPart) throws Exception {
        List<Row> rows = new ArrayList<>();
        for (Svc s : services) {
            JSONObject shop = shops.get(s.shop());
            Double d = distance(shop, f);
            if (!s.type().equals(type) || !shopFits(shop, d, f)
                    || !hasKey(f, shop.getString("name"), shop.getString("branch"), shop.getString("address"), typeName(type))) {
                continue;
            }
            Product good = withPart ? cheapest(s.shop(), type.substring(1)) : null;
            if (!withPart || good != null) {
                rows.add(new Row(shop, s, good, d, s.hour() + (good == null ? 0 : good.price()), s.onsite()));
            }
        }
        return sort(rows, f);
    }

    static JSONObject answer(List<JSONObject> list) throws Exception {
        JSONArray a = new JSONArray();
        list.forEach(a::put);
        return StubServer.result(list.isEmpty() ? 4 : 0).put("Content", a);
    }

    List<JSONObject> items(List<Row> rows) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (Row r : rows) {
            l.add(item(r));
        }
        return l;
    }

    /** Labor category banner for the fittings list: shops in City offering it, cheapest work-hour fee. */
    JSONObject laborExtra(String code, Map<String, String> f) throws Exception {
        List<Row> rows = rows(f, code, false);
        int min = 0;
        for (Row r : rows) {
            min = min == 0 || r.price() < min ? r.price() : min;
        }
        return new JSONObject().put("ExtraId", code).put("ExtraName", typeName(code)).put("ExtraStoreNum", String.valueOf(rows.size()))
                .put("ExtraMinPrice", String.valueOf(min)).put("ExtraImageUrl", img("cat" + code));
    }

    // ---- APIs ----------------------------------------------------------------------------

    /** Shops offering a service category near the position; chauffeur categories answer their own entries. */
    JSONObject services(Map<String, String> f) throws Exception {
        String type = v(f, "Type");
        JSONArray ch = seed.getJSONArray("chauffeurs");
        List<JSONObject> list = new ArrayList<>();
        boolean chauffeur = false;
        for (int i = 0; i < ch.length(); i++) {
            JSONObject c = ch.getJSONObject(i);
            if (!c.getString("type").equals(type)) {
                continue;
            }
            chauffeur = true;
            if (v(f, "City").isEmpty() || v(f, "City").equals(c.getString("city"))) {
                list.add(new JSONObject().put("ChauffeurId", c.getString("id")).put("ChauffeurArea", c.getString("area"))
                        .put("ChauffeurTime", c.getString("time")).put("ChauffeurPrice", String.valueOf(c.getInt("price")))
                        .put("ChauffeurTitle", c.getString("title")).put("ChauffeurRemark", c.getString("remark"))
                        .put("ChauffeurComplanyName", c.getString("company")).put("ChauffeurPhoneNum", c.getJSONArray("phones"))
                        .put("ChauffeurStatus", c.getString("status")));
            }
        }
        if (chauffeur) {
            return answer(v(f, "Index").equals("0") ? list : page(list, f));
        }
        return answer(items(page(rows(f, type, false), f))).put("Index", String.valueOf(index(f)));
    }

    /** Shops near the position (no service category), each once; with no City, those of the city the position lies in. */
    JSONObject bumpshop(Map<String, String> f) throws Exception {
        String type = v(f, "Type");
        if (v(f, "City").isEmpty()) {   // the city of the shop nearest to the position
            shops.values().stream().filter(s -> distance(s, f) != null).min(Comparator.comparingDouble(s -> distance(s, f)))
                    .ifPresent(s -> f.put("City", s.optString("city")));
        }
        List<Row> rows = new ArrayList<>();
        for (JSONObject shop : shops.values()) {
            String id = shop.getString("id");
            Double d = distance(shop, f);
            int min = 0;
            StringBuilder names = new StringBuilder();
            for (Svc s : services) {
                if (s.shop().equals(id)) {
                    min = min == 0 || s.hour() < min ? s.hour() : min;
                    names.append(typeName(s.type())).append(',');
                }
            }
            if (shopFits(shop, d, f) && (type.isEmpty() || count(id, s -> s.type().equals(type)) > 0)
                    && hasKey(f, shop.getString("name"), shop.getString("branch"), shop.getString("address"), names.toString())) {
                rows.add(new Row(shop, null, null, d, min, shop.getString("onsite")));
            }
        }
        return answer(items(page(sort(rows, f), f)));
    }

    /** individual_maintenance (single items) and laborand_materials_list (labor categories, Mark chooses the part). */
    JSONObject offerList(Map<String, String> f, boolean labor) throws Exception {
        String type = v(f, "Type");
        JSONObject a = answer(items(page(rows(f, type, labor && LABOR_AND_MATERIALS.equals(v(f, "Mark"))), f)));
        return labor ? a.put("ExtraItem", parts.fittingExtra(type.substring(Math.min(1, type.length())), f)) : a;
    }

    /** The car-wash / beauty tree, only items some shop of the City offers. */
    JSONObject getType(Map<String, String> f) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        if (v(f, "TypeClass").equals("洗车/美容")) {
            JSONArray groups = seed.getJSONArray("carwash");
            for (int i = 0; i < groups.length(); i++) {
                JSONArray g = groups.getJSONArray(i), codes = g.getJSONArray(2), content = new JSONArray();
                for (int j = 0; j < codes.length(); j++) {
                    String code = codes.getString(j);
                    if (services.stream().anyMatch(s -> s.type().equals(code)
                            && (v(f, "City").isEmpty() || v(f, "City").equals(shops.get(s.shop()).optString("city"))))) {
                        content.put(new JSONObject().put("name", typeName(code)).put("code", code));
                    }
                }
                if (content.length() > 0) {
                    list.add(new JSONObject().put("name", g.getString(0)).put("code", g.getString(1)).put("content", content));
                }
            }
        }
        return answer(list);
    }

    JSONObject merchants(Map<String, String> f) throws Exception {
        JSONObject shop = shops.get(v(f, "ShopId"));
        if (shop == null) {
            return answer(List.of());
        }
        Svc best = null;
        for (Svc s : services) {
            if (s.shop().equals(shop.getString("id")) && (best == null || s.hour() < best.hour())) {
                best = s;
            }
        }
        Row r = new Row(shop, best, null, distance(shop, f), best == null ? 0 : best.hour(), best == null ? "0" : best.onsite());
        return answer(List.of(item(r)));
    }

    JSONObject shopServices(Map<String, String> f) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (Svc s : services) {
            if (s.shop().equals(v(f, "ShopId"))) {
                list.add(new JSONObject().put("ServiceName", typeName(s.type())).put("ServicePrice", String.valueOf(s.hour()))
                        .put("ServiceId", s.id()).put("ServiceRemark", typeRemark(s.type())).put("ServiceCommentNum", commentStats(s.id())[1]));
            }
        }
        return answer(list);
    }

    JSONObject shopProduct(Map<String, String> f) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (Product p : products.values()) {
            if (p.shop().equals(v(f, "ShopId"))) {
                String[] st = commentStats(p.id());
                list.add(new JSONObject().put("GoodId", p.id()).put("GoodName", p.brand() + " " + p.name())
                        .put("GoodPrice", String.valueOf(p.price())).put("GoodRemark", p.remark()).put("GoodCommentNum", st[1])
                        .put("GoodImageUrl", img("product" + p.id())).put("GoodSource", "").put("GoodSeller", shops.get(p.shop()).getString("name"))
                        .put("GoodStar", st[0]).put("GoodComment", st[1]).put("GoodUrl", "").put("GoodProperty", p.prop())
                        .put("FavoriteNum", String.valueOf(favorites(p.id()))));
            }
        }
        return answer(list);
    }

    /** CommentType Service: comments on one service/product/offer (ShopId = its id, Site optional); else all of a shop. Newest first, by page. */
    JSONObject shopCommentary(Map<String, String> f) throws Exception {
        String id = v(f, "ShopId"), site = v(f, "Site");
        boolean one = v(f, "CommentType").equals("Service");
        List<JSONObject> list = new ArrayList<>();
        for (Comment c : page(commentsOf(c -> one ? c.target().equals(id) && (site.isEmpty() || site.equals(c.site())) : c.shop().equals(id)), f)) {
            String u = c.user();
            list.add(new JSONObject().put("CommentId", c.id()).put("CommentStar", star(c.star())).put("CommentContent", c.text())
                    .put("UserName", u.length() == 11 ? u.substring(0, 3) + "****" + u.substring(7) : u)
                    .put("Time", c.time()).put("OwnerId", c.target()));
        }
        return answer(list);
    }

    /** One shop service or shop product (one id space). */
    JSONObject goodsDetail(Map<String, String> f) throws Exception {
        String id = v(f, "ServiceId");
        Svc svc = services.stream().filter(s -> s.id().equals(id)).findFirst().orElse(null);
        Product p = products.get(id);
        if (svc == null && p == null) {
            return StubServer.result(4);
        }
        JSONObject shop = shops.get(svc != null ? svc.shop() : p.shop());
        String name, price, hour, own, desc, param, image;
        if (svc != null) {
            name = typeName(svc.type());
            price = hour = String.valueOf(svc.hour());
            own = String.valueOf(svc.own());
            desc = typeRemark(svc.type());
            param = "服务项目:" + name + ",上门服务:" + ("1".equals(svc.onsite()) ? "支持" : "不支持");
            image = img("service" + id);
        } else {
            Svc fit = services.stream().filter(s -> s.shop().equals(p.shop()) && s.type().equals("1" + p.type())).findFirst().orElse(null);
            name = p.brand() + " " + p.name();
            price = String.valueOf(p.price());
            hour = fit == null ? "0" : String.valueOf(fit.hour());
            own = "0";
            desc = p.remark();
            param = p.prop();
            image = img("product" + id);
        }
        String[] st = commentStats(id);
        boolean fav = server.accounts.isFavorite(v(f, "Token"), id);
        return StubServer.result(0).put("Content", new JSONObject().put("ServiceId", id).put("ServiceName", name)
                .put("ServicePrice", price).put("ServiceWorkHour", hour).put("ServiceOwnPrice", own)
                .put("ShopId", shop.getString("id")).put("ShopName", shop.getString("name")).put("ShopAreaCode", shop.getString("area"))
                .put("ShopPhone", shop.getString("phone")).put("ServiceDescription", desc).put("ServiceStar", st[0])
                .put("ServiceParamter", param).put("ServiceCommentNum", st[1]).put("ServiceFavorite", String.valueOf(favorites(id)))
                .put("IsFavorite", fav ? "1" : "0").put("ServiceImageUrl", image));
    }

    /** Stores a rating and text of the token's user on a service/product (TargetType 3) or offer (2). */
    JSONObject comment(Map<String, String> f) throws Exception {
        String user = server.accounts.userOfToken(v(f, "Token"));
        if (user == null) {
            return StubServer.result(2);
        }
        String target = v(f, "ServiceId").isEmpty() ? v(f, "ObjId") : v(f, "ServiceId");
        double st;
        try {
            st = Double.parseDouble(v(f, "Status"));
        } catch (NumberFormatException e) {
            st = 0;
        }
        if (target.isEmpty() || st < 1 || st > 5 || v(f, "Detail").isEmpty()) {
            return StubServer.result(3);
        }
        synchronized (this) {
            comments.add(new Comment("c" + (comments.size() + 1), target, v(f, "TargetType").isEmpty() ? "3" : v(f, "TargetType"),
                    v(f, "StoreId").isEmpty() ? "0" : v(f, "StoreId"), v(f, "OjbectSource"), user, st, v(f, "Detail"),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        }
        return StubServer.result(0);
    }

    /** One labor offer: the service and, when GoodId is given, the part the shop supplies. */
    JSONObject laborAndMaterials(Map<String, String> f) throws Exception {
        Svc s = services.stream().filter(x -> x.id().equals(v(f, "ServiceId"))).findFirst().orElse(null);
        if (s == null) {
            return StubServer.result(4);
        }
        JSONObject shop = shops.get(s.shop());
        Product p = LABOR_AND_MATERIALS.equals(v(f, "Mark")) ? products.get(v(f, "GoodId")) : null;
        return StubServer.result(0).put("Content", new JSONObject().put("ServiceName", typeName(s.type()))
                .put("GoodName", p == null ? "" : p.brand() + " " + p.name()).put("GoodPrice", p == null ? "0" : String.valueOf(p.price()))
                .put("GoodId", p == null ? "" : p.id()).put("ServicePrice", String.valueOf(s.hour() + (p == null ? 0 : p.price())))
                .put("ServiceId", s.id()).put("StoreAreaCode", shop.getString("area"))
                .put("StorePhone", shop.getString("area") + "-" + shop.getString("phone")).put("StoreName", shop.getString("name"))
                .put("StoreId", shop.getString("id")).put("GoodParameter", p == null ? "" : p.prop())
                .put("GoodDescription", p == null ? "" : p.remark())
                .put("ServiceParameter", "工时费:" + s.hour() / 100 + "元,自带件工时费:" + s.own() / 100 + "元")
                .put("ServceDescription", typeRemark(s.type())));
    }

    /** The labor categories in the four fitting groups, num = offers for the car in City (Mark as in the list). */
    JSONObject maintenanceList(Map<String, String> f) throws Exception {
        boolean withPart = LABOR_AND_MATERIALS.equals(v(f, "Mark"));
        JSONObject content = new JSONObject();
        for (Map.Entry<String, List<String>> g : parts.groups().entrySet()) {
            JSONArray a = new JSONArray();
            for (String code : g.getValue()) {
                a.put(new JSONObject().put("name", typeName("1" + code)).put("code", "1" + code)
                        .put("num", String.valueOf(rows(f, "1" + code, withPart).size())).put("DateBbseFormat", "product")
                        .put("Parameter", parts.showParameter(code) ? "show" : ""));
            }
            content.put(g.getKey(), a);
        }
        return StubServer.result(0).put("Content", content);
    }

    boolean offerFits(PkgOffer o, Map<String, String> f) throws Exception {
        JSONObject shop = shops.get(o.shop());
        return shopFits(shop, distance(shop, f), f);
    }

    JSONObject maintenance(Map<String, String> f) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray pk = seed.getJSONArray("packages");
        for (int i = 0; i < pk.length(); i++) {
            JSONArray p = pk.getJSONArray(i);
            int n = 0, min = 0;
            for (PkgOffer o : pkgOffers) {
                if (o.pkg().equals(p.getString(0)) && offerFits(o, f)) {
                    n++;
                    min = min == 0 || o.price() < min ? o.price() : min;
                }
            }
            list.add(new JSONObject().put("PackageId", p.getString(0)).put("PackageNum", String.valueOf(n))
                    .put("PackageMinPrice", String.valueOf(min)).put("PackageDetail", p.getString(2)).put("PackageName", p.getString(1)));
        }
        return answer(list);
    }

    /** CaseId: the offers of a package in City, nearest first; MaintenanceId ("pkg,offer,store" or plain): that offer. */
    JSONObject maintenanceShop(Map<String, String> f) throws Exception {
        String[] mid = v(f, "MaintenanceId").split(",");
        String offer = mid.length > 1 ? mid[1] : mid[0];
        List<PkgOffer> l = new ArrayList<>();
        for (PkgOffer o : pkgOffers) {
            if (offer.isEmpty() ? o.pkg().equals(v(f, "CaseId")) && offerFits(o, f) : o.id().equals(offer)) {
                l.add(o);
            }
        }
        l.sort(Comparator.comparingDouble(o -> {
            Double d = distance(shops.get(o.shop()), f);
            return d == null ? 0 : d;
        }));
        List<JSONObject> list = new ArrayList<>();
        for (PkgOffer o : l) {
            JSONObject shop = shops.get(o.shop());
            Double d = distance(shop, f);
            JSONObject item = new JSONObject().put("Shop", new JSONObject().put("StoreId", o.shop()).put("StoreName", shop.getString("name"))
                    .put("StoreAddress", shop.getString("address")).put("StoreAreaCode", shop.getString("city"))
                    .put("StorePhone", shop.getString("area") + "-" + shop.getString("phone")).put("ServicePrice", String.valueOf(o.price()))
                    .put("StoreImage", img("store" + o.shop())).put("StoreLongtitude", shop.get("lng").toString())
                    .put("StoreLatitude", shop.get("lat").toString()).put("MaintenanceId", o.id()).put("Status", o.status())
                    .put("Distances", d == null ? "0" : String.valueOf(Math.round(d))));
            for (int i = 0; i < o.goods().length(); i++) {
                Product p = products.get(o.goods().getString(i));
                item.put("Good" + (i + 1), new JSONObject().put("BocName", parts.fittingName(p.type())).put("BocId", p.type())
                        .put("BrandName", p.brand()).put("ProductName", p.name()).put("ObjectId", p.id()).put("DatabaseFormat", "product"));
            }
            list.add(item);
        }
        return answer(list);
    }
}
