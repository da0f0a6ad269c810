// Stand-in for the shop's web API (not available here): item feeds, search, filters, likes, comments, hashtags, lists.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Data.Comment;
import stubserver.Data.Item;
import stubserver.Data.Photo;
import stubserver.Data.Size;
import stubserver.Data.Store;
import stubserver.Data.UList;
import stubserver.Data.User;
import stubserver.StubServer.Req;

class ItemsApi {
    static void register(Map<String, StubServer.Api> r) {
        r.put("home", ItemsApi::home);
        r.put("item_favorited", ItemsApi::favorited);
        r.put("searchitem", ItemsApi::search);
        r.put("shopfilter", ItemsApi::filter);
        r.put("useradded", ItemsApi::userAdded);
        r.put("getprofilelistdetails", ItemsApi::listDetails);
        r.put("nearme", ItemsApi::nearMe);
        r.put("item_like", ItemsApi::like);
        r.put("addtocart", ItemsApi::addToCart);
        r.put("getcomments", ItemsApi::getComments);
        r.put("comments", ItemsApi::comment);
        r.put("getatuser/*", ItemsApi::atUser);
        r.put("gethashtag/*", ItemsApi::hashtags);
        r.put("hashtag/*", ItemsApi::hashtag);
        r.put("getprofilelist", ItemsApi::profileLists);
        r.put("getlist", ItemsApi::getList);
        r.put("additemtolisthome", ItemsApi::addToList);
    }

    static final Comparator<Item> NEWEST = (a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id);
    static final Comparator<Item> TRENDING = Comparator.comparingInt((Item i) -> -i.likes.size()).thenComparing(NEWEST);

    static JSONObject item(Item it, int viewer) throws Exception {
        Store st = Data.stores.get(it.storeId);
        JSONArray sizes = new JSONArray(), photos = new JSONArray();
        for (Size z : it.sizes) sizes.put(new JSONObject().put("name", z.name).put("qty", z.qty).put("price", z.price));
        for (Photo p : it.photos)
            photos.put(new JSONObject().put("item_url_main_70", p.url(70)).put("user_url_main_70", Data.avatar(it.userId, 70))
                .put("item_url_main_350", p.url(350)).put("user_url_main_350", Data.avatar(it.userId, 350))
                .put("item_url_main_original", p.url(p.w)).put("height", p.h).put("width", p.w));
        return new JSONObject().put("id", it.id).put("item_title", it.title).put("product_url", Data.BASE + "/item/" + it.id)
            .put("item_description", it.desc).put("shipping_time", it.shipTime).put("price", it.price).put("quantity", it.qty)
            .put("cod", it.cod).put("size", sizes).put("userId", it.userId).put("favorites", it.likes.size())
            .put("fashioncount", it.likes.size()).put("commentcount", Data.commentCount(it.id))
            .put("liked", it.likes.containsKey(viewer) ? "yes" : "no").put("sellername", Data.name(it.userId))
            .put("shop_address", st == null ? "" : st.name).put("buy_type", "buy").put("affiliate_link", "").put("approve", "1")
            .put("photos", photos);
    }

    static JSONObject items(List<Item> l, Req q, int viewer, String type) throws Exception {
        JSONArray a = new JSONArray();
        for (Item it : q.page(l)) a.put(item(it, viewer));
        return StubServer.ok().put("result", new JSONObject().put("type", type).put("items", a));
    }

    static List<Item> all(Comparator<Item> order) { List<Item> l = new ArrayList<Item>(Data.items.values()); l.sort(order); return l; }

    static int viewer(Req q) { int v = q.user("favuserid"); return v != 0 ? v : q.user("userId"); }

    static Object home(Req q) throws Exception {
        List<Item> l = all(q.s("type").equalsIgnoreCase("trending") ? TRENDING : NEWEST);
        if (!q.s("itemId").isEmpty()) l.removeIf(i -> i.id != q.i("itemId", 0));
        if (!q.s("userAdded").isEmpty()) l.removeIf(i -> i.userId != q.i("userAdded", 0));
        return items(l, q, viewer(q), "home");
    }

    static Object favorited(Req q) throws Exception {
        int u = q.user("userId");
        List<Item> l = all(NEWEST);
        l.removeIf(i -> !i.likes.containsKey(u));
        l.sort((a, b) -> Long.compare(b.likes.get(u), a.likes.get(u)));
        return items(l, q, viewer(q), "favorited");
    }

