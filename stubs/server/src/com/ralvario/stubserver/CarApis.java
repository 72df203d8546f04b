// Replacement of the app's backend server (a stand-in): car data from seed/cars.json (VIN decoding, tire sizes).
package com.ralvario.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarApis {

    /** brands[] -> series[] -> vehicles[] (vin prefix) -> displacements[] -> styles[] (front/rear tire sizes). */
    private JSONArray brands;

    static void register(StubServer s) throws Exception {
        CarApis c = new CarApis();
        c.brands = s.seed("cars.json").getJSONArray("brands");
        s.register("car_vin", c::carVin);
        s.register("exclusive_tire_size", c::tireSize);
    }

    /** 1 several vehicles, 2 several displacements, 3 several styles (or asked with JumpCode 3), 4 one style. */
    private JSONObject carVin(Map<String, String> f) throws Exception {
        String vin = AccountApis.v(f, "Vin").toUpperCase();
        JSONArray outV = new JSONArray(), outD = new JSONArray(), outS = new JSONArray();
        JSONObject content = new JSONObject().put("Vehicle", outV).put("Car_Displacement", outD).put("Car_Style", outS);
        if (!vin.matches("[A-HJ-NPR-Z0-9]{17}")) {
            return StubServer.result(3).put("Content", content);
        }
        List<JSONObject[]> found = new ArrayList<>();   // {series, vehicle}
        boolean otherSeries = false;
        for (JSONObject b : list(brands)) {
            for (JSONObject s : list(b.getJSONArray("series"))) {
                for (JSONObject v : list(s.getJSONArray("vehicles"))) {
                    if (vin.startsWith(v.getString("vin"))) {
                        if (matches(f, "BrandId", b.getString("id")) && matches(f, "SerialId", s.getString("id"))) {
                            found.add(new JSONObject[] {s, v});
                        } else {
                            otherSeries = true;
                        }
                    }
                }
            }
        }
        if (found.isEmpty()) {
            return StubServer.result(otherSeries ? 5 : 4).put("Content", content);
        }
        String vehicleId = AccountApis.v(f, "VehicleId");
        if (!vehicleId.isEmpty()) {
            found.removeIf(sv -> !sv[1].optString("id").equals(vehicleId));
            if (found.isEmpty()) {
                return StubServer.result(8).put("Content", content);
            }
        }
        for (JSONObject[] sv : found) {
            outV.put(new JSONObject().put("VehicleId", sv[1].getString("id"))
                    .put("VehicleName", sv[1].getString("name")).put("SerialName", sv[0].getString("name")));
        }
        if (found.size() > 1) {
            return StubServer.result(0).put("JumpCode", "1").put("Content", content);
        }
        JSONObject vehicle = found.get(0)[1];
        List<JSONObject> disps = pick(list(vehicle.getJSONArray("displacements")), AccountApis.v(f, "DisplacementId"));
        for (JSONObject d : disps) {
            outD.put(new JSONObject().put("DisplacementId", d.getString("id")).put("DisplacementName", d.getString("name")));
        }
        if (disps.size() > 1) {
            return StubServer.result(0).put("JumpCode", "2").put("Content", content);
        }
        boolean askList = "3".equals(f.get("JumpCode"));
        List<JSONObject> styles = list(disps.get(0).getJSONArray("styles"));
        if (!askList) {
            styles = pick(styles, AccountApis.v(f, "StyleId"));
        }
        for (JSONObject st : styles) {
            outS.put(new JSONObject().put("StyleId", st.getString("id")).put("StyleName", st.getString("name"))
                    .put("CarBrandModel", vehicle.getString("name"))
                    .put("Qltgg", st.getJSONArray("front").getString(0)).put("Hltgg", st.getJSONArray("rear").getString(0)));
        }
        return StubServer.result(0).put("JumpCode", askList || styles.size() > 1 ? "3" : "4").put("Content", content);
    }

    /** Front and rear sizes that fit the car's style (all styles of the series when no style is set). */
    private JSONObject tireSize(Map<String, String> f) throws Exception {
        List<JSONObject> styles = new ArrayList<>();
        if (AccountApis.v(f, "SerialId").isEmpty()) {
            return StubServer.result(4);
        }
        for (JSONObject b : list(brands)) {
            for (JSONObject s : list(b.getJSONArray("series"))) {
                if (!matches(f, "BrandId", b.getString("id")) || !matches(f, "SerialId", s.getString("id"))) {
                    continue;
                }
                for (JSONObject v : list(s.getJSONArray("vehicles"))) {
                    for (JSONObject d : list(v.getJSONArray("displacements"))) {
                        for (JSONObject st : list(d.getJSONArray("styles"))) {
                            if (matches(f, "StyleId", st.getString("id")) && matches(f, "DisplacementId", d.getString("id"))) {
                                styles.add(st);
                            }
                        }
                    }
                }
            }
        }
        if (styles.isEmpty()) {
            return StubServer.result(4);
        }
        boolean oneStyle = !AccountApis.v(f, "StyleId").isEmpty();
        return StubServer.result(0).put("Content", new JSONObject()
                .put("Qltgg", sizes(styles, "front", oneStyle)).put("Hltgg", sizes(styles, "rear", oneStyle)));
    }

    private static JSONArray sizes(List<JSONObject> styles, String side, boolean oneStyle) throws Exception {
        Set<String> all = new LinkedHashSet<>();
        for (JSONObject st : styles) {
            JSONArray a = st.getJSONArray(side);
            for (int i = 0; i < a.length(); i++) {
                all.add(a.getString(i));
            }
        }
        JSONArray out = new JSONArray();
        String factory = styles.get(0).getJSONArray(side).getString(0);
        for (String size : all) {
            out.put(new JSONObject().put("TireSize", size).put("Default", String.valueOf(oneStyle && size.equals(factory))));
        }
        return out;
    }

    /** The entries whose id is the wanted one, or all of them when none is wanted or none matches. */
    private static List<JSONObject> pick(List<JSONObject> all, String id) throws Exception {
        for (JSONObject o : all) {
            if (o.getString("id").equals(id)) {
                return List.of(o);
            }
        }
        return all;
    }

    /** True when the form does not name the key or names this value. */
    private static boolean matches(Map<String, String> f, String key, String value) {
        String s = AccountApis.v(f, key);
        return s.isEmpty() || s.equals(value);
    }

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }
}
