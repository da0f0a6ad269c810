// Stand-in for the shop's web API (not available here): in-memory state, seed data and shared helpers.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps all server state in static collections, with the builders and lookups the handlers share.
 * seed() must run first: it creates every collection and the id counters, which are null until
 * then, and calling it again discards all state and rebuilds the sample data. next() counts per
 * key from 1, so seeded users, stores and items get ids 1, 2, 3 in creation order. addUser also
 * adds a default Wishlist, addStore marks its owner a seller, and addItem sums any size quantities
 * into stock. Generated photo URLs scale height to the asked width: 350x400 at width 70 gives
 * 400*70/350 = 80.
 */
class Data {
    static final String BASE = "http://shop.example";
    static final double REF_LAT = 40.0, REF_LON = -74.0;

    static class User { int id, storeId; String name, fullName, color, about = ""; boolean seller, subscribe = true; }
    static class Store { int id, userId; String name, about, color; double lat, lon; }
    static class Size { String name; int qty, price; }
    static class Photo {
        String color, media; int w, h;
        String url(int tw) { return media != null ? BASE + "/media/" + media : BASE + "/img/" + color + "/" + tw + "x" + (h * tw / w) + ".png"; }
    }
    static class Item {
        int id, userId, storeId, price, qty, shipCost; long time;
        String title, desc, cat = "", superCat = "", subCat = "", shipTime = "3-5 days", cod = "yes";
        List<String> colors = new ArrayList<String>(); List<Size> sizes = new ArrayList<Size>(); List<Photo> photos = new ArrayList<Photo>();
        Map<Integer, Long> likes = new LinkedHashMap<Integer, Long>();
    }
    static class Comment { int id, itemId, userId; String text; long time; }
    static class UList { int id, userId; String name, type; List<Integer> items = new ArrayList<Integer>(); }
    static class CartLine { int itemId, qty; String size = ""; }
    static class Address { int id, userId; String nick, name, countryId, country, state, a1, a2, city, zip, phone; boolean def; }
    static class Line { int itemId, qty, unit; String size; }
    static class Tracking { int id; String date, courier, service, trackId, notes; }
    static class Order { int id, buyerId, sellerId, shipCost; long time, statusTime; String status = "Pending"; Address ship; List<Line> lines = new ArrayList<Line>(); Tracking track; }
    static class Status { int id, userId; String text, image; long time; }
    static class Rating { int userId, sellerId, stars; String review; }
    static class Upload { byte[] data; String type; int w, h; }

    // id, name, parent id
    static final String[][] CATS = {
        {"1", "Women", ""}, {"11", "Dresses", "1"}, {"111", "Maxi", "11"}, {"112", "Mini", "11"}, {"12", "Tops", "1"}, {"121", "Shirts", "12"}, {"122", "T-shirts", "12"},
        {"2", "Men", ""}, {"21", "Shirts", "2"}, {"211", "Casual", "21"}, {"212", "Formal", "21"}, {"22", "Shoes", "2"}, {"221", "Sneakers", "22"}, {"222", "Boots", "22"},
        {"3", "Home", ""}, {"31", "Decor", "3"}, {"311", "Lamps", "31"}, {"312", "Cushions", "31"}, {"32", "Kitchen", "3"},
        {"4", "Kids", ""}, {"41", "Toys", "4"}, {"42", "Clothes", "4"}, {"421", "Baby", "42"}};
    static final String[][] COLORS = {{"Red", "#E53935"}, {"Blue", "#1E88E5"}, {"Green", "#43A047"}, {"Black", "#212121"},
        {"White", "#EEEEEE"}, {"Yellow", "#FDD835"}, {"Pink", "#EC407A"}, {"Grey", "#9E9E9E"}};
    // id, name, phone code
    static final String[][] COUNTRIES = {{"1", "United States", "1"}, {"2", "India", "91"}, {"3", "United Kingdom", "44"},
        {"4", "Germany", "49"}, {"5", "France", "33"}, {"6", "Canada", "1"}};
    static final String[][] RELATIONS = {{"1", "Anyone"}, {"2", "Mom"}, {"3", "Dad"}, {"4", "Friend"}};
    static final String[][] GENDERS = {{"1", "Women"}, {"2", "Men"}, {"3", "Unisex"}};
    static final String[][] TIMES = {{"1", "1-2 days"}, {"2", "3-5 days"}, {"3", "1-2 weeks"}};
    static final String[] PRICES = {"0-25", "25-50", "50-100", "100-500"};

    static Map<Integer, User> users; static Map<Integer, Store> stores; static Map<Integer, Item> items;
    static List<Comment> comments; static List<UList> lists; static Map<Integer, List<CartLine>> carts;
    static List<Address> addresses; static List<Order> orders; static List<Status> statuses; static List<Rating> ratings;
    static Map<String, Upload> uploads;
    static Map<Integer, Map<Integer, Long>> follows, storeFollows; // follower -> (followed user/store -> since)
    static Map<String, Integer> seq;