    static boolean has(String s, String k) { return s.toLowerCase().contains(k.toLowerCase()); }

    static Object search(Req q) throws Exception {
        String k = q.s("keyword").trim();
        List<Item> l = all(NEWEST);
        l.removeIf(i -> !has(i.title, k) && !has(i.desc, k));
        return items(l, q, q.user("userId"), "search");
    }

    static Object filter(Req q) throws Exception {
        List<Item> l = all(q.s("sorting").toLowerCase().startsWith("oldest") ? NEWEST.reversed() : NEWEST);
        if (!q.s("category").isEmpty()) l.removeIf(i -> !i.cat.equals(q.s("category")));
        if (!q.s("superCat").isEmpty()) l.removeIf(i -> !i.superCat.equals(q.s("superCat")));
        if (!q.s("subCat").isEmpty()) l.removeIf(i -> !i.subCat.equals(q.s("subCat")));
        if (!q.s("color").isEmpty()) {
            List<String> cs = Arrays.asList(q.s("color").toLowerCase().split("\\s*,\\s*"));
            l.removeIf(i -> i.colors.stream().noneMatch(c -> cs.contains(c.toLowerCase())));
        }
        q.p.put("priceMin", q.s("priceMin").replaceAll("[^0-9]", "")); q.p.put("priceMax", q.s("priceMax").replaceAll("[^0-9]", ""));
        int min = q.i("priceMin", 0), max = q.i("priceMax", Integer.MAX_VALUE);
        l.removeIf(i -> i.price < min || i.price > max);
        return items(l, q, q.user("userId"), "filter");
    }

    static Object userAdded(Req q) throws Exception {
        List<Item> l = all(q.s("type").equalsIgnoreCase("trending") ? TRENDING : NEWEST);
        l.removeIf(i -> i.storeId != q.i("storeId", 0));
        return items(l, q, q.user("userId"), q.s("type"));
    }

    static Object listDetails(Req q) throws Exception {
        List<Item> l = new ArrayList<Item>();
        for (UList ul : Data.lists)
            if (ul.id == q.i("listId", 0)) for (int i = ul.items.size() - 1; i >= 0; i--) l.add(Data.items.get(ul.items.get(i)));
        return items(l, q, q.user("userId"), "list");
    }

    static Object nearMe(Req q) throws Exception {
        double lat = q.d("lat", Double.NaN), lon = q.d("long", Double.NaN), dist = q.d("distance", 100);
        List<Item> l = all(NEWEST);
        l.removeIf(i -> !(dist(i.storeId, lat, lon) <= dist));
        l.sort(Comparator.comparingDouble(i -> dist(i.storeId, lat, lon)));
        return items(l, q, q.user("userId"), "nearme");
    }

    static double dist(int storeId, double lat, double lon) { Store s = Data.stores.get(storeId); return Data.km(lat, lon, s.lat, s.lon); }

    static Object like(Req q) throws Exception {
        int u = q.user("userId");
        Item it = Data.items.get(q.i("itemId", 0));
        if (u == 0 || it == null) return StubServer.fail("Sorry, something went wrong");
        if (it.likes.remove(u) != null) return StubServer.ok().put("message", "Item Unliked");
        it.likes.put(u, Data.now());
        return StubServer.ok().put("message", "Item Liked");
    }

    static Object addToCart(Req q) throws Exception {
        int u = q.user("userId");
        Item it = Data.items.get(q.i("itemId", 0));
        if (u == 0 || it == null) return StubServer.fail("Please sign in");
        String size = q.s("size");
        if (size.isEmpty()) for (Size z : it.sizes) if (z.qty > 0) { size = z.name; break; }
        List<Data.CartLine> cart = Data.carts.computeIfAbsent(u, k -> new ArrayList<Data.CartLine>());
        for (Data.CartLine c : cart)
            if (c.itemId == it.id && c.size.equals(size)) { c.qty += Math.max(1, q.i("quantity", 1)); return StubServer.ok().put("message", "Added to cart"); }
        Data.CartLine c = new Data.CartLine(); c.itemId = it.id; c.qty = Math.max(1, q.i("quantity", 1)); c.size = size;
        cart.add(c);
        return StubServer.ok().put("message", "Added to cart");
    }

