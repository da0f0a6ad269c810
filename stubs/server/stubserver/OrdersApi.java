// Stand-in for the shop's web API (not available here): cart, shipping, orders, sales, tracking, selling, shop metadata, uploads.
package stubserver;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Data.Address;
import stubserver.Data.CartLine;
import stubserver.Data.Item;
import stubserver.Data.Line;
import stubserver.Data.Order;
import stubserver.Data.Size;
import stubserver.Data.Upload;
import stubserver.StubServer.Req;

class OrdersApi {
    static void register(Map<String, StubServer.Api> r) {
        r.put("cart", OrdersApi::cart);
        r.put("getshipping", OrdersApi::getShipping);
        r.put("addshipping", OrdersApi::addShipping);
        r.put("placeorder", OrdersApi::placeOrder);
        r.put("myorders", q -> orders(q, true));
        r.put("mysales", q -> orders(q, false));
        r.put("changeorderstatus", OrdersApi::changeStatus);
        r.put("gettrackdetails", OrdersApi::trackDetails);
        r.put("shop", OrdersApi::shop);
        r.put("productbeforeadd", OrdersApi::beforeAdd);
        r.put("addproduct", OrdersApi::addProduct);
        r.put("deleteimage/item", OrdersApi::deleteImage);
        r.put("uploadimage", OrdersApi::upload);
    }

    static int unit(Item it, String size) { for (Size z : it.sizes) if (z.name.equals(size)) return z.price; return it.price; }

    static Object cart(Req q) throws Exception {
        int u = q.user("userId");
        if (u == 0) return StubServer.fail("Please sign in");
        Map<Integer, JSONArray> bySeller = new LinkedHashMap<Integer, JSONArray>();
        for (CartLine c : Data.carts.getOrDefault(u, new ArrayList<CartLine>())) {
            Item it = Data.items.get(c.itemId);
            bySeller.computeIfAbsent(it.userId, k -> new JSONArray()).put(new JSONObject().put("id", String.valueOf(it.id)).put("itemName", it.title)
                .put("url", Data.img(it, 350)).put("quantity", String.valueOf(c.qty)).put("price", String.valueOf(unit(it, c.size))).put("size", c.size)
                .put("shippingCost", String.valueOf(it.shipCost)));
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<Integer, JSONArray> e : bySeller.entrySet())
            data.put(new JSONObject().put("merchantName", Data.stores.get(Data.users.get(e.getKey()).storeId).name)
                .put("merchantId", String.valueOf(e.getKey())).put("images", e.getValue()));
        return StubServer.ok().put("result", new JSONObject().put("data", data));
    }

    static JSONObject address(Address a) throws Exception {
        return new JSONObject().put("shippingid", String.valueOf(a.id)).put("nickname", a.nick).put("name", a.name).put("country", a.country)
            .put("state", a.state).put("address1", a.a1).put("address2", a.a2).put("city", a.city).put("zipcode", a.zip)
            .put("phone", a.phone).put("countrycode", Data.country(a.countryId, 2)).put("default", a.def ? "1" : "0");
    }

    static Object getShipping(Req q) throws Exception {
        JSONArray a = new JSONArray();
        for (Address s : Data.addresses) if (s.userId == q.user("userId")) a.put(address(s));
        return StubServer.ok().put("result", a);
    }

    static Object addShipping(Req q) throws Exception {
        int u = q.user("userId");
        String nick = q.s("nickName").trim();
        if (u == 0 || nick.isEmpty()) return StubServer.fail("Cannot add address");
        for (Address s : Data.addresses) if (s.userId == u && s.nick.equalsIgnoreCase(nick)) return StubServer.fail("Nickname exists");
        Address a = Data.addAddress(u, nick, q.s("fullName"), q.s("countryId"), q.s("state"), q.s("address1"), q.s("address2"),
            q.s("city"), q.s("zipCode"), q.s("phoneNo"), q.s("default").equals("1"));
        if (a.country.isEmpty()) a.country = q.s("countryName");
        return StubServer.ok().put("result", address(a));
    }

    static Object placeOrder(Req q) throws Exception {
        int u = q.user("userId"), m = q.i("merchantId", 0);
        Address ship = null;
        for (Address a : Data.addresses) if (a.userId == u && (a.id == q.i("shippingId", 0) || ship == null && a.def)) ship = a;
        List<CartLine> cart = Data.carts.getOrDefault(u, new ArrayList<CartLine>());
        if (u == 0 || ship == null || cart.stream().noneMatch(c -> Data.items.get(c.itemId).userId == m)) return StubServer.fail("Cannot place order");
        Order o = Data.addOrder(u, m, ship, Data.now());
        for (Iterator<CartLine> i = cart.iterator(); i.hasNext(); ) {
            CartLine c = i.next();
            Item it = Data.items.get(c.itemId);
            if (it.userId != m) continue;
            Data.addLine(o, it, c.qty, c.size);
            it.qty = Math.max(0, it.qty - c.qty);
            for (Size z : it.sizes) if (z.name.equals(c.size)) z.qty = Math.max(0, z.qty - c.qty);
            i.remove();
        }
        return StubServer.ok().put("orderId", String.valueOf(o.id));
    }