    static int next(String k) { return seq.merge(k, 1, Integer::sum); }
    static long now() { return System.currentTimeMillis() / 1000; }

    static String avatar(int userId, int size) { User u = users.get(userId); return BASE + "/img/" + (u == null ? "9e9e9e" : u.color) + "/" + size + "x" + size + ".png"; }
    static String logo(Store s, int w, int h) { return BASE + "/img/" + s.color + "/" + w + "x" + h + ".png"; }
    static String img(Item it, int w) { return it.photos.isEmpty() ? "" : it.photos.get(0).url(w); }
    static String name(int userId) { User u = users.get(userId); return u == null ? "" : u.name; }
    static String colorCode(String name) { for (String[] c : COLORS) if (c[0].equalsIgnoreCase(name)) return c[1].substring(1); return "9e9e9e"; }
    static String country(String id, int col) { for (String[] c : COUNTRIES) if (c[0].equals(id) || c[1].equalsIgnoreCase(id)) return c[col]; return ""; }
    static String lookup(String[][] t, String id) { for (String[] r : t) if (r[0].equals(id)) return r[1]; return ""; }
    static Map<Integer, Long> follows(int u) { return follows.computeIfAbsent(u, k -> new LinkedHashMap<Integer, Long>()); }
    static Map<Integer, Long> storeFollows(int u) { return storeFollows.computeIfAbsent(u, k -> new LinkedHashMap<Integer, Long>()); }
    static int commentCount(int itemId) { int n = 0; for (Comment c : comments) if (c.itemId == itemId) n++; return n; }
    static User byName(String n) { for (User u : users.values()) if (u.name.equalsIgnoreCase(n)) return u; return null; }

    /** Users named by @mentions in a comment. */
    static List<User> mentions(String text) {
        List<User> l = new ArrayList<User>();
        Matcher m = Pattern.compile("@([A-Za-z0-9_-]+)").matcher(text);
        while (m.find()) { User u = byName(m.group(1)); if (u != null && !l.contains(u)) l.add(u); }
        return l;
    }