    static JSONObject comment(Comment c) throws Exception {
        return new JSONObject().put("comment_id", String.valueOf(c.id)).put("comment", c.text).put("user_id", String.valueOf(c.userId))
            .put("user_img", Data.avatar(c.userId, 70)).put("username", Data.name(c.userId));
    }

    static Object getComments(Req q) throws Exception {
        JSONArray a = new JSONArray();
        for (Comment c : Data.comments) if (c.itemId == q.i("itemId", 0)) a.put(comment(c));
        return StubServer.ok().put("result", a);
    }

    static Object comment(Req q) throws Exception {
        int u = q.user("userId");
        if (u == 0 || !Data.items.containsKey(q.i("itemId", 0)) || q.s("comment").trim().isEmpty()) return StubServer.fail("Failed");
        return comment(Data.addComment(u, q.i("itemId", 0), q.s("comment").trim(), Data.now())).put("status", "true");
    }

    static Object atUser(Req q) throws Exception {
        JSONArray a = new JSONArray();
        for (User u : Data.users.values())
            if (u.name.toLowerCase().startsWith(q.rest.toLowerCase())) a.put(new JSONObject().put("username", u.name).put("userimage", Data.avatar(u.id, 70)));
        return StubServer.ok().put("result", a);
    }

    static Object hashtags(Req q) throws Exception {
        List<String> tags = new ArrayList<String>();
        for (Comment c : Data.comments)
            for (String t : Data.hashtags(c.text)) if (t.startsWith(q.rest.toLowerCase()) && !tags.contains(t)) tags.add(t);
        return StubServer.ok().put("result", new JSONArray(tags));
    }

    static Object hashtag(Req q) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = Data.comments.size() - 1; i >= 0; i--) {
            Comment c = Data.comments.get(i);
            Item it = Data.items.get(c.itemId);
            if (Data.hashtags(c.text).contains(q.rest.toLowerCase()))
                a.put(new JSONObject().put("userid", String.valueOf(c.userId)).put("username", Data.name(c.userId)).put("userimage", Data.avatar(c.userId, 70))
                    .put("comment", c.text).put("itemimage", Data.img(it, 350)).put("item_title", it.title));
        }
        return StubServer.ok().put("result", a);
    }

    static Object profileLists(Req q) throws Exception {
        List<UList> mine = new ArrayList<UList>();
        for (UList l : Data.lists) if (l.userId == q.user("userId")) mine.add(l);
        JSONArray a = new JSONArray();
        for (UList l : q.page(mine)) {
            JSONArray imgs = new JSONArray();
            for (int i = l.items.size() - 1; i >= 0; i--) imgs.put(new JSONObject().put("imageUrl", Data.img(Data.items.get(l.items.get(i)), 350)));
            a.put(new JSONObject().put("listId", String.valueOf(l.id)).put("listName", l.name).put("listItem", imgs));
        }
        return StubServer.ok().put("result", new JSONObject().put("list", a));
    }

    static Object getList(Req q) throws Exception {
        JSONArray a = new JSONArray();
        for (UList l : Data.lists)
            if (l.userId == q.user("userId"))
                a.put(new JSONObject().put("listId", String.valueOf(l.id)).put("listName", l.name).put("type", l.type)
                    .put("checked", l.items.contains(q.i("itemId", 0)) ? "1" : "0"));
        return StubServer.ok().put("result", new JSONObject().put("list", a));
    }

    static Object addToList(Req q) throws Exception {
        JSONObject d = new JSONObject(q.s("listData"));
        int u = d.optInt("userId"), item = d.optInt("itemId");
        if (!Data.users.containsKey(u) || !Data.items.containsKey(item)) return StubServer.fail("Failed");
        JSONArray a = d.optJSONArray("list");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject e = a.getJSONObject(i);
            boolean in = e.optString("listStatus").equalsIgnoreCase("true");
            UList l = null;
            for (UList x : Data.lists) if (x.userId == u && String.valueOf(x.id).equals(e.optString("listId"))) l = x;
            if (l == null && in && e.optString("listId").isEmpty() && !e.optString("listName").trim().isEmpty()) {
                l = new UList(); l.id = Data.next("list"); l.userId = u; l.name = e.optString("listName").trim(); l.type = "custom";
                Data.lists.add(l);
            }
            if (l == null) continue;
            l.items.remove(Integer.valueOf(item));
            if (in) l.items.add(item);
        }
        return StubServer.ok();
    }
}
