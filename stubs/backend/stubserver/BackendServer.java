// A small replacement of the app's backend service, for runs and tests here. It serves on
// 127.0.0.1 the endpoints the app calls (util/FennenoServer and GoggagaActivity), with the
// parameters the app sends and the reply keys it reads. State lives in memory and starts from
// stubs/backend/seed.json, read from the working directory (the project directory under Maven).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

	private static final Type LIST = new TypeToken<List<Map<String, String>>>() {}.getType();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private HttpServer http;
	private String base;
	// seed ids stay below 1000; every id handed out here (records, transactions, invoices) is fresh
	private int nextId = 1000;
	// Records are string maps; keys starting with "_" are this server's own and are never sent.
	private List<Map<String, String>> users, friends, expenseCategories, revenueCategories, clients, prospects, notes;
	// posted revenues and expenses as GetChat entries, oldest first
	private final List<Map<String, String>> trans = new ArrayList<>();
	private final List<Map<String, String>> comments = new ArrayList<>(), receiptLines = new ArrayList<>(), orders = new ArrayList<>();
	// page -> the reply it gives instead of its route's, set over SetReply.aspx (tests: a server
	// that is down, a terminal still waiting for the customer)
	private final Map<String, String> canned = new HashMap<>();
	// for tests, a lost connection: page -> requests still answered before every later one is dropped
	private final Map<String, Integer> drops = new HashMap<>();

	/** Starts on 127.0.0.1 at port (0 = a free port). The default executor answers one request at a time. */
	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer();
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.base = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
			s.load(Paths.get(System.getProperty("user.dir"), "stubs", "backend", "seed.json"));
			s.routes();
			s.http.createContext("/", s::handle);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String baseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
		Thread.currentThread().join();
	}

	private void load(java.nio.file.Path seedFile) throws IOException {
		JsonObject seed;
		try (Reader r = Files.newBufferedReader(seedFile, UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
		users = gson.fromJson(seed.get("users"), LIST);
		friends = gson.fromJson(seed.get("friends"), LIST);
		expenseCategories = gson.fromJson(seed.get("expenseCategories"), LIST);
		revenueCategories = gson.fromJson(seed.get("revenueCategories"), LIST);
		clients = gson.fromJson(seed.get("clients"), LIST);
		prospects = gson.fromJson(seed.get("prospects"), LIST);
		notes = gson.fromJson(seed.get("notes"), LIST);
		// picture paths in the seed become addresses on this server
		for (List<Map<String, String>> list : List.of(users, friends, revenueCategories))
			for (Map<String, String> r : list)
				for (String k : List.of("ProfilePicture", "productImg"))
					if (r.containsKey(k) && !r.get(k).isEmpty())
						r.put(k, base + r.get(k));
		images.put("Images/ProfileImages/noimage.png", png(0x8899AA));
		images.put("Images/Products/noproduct.png", png(0xAA8844));
	}

	private void routes() {
		on("Login.aspx", p -> {
			for (Map<String, String> u : users)
				if (u.get("email").equalsIgnoreCase(p.get("email")) && u.get("password").equals(p.get("password")))
					return obj("status", "success", "userId", u.get("userId"), "ProfilePicture", u.get("ProfilePicture"), "ScreenName", u.get("ScreenName"));
			return fail("Invalid email or password");
		});
		on("ListFriends.aspx", p -> {
			if (user(p.get("user_id")) == null)
				return fail("Unknown user");
			List<Map<String, String>> list = pub(mine(friends, p.get("user_id")));
			for (Map<String, String> f : list)
				if (user(f.get("fUserId")) != null) // a friend who is a user shows the picture that user uploaded
					f.put("ProfilePicture", user(f.get("fUserId")).get("ProfilePicture"));
			return obj("friends", list);
		});
		on("GetExpenseCategories.aspx", p -> obj("categories", pub(expenseCategories)));
		on("GetRevenueSources.aspx", p -> user(p.get("user_id")) == null ? fail("Unknown user") : obj("categories", pub(revenueCategories)));
		on("GetClients.aspx", p -> user(p.get("user_id")) == null ? fail("Unknown user") : obj("clients", pub(mine(clients, p.get("user_id")))));
		on("GetProspects.aspx", p -> {
			if (user(p.get("user_id")) == null)
				return fail("Unknown user");
			List<Map<String, String>> mine = mine(prospects, p.get("user_id")), mineNotes = new ArrayList<>();
			for (Map<String, String> n : notes)
				if (find(mine, "prospectId", n.get("prospectId")) != null)
					mineNotes.add(n);
			return obj("prospects", pub(mine), "Notes", pub(mineNotes));
		});
		// the feed: revenues and expenses posted by the user and by the user's friends, newest first
		on("GetChat.aspx", p -> {
			String u = p.get("user_id");
			if (user(u) == null)
				return fail("Unknown user");
			Set<String> posters = new HashSet<>(List.of(u));
			for (Map<String, String> f : mine(friends, u))
				posters.add(f.get("fUserId"));
			List<Map<String, String>> feed = new ArrayList<>();
			for (Map<String, String> t : trans)
				if (posters.contains(t.get("fruerid")))
					feed.add(0, t);
			return obj("chat", pub(feed));
		});
		on("getCommentsByItemID.aspx", p -> {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> c : comments)
				if (c.get("_itemID").equals(p.get("itemID")) && c.get("CommentType").equals(p.get("commentType")))
					list.add(c);
			return obj("comments", pub(list));
		});
		on("PostExpense.aspx", p -> {
			Map<String, String> u = user(p.get("user_id"));
			if (u == null)
				return fail("Unknown user");
			Map<String, String> t = entry(u, "Expense", "", p, name(expenseCategories, p.get("item")), p.get("price"), num(p.get("price")) * num(p.get("quantity")));
			t.put("_type", p.get("expense_type"));
			return ok("Expense saved");
		});
		on("PostRevenue.aspx", p -> {
			Map<String, String> u = user(p.get("user_id"));
			if (u == null)
				return fail("Unknown user");
			// Invoice of a business revenue (revenuetype 3; other revenues have none). The app sends
			// nothing that ties the lines of one checkout together, but it posts them one after
			// another, with the order-wide date, client, discount, credit and comments copied onto
			// each line, and never the same item twice (the cart merges repeats). So a line joins the
			// invoice of the user's previous revenue when those values are equal, its item is not on
			// that invoice yet and it comes within 60 seconds; otherwise it starts a new invoice.
			String order = String.join("|", p.get("date"), p.get("client_id"), p.get("discount"), p.get("creditgiven"), p.get("comments"));
			String invoice = "";
			if (p.get("revenuetype").equals("3")) {
				Map<String, String> last = null;
				for (Map<String, String> t : trans)
					if (t.get("fruerid").equals(u.get("userId")) && t.get("TransType").equals("Revenue"))
						last = t;
				boolean join = last != null && !last.get("invoiceId").isEmpty() && last.get("_order").equals(order)
						&& System.currentTimeMillis() - Long.parseLong(last.get("_at")) < 60000;
				for (Map<String, String> t : trans)
					if (join && t.get("invoiceId").equals(last.get("invoiceId")) && t.get("_item").equals(p.get("item")))
						join = false;
				invoice = join ? last.get("invoiceId") : fresh();
			}
			Map<String, String> t = entry(u, "Revenue", invoice, p, name(revenueCategories, p.get("item")), p.get("unit_price"), num(p.get("income")));
			t.putAll(rec("_type", p.get("revenuetype"), "_item", p.get("item"), "_client", p.get("client_id"), "_discount", p.get("discount"),
					"_credit", p.get("creditgiven"), "_order", order, "_at", String.valueOf(System.currentTimeMillis())));
			return ok("Revenue saved");
		});
		on("PostExpenseComments.aspx", p -> {
			Map<String, String> u = user(p.get("commentsby"));
			if (u == null || find(trans, "TransID", p.get("itemID")) == null)
				return fail("Unknown user or item");
			comments.add(rec("CommentId", fresh(), "CommentOn", p.get("commentOn"), "CommentBy", u.get("userId"), "Comment", p.get("userComments"),
					"CommentType", p.get("commentsType"), "LastModified", now("M-d-yyyy HH:mm"), "username", u.get("ScreenName"), "_itemID", p.get("itemID")));
			return ok("Comment saved");
		});
		on("PostClient.aspx", p -> {
			String u = p.get("user_id");
			Map<String, String> c = find(clients, "clientId", p.get("client_id"));
			if (user(u) == null)
				return fail("Unknown user");
			if (p.get("client_id").equals("0"))
				clients.add(c = rec("clientId", fresh(), "_owner", u));
			else if (c == null || !c.get("_owner").equals(u))
				return fail("Unknown client");
			copyPerson(p, c);
			return obj("status", "success", "msg", "Client saved", "clientId", c.get("clientId"));
		});
		on("PostProspect.aspx", p -> {
			Map<String, String> pr = find(prospects, "prospectId", p.get("prospect_id"));
			if (p.get("EventMethod").equals("ConvertToClient")) {
				if (pr == null)
					return fail("Unknown prospect");
				prospects.remove(pr);
				Map<String, String> c = rec("clientId", fresh(), "_owner", pr.get("_owner"), "_fromProspect", pr.get("prospectId"));
				for (String k : List.of("firstName", "lastName", "city", "state", "company", "phone"))
					c.put(k, pr.get(k));
				clients.add(c);
				return obj("status", "success", "msg", "Converted to client", "clientid", c.get("clientId"));
			}
			String u = p.get("user_id");
			if (user(u) == null)
				return fail("Unknown user");
			if (p.get("prospect_id").equals("0"))
				prospects.add(pr = rec("prospectId", fresh(), "_owner", u));
			else if (pr == null || !pr.get("_owner").equals(u)) // EventMethod UpdateProspect
				return fail("Unknown prospect");
			copyPerson(p, pr);
			pr.putAll(rec("_status", p.get("prospectstatus"), "_description", p.get("description")));
			return obj("status", "success", "msg", "Prospect saved", "prospectId", pr.get("prospectId"));
		});
		on("PostProspectComments.aspx", p -> {
			Map<String, String> u = user(p.get("user_id")), pr = find(prospects, "prospectId", p.get("prospectID"));
			if (u == null || pr == null)
				return fail("Unknown user or prospect");
			notes.add(rec("diaryID", fresh(), "prospectId", pr.get("prospectId"), "prospectNote", p.get("comment"),
					"diarydate", now("M-d-yyyy HH:mm"), "CommentBy", u.get("ScreenName")));
			return ok("Comment saved");
		});
		on("GetAdminDashboard.aspx", p -> dashboard(p.get("user_id")));
		on("UpdateBarcode.aspx", p -> {
			Map<String, String> c = find(revenueCategories, "categoryId", p.get("categoryid"));
			if (c == null)
				return fail("Unknown category");
			c.put("barcode", p.get("barcode"));
			return ok("Barcode updated");
		});
		// the app takes the last line of this text as the transaction id; nothing is stored
		on("PostRevenueDummy.aspx", p -> user(p.get("user_id")) == null ? fail("Unknown user") : "success\n" + fresh());
		// one call carries all lines of one receipt as comma-joined lists, so they share one RevenueId
		on("PostRevenueDummyReceipt.aspx", p -> {
			Map<String, String> u = user(p.get("user_id").split(",")[0]);
			if (u == null)
				return fail("Unknown user");
			String id = fresh();
			String[] items = p.get("item").split(",", -1);
			for (int i = 0; i < items.length; i++) {
				Map<String, String> c = find(clients, "clientId", at(p, "client_id", i));
				receiptLines.add(rec("_receipt", id, "Item", name(revenueCategories, items[i]), "Quantity", at(p, "quantity", i), "Price", at(p, "unit_price", i),
						"DateIssued", p.get("date"), "TimeIssued", now("HH:mm"), "ClientName", c == null ? "" : c.get("firstName") + " " + c.get("lastName"),
						"ClientPhone", c == null ? "" : c.get("phone"), "Comment", at(p, "comments", i), "AgentName", u.get("ScreenName")));
			}
			return obj("status", "success", "RevenueId", id);
		});
		on("GetRevenueDummyReceipt.aspx", p -> {
			List<Map<String, String>> lines = new ArrayList<>();
			for (Map<String, String> l : receiptLines)
				if (l.get("_receipt").equals(p.get("revenueid")))
					lines.add(l);
			return lines.isEmpty() ? fail("Unknown receipt") : obj("status", "success", "Revenue", obj("RevenueId", p.get("revenueid"), "RevenueDetails", pub(lines)));
		});
		// POSTransactionInfo / GetTransactionInfo stand in for the card or cash terminal, a device
		// that is not here: the order is recorded and reported paid (IsSuccess "True") at once.
		on("POSTransactionInfo.aspx", p -> {
			if (user(p.get("clientid")) == null) // the app sends the user id as clientid
				return fail("Unknown user");
			orders.add(rec("_user", p.get("clientid"), "TransactionId", fresh(), "Amount", p.get("amount"), "PaymentType", p.get("paymenttype"),
					"IsSuccess", "True", "OrderDetail", p.get("orderdetail")));
			return ok("Order sent to the terminal");
		});
		on("GetTransactionInfo.aspx", p -> {
			Map<String, String> o = null;
			for (Map<String, String> r : orders)
				if (r.get("_user").equals(p.get("clientid")))
					o = r;
			if (o == null)
				return fail("No transaction");
			// The app unquotes OrderDetail by replacing the text "OrderDetail":"{ and }"} ]}, so a
			// JSON order detail is written unescaped between quotes, last, in exactly that shape.
			String d = o.get("OrderDetail");
			String detail = d.startsWith("{") && d.endsWith("}") ? "\"" + d + "\"" : gson.toJson(d);
			return "{\"status\":\"success\",\"Transaction\":[{\"TransactionId\":\"" + o.get("TransactionId") + "\",\"Amount\":" + gson.toJson(o.get("Amount"))
					+ ",\"PaymentType\":" + gson.toJson(o.get("PaymentType")) + ",\"IsSuccess\":\"True\",\"OrderDetail\":" + detail + "} ]}";
		});
		// page and reply; an empty reply gives the page its route back
		on("SetReply.aspx", p -> {
			if (p.get("reply").isEmpty())
				canned.remove(p.get("page"));
			else
				canned.put(p.get("page"), p.get("reply"));
			return ok("Reply set");
		});
		// for tests: after N more answered requests to page, later ones are closed unanswered, until
		// Drop.aspx names page again without after
		on("Drop.aspx", p -> {
			if (p.get("after").isEmpty())
				drops.remove(p.get("page"));
			else
				drops.put(p.get("page"), Integer.parseInt(p.get("after")));
			return ok("Drop set");
		});
		// multipart user_id + mifoto; the picture is served under /Images/ and later logins answer its address
		on("PostUser.aspx", p -> {
			Map<String, String> u = user(p.get("user_id"));
			if (u == null || p.get("mifoto").isEmpty())
				return fail("Unknown user or no picture");
			String fn = p.get("mifoto.filename");
			String path = "Images/ProfileImages/" + u.get("userId") + "_" + fresh() + (fn.matches(".*\\.\\w+") ? fn.substring(fn.lastIndexOf('.')) : ".png");
			images.put(path, p.get("mifoto").getBytes(ISO_8859_1));
			u.put("ProfilePicture", base + path);
			return obj("status", "success", "msg", "Profile picture saved", "ProfilePicture", base + path);
		});
	}

	/**
	 * Figures over everything the user posted (all dates):
	 * totalrevenuebeforediscount = sum of revenue income (quantity x unit price, as the app sends it);
	 * totalexpense = sum of expense amounts (price x quantity + state, federal and other tax);
	 * netrevenue = revenue - discounts - expenses; a checkout's discount and credit are copied onto
	 * each of its lines, so they count once per invoice (once per line for revenues without one);
	 * totalqty / totalnetincome = quantity / Net Total (income + taxes) of business revenues (type 3);
	 * totalinventoryin / totalinventoryout = business expense amounts (stock bought) / business
	 * revenue income (stock sold); totalprofitloss = out - in; totalcreditgiven = sum of credit given;
	 * totalclients / totalprospect = the user's clients / prospects now;
	 * netprospectincome = Net Total of revenues from clients converted from prospects.
	 */
	private Object dashboard(String u) {
		if (user(u) == null)
			return fail("Unknown user");
		double revenue = 0, expense = 0, qty = 0, netIncome = 0, in = 0, out = 0, prospectIncome = 0, discount = 0, credit = 0;
		Map<String, String[]> perCheckout = new HashMap<>();
		Set<String> fromProspects = new HashSet<>();
		for (Map<String, String> c : mine(clients, u))
			if (c.containsKey("_fromProspect"))
				fromProspects.add(c.get("clientId"));
		for (Map<String, String> t : trans) {
			if (!t.get("fruerid").equals(u))
				continue;
			boolean business = "3".equals(t.get("_type"));
			double net = num(t.get("Net Total")), gross = num(t.get("_gross"));
			if (t.get("TransType").equals("Expense")) {
				expense += net;
				in += business ? net : 0;
				continue;
			}
			revenue += gross;
			perCheckout.put(t.get("invoiceId").isEmpty() ? t.get("TransID") : t.get("invoiceId"), new String[] { t.get("_discount"), t.get("_credit") });
			if (business) {
				qty += num(t.get("Qty"));
				netIncome += net;
				out += gross;
			}
			if (fromProspects.contains(t.get("_client")))
				prospectIncome += net;
		}
		for (String[] dc : perCheckout.values()) {
			discount += num(dc[0]);
			credit += num(dc[1]);
		}
		return obj("status", "success",
				"simplereport", obj("totalrevenuebeforediscount", fmt(revenue), "totalexpense", fmt(expense), "netrevenue", fmt(revenue - discount - expense)),
				"bussinessrevenuereport", obj("totalqty", fmt(qty), "totalnetincome", fmt(netIncome)),
				"invertoryreport", obj("totalinventoryin", fmt(in), "totalinventoryout", fmt(out), "totalprofitloss", fmt(out - in)),
				"creditgivenreport", obj("totalcreditgiven", fmt(credit)),
				"clientsreport", obj("totalclients", String.valueOf(mine(clients, u).size())),
				"prospectsreport", obj("totalprospect", String.valueOf(mine(prospects, u).size()), "netprospectincome", fmt(prospectIncome)));
	}

	/** Stores a posted revenue or expense as a GetChat entry; Net Total = gross + the three taxes. */
	private Map<String, String> entry(Map<String, String> u, String kind, String invoiceId, Map<String, String> p, String product, String price, double gross) {
		double net = gross + num(p.get("state_tax")) + num(p.get("federal_tax")) + num(p.get("other_tax"));
		String qty = fmt(num(p.get("quantity")));
		Map<String, String> t = rec("TransID", fresh(), "TransType", kind, "date", p.get("date"), "firstName", u.get("firstName"), "fruerid", u.get("userId"),
				"details", kind + ": " + product + " x " + qty + " @ " + fmt(num(price)) + ", total " + fmt(net) + (p.get("comments").isEmpty() ? "" : " (" + p.get("comments") + ")"),
				"invoiceId", invoiceId, "Product", product, "Qty", qty, "Price", fmt(num(price)), "FedTax", fmt(num(p.get("federal_tax"))),
				"StateTax", fmt(num(p.get("state_tax"))), "OtherTax", fmt(num(p.get("other_tax"))), "Net Total", fmt(net), "_gross", fmt(gross));
		trans.add(t);
		return t;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		if (drops.containsKey(path) && drops.merge(path, -1, Integer::sum) < 0) {
			ex.close();
			return;
		}
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (images.containsKey(path)) {
				body = images.get(path);
				type = URLConnection.guessContentTypeFromName(path);
			} else if (canned.containsKey(path)) {
				body = canned.get(path).getBytes(UTF_8);
			} else if (routes.containsKey(path)) {
				Object reply = routes.get(path).apply(params(ex));
				if (reply instanceof String && !((String) reply).startsWith("{"))
					type = "text/plain; charset=utf-8";
				body = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(UTF_8);
			} else {
				code = 404;
				body = gson.toJson(fail("No such page: /" + path)).getBytes(UTF_8);
			}
		} catch (RuntimeException e) {
			code = 500;
			body = gson.toJson(fail(String.valueOf(e))).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	/** Query and body parameters together; a missing parameter reads as "". */
	private Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>() {
			@Override
			public String get(Object k) {
				return getOrDefault(k, "");
			}
		};
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ct.startsWith("multipart/form-data"))
			multipart(new String(body, ISO_8859_1), ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), p);
		else
			form(new String(body, UTF_8), p);
		return p;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
	}

	/** Parts are kept as ISO-8859-1 text so file bytes survive; a file's name goes under "<field>.filename". */
	private static void multipart(String body, String boundary, Map<String, String> p) {
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h), content = part.substring(h + 4);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find())
				continue;
			p.put(name.group(1), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
			if (file.find())
				p.put(name.group(1) + ".filename", file.group(1));
		}
	}

	private void on(String page, Function<Map<String, String>, Object> handler) {
		routes.put(page, handler);
	}

	private Map<String, String> user(String id) {
		return find(users, "userId", id);
	}

	private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
		for (Map<String, String> r : list)
			if (value != null && value.equals(r.get(key)))
				return r;
		return null;
	}

	private static List<Map<String, String>> mine(List<Map<String, String>> list, String owner) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : list)
			if (r.get("_owner").equals(owner))
				out.add(r);
		return out;
	}

	/** Copies without this server's own "_" keys, as sent to the app. */
	private static List<Map<String, String>> pub(List<Map<String, String>> list) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : list) {
			Map<String, String> c = new LinkedHashMap<>(r);
			c.keySet().removeIf(k -> k.startsWith("_"));
			out.add(c);
		}
		return out;
	}

	private static void copyPerson(Map<String, String> p, Map<String, String> r) {
		r.putAll(rec("firstName", p.get("first_name"), "lastName", p.get("last_name"), "city", p.get("city"), "state", p.get("state"),
				"company", p.get("company"), "phone", p.get("phone")));
	}

	private static String name(List<Map<String, String>> categories, String id) {
		Map<String, String> c = find(categories, "categoryId", id);
		return c == null ? id : c.get("categoryName");
	}

	/** Entry i of a comma-joined parameter, or "". */
	private static String at(Map<String, String> p, String key, int i) {
		String[] v = p.get(key).split(",", -1);
		return i < v.length ? v[i] : "";
	}

	private String fresh() {
		return String.valueOf(nextId++);
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** At most two decimals, no trailing zeros: 7.5, 12, 0.3. */
	private static String fmt(double d) {
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static Map<String, String> rec(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(String msg) {
		return obj("status", "success", "msg", msg);
	}

	private static Map<String, Object> fail(String msg) {
		return obj("status", "failure", "msg", msg);
	}

	/** A small 48x48 PNG: a person outline in the given colour on light grey. */
	private static byte[] png(int rgb) {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++) {
				int dx = x - 24, dy = y - 17;
				img.setRGB(x, y, dx * dx + dy * dy < 100 || (y > 30 && Math.abs(dx) < 16) ? rgb : 0xDDDDDD);
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
