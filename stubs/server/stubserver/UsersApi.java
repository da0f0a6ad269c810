// Stand-in for the shop's web API (not available here): users, follows, stores, ratings, profile settings.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Data.Rating;
import stubserver.Data.Store;
import stubserver.Data.User;
import stubserver.StubServer.Req;

class UsersApi {
    static void register(Map<String, StubServer.Api> r) {
        r.put("userdetails", UsersApi::details);
        r.put("findfriends", UsersApi::findFriends);
        r.put("followuser", q -> follow(q, true));
        r.put("unfollowuser", q -> follow(q, false));
        r.put("followingid", UsersApi::followingIds);
        r.put("followers", UsersApi::followers);
        r.put("storefollower", UsersApi::storeFollowers);
        r.put("following", UsersApi::following);
        r.put("storeprofile", UsersApi::storeProfile);
        r.put("allstores", UsersApi::allStores);
        r.put("userfollowstoreid", UsersApi::followedStoreIds);
        r.put("userfollowstore", UsersApi::followedStores);
        r.put("followstore", q -> followStore(q, true));
        r.put("unfollowstore", q -> followStore(q, false));
        r.put("nearmeshop", UsersApi::nearMeShops);
        r.put("rating", UsersApi::rating);
        r.put("editprofile", UsersApi::editProfile);
        r.put("emailsettings", UsersApi::emailSettings);
        r.put("sellersignup", UsersApi::sellerSignUp);
    }

    static String followState(boolean following) { return following ? "unfollow" : "follow"; }

    static Object details(Req q) throws Exception {
        User u = q.s("userName").isEmpty() ? Data.users.get(q.i("userId", 0)) : Data.byName(q.s("userName"));
        if (u == null) return StubServer.fail("No such user");
        return StubServer.ok().put("result", new JSONObject().put("userId", String.valueOf(u.id)).put("userName", u.name).put("fullName", u.fullName)
            .put("imageName", new JSONObject().put("thumb70", Data.avatar(u.id, 70)).put("thumb150", Data.avatar(u.id, 150)))
            .put("seller", u.seller ? "1" : "0").put("storeId", u.seller ? String.valueOf(u.storeId) : ""));
    }

    static Object findFriends(Req q) throws Exception {
        int me = q.user("userId");
        String k = q.s("username").trim().toLowerCase();
        List<User> l = new ArrayList<User>();
        for (User u : Data.users.values()) if (u.id != me && (u.name.toLowerCase().contains(k) || u.fullName.toLowerCase().contains(k))) l.add(u);
        JSONArray a = new JSONArray();
        for (User u : q.page(l))
            a.put(new JSONObject().put("UserId", String.valueOf(u.id)).put("userName", u.name).put("fullName", u.fullName)
                .put("imageName", Data.avatar(u.id, 150)).put("status", followState(Data.follows(me).containsKey(u.id))));
        return StubServer.ok().put("result", a);
    }

    static Object follow(Req q, boolean on) throws Exception {
        int me = q.user("userId"), other = q.user("followId");
        if (me == 0 || other == 0 || me == other) return StubServer.fail("Cannot follow");
        if (on) Data.follows(me).putIfAbsent(other, Data.now()); else Data.follows(me).remove(other);
        return StubServer.ok();
    }

    static Object followingIds(Req q) throws Exception {
        JSONArray a = new JSONArray();
        for (int id : Data.follows(q.user("userId")).keySet()) a.put(new JSONObject().put("userId", String.valueOf(id)));
        return StubServer.ok().put("result", new JSONObject().put("following", a));
    }

    static JSONObject person(int id, int viewer) throws Exception {
        User u = Data.users.get(id);
        return new JSONObject().put("userId", String.valueOf(id)).put("userName", u.name).put("firstName", u.fullName)
            .put("profileImage", Data.avatar(id, 150)).put("status", followState(Data.follows(viewer).containsKey(id)));
    }

    /** Users following a user (store == false) or a store, newest first. */
    static List<Integer> followersOf(int target, boolean store) {
        List<Integer> l = new ArrayList<Integer>();
        for (int u : Data.users.keySet()) if ((store ? Data.storeFollows(u) : Data.follows(u)).containsKey(target)) l.add(u);
        l.sort(Comparator.comparingLong(u -> -(store ? Data.storeFollows(u) : Data.follows(u)).get(target)));
        return l;
    }

    static Object followers(Req q) throws Exception {
        int u = q.user("userId");
        JSONArray a = new JSONArray();
        for (int id : q.page(followersOf(u, false))) a.put(person(id, u));
        return StubServer.ok().put("result", new JSONObject().put("followers", a));
    }

    static Object storeFollowers(Req q) throws Exception {
        JSONArray a = new JSONArray();
        for (int id : q.page(followersOf(q.i("storeId", 0), true))) a.put(person(id, q.user("userId")));
        return StubServer.ok().put("result", new JSONObject().put("followers", a));
    }

    static Object following(Req q) throws Exception {
        int u = q.user("userId");
        List<Integer> l = new ArrayList<Integer>(Data.follows(u).keySet());
        java.util.Collections.reverse(l);
        JSONArray a = new JSONArray();
        for (int id : q.page(l)) a.put(person(id, u));
        return StubServer.ok().put("result", new JSONObject().put("following", a));
    }

    static double avgRating(int seller) {
        double s = 0; int n = 0;
        for (Rating r : Data.ratings) if (r.sellerId == seller) { s += r.stars; n++; }
        return n == 0 ? 0 : s / n;
    }