    static List<String> hashtags(String text) {
        List<String> l = new ArrayList<String>();
        Matcher m = Pattern.compile("#([A-Za-z0-9_-]+)").matcher(text);
        while (m.find()) if (!l.contains(m.group(1).toLowerCase())) l.add(m.group(1).toLowerCase());
        return l;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dl = Math.toRadians(lat2 - lat1), dn = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dl / 2) * Math.sin(dl / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dn / 2) * Math.sin(dn / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static User addUser(String name, String full, String color) {
        User u = new User(); u.id = next("user"); u.name = name; u.fullName = full; u.color = color;
        users.put(u.id, u);
        UList l = new UList(); l.id = next("list"); l.userId = u.id; l.name = "Wishlist"; l.type = "default";
        lists.add(l);
        return u;
    }

    static Store addStore(User u, String name, double lat, double lon, String color) {
        Store s = new Store(); s.id = next("store"); s.userId = u.id; s.name = name; s.lat = lat; s.lon = lon; s.color = color;
        s.about = name + " by " + u.fullName + ".";
        stores.put(s.id, s); u.seller = true; u.storeId = s.id;
        return s;
    }

    /** sizes: "S:3:45,M:5:45"; cat: "1/11/111". */
    static Item addItem(int storeId, String title, String desc, String cat, String color, int price, String sizes, int w, int h, long time) {
        Store s = stores.get(storeId);
        Item it = new Item(); it.id = next("item"); it.userId = s.userId; it.storeId = storeId; it.title = title; it.desc = desc;
        String[] c = (cat + "//").split("/", -1); it.cat = c[0]; it.superCat = c[1]; it.subCat = c[2];
        it.colors.add(color); it.price = price; it.qty = 10; it.shipCost = 5; it.time = time;
        if (!sizes.isEmpty()) {
            it.qty = 0;
            for (String z : sizes.split(",")) {
                String[] a = z.split(":"); Size sz = new Size(); sz.name = a[0]; sz.qty = Integer.parseInt(a[1]); sz.price = Integer.parseInt(a[2]);
                it.sizes.add(sz); it.qty += sz.qty;
            }
        }
        Photo p = new Photo(); p.color = colorCode(color).toLowerCase(); p.w = w; p.h = h; it.photos.add(p);
        items.put(it.id, it);
        return it;
    }

    /** n more stores, Shop 1..n, each of a seller of its own, all followed by user f (/stub/stores?n=..&followedBy=..). */
    static void moreStores(int n, int f) {
        for (int i = 1; i <= n; i++) storeFollows(f).put(addStore(addUser("seller" + i, "Seller " + i, "9e9e9e"), "Shop " + i, 0, 0, "9e9e9e").id, now());
    }

    static Comment addComment(int userId, int itemId, String text, long time) {
        Comment c = new Comment(); c.id = next("comment"); c.userId = userId; c.itemId = itemId; c.text = text; c.time = time;
        comments.add(c);
        return c;
    }

    static Address addAddress(int userId, String nick, String name, String countryId, String state, String a1, String a2, String city, String zip, String phone, boolean def) {
        Address a = new Address(); a.id = next("address"); a.userId = userId; a.nick = nick; a.name = name; a.countryId = countryId;
        a.country = country(countryId, 1); a.state = state; a.a1 = a1; a.a2 = a2; a.city = city; a.zip = zip; a.phone = phone;
        a.def = true;
        for (Address o : addresses) if (o.userId == userId) { if (def) o.def = false; else a.def = false; }
        addresses.add(a);
        return a;
    }

    static Order addOrder(int buyerId, int sellerId, Address ship, long time) {
        Order o = new Order(); o.id = next("order"); o.buyerId = buyerId; o.sellerId = sellerId; o.ship = ship; o.time = o.statusTime = time;
        orders.add(o);
        return o;
    }

    static Line addLine(Order o, Item it, int qty, String size) {
        Line l = new Line(); l.itemId = it.id; l.qty = qty; l.size = size; l.unit = it.price;
        for (Size z : it.sizes) if (z.name.equals(size)) l.unit = z.price;
        o.lines.add(l); o.shipCost += it.shipCost;
        return l;
    }

    static synchronized void seed() {
        users = new LinkedHashMap<Integer, User>(); stores = new LinkedHashMap<Integer, Store>(); items = new LinkedHashMap<Integer, Item>();
        comments = new ArrayList<Comment>(); lists = new ArrayList<UList>(); carts = new HashMap<Integer, List<CartLine>>();
        addresses = new ArrayList<Address>(); orders = new ArrayList<Order>(); statuses = new ArrayList<Status>(); ratings = new ArrayList<Rating>();
        uploads = new HashMap<String, Upload>(); follows = new HashMap<Integer, Map<Integer, Long>>(); storeFollows = new HashMap<Integer, Map<Integer, Long>>();
        seq = new HashMap<String, Integer>();
        long t = now(), hr = 3600, day = 24 * hr;

        User alice = addUser("alice", "Alice Archer", "8e24aa"), bob = addUser("bob", "Bob Baker", "1e88e5"),
            carol = addUser("carol", "Carol Chen", "00897b"), dave = addUser("dave", "Dave Dawson", "f4511e"), erin = addUser("erin", "Erin Ellis", "6d4c41");
        alice.about = "Vintage finds and summer dresses.";
        addStore(alice, "Alice's Attic", 40.0045, -74.0, "ab47bc");    // ~0.5 km from REF
        addStore(carol, "Carol's Corner", 40.027, -74.0, "26a69a");    // ~3 km
        addStore(dave, "Dave's Den", 40.0, -73.906, "ff7043");         // ~8 km
        addStore(erin, "Erin's Emporium", 40.27, -74.0, "8d6e63");     // ~30 km

        Item[] it = {
            addItem(1, "Red Summer Dress", "Light cotton dress for warm days.", "1/11/111", "Red", 45, "S:3:45,M:5:45,L:0:48", 350, 400, t - 12 * hr),
            addItem(1, "Striped Cotton Shirt", "Blue striped shirt, relaxed fit.", "2/21/211", "Blue", 30, "M:4:30,L:2:30,XL:1:32", 350, 450, t - 11 * hr),
            addItem(2, "Canvas Sneakers", "White canvas sneakers with rubber soles.", "2/22/221", "White", 55, "8:2:55,9:3:55,10:1:55", 350, 300, t - 10 * hr),
            addItem(2, "Table Lamp", "Yellow table lamp with a linen shade.", "3/31/311", "Yellow", 25, "", 350, 500, t - 9 * hr),
            addItem(3, "Knit Cushion", "Soft grey knitted cushion cover.", "3/31/312", "Grey", 15, "", 350, 350, t - 8 * hr),
            addItem(3, "Wooden Toy Train", "Green wooden train with four wagons.", "4/41", "Green", 20, "", 350, 300, t - 7 * hr),
            addItem(4, "Baby Romper", "Pink romper in organic cotton.", "4/42/421", "Pink", 18, "0-3m:5:18,3-6m:4:18", 350, 400, t - 6 * hr),
            addItem(4, "Leather Boots", "Black leather boots, hand stitched.", "2/22/222", "Black", 80, "8:2:80,9:0:80", 350, 450, t - 5 * hr),
            addItem(1, "Linen Top", "Breezy white linen top.", "1/12/121", "White", 28, "S:3:28,M:3:28", 350, 400, t - 4 * hr),
            addItem(2, "Graphic T-shirt", "Black t-shirt with a printed star.", "1/12/122", "Black", 12, "S:5:12,M:5:12,L:5:12", 350, 350, t - 3 * hr),
            addItem(3, "Mini Skirt", "Blue denim mini skirt.", "1/11/112", "Blue", 22, "S:2:22,M:2:22", 350, 400, t - 2 * hr),
            addItem(4, "Ceramic Mug Set", "Set of four red ceramic mugs.", "3/32", "Red", 16, "", 350, 300, t - hr)};
        it[1].colors.add("White"); it[3].cod = "no"; it[7].shipTime = "1-2 weeks";

        int[][] likes = {{2, 1}, {2, 3}, {2, 5}, {3, 1}, {1, 3}, {1, 8}, {4, 1}, {5, 10}};
        for (int[] l : likes) items.get(l[1]).likes.put(l[0], t - 50 * 60 + l[1] * 60);
        addComment(2, 1, "Love this colour @alice #summer", t - 40 * 60);
        addComment(3, 1, "Perfect for the beach #summer #vacation", t - 35 * 60);
        addComment(1, 3, "Great shoes @carol #sneakers", t - 30 * 60);
        addComment(4, 5, "So cosy #home", t - 25 * 60);
        int[][] fol = {{2, 1}, {2, 3}, {1, 3}, {3, 1}, {4, 1}, {5, 2}};
        for (int[] f : fol) follows(f[0]).put(f[1], t - 45 * 60 + f[1] * 60);
        storeFollows(2).put(1, t - day); storeFollows(2).put(2, t - day); storeFollows(3).put(1, t - day);

        lists.get(1).items.add(1); lists.get(1).items.add(4);       // bob's Wishlist
        lists.get(0).items.add(3);                                  // alice's Wishlist
        UList gifts = new UList(); gifts.id = next("list"); gifts.userId = 1; gifts.name = "Gift ideas"; gifts.type = "custom"; gifts.items.add(6); lists.add(gifts);

        List<CartLine> cart = new ArrayList<CartLine>(); carts.put(2, cart);
        int[][] cl = {{3, 1}, {4, 2}, {1, 1}};
        String[] cs = {"9", "", "M"};
        for (int i = 0; i < cl.length; i++) { CartLine c = new CartLine(); c.itemId = cl[i][0]; c.qty = cl[i][1]; c.size = cs[i]; cart.add(c); }

        Address work = addAddress(2, "Work", "Bob Baker", "1", "NJ", "100 Market Street", "Floor 3", "Newark", "07102", "5550102", true);
        Address home = addAddress(2, "Home", "Bob Baker", "1", "NJ", "12 Elm Road", "", "Hoboken", "07030", "5550101", true);
        addAddress(1, "Shop", "Alice Archer", "1", "NJ", "1 Main Street", "", "Jersey City", "07302", "5550111", true);
        Order o1 = addOrder(2, 1, home, t - 10 * day); addLine(o1, it[1], 1, "M"); o1.status = "Delivered"; o1.statusTime = t - 6 * day;
        o1.track = track(t - 9 * day, "Parcel Post", "Standard", "PP1001", "Left at the door");
        Order o2 = addOrder(2, 1, work, t - 2 * day); addLine(o2, it[8], 2, "S"); o2.status = "Shipped"; o2.statusTime = t - day;
        o2.track = track(t - day, "Quick Courier", "Express", "QC2002", "");
        Order o3 = addOrder(2, 3, home, t - hr); addLine(o3, it[9], 1, "L");

        int[][] rt = {{2, 1, 5}, {3, 1, 4}, {2, 3, 4}, {1, 4, 5}};
        String[] rv = {"Fast shipping, lovely dress!", "Nice quality.", "Good shoes, slow delivery.", "Beautiful cushions."};
        for (int i = 0; i < rt.length; i++) { Rating r = new Rating(); r.userId = rt[i][0]; r.sellerId = rt[i][1]; r.stars = rt[i][2]; r.review = rv[i]; ratings.add(r); }

        Status st = new Status(); st.id = next("status"); st.userId = 1; st.text = "New summer collection is in!"; st.image = ""; st.time = t - 20 * 60; statuses.add(st);
    }

    static Tracking track(long date, String courier, String service, String id, String notes) {
        Tracking k = new Tracking(); k.id = next("track"); k.date = String.valueOf(date); k.courier = courier; k.service = service; k.trackId = id; k.notes = notes;
        return k;
    }
}
