/*
 * StubServer: a stand-in for the company's web server, for development and tests. It is NOT the
 * real server. It answers every URL name the app uses (see shared/ENDPOINTS.md) from seed data in
 * stubs/seed.txt, keeps what the app posts (orders, payments, visits, dealers, stock...) in memory,
 * and shows it in the later reads and reports. Plain JDK, no dependencies.
 *
 *   java stubs/StubServer.java [port [seedfile]]      (defaults: 8765, stubs/seed.txt)
 *
 * The URL path is the string name: http://localhost:8765/caturl?compid=1&username=..&password=..
 * productimg/<name> and logo/<name> answer a small solid-colour PNG. Reads answer XML, writes
 * answer "success", logins answer "wrong" on bad credentials. Any other path: an empty root.
 * For the tests, /down?on=1 drops every later request unanswered, as an unreachable server would,
 * until /down?on=0.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {
    /** One request's params: query and form fields, repeated keys kept in order. */
    static class Q {
        final Map<String, List<String>> m = new HashMap<>();
        boolean post;

        void parse(String s, Charset cs) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), cs);
                String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), cs);
                m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        String get(String k) { return m.containsKey(k) ? m.get(k).get(0) : ""; }

        List<String> all(String k) { return m.getOrDefault(k, List.of()); }

        /** Param k, or when it is null/empty/0 the field f of the user named by username+password. */
        String id(String k, String f) { return blank(get(k)) ? user(this).getOrDefault(f, "") : get(k); }

        Map<String, String> flat() {
            Map<String, String> r = new HashMap<>();
            m.forEach((k, v) -> r.put(k, v.get(0)));
            return r;
        }
    }

    interface H { String run(Q q); }

    static final Map<String, List<Map<String, String>>> db = new HashMap<>();
    static final Map<String, H> handlers = new HashMap<>();
    static final String[] USERS = {"emp", "distributor", "dealer", "promoter", "ss"};
    static final String[] ROUTE = {"routeid", "routename", "description", "day", "distributorid", "distributorname", "empid"};
    static final String[] PRODUCT = {"productid", "productname", "price", "image", "shortdesc", "longdesc", "dealerprice", "size", "color", "packing", "sku"};
    static final String[] ORDER = {"orderid", "orderdate", "status", "amount", "productid", "qty"};
    static final String[] PENDING = {"orderid", "orderdate", "productid", "qty", "price", "amount", "status"};
    static final String[] BILL = {"billid:orderid", "billno:orderid", "billdate:orderdate", "duedate", "billamount:amount"};
    static final String[] PAYMENT = {"id", "amount", "pdate", "mode"};
    static final String[] LEDGER = {"ledgerid", "billno", "recieptno", "entrydate", "credit", "debit"};
    static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    static byte[] png;
    static volatile boolean down;

    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8765;
        load(Path.of(a.length > 1 ? a[1] : "stubs/seed.txt"));
        png = png(32, 0x3a, 0x7b, 0xd5);
        routes();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", StubServer::serve);
        s.setExecutor(Executors.newFixedThreadPool(8));
        s.start();
        System.err.println("StubServer on http://localhost:" + port + "/");
    }

    // ---- data ----

    static void load(Path p) throws IOException {
        String[] cols = null;
        List<Map<String, String>> t = null;
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("@")) {
                String[] h = line.substring(1).trim().split("\\s+", 2);
                t = table(h[0]);
                cols = h[1].split("\\|");
                continue;
            }
            String[] v = line.split("\\|", -1);
            Map<String, String> r = new HashMap<>();
            for (int i = 0; i < cols.length; i++) r.put(cols[i], i < v.length ? v[i].trim() : "");
            t.add(r);
        }
    }

    static List<Map<String, String>> table(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }

    /** Rows of a table whose fields equal the given values: sel("dealer", "routeid", "1"). */
    static List<Map<String, String>> sel(String table, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(table)) {
            boolean ok = true;
            for (int i = 0; i < kv.length; i += 2) ok &= kv[i + 1].equals(r.getOrDefault(kv[i], ""));
            if (ok) out.add(r);
        }
        return out;
    }

    static Map<String, String> first(List<Map<String, String>> rows) { return rows.isEmpty() ? new HashMap<>() : rows.get(0); }

    static String next(String table, String key) {
        long max = 0;
        for (Map<String, String> r : table(table)) max = Math.max(max, (long) num(r.get(key)));
        return String.valueOf(max + 1);
    }

    /** The user of any of the five kinds with this username (= mobileno) and password; empty if none. */
    static Map<String, String> user(Q q) {
        if (q.get("password").isEmpty()) return Map.of();
        for (String t : USERS) {
            List<Map<String, String>> u = sel(t, "mobileno", q.get("username"), "password", q.get("password"));
            if (!u.isEmpty()) return u.get(0);
        }
        return Map.of();
    }

    static boolean blank(String v) { return v == null || v.isEmpty() || v.equals("null") || v.equals("0"); }

    static double num(String s) {
        try { return Double.parseDouble(s); } catch (Exception e) { return 0; }
    }

    static String fmt(double d) { return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString(); }

    static String at(List<String> l, int i) { return i < l.size() ? l.get(i) : ""; }

    static String today() { return LocalDate.now().toString(); }

    static String firstDate(String s) {
        Matcher m = DATE.matcher(s);
        return m.find() ? m.group() : "";
    }

    /** Keeps rows whose date field lies in fromdate..todate (inclusive), or equals the day in orderdate. */
    static List<Map<String, String>> dated(List<Map<String, String>> rows, String key, Q q) {
        boolean day = q.m.containsKey("orderdate");
        String f = firstDate(q.get(day ? "orderdate" : "fromdate")), t = day ? f : firstDate(q.get("todate"));
        rows.removeIf(r -> !f.isEmpty() && r.get(key).compareTo(f) < 0 || !t.isEmpty() && r.get(key).compareTo(t) > 0);
        return rows;
    }

    /** One record element per row, each listed tag once; "tag:key" takes the text from another field. */
    static String xml(String rec, List<Map<String, String>> rows, String... tags) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
        for (Map<String, String> r : rows) {
            b.append("<").append(rec).append(">");
            for (String t : tags) {
                String[] tk = t.split(":");
                String v = r.getOrDefault(tk[tk.length - 1], "");
                b.append("<").append(tk[0]).append(">")
                        .append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                        .append("</").append(tk[0]).append(">");
            }
            b.append("</").append(rec).append(">\n");
        }
        return b.append("</list>\n").toString();
    }

    // ---- endpoints ----

    static void routes() {
        login("authenticatexmlurl", "emp", "empname", "empid", "branchid", "designation", "accesslevel", "distributorid", "email", "mobileno", "compid", "pricelistid");
        login("distauthenticatexmlurl", "distributor", "compid", "branchid", "distributorid", "distributorname", "ssid", "pricelistid");
        login("dealerauthenticatexmlurl", "dealer", "dealerid", "dealername", "empid", "branchid", "discount", "distributorid", "routeid", "compid", "pricelistid");
        login("promoterauthenticatexmlurl", "promoter", "promoterid", "branchid", "distributorid", "compid", "dealerid", "pricelistid");
        login("ssauthenticatexmlurl", "ss", "compid", "branchid", "ssname", "ssid", "pricelistid");

        handlers.put("settingsurl", q -> xml("settinglist", sel("company", "compid", q.id("compid", "compid")),
                "imageurl", "company", "address", "phoneno", "companyurl", "currencyname"));
        for (String n : List.of("caturl", "caturldist", "caturlpromoter", "caturldealer", "caturlss"))
            handlers.put(n, q -> xml("category", sel("category", "compid", q.id("compid", "compid")), "catid", "catname", "description"));
        handlers.put("subcaturl", q -> xml("subcategory", sel("subcategory", "catid", q.get("catid")), "subcatid", "subcatname", "description"));
        for (String n : List.of("producturl", "producturldist", "producturldealer", "producturlpromoter", "producturlss"))
            handlers.put(n, q -> xml("product", sel("product", "subcatid", q.get("subcatid")), PRODUCT));
        for (String n : List.of("pricelisturl", "pricelisturldist", "pricelisturldealer"))
            handlers.put(n, q -> {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> p : sel("product", "subcatid", q.get("subcatid")))
                    rows.addAll(sel("pricelist", "pricelistid", q.id("pricelistid", "pricelistid"), "productid", p.get("productid")));
                return xml("product", rows, "productid", "mrp", "dealerprice");
            });
        for (String n : List.of("schemeurl", "schemeurldist", "schemeurldealer", "schemeurlss"))
            handlers.put(n, q -> xml("scheme", sel("scheme", "compid", q.id("compid", "compid")),
                    "schemeid", "schemename", "productid", "startdate", "enddate", "description", "status"));
        for (String n : List.of("rewardsurl", "rewardsurldist", "rewardsurldealer"))
            handlers.put(n, q -> xml("reward", sel("reward", "compid", q.id("compid", "compid")),
                    "rewardid", "title", "targetamount", "startdate", "enddate", "description", "discount"));
        handlers.put("targeturl", q -> xml("target", sel("target", "empid", q.id("empid", "empid")),
                "id", "category", "qty", "startdate", "enddate", "description"));

        // routes, dealers, distributors
        handlers.put("routeurl", q -> xml("route", sel("route", "compid", q.id("compid", "compid"), "empid", q.id("empid", "empid")), ROUTE));
        handlers.put("routesurldist", q -> xml("route", sel("route", "compid", q.id("compid", "compid"), "distributorid", q.id("distid", "distributorid")), ROUTE));
        for (String n : List.of("allrouteurl", "allrouteurldist"))
            handlers.put(n, q -> xml("route", sel("route", "compid", q.id("compid", "compid"), "branchid", q.id("branchid", "branchid")), ROUTE));
        for (String n : List.of("teamrouteurl", "teamrouteurldist"))
            handlers.put(n, q -> {
                List<Map<String, String>> rows = sel("route", "compid", q.id("compid", "compid"), "branchid", q.id("branchid", "branchid"));
                String e = q.id("empid", "empid");
                rows.removeIf(r -> r.get("empid").equals(e));
                return xml("route", rows, ROUTE);
            });
        handlers.put("distributorslisturl", q -> {
            Set<String> ids = new LinkedHashSet<>();
            for (Map<String, String> r : sel("route", "empid", q.id("empid", "empid"))) ids.add(r.get("distributorid"));
            List<Map<String, String>> rows = new ArrayList<>();
            for (String d : ids) rows.addAll(sel("distributor", "distributorid", d));
            return xml("distributor", rows, "id:distributorid", "name:distributorname", "ssid");
        });
        for (String n : List.of("routedealerurl", "routedealerurldist"))
            handlers.put(n, q -> xml("dealer", sel("dealer", "routeid", q.get("routeid")), "dealerid", "dealername", "mobileno",
                    "address", "contactperson", "status", "emailid", "dayofweek", "discount", "note"));
        handlers.put("distlisturlss", q -> xml("distributor", sel("distributor", "ssid", q.id("ssid", "ssid")),
                "distributorid", "distributorname", "mobileno", "address", "contactperson", "emailid"));
        handlers.put("dealersubmiturl", q -> {
            Map<String, String> rt = first(sel("route", "routeid", q.get("routeid"))), d = new HashMap<>();
            for (String k : List.of("empid", "compid", "branchid", "distributorid"))
                d.put(k, blank(q.get(k)) ? rt.getOrDefault(k, "") : q.get(k));
            d.putAll(Map.of("dealerid", next("dealer", "dealerid"), "routeid", q.get("routeid"), "dealername", q.get("dealername"),
                    "contactperson", q.get("contactperson"), "emailid", q.get("email"), "mobileno", q.get("mobile"),
                    "address", q.get("address"), "discount", "0", "dayofweek", rt.getOrDefault("day", ""), "status", "active"));
            d.put("pricelistid", "0");
            table("dealer").add(d);
            return "success";
        });

        // visits and attendance: stored; no app screen reads them back, only the tests' "visits" path
        handlers.put("visits", q -> xml("visit", sel("visit", "details", q.get("details")), "kind", "empid", "compid", "dealerid", "distributorid", "purposeid"));
        handlers.put("visitpurposeurl", q -> xml("purpose", sel("purpose", "compid", q.id("compid", "compid")), "purposeid", "purposename"));
        for (String n : List.of("visitsubmitdealerurl", "visitsubmitdisturl", "promoterattendanceurl"))
            handlers.put(n, q -> {
                Map<String, String> v = q.flat();
                v.put("kind", n);
                v.put("date", today());
                table("visit").add(v);
                return "success";
            });

        // orders
        for (String n : List.of("ordersubmiturl", "ordersubmiturldist", "ordersubmiturldealer")) handlers.put(n, q -> order(q, "secondary"));
        handlers.put("submitssownorderss", q -> order(q, "ssown"));
        handlers.put("promotersalessubmit", q -> order(q, "promotersale"));
        // no app screen reads ss own orders or promoter sales back, only the tests' "orders" path
        handlers.put("orders", q -> xml("order", sel("order", "kind", q.get("kind")),
                "orderid", "empid", "dealerid", "distributorid", "ssid", "productid", "qty", "price", "amount", "note"));
        for (String n : List.of("primaryordersubmit", "primaryordersubmitdist", "submitdistorderss")) handlers.put(n, q -> order(q, "primary"));

        report("ordercustomurl", "orderdayurl", "secondary", "empid", "empid", "empid", "dealerid");
        report("ordercustomurldealer", "orderdayurldealer", "secondary", "dealerid", "dealerid", "dealerid", "dealerid");
        report("distordercustomurl", "distorderdayurl", "primary", "empid", "empid", "empid", "distributorid");
        report("distordercustomurlss", "distorderdayurlss", "primary", "ssid", "distid", "ssid", "distributorid");
        report("ordercustomurldist", "orderdayurldist", "primary", "distributorid", "distid", "distributorid", "distributorid");

        handlers.put("cancelorderurl", q -> status(q, "cancelled"));
        for (String n : List.of("editorderurldist", "editdistorderss")) handlers.put(n, q -> status(q, "delivered"));
        handlers.put("pendingorderurldist", q -> xml("order",
                sel("order", "kind", "secondary", "status", "pending", "distributorid", q.id("distid", "distributorid")), append(PENDING, "dealerid")));
        handlers.put("pendingdistorderss", q -> xml("order",
                sel("order", "kind", "primary", "status", "pending", "ssid", q.id("ssid", "ssid")), append(PENDING, "dealerid:distributorid")));
        for (String n : List.of("partialdispatchdist", "partialdispatchss"))
            handlers.put(n, q -> {
                for (Map<String, String> o : sel("order", "orderid", q.get("orderid"))) {
                    o.put("deliveredproductid", String.join(",", q.all("product_id[]")));
                    o.put("deliveredqty", String.join(",", q.all("deliveredqty[]")));
                    o.put("deliveredprice", String.join(",", q.all("deliveredprice[]")));
                    o.put("amount", total(q.get("totalprice"), q.all("deliveredqty[]"), q.all("deliveredprice[]")));
                    o.put("status", "dispatched");
                }
                return "success";
            });

        // stock
        stock("inventoryurldist", "addinventoryurldist", "editinventoryurldist", "dist", "distributorid");
        stock("inventoryss", "addinventoryss", "editinventoryss", "ss", "ssid");
        handlers.put("distinventoryurl", q -> xml("product", sel("stock", "holder", "dist", "holderid", q.id("distid", "distributorid")), "productid", "qty"));

        // payments, ledger, bills
        handlers.put("paymentsubmiturl", q -> pay(q, "dealer"));
        handlers.put("paymentsubmiturldist", q -> pay(q, blank(q.get("dealerid")) ? "distributor" : "dealer"));
        for (String n : List.of("primarypaymentsubmit", "distpaymentsubmiturlss")) handlers.put(n, q -> pay(q, "distributor"));
        for (String n : List.of("paymentsurl", "paymentsurldist", "paymentsurldealer"))
            handlers.put(n, q -> xml("payment", dated(sel("payment", "kind", "dealer", "dealerid", q.id("dealerid", "dealerid")), "pdate", q), PAYMENT));
        for (String n : List.of("distpaymentsurl", "distpaymentsurlss"))
            handlers.put(n, q -> xml("payment", dated(sel("payment", "kind", "distributor", "distributorid", q.id("distributorid", "distributorid")), "pdate", q), PAYMENT));
        for (String n : List.of("ledgerurl", "ledgerurldealer")) handlers.put(n, q -> ledger(q, "dealerid", "secondary", "dealer"));
        handlers.put("distledgerurl", q -> ledger(q, "distributorid", "primary", "distributor"));
        handlers.put("billurl", q -> xml("bill", bills(q, "dealerid", "secondary"), BILL));
        handlers.put("distbillurl", q -> xml("bill", bills(q, "distributorid", "primary"), BILL));
    }

    static String[] append(String[] a, String s) {
        String[] r = Arrays.copyOf(a, a.length + 1);
        r[a.length] = s;
        return r;
    }

    /** Login: POST mobileno/password answers "wrong" or the same XML as the GET: one authentication record. */
    static void login(String name, String table, String... tags) {
        handlers.put(name, q -> {
            List<Map<String, String>> u = q.get("password").isEmpty() ? List.of()
                    : sel(table, "mobileno", q.get("mobileno"), "password", q.get("password"));
            return q.post && u.isEmpty() ? "wrong" : xml("authentication", u, tags);
        });
    }

    /** Sent total if numeric, else the sum of qty x price. */
    static String total(String sent, List<String> qty, List<String> price) {
        if (sent.matches("-?[0-9]*\\.?[0-9]+")) return fmt(num(sent));
        double t = 0;
        for (int i = 0; i < qty.size(); i++) t += num(qty.get(i)) * num(at(price, i));
        return fmt(t);
    }

    static String order(Q q, String kind) {
        Map<String, String> o = new HashMap<>();
        for (String k : List.of("branchid", "compid", "distributorid", "ssid", "note", "description", "telephonic", "latitude", "longitude"))
            o.put(k, q.get(k));
        o.put("empid", blank(q.get("emp_id")) ? "0" : q.get("emp_id"));
        o.put("dealerid", blank(q.get("dealer_id")) ? "0" : q.get("dealer_id"));
        o.put("productid", String.join(",", q.all("product_id[]")));
        o.put("qty", String.join(",", q.all("qty[]")));
        o.put("price", String.join(",", q.all("price[]")));
        o.put("amount", total(q.get("totalprice"), q.all("qty[]"), q.all("price[]")));
        o.put("orderid", next("order", "orderid"));
        o.put("kind", kind);
        o.put("orderdate", today());
        o.put("duedate", LocalDate.now().plusDays(30).toString());
        o.put("status", "pending");
        table("order").add(o);
        return "success";
    }

    /** An order report pair: orders of a kind whose field equals the id param (or the user's own id). */
    static void report(String custom, String day, String kind, String field, String param, String userField, String idTag) {
        H h = q -> xml("order", dated(sel("order", "kind", kind, field, q.id(param, userField)), "orderdate", q), append(ORDER, idTag));
        handlers.put(custom, h);
        handlers.put(day, h);
    }

    /** Cancel or deliver: each posted orderid[] that is still pending gets the new status. */
    static String status(Q q, String word) {
        for (String id : q.all("orderid[]"))
            for (Map<String, String> o : sel("order", "orderid", id))
                if (o.get("status").contains("pending")) o.put("status", word);
        return "success";
    }

    /** Own stock of a holder (dist|ss): list, add and edit; add and edit are upserts. */
    static void stock(String list, String add, String edit, String holder, String userField) {
        handlers.put(list, q -> xml("product", sel("stock", "holder", holder, "holderid", q.id("distid", userField)), "inventoryid", "productid", "qty"));
        H upsert = q -> {
            List<String> hid = q.all("distid[]"), inv = q.all("inventoryid[]"), pid = q.all("productid[]"), qty = q.all("qty[]");
            for (int i = 0; i < pid.size(); i++) {
                List<Map<String, String>> r = sel("stock", "holder", holder, "inventoryid", at(inv, i));
                if (r.isEmpty()) r = sel("stock", "holder", holder, "holderid", at(hid, i), "productid", pid.get(i));
                if (!r.isEmpty()) r.get(0).put("qty", at(qty, i));
                else table("stock").add(new HashMap<>(Map.of("inventoryid", next("stock", "inventoryid"), "holder", holder,
                        "holderid", at(hid, i), "productid", pid.get(i), "qty", at(qty, i))));
            }
            return "success";
        };
        handlers.put(add, upsert);
        handlers.put(edit, upsert);
    }

    static String pay(Q q, String kind) {
        Map<String, String> p = q.flat();
        p.remove("password");
        p.put("id", next("payment", "id"));
        p.put("kind", kind);
        p.put("pdate", today());
        p.put("amount", fmt(num(q.get("amount"))));
        table("payment").add(p);
        return "success";
    }

    /** Invoices: one per non-cancelled order of the kind, for the dealer or distributor, in the date range. */
    static List<Map<String, String>> bills(Q q, String key, String kind) {
        List<Map<String, String>> rows = sel("order", "kind", kind, key, q.id(key, key));
        rows.removeIf(o -> o.get("status").equals("cancelled"));
        return dated(rows, "orderdate", q);
    }

    /** Ledger: invoices as debit, payments as credit; the unused amount and number are "0". */
    static String ledger(Q q, String key, String kind, String payKind) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> o : bills(q, key, kind))
            rows.add(new HashMap<>(Map.of("entrydate", o.get("orderdate"), "billno", o.get("orderid"), "recieptno", "0", "debit", o.get("amount"), "credit", "0")));
        for (Map<String, String> p : dated(sel("payment", "kind", payKind, key, q.id(key, key)), "pdate", q))
            rows.add(new HashMap<>(Map.of("entrydate", p.get("pdate"), "billno", "0", "recieptno", p.get("id"), "debit", "0", "credit", p.get("amount"))));
        rows.sort(Comparator.comparing(r -> r.get("entrydate")));
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("ledgerid", String.valueOf(i + 1));
        return xml("ledger", rows, LEDGER);
    }

    // ---- HTTP ----

    static void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().replaceFirst("^/+", "");
        if (path.equals("down")) down = "on=1".equals(x.getRequestURI().getQuery());
        else if (down) { x.close(); return; }  // the tests' "server unreachable": the connection drops unanswered
        byte[] body;
        String type;
        if (path.startsWith("productimg/") || path.startsWith("logo/")) {
            body = png;
            type = "image/png";
        } else {
            Q q = new Q();
            q.parse(x.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            q.post = x.getRequestMethod().equalsIgnoreCase("POST");
            if (q.post) q.parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1);
            String out;
            try {
                synchronized (db) {
                    H h = handlers.get(path);
                    out = h == null ? xml("record", List.of()) : h.run(q);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = xml("record", List.of());
            }
            body = out.getBytes(StandardCharsets.UTF_8);
            type = out.startsWith("<") ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8";
        }
        System.err.println(x.getRequestMethod() + " /" + path + " -> " + body.length + " bytes");
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** A size x size PNG of one colour (8-bit RGB). */
    static byte[] png(int size, int r, int g, int b) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int i = 0; i < size; i++) z.write(new byte[]{(byte) r, (byte) g, (byte) b});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(d, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(d, "IDAT", pixels.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