    static Object storeProfile(Req q) throws Exception {
        Store s = Data.stores.get(q.i("storeId", 0));
        if (s == null) return StubServer.fail("No such store");
        return StubServer.ok().put("average_rating", String.format(java.util.Locale.ROOT, "%.1f", avgRating(s.userId)))
            .put("following", Data.storeFollows(q.user("userId")).containsKey(s.id) ? "yes" : "no")
            .put("result", new JSONObject().put("userId", String.valueOf(s.userId)).put("storeId", String.valueOf(s.id)).put("storeName", s.name)
                .put("merchantName", Data.name(s.userId)).put("about", s.about)
                .put("imageName", new JSONObject().put("thumb70", Data.logo(s, 70, 70)).put("thumb150", Data.logo(s, 150, 150)).put("bannerImg", Data.logo(s, 600, 200))));
    }

    static JSONObject storeRow(Store s, int viewer) throws Exception {
        return new JSONObject().put("storeId", String.valueOf(s.id)).put("storeName", s.name).put("merchantName", Data.name(s.userId))
            .put("imageName", Data.logo(s, 150, 150)).put("status", followState(Data.storeFollows(viewer).containsKey(s.id)));
    }

    static Object allStores(Req q) throws Exception {
        String k = q.s("store").trim().toLowerCase();
        List<Store> l = new ArrayList<Store>();
        for (Store s : Data.stores.values()) {
            User o = Data.users.get(s.userId);
            if (s.name.toLowerCase().contains(k) || o.name.toLowerCase().contains(k) || o.fullName.toLowerCase().contains(k)) l.add(s);
        }
        JSONArray a = new JSONArray();
        for (Store s : q.page(l)) a.put(storeRow(s, q.user("userId")));
        return StubServer.ok().put("result", a);
    }

    static Object followedStoreIds(Req q) throws Exception {
        JSONArray a = new JSONArray();
        for (int id : q.page(new ArrayList<Integer>(Data.storeFollows(q.user("userId")).keySet()))) a.put(new JSONObject().put("storeId", String.valueOf(id)));
        return StubServer.ok().put("result", new JSONObject().put("following", a));
    }

    static Object followedStores(Req q) throws Exception {
        int u = q.user("userId");
        List<Integer> l = new ArrayList<Integer>(Data.storeFollows(u).keySet());
        java.util.Collections.reverse(l);
        JSONArray a = new JSONArray();
        for (int id : q.page(l)) {
            Store s = Data.stores.get(id);
            a.put(new JSONObject().put("storeId", String.valueOf(id)).put("userId", String.valueOf(s.userId)).put("storeName", s.name)
                .put("merchantName", Data.name(s.userId)).put("profileImage", Data.logo(s, 150, 150)).put("status", "unfollow"));
        }
        return StubServer.ok().put("result", new JSONObject().put("following", a));
    }

    static Object followStore(Req q, boolean on) throws Exception {
        int me = q.user("userId"), s = q.i("storeId", 0);
        if (me == 0 || !Data.stores.containsKey(s)) return StubServer.fail("Cannot follow");
        if (on) Data.storeFollows(me).putIfAbsent(s, Data.now()); else Data.storeFollows(me).remove(s);
        return StubServer.ok();
    }

    static Object nearMeShops(Req q) throws Exception {
        double lat = q.d("lat", Double.NaN), lon = q.d("long", Double.NaN), dist = q.d("distance", 100);
        List<Store> l = new ArrayList<Store>();
        for (Store s : Data.stores.values()) if (Data.km(lat, lon, s.lat, s.lon) <= dist) l.add(s);
        l.sort(Comparator.comparingDouble(s -> Data.km(lat, lon, s.lat, s.lon)));
        JSONArray a = new JSONArray();
        for (Store s : q.page(l)) a.put(storeRow(s, q.user("userId")));
        return StubServer.ok().put("result", a);
    }

    static Object rating(Req q) throws Exception {
        User u = Data.users.get(q.i("userId", 0));
        if (u == null) return StubServer.fail("No such user");
        JSONArray a = new JSONArray();
        for (Rating r : Data.ratings)
            if (r.sellerId == u.id) {
                User b = Data.users.get(r.userId);
                a.put(new JSONObject().put("username", b.fullName).put("username_url", b.name).put("userId", String.valueOf(b.id))
                    .put("profile_image", Data.avatar(b.id, 70)).put("reviews", r.review).put("ratings", String.valueOf(r.stars)));
            }
        double avg = avgRating(u.id);
        Store s = Data.stores.get(u.storeId);
        return StubServer.ok().put("ratingpercentage", String.valueOf(Math.round(avg * 20))).put("ratingcount", String.valueOf(a.length()))
            .put("average_rating", String.format(java.util.Locale.ROOT, "%.1f", avg)).put("userDescription", u.about).put("storeName", s == null ? "" : s.name).put("result", a);
    }

    static Object editProfile(Req q) throws Exception {
        User u = Data.users.get(q.user("userId"));
        if (u == null || q.s("fullName").trim().isEmpty()) return StubServer.fail("Cannot update profile");
        u.fullName = q.s("fullName").trim();
        return StubServer.ok();
    }

    static Object emailSettings(Req q) throws Exception {
        User u = Data.users.get(q.user("userId"));
        if (u == null) return StubServer.fail("Please sign in");
        if (!q.s("subscribe").isEmpty()) u.subscribe = q.s("subscribe").equals("1");
        return StubServer.ok().put("subscribe", u.subscribe ? "1" : "0");
    }

    static Object sellerSignUp(Req q) throws Exception {
        User u = Data.users.get(q.user("userId"));
        String name = q.s("storeName").trim();
        if (u == null || name.isEmpty()) return StubServer.fail("Cannot create store");
        if (u.seller) Data.stores.get(u.storeId).name = name;
        else Data.addStore(u, name, Data.REF_LAT, Data.REF_LON, u.color);
        return StubServer.ok().put("storeId", String.valueOf(u.storeId));
    }
}