    static JSONObject order(Order o) throws Exception {
        int total = o.shipCost;
        JSONArray lines = new JSONArray();
        for (Line l : o.lines) {
            Item it = Data.items.get(l.itemId);
            total += l.unit * l.qty;
            lines.put(new JSONObject().put("itemimage", Data.img(it, 350)).put("itemname", it.title).put("quantity", String.valueOf(l.qty))
                .put("price", String.valueOf(l.unit * l.qty)).put("unitprice", String.valueOf(l.unit)).put("size", l.size).put("cSymbol", "$"));
        }
        Address a = o.ship;
        JSONObject j = new JSONObject().put("orderid", String.valueOf(o.id)).put("price", String.valueOf(total))
            .put("merchantname", Data.name(o.sellerId)).put("merchantid", String.valueOf(o.sellerId))
            .put("buyername", Data.name(o.buyerId)).put("buyerid", String.valueOf(o.buyerId)).put("saledate", String.valueOf(o.time))
            .put("status", o.status).put("coupondiscount", "0").put("shippingCost", String.valueOf(o.shipCost))
            .put("shippingaddress", new JSONObject().put("name", a.name).put("address1", a.a1).put("city", a.city).put("state", a.state)
                .put("country", a.country).put("zipcode", a.zip).put("phone", a.phone).put("countrycode", Data.country(a.countryId, 2)))
            .put("orderitems", lines);
        if (o.track != null) j.put("trackingdetails", new JSONObject().put("shippingdate", o.track.date).put("couriername", o.track.courier)
            .put("courierservice", o.track.service).put("trackingid", o.track.trackId).put("notes", o.track.notes));
        return j;
    }

    /** myorders (buyer; recent=1 open orders, recent=0 delivered ones) and mysales (seller). */
    static Object orders(Req q, boolean mine) throws Exception {
        int u = q.user("userId");
        List<Order> l = new ArrayList<Order>();
        for (int i = Data.orders.size() - 1; i >= 0; i--) {
            Order o = Data.orders.get(i);
            if ((mine ? o.buyerId : o.sellerId) == u && !(mine && q.s("recent").equals("1") && o.status.equals("Delivered"))
                && !(mine && q.s("recent").equals("0") && !o.status.equals("Delivered"))) l.add(o);
        }
        JSONArray a = new JSONArray();
        for (Order o : q.page(l)) a.put(order(o));
        return StubServer.ok().put("result", a);
    }

    static Order findOrder(Req q) { for (Order o : Data.orders) if (o.id == q.i("orderid", 0)) return o; return null; }

    static Object changeStatus(Req q) throws Exception {
        Order o = findOrder(q);
        String st = q.s("chstatus");
        if (o == null || !st.matches("Processing|Shipped|Delivered|Track")) return StubServer.fail("Cannot change").put("result", "Cannot change");
        if (st.equals("Track")) {
            if (o.track == null) { o.track = Data.track(Data.now(), "", "", "", ""); }
            o.track.date = q.s("shippingdate").isEmpty() ? String.valueOf(Data.now()) : q.s("shippingdate");
            o.track.courier = q.s("couriername"); o.track.service = q.s("courierservice"); o.track.trackId = q.s("trackid"); o.track.notes = q.s("notes");
            st = "Shipped";
        }
        if (!st.equals(o.status)) { o.status = st; o.statusTime = Data.now(); }
        return StubServer.ok().put("result", "Status changed");
    }

    static Object trackDetails(Req q) throws Exception {
        Order o = findOrder(q);
        if (o == null || o.track == null) return new JSONObject().put("status", "false");
        return StubServer.ok().put("result", new JSONObject().put("id", String.valueOf(o.track.id)).put("shippingdate", o.track.date)
            .put("couriername", o.track.courier).put("courierservice", o.track.service).put("trackingid", o.track.trackId).put("notes", o.track.notes));
    }

    static JSONArray children(String parent) throws Exception {
        JSONArray a = new JSONArray();
        for (String[] c : Data.CATS)
            if (c[2].equals(parent)) {
                JSONObject o = new JSONObject().put("id", c[0]).put("name", c[1]);
                a.put(parent.length() < 2 ? o.put("subcategory", children(c[0])) : o);
            }
        return a;
    }

    static JSONObject pairs(String[] row, String k0, String k1) throws Exception { return new JSONObject().put(k0, row[0]).put(k1, row[1]); }

