// Stand-in for the shop's web API (not available here): notifications and live feeds derived from the state, status posts.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Data.Comment;
import stubserver.Data.Item;
import stubserver.Data.Order;
import stubserver.Data.Status;
import stubserver.Data.User;
import stubserver.StubServer.Req;

class NotificationsApi {
    static void register(Map<String, StubServer.Api> r) {
        r.put("pushnotifications", q -> list(q, false));
        r.put("pushnotifications/livefeeds", q -> list(q, true));
        r.put("poststatus", NotificationsApi::postStatus);
    }

    /** One thing a user (actor) did, maybe aimed at another user (target, 0 = nobody). */
    static class Row { long time; int actor, target; String type; JSONObject j; }

    static Row row(String type, int actor, int target, long time, String text) throws Exception {
        Row r = new Row(); r.type = type; r.actor = actor; r.target = target; r.time = time;
        r.j = new JSONObject().put("type", type).put("userId", String.valueOf(actor)).put("username", Data.name(actor))
            .put("userimage", Data.avatar(actor, 70)).put("dayAndTime", String.valueOf(time)).put("notifymessage", new JSONArray().put(text));
        return r;
    }

    static Row itemRow(String type, int actor, int target, Item it, long time, String text) throws Exception {
        Row r = row(type, actor, target, time, text);
        Data.Photo p = it.photos.isEmpty() ? null : it.photos.get(0);
        r.j.put("itemId", String.valueOf(it.id)).put("title", it.title).put("item_url_main_350", Data.img(it, 350))
            .put("height", String.valueOf(p == null ? 0 : p.h)).put("width", String.valueOf(p == null ? 0 : p.w));
        return r;
    }

    /** First @mention as the link markup the app splits on; the text after it must not be empty. */
    static String markup(String text, User u) {
        int at = text.toLowerCase().indexOf("@" + u.name.toLowerCase());
        String tail = text.substring(at + 1 + u.name.length());
        return "@<a href='" + Data.BASE + "/user/" + u.name + "'>" + u.name + "</a>" + (tail.isEmpty() ? " " : tail);
    }

    static List<Row> rows() throws Exception {
        List<Row> l = new ArrayList<Row>();
        for (Item it : Data.items.values()) {
            l.add(itemRow("additem", it.userId, 0, it, it.time, Data.name(it.userId) + " added " + it.title));
            for (Map.Entry<Integer, Long> e : it.likes.entrySet())
                l.add(itemRow("Favorite", e.getKey(), it.userId, it, e.getValue(), Data.name(e.getKey()) + " liked " + it.title));
        }
        for (Comment c : Data.comments) {
            Item it = Data.items.get(c.itemId);
            l.add(itemRow("Comment", c.userId, it.userId, it, c.time, Data.name(c.userId) + " commented on " + it.title));
            l.get(l.size() - 1).j.put("comments", c.text);
            for (User m : Data.mentions(c.text))
                if (m.id != c.userId) {
                    l.add(itemRow("Mentioned", c.userId, m.id, it, c.time, Data.name(c.userId) + " mentioned " + m.name));
                    l.get(l.size() - 1).j.put("comments", markup(c.text, m));
                }
        }
        for (Map.Entry<Integer, Map<Integer, Long>> f : Data.follows.entrySet())
            for (Map.Entry<Integer, Long> e : f.getValue().entrySet())
                l.add(row("Follow", f.getKey(), e.getKey(), e.getValue(), Data.name(f.getKey()) + " followed " + Data.name(e.getKey())));
        for (Status s : Data.statuses) {
            Row r = row("Status", s.userId, 0, s.time, s.text);
            Data.Upload up = s.image.isEmpty() ? null : Data.uploads.get(s.image);
            r.j.put("message", s.text).put("statusimage", s.image.isEmpty() ? "" : Data.BASE + "/media/" + s.image)
                .put("height", String.valueOf(up == null || up.h == 0 ? 350 : up.h)).put("width", String.valueOf(up == null || up.w == 0 ? 350 : up.w));
            l.add(r);
        }
        for (Order o : Data.orders) {
            String msg = "New order #" + o.id + " from " + Data.name(o.buyerId);
            Row r = row("Order Status", o.buyerId, o.sellerId, o.time, msg);
            l.add(r); r.j.put("ordermessage", msg);
            if (!o.status.equals("Pending")) {
                msg = "Your order #" + o.id + " is now " + o.status;
                r = row("Order Status", o.sellerId, o.buyerId, o.statusTime, msg);
                l.add(r); r.j.put("ordermessage", msg);
            }
        }
        l.sort(Comparator.comparingLong((Row r) -> -r.time));
        return l;
    }

    /** Feeds: what the viewer and the people they follow did, plus mentions of the viewer (everything public when signed out).
     *  Alerts: what others did to the viewer, their orders, and items added by people they follow. */
    static Object list(Req q, boolean feeds) throws Exception {
        int u = q.user("userId");
        Map<Integer, Long> fol = Data.follows(u);
        List<Row> l = new ArrayList<Row>();
        for (Row r : rows()) {
            boolean pub = !r.type.equals("Mentioned") && !r.type.equals("Order Status");
            if (feeds ? (pub && (u == 0 || r.actor == u || fol.containsKey(r.actor)) || r.type.equals("Mentioned") && r.target == u && u != 0)
                : u != 0 && (r.target == u && r.actor != u && !r.type.equals("Mentioned") || r.type.equals("additem") && fol.containsKey(r.actor))) l.add(r);
        }
        JSONArray a = new JSONArray();
        for (Row r : q.page(l)) a.put(r.j);
        return StubServer.ok().put("result", new JSONObject().put("notifications", a));
    }

    static Object postStatus(Req q) throws Exception {
        int u = q.user("userId");
        String img = q.s("image").equals("null") ? "" : q.s("image").trim(), text = q.s("postmessage").trim();
        if (u == 0 || img.isEmpty() && text.isEmpty()) return StubServer.fail("Cannot post");
        Status s = new Status(); s.id = Data.next("status"); s.userId = u; s.text = text; s.image = img; s.time = Data.now();
        Data.statuses.add(s);
        return StubServer.ok();
    }
}
