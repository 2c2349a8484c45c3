// Replacement for the app's backend (and router/directions/images), used for runs and tests here.
// This part holds the seed data and what users do (in memory) and answers the JSON actions.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Backend {

    static class User {
        String firstname, lastname, email, birthday, gender, googleId, password;
        final Set<String> favourites = new HashSet<String>();
        final Map<String, Integer> rates = new LinkedHashMap<String, Integer>();
    }

    final JSONArray categories;
    final Map<String, JSONObject> companies = new LinkedHashMap<String, JSONObject>();
    final Map<String, Long> addedAt = new HashMap<String, Long>();
    final Map<String, Long> updatedAt = new HashMap<String, Long>();
    final Map<String, Long> deletedAt = new LinkedHashMap<String, Long>();
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> passwordsSent = new HashMap<String, String>();
    final Set<String> inactive = new HashSet<String>();
    final Set<String> loggedIn = new HashSet<String>();
    final Set<String> couponsUsed = new HashSet<String>();
    final Set<String> formsFilled = new HashSet<String>();
    final List<JSONObject> contactMessages = new ArrayList<JSONObject>();
    final Random random = new Random();
    String network;
    long changeTime = System.currentTimeMillis() / 1000;
    String base; // the server's base url, ends with "/"

    Backend(JSONObject seed) throws JSONException {
        categories = seed.getJSONArray("categories");
        JSONArray list = seed.getJSONArray("companies");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            companies.put(c.getString("comp_id"), c);
        }
    }

    static String phone(String p) {
        if (p == null) return null;
        p = p.replace(" ", "");
        return p.startsWith("+") ? p.substring(1) : p;
    }

    // A new change time: a plain decimal, strictly increasing.
    long stamp() {
        changeTime = Math.max(System.currentTimeMillis() / 1000, changeTime + 1);
        return changeTime;
    }

    // ---- changes made by tests ----

    synchronized void addCompany(JSONObject c) throws JSONException {
        String id = c.getString("comp_id");
        (companies.containsKey(id) ? updatedAt : addedAt).put(id, stamp());
        companies.put(id, c);
        deletedAt.remove(id);
    }

    synchronized void deleteCompany(String id) {
        if (companies.remove(id) != null) deletedAt.put(id, stamp());
    }

    synchronized void renameCompany(String id, String name, String namePersian) throws JSONException {
        JSONObject c = companies.get(id);
        if (c == null) return;
        c.put("name", name);
        c.put("name_persian", namePersian);
        updatedAt.put(id, stamp());
    }

    // ---- answers ----

    static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("result", "failure")
                .put("error", new JSONObject().put("message", message).put("error_desc", message));
    }

    static JSONObject success(JSONObject response) throws JSONException {
        JSONObject o = new JSONObject().put("result", "success");
        return response == null ? o : o.put("response", response);
    }

    synchronized JSONObject answer(String endpoint, Map<String, String> f) throws JSONException {
        String action = get(f, "action");
        String key = endpoint + "/" + action;
        String ph = phone(get(f, "phone_number"));
        User u = ph == null ? null : users.get(ph);
        JSONObject c = companies.get(String.valueOf(get(f, "compid")));
        String locale = "fa".equals(get(f, "locale")) ? "fa" : "en";

        if (key.equals("companyinfo/get_all")) {
            JSONArray list = new JSONArray();
            for (JSONObject each : companies.values()) list.put(company(each));
            return success(new JSONObject().put("companies", list)).put("company_update_time", changeTime);
        }
        if (key.equals("companyinfo/get_change")) {
            long since = toLong(get(f, "last_update_time"));
            JSONArray add = new JSONArray(), update = new JSONArray(), delete = new JSONArray();
            for (String id : companies.keySet()) {
                if (time(addedAt, id) > since) add.put(company(companies.get(id)));
                else if (time(updatedAt, id) > since) update.put(company(companies.get(id)));
            }
            for (String id : deletedAt.keySet()) if (deletedAt.get(id) > since) delete.put(id);
            return success(new JSONObject().put("add", add).put("delete", delete).put("update", update))
                    .put("company_update_time", changeTime);
        }
        if (key.equals("companyinfo/get_menu")) {
            return success(new JSONObject().put("company_menu", c == null ? new JSONArray() : menu(c, null)));
        }
        if (key.equals("companyinfo/get_about")) {
            String id = get(f, "id");
            if (id == null || !companies.containsKey(id)) return failure("Unknown company");
            return success(new JSONObject().put("url", base + "about/" + id + "?locale=" + locale));
        }
        if (key.equals("companyinfo/add_contact_message")) {
            if (get(f, "name") == null || get(f, "message") == null) return failure("Name and message are required");
            contactMessages.add(new JSONObject().put("compid", get(f, "compid")).put("phone_number", ph)
                    .put("name", get(f, "name")).put("message", get(f, "message")));
            return success(null);
        }
        if (key.equals("companyinfo/extra_field")) {
            JSONObject s = c == null ? null : c.optJSONObject("social");
            JSONObject social = new JSONObject();
            for (String n : new String[]{"instagram", "telegram", "facebook"}) social.put(n, s == null ? "" : s.optString(n));
            boolean form = c != null && c.optBoolean("has_form");
            String id = c == null ? "" : c.getString("comp_id");
            return success(new JSONObject().put("social_infos", social)
                    .put("url", form ? base + "form?compid=" + id + "&phone=" + ph : "null")
                    .put("fill", formsFilled.contains(id + "|" + ph) ? "yes" : "no"));
        }
        if (key.equals("companyinfo/get_image")) {
            JSONArray images = new JSONArray();
            JSONArray alts = c == null ? new JSONArray() : c.optJSONArray("images");
            for (int i = 0; alts != null && i < alts.length(); i++) {
                images.put(new JSONObject().put("fileName", base + "img/" + c.getString("comp_id") + "_" + (i + 1) + ".png")
                        .put("alt", alts.getString(i)));
            }
            Integer mine = u == null || c == null ? null : u.rates.get(c.getString("comp_id"));
            return success(new JSONObject().put("user_rate", mine == null ? 0 : mine)
                    .put("rate", c == null ? 0 : rate(c))
                    .put("public_rate", c == null ? "no" : c.optString("public_rate", "yes"))
                    .put("images", images));
        }
        if (key.equals("companyinfo/search")) return search(f);
        if (key.equals("company_category/get_all_2")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject cat = categories.getJSONObject(i);
                list.put(new JSONObject().put("category_id", cat.getLong("category_id"))
                        .put("url", base + "cat/" + cat.getLong("category_id") + ".png")
                        .put("name_fa", cat.getString("name_fa")).put("name_en", cat.getString("name_en")));
            }
            return success(new JSONObject().put("categories", list));
        }
        if (key.equals("user_register/check_register")) {
            return success(new JSONObject().put("registered", u != null ? "yes" : "no"));
        }
        if (key.equals("user_register/register")) {
            for (String n : new String[]{"phone_number", "firstname", "lastname", "email"}) {
                if (get(f, n) == null) return failure("Missing field: " + n);
            }
            if (u != null) return failure("This phone number is already registered");
            u = new User();
            users.put(ph, u);
            profile(u, f);
            return success(null);
        }
        if (key.equals("userinfo/get")) {
            if (u == null) return failure("Unknown phone number");
            return success(new JSONObject().put("firstname", u.firstname).put("lastname", u.lastname)
                    .put("email", u.email).put("birthday", u.birthday).put("gender", u.gender)
                    .put("google_id", u.googleId));
        }
        if (key.equals("userinfo/update")) {
            if (u == null) return failure("Unknown phone number");
            profile(u, f);
            return success(null);
        }
        if (key.equals("userinfo/use_coupon")) {
            String code = get(f, "coupon_code");
            if (c == null) return failure("You are not in a company's network");
            JSONArray coupons = c.optJSONArray("coupons");
            boolean known = false;
            for (int i = 0; coupons != null && i < coupons.length(); i++) known |= coupons.getString(i).equals(code);
            if (!known) return failure("Unknown coupon");
            if (!couponsUsed.add(c.getString("comp_id") + "|" + ph + "|" + code)) return failure("Coupon already used");
            return success(null);
        }
        if (key.equals("userinfo/change_password")) {
            if (u == null) return failure("Unknown phone number");
            if (u.password == null || !u.password.equals(get(f, "old_password"))) return failure("Wrong old password");
            if (get(f, "new_password") == null) return failure("New password is empty");
            u.password = get(f, "new_password");
            return success(null);
        }
        if (key.equals("userinfo/set_rate")) {
            int r = (int) toLong(get(f, "rate"));
            if (u == null || c == null || r < 1 || r > 5) return failure("Bad phone number, company or rate");
            u.rates.put(c.getString("comp_id"), r);
            return success(null);
        }
        if (key.equals("userinfo/set_favourite")) {
            String fav = get(f, "favourite");
            if (u == null || c == null || !("insert".equals(fav) || "delete".equals(fav))) {
                return failure("Bad phone number, company or favourite");
            }
            if (fav.equals("insert")) u.favourites.add(c.getString("comp_id"));
            else u.favourites.remove(c.getString("comp_id"));
            return success(null);
        }
        if (key.equals("userinfo/get_favourites")) {
            JSONArray favs = new JSONArray(), rates = new JSONArray();
            if (u != null) {
                for (String id : u.favourites) favs.put(id);
                for (String id : u.rates.keySet()) rates.put(new JSONObject().put("comp_id", id).put("rate", u.rates.get(id)));
            }
            return success(new JSONObject().put("favourites", favs).put("rates", rates));
        }
        if (key.equals("login/login")) {
            u = users.get(phone(get(f, "username")));
            boolean ok = u != null && u.password != null && u.password.equals(get(f, "password"));
            return success(new JSONObject().put("login", ok ? "true" : "false"));
        }
        if (key.equals("login/get_password")) {
            if (u == null) return failure("This phone number is not registered");
            u.password = String.valueOf(10000 + random.nextInt(90000));
            passwordsSent.put(ph, u.password);
            System.out.println(("call".equals(get(f, "type")) ? "Call to " : "SMS to ") + ph
                    + ": your IxviTia password is " + u.password);
            return success(null);
        }
        if (key.equals("nas/disconnect")) {
            return loggedIn.remove(ph) ? success(null) : failure("Not logged in at the router");
        }
        if (key.equals("nas/network_info")) {
            return success(new JSONObject().put("company_id", network == null ? "null" : network)
                    .put("nas_ip", network == null ? "" : base.substring(7, base.length() - 1))
                    .put("mik_pass", ""));
        }
        return failure("Unknown action " + key);
    }

    // The hotspot router's login page: the answer's text.
    synchronized String routerLogin(String username, String password) {
        String ph = username == null ? "" : username.replaceAll("[^0-9]", "");
        User u = users.get(ph);
        if (u != null && inactive.contains(ph)) return "Your User Name Is Inactive";
        if (u == null || u.password == null || !u.password.equals(password)) return "invalid username or password";
        loggedIn.add(ph);
        return "You are logged in";
    }

    JSONObject search(Map<String, String> f) throws JSONException {
        String keyword = get(f, "keyword") == null ? "" : get(f, "keyword").trim().toLowerCase(Locale.ROOT);
        boolean menuSearch = "menu".equals(get(f, "type"));
        boolean byDistance = "distance".equals(get(f, "base"));
        double lat = toDouble(get(f, "lat")), lon = toDouble(get(f, "long"));
        double range = get(f, "range") == null ? 60 : toDouble(get(f, "range"));
        Set<String> cats = new HashSet<String>();
        String cat = get(f, "category[]") != null ? get(f, "category[]") : get(f, "category");
        for (String id : (cat == null ? "" : cat).replace("[", "").replace("]", "").split(",")) {
            if (id.trim().length() > 0) cats.add(id.trim());
        }
        boolean all = cats.isEmpty() || cats.contains("0");

        final Map<JSONObject, Double> order = new HashMap<JSONObject, Double>();
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : companies.values()) {
            if (!all && !cats.contains(c.getString("cat_id"))) continue;
            JSONObject out = company(c);
            if (menuSearch) {
                JSONArray items = menu(c, keyword);
                if (items.length() == 0) continue;
                out.put("menu", items);
            } else {
                if (!(c.getString("name").toLowerCase(Locale.ROOT).contains(keyword)
                        || c.getString("name_persian").contains(keyword))) continue;
                out.put("menu", new JSONArray());
            }
            double d = distance(c, lat, lon);
            if (byDistance && d > range) continue;
            order.put(out, byDistance ? d : -rate(c));
            found.add(out);
        }
        java.util.Collections.sort(found, new java.util.Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(order.get(a), order.get(b));
            }
        });
        return success(new JSONObject().put("companies", new JSONArray(found)));
    }

    // A company as the app reads it (get_all, get_change, search).
    JSONObject company(JSONObject c) throws JSONException {
        JSONArray locations = new JSONArray();
        JSONArray seed = c.getJSONArray("locations");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject l = seed.getJSONObject(i);
            locations.put(new JSONObject().put("location_lat", l.getDouble("location_lat"))
                    .put("location_long", l.getDouble("location_long")).put("nasname", l.getString("nasname"))
                    .put("address", l.optString("address")).put("phone", l.optString("phone")));
        }
        return new JSONObject().put("comp_id", c.getString("comp_id")).put("name", c.getString("name"))
                .put("name_persian", c.getString("name_persian")).put("cat_id", c.getString("cat_id"))
                .put("url", c.optString("url")).put("rate", rate(c))
                .put("public_rate", c.optString("public_rate", "yes")).put("locations", locations);
    }

    // Menu items, all or those whose name contains keyword.
    JSONArray menu(JSONObject c, String keyword) throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray seed = c.optJSONArray("menu");
        String id = c.getString("comp_id");
        for (int i = 0; seed != null && i < seed.length(); i++) {
            JSONObject m = seed.getJSONObject(i);
            if (keyword != null && !m.getString("name").toLowerCase(Locale.ROOT).contains(keyword)) continue;
            items.put(new JSONObject().put("name", m.getString("name")).put("price", m.getString("price"))
                    .put("desc", m.optString("desc")).put("url", base + "menu/" + id + "_" + (i + 1) + ".png")
                    .put("compid", id));
        }
        return items;
    }

    // The public rate: rounded average of the users' rates, else the seed's.
    int rate(JSONObject c) throws JSONException {
        String id = c.getString("comp_id");
        int sum = 0, n = 0;
        for (User u : users.values()) {
            Integer r = u.rates.get(id);
            if (r != null) { sum += r; n++; }
        }
        return n == 0 ? c.optInt("rate") : Math.round((float) sum / n);
    }

    void profile(User u, Map<String, String> f) {
        u.firstname = or(get(f, "firstname"), u.firstname);
        u.lastname = or(get(f, "lastname"), u.lastname);
        u.email = or(get(f, "email"), u.email);
        u.birthday = or(get(f, "birthday"), u.birthday);
        u.googleId = or(get(f, "google_id"), u.googleId);
        String g = get(f, "gender");
        if (g != null) u.gender = g.equalsIgnoreCase("female") || g.equals("1") || g.equals("\u0632\u0646") ? "1" : "0";
        if (u.gender == null) u.gender = "0";
    }

    // Nearest non-zero location, km (haversine).
    static double distance(JSONObject c, double lat, double lon) throws JSONException {
        double best = Double.MAX_VALUE;
        JSONArray l = c.getJSONArray("locations");
        for (int i = 0; i < l.length(); i++) {
            double a = l.getJSONObject(i).getDouble("location_lat"), b = l.getJSONObject(i).getDouble("location_long");
            if (a != 0 && b != 0) best = Math.min(best, haversine(lat, lon, a, b));
        }
        return best;
    }

    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    // A form value; missing, empty and "null" are all null.
    static String get(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null || v.trim().length() == 0 || v.trim().equals("null") ? null : v;
    }

    static String or(String a, String b) {
        return a != null ? a : b != null ? b : "";
    }

    static long time(Map<String, Long> m, String id) {
        Long t = m.get(id);
        return t == null ? 0 : t;
    }

    static long toLong(String s) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