    static Object shop(Req q) throws Exception {
        JSONArray colors = new JSONArray();
        for (String[] c : Data.COLORS) colors.put(new JSONObject().put("color", c[0]).put("code", c[1]));
        return StubServer.ok().put("result", new JSONObject().put("Color", colors).put("Price", new JSONArray(Data.PRICES))
            .put("Category", new JSONObject().put("parent", children(""))));
    }

    static Object beforeAdd(Req q) throws Exception {
        JSONArray rel = new JSONArray(), cn = new JSONArray(), col = new JSONArray(), gen = new JSONArray(), tm = new JSONArray();
        for (String[] r : Data.RELATIONS) rel.put(pairs(r, "id", "relationShipName"));
        for (String[] r : Data.COUNTRIES) cn.put(pairs(r, "id", "CountryName"));
        for (String[] r : Data.COLORS) col.put(new JSONObject().put("color_name", r[0]));
        for (String[] r : Data.GENDERS) gen.put(pairs(r, "id", "Name"));
        for (String[] r : Data.TIMES) tm.put(pairs(r, "id", "Time"));
        return StubServer.ok().put("result", new JSONObject().put("relationShip", rel).put("Country", cn).put("Color", col).put("gender", gen)
            .put("shipDeliveryTime", tm).put("Category", new JSONObject().put("parent", children(""))).put("cod", "enable"));
    }

    static Object addProduct(Req q) throws Exception {
        Data.User u = Data.users.get(q.user("userId"));
        int price = q.i("itemPrice", -1);
        if (u == null || !u.seller) return StubServer.fail("Only sellers can add products").put("result", "Only sellers can add products");
        if (q.s("itemName").trim().isEmpty() || price < 0) return StubServer.fail("Missing fields").put("result", "Please enter the item name and price");
        Item it = new Item(); it.id = Data.next("item"); it.userId = u.id; it.storeId = u.storeId; it.time = Data.now();
        it.title = q.s("itemName").trim(); it.desc = q.s("itemDescription"); it.price = price; it.qty = Math.max(0, q.i("itemQuantity", 1));
        it.cod = q.s("cod").equalsIgnoreCase("yes") ? "yes" : "no"; it.shipCost = Math.max(0, q.i("shipingCost", 0));
        it.cat = q.s("categoryId"); it.superCat = q.s("superCatId"); it.subCat = q.s("subCatId");
        if (!Data.lookup(Data.TIMES, q.s("businessDays")).isEmpty()) it.shipTime = Data.lookup(Data.TIMES, q.s("businessDays"));
        for (String c : q.s("colors").split(",")) if (!c.trim().isEmpty()) it.colors.add(c.trim());
        if (!q.s("itemSize").trim().isEmpty()) {
            JSONObject z = new JSONObject(q.s("itemSize")), names = z.optJSONObject("size"), units = z.optJSONObject("unit"), prices = z.optJSONObject("price");
            for (Iterator<String> k = names == null ? new ArrayList<String>().iterator() : names.keys(); k.hasNext(); ) {
                String key = k.next();
                Size s = new Size(); s.name = names.optString(key, key);
                s.qty = units == null ? 0 : units.optInt(key); s.price = prices == null ? price : prices.optInt(key, price);
                it.sizes.add(s);
            }
        }
        if (!q.s("imageName").trim().isEmpty()) {
            JSONArray imgs = new JSONArray(q.s("imageName"));
            for (int i = 0; i < imgs.length(); i++) {
                Upload up = Data.uploads.get(imgs.getString(i));
                Data.Photo p = new Data.Photo(); p.media = imgs.getString(i); p.w = up == null || up.w == 0 ? 350 : up.w; p.h = up == null || up.h == 0 ? 350 : up.h;
                it.photos.add(p);
            }
        }
        if (it.photos.isEmpty()) { Data.Photo p = new Data.Photo(); p.color = Data.colorCode(it.colors.isEmpty() ? "" : it.colors.get(0)).toLowerCase(); p.w = 350; p.h = 350; it.photos.add(p); }
        Data.items.put(it.id, it);
        return StubServer.ok().put("message", "Product added").put("result", "Product added");
    }

    static Object deleteImage(Req q) throws Exception {
        if (Data.uploads.remove(q.s("imageName")) == null) return StubServer.fail("Image not found").put("result", "Image not found");
        return StubServer.ok().put("result", "Image deleted");
    }

    static Object upload(Req q) throws Exception {
        if (q.body.length == 0) return StubServer.fail("No image");
        Upload u = new Upload(); u.data = q.body; u.type = q.type.startsWith("image/png") ? "image/png" : "image/jpeg";
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(q.body));
        if (img != null) { u.w = img.getWidth(); u.h = img.getHeight(); }
        String name = (q.s("type").equals("status") ? "status" : "item") + Data.next("upload") + (u.type.equals("image/png") ? ".png" : ".jpg");
        Data.uploads.put(name, u);
        return StubServer.ok().put("Image", name);
    }
}
