// Replacement of the app's backend server (a stand-in): fitting categories, fitting goods and their offers on the shopping sites.
package com.ralvario.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartsApis {

    record Offer(String id, String good, String site, String seller, int price) { }

    private final StubServer server;
    private final ShopApis shops;
    private final JSONObject seed;
    private final Map<String, List<String>> groups = new LinkedHashMap<>();
    private final Map<String, String> fittings = new LinkedHashMap<>();
    private final Map<String, JSONObject> goods = new LinkedHashMap<>();
    private final List<Offer> offers = new ArrayList<>();

    static void register(StubServer s) throws Exception {
        PartsApis p = new PartsApis(s);
        s.shops.parts = p;
        s.register("exclusive_list", p::exclusiveList);
        s.register("exclusive", p::exclusive);
        s.register("exclusive_info", p::exclusiveInfo);
        s.register("exclusive_detail", p::exclusiveDetail);
    }

    private PartsApis(StubServer s) throws Exception {
        server = s;
        shops = s.shops;
        seed = s.seed("parts.json");
        JSONArray a = seed.getJSONArray("groups");
        for (int i = 0; i < a.length(); i++) {
            List<String> codes = new ArrayList<>();
            JSONArray items = a.getJSONArray(i).getJSONArray(1);
            for (int j = 0; j < items.length(); j++) {
                codes.add(items.getJSONArray(j).getString(0));
                fittings.put(items.getJSONArray(j).getString(0), items.getJSONArray(j).getString(1));
            }
            groups.put(a.getJSONArray(i).getString(0), codes);
        }
        a = seed.getJSONArray("goods");
        for (int i = 0; i < a.length(); i++) {
            goods.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
        }
        a = seed.getJSONArray("offers");
        for (int i = 0; i < a.length(); i++) {
            JSONArray r = a.getJSONArray(i);
            offers.add(new Offer(r.getString(0), r.getString(1), r.getString(2), r.getString(3), r.getInt(4)));
        }
    }

    /** Group name (保养配件, 油品/化学品, 轮胎, 电瓶) -> fitting category codes. */
    Map<String, List<String>> groups() {
        return groups;
    }

    String fittingName(String code) {
        return fittings.get(code);
    }

    /** Categories whose list needs the car's VIN / tire sizes first. */
    boolean showParameter(String code) throws Exception {
        return ShopApis.has(seed.getJSONArray("showParameter"), code);
    }

    /** Goods of a category that fit the car (SerialId) and, for tires, the Qltgg/Hltgg sizes when sent. */
    List<JSONObject> goodsOf(String type, Map<String, String> f, boolean bySize) throws Exception {
        String serial = ShopApis.v(f, "SerialId"), front = ShopApis.v(f, "Qltgg"), rear = ShopApis.v(f, "Hltgg");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject g : goods.values()) {
            JSONArray cars = g.getJSONArray("cars");
            String size = g.optString("size");
            if (g.getString("type").equals(type) && (cars.length() == 0 || serial.isEmpty() || ShopApis.has(cars, serial))
                    && (!bySize || size.isEmpty() || front.isEmpty() && rear.isEmpty() || size.equals(front) || size.equals(rear))) {
                l.add(g);
            }
        }
        return l;
    }

    /** Offers of a good, cheapest first; site "" or "all" = every site. */
    List<Offer> offersOf(String good, String site) {
        List<Offer> l = new ArrayList<>();
        for (Offer o : offers) {
            if (o.good().equals(good) && (site.isEmpty() || site.equals("all") || site.equals(o.site()))) {
                l.add(o);
            }
        }
        l.sort(Comparator.comparingInt(Offer::price));
        return l;
    }

    String brandName(JSONObject good) throws Exception {
        return seed.getJSONObject("brands").getJSONArray(good.getString("brand")).getString(0);
    }

    /** Fitting category banner for the labor list: number of offers for the car and the cheapest one. */
    JSONObject fittingExtra(String code, Map<String, String> f) throws Exception {
        int n = 0, min = 0;
        for (JSONObject g : goodsOf(code, f, false)) {
            for (Offer o : offersOf(g.getString("id"), "all")) {
                n++;
                min = min == 0 || o.price() < min ? o.price() : min;
            }
        }
        return new JSONObject().put("ExtraId", code).put("ExtraName", fittings.getOrDefault(code, "")).put("ExtraStoreNum", String.valueOf(n))
                .put("ExtraMinPrice", String.valueOf(min)).put("ExtraImageUrl", shops.img("cat" + code));
    }

    /** The four fitting groups, num = goods fitting the car (tires by size). */
    JSONObject exclusiveList(Map<String, String> f) throws Exception {
        JSONObject content = new JSONObject();
        for (Map.Entry<String, List<String>> g : groups.entrySet()) {
            JSONArray a = new JSONArray();
            for (String code : g.getValue()) {
                a.put(new JSONObject().put("name", fittings.get(code)).put("code", code)
                        .put("num", String.valueOf(goodsOf(code, f, true).size())).put("DateBbseFormat", "product")
                        .put("Parameter", showParameter(code) ? "show" : ""));
            }
            content.put(g.getKey(), a);
        }
        return StubServer.result(0).put("Content", content);
    }

    /**
     * Goods of a category for the car, filtered by SearchKey, FilterBrandID and FilterWeb, sorted by
     * SequencePrice (0 recommended first, 1 cheapest first, 2 dearest first). Recommend=1 with recommended
     * goods answers just those (Mark 1), otherwise pages of all (Mark 0).
     */
    JSONObject exclusive(Map<String, String> f) throws Exception {
        String type = ShopApis.v(f, "Type"), key = ShopApis.v(f, "SearchKey"), brand = ShopApis.v(f, "FilterBrandID");
        String web = ShopApis.v(f, "FilterWeb"), seq = ShopApis.v(f, "SequencePrice");
        List<JSONObject> inType = goodsOf(type, f, true), match = new ArrayList<>(), recommended = new ArrayList<>();
        Map<JSONObject, List<Offer>> sold = new LinkedHashMap<>();
        Set<String> brands = new LinkedHashSet<>(), sites = new LinkedHashSet<>();
        for (JSONObject g : inType) {
            brands.add(g.getString("brand"));
            offersOf(g.getString("id"), "all").forEach(o -> sites.add(o.site()));
            List<Offer> os = offersOf(g.getString("id"), web);
            if ((g.getString("name").contains(key) || brandName(g).contains(key))
                    && (brand.isEmpty() || brand.equals("0") || brand.equals(g.getString("brand"))) && !os.isEmpty()) {
                match.add(g);
                sold.put(g, os);
            }
        }
        Comparator<JSONObject> byPrice = Comparator.comparingInt(g -> sold.get(g).get(0).price());
        match.sort(seq.equals("1") ? byPrice : seq.equals("2") ? byPrice.reversed() : Comparator.comparingInt(g -> -g.optInt("rec")));
        for (JSONObject g : match) {
            if (g.getInt("rec") == 1) {
                recommended.add(g);
            }
        }
        boolean recMode = ShopApis.v(f, "Recommend").equals("1") && !recommended.isEmpty();
        JSONArray content = new JSONArray(), brandList = new JSONArray(), siteList = new JSONArray();
        for (JSONObject g : recMode ? (ShopApis.index(f) == 1 ? recommended : List.<JSONObject>of()) : ShopApis.page(match, f)) {
            List<Offer> os = sold.get(g);
            content.put(new JSONObject().put("GoodImageUrl", shops.img("good" + g.getString("id")))
                    .put("MinPrice", String.valueOf(os.get(0).price())).put("GoodName", g.getString("name")).put("GoodId", g.getString("id"))
                    .put("ShopNum", String.valueOf(os.size())).put("BrandName", brandName(g)).put("Tag", g.getString("tag")));
        }
        brandList.put(new JSONObject().put("BrandName", "全部").put("BrandId", "0"));
        for (String b : brands) {
            brandList.put(new JSONObject().put("BrandName", seed.getJSONObject("brands").getJSONArray(b).getString(0)).put("BrandId", b));
        }
        siteList.put(new JSONObject().put("WebSiteName", "全部").put("WebSiteId", "all"));
        for (String key2 : seed.getJSONObject("sites").keySet()) {
            if (sites.contains(key2)) {
                siteList.put(new JSONObject().put("WebSiteName", seed.getJSONObject("sites").getString(key2)).put("WebSiteId", key2));
            }
        }
        return StubServer.result(content.length() == 0 ? 4 : 0).put("Content", content).put("Mark", recMode ? "1" : "0")
                .put("RecommendNum", String.valueOf(recommended.size())).put("TotleNum", String.valueOf(match.size()))
                .put("Brand", brandList).put("WebSite", siteList).put("ExtraItem", shops.laborExtra("1" + type, f));
    }

    /** One good with its offers (WebSite "all" or one site). */
    JSONObject exclusiveInfo(Map<String, String> f) throws Exception {
        JSONObject g = goods.get(ShopApis.v(f, "GoodId"));
        if (g == null) {
            return StubServer.result(4);
        }
        List<Offer> os = offersOf(g.getString("id"), ShopApis.v(f, "WebSite"));
        JSONArray about = new JSONArray();
        for (Offer o : os) {
            about.put(new JSONObject().put("ObjectId", o.id()).put("ObjectName", brandName(g) + " " + g.getString("name"))
                    .put("ObjectPrice", String.valueOf(o.price())).put("ObjectSeller", o.seller()).put("ObjectSite", o.site()));
        }
        return StubServer.result(0).put("Content", new JSONObject().put("GoodProperty", g.getString("prop"))
                .put("GoodTitle", brandName(g) + " " + g.getString("name")).put("GoodImg", new JSONArray().put(shops.img("good" + g.getString("id"))))
                .put("ShopNum", String.valueOf(os.size())).put("MinPrice", os.isEmpty() ? "0" : String.valueOf(os.get(0).price()))
                .put("GoodInfo", g.getString("info"))
                .put("BrandInfo", seed.getJSONObject("brands").getJSONArray(g.getString("brand")).getString(1)).put("Tag", g.getString("tag")))
                .put("About_Object", about);
    }

    /** One offer (GoodId = offer id), with its comments, favourites and the token user's favourite flag. */
    JSONObject exclusiveDetail(Map<String, String> f) throws Exception {
        String id = ShopApis.v(f, "GoodId");
        Offer o = offers.stream().filter(x -> x.id().equals(id)).findFirst().orElse(null);
        if (o == null) {
            return StubServer.result(4).put("Content", new JSONArray());
        }
        JSONObject g = goods.get(o.good());
        String[] st = shops.commentStats(id);
        return StubServer.result(0).put("Content", new JSONArray().put(new JSONObject().put("GoodId", id).put("GoodSource", o.site())
                .put("GoodProperty", g.getString("prop")).put("GoodImageUrl", new JSONArray().put(shops.img("good" + g.getString("id"))))
                .put("GoodName", brandName(g) + " " + g.getString("name")).put("GoodPrice", String.valueOf(o.price()))
                .put("GoodStar", st[0]).put("GoodComment", st[1])
                .put("IsFavorite", server.accounts.isFavorite(ShopApis.v(f, "Token"), id) ? "1" : "0")
                .put("FavoriteNum", String.valueOf(shops.favorites(id))).put("GoodUrl", "http://" + o.site() + ".example/item/" + id)));
    }
}
