package com.lantaria.magpie.stubs;

import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.module.AnalyseMobileNo;
import com.lantaria.magpie.module.Definition;
import com.lantaria.magpie.module.ExtendOdvllServiceRecord;
import com.lantaria.magpie.module.HomeShare;
import com.lantaria.magpie.module.HomeShareInfo;
import com.lantaria.magpie.module.HomeUGL;
import com.lantaria.magpie.module.JoinHomeApply;
import com.lantaria.magpie.module.JoinedMember;
import com.lantaria.magpie.module.MemberContentStatistic;
import com.lantaria.magpie.module.ODVLLInfo;
import com.lantaria.magpie.module.OrderDetail;
import com.lantaria.magpie.module.OrderInfo;
import com.lantaria.magpie.module.OwnerInfo;
import com.lantaria.magpie.module.PackagesInDay;
import com.lantaria.magpie.module.ProductCategory;
import com.lantaria.magpie.module.ProductDetail;
import com.lantaria.magpie.module.ProductInfo;
import com.lantaria.magpie.module.ResponseAddOrder;
import com.lantaria.magpie.module.ResponseAnalyseMobileNo;
import com.lantaria.magpie.module.ResponseCreateVirtualHome;
import com.lantaria.magpie.module.ResponseFindJoinHomeApply;
import com.lantaria.magpie.module.ResponseGetBelmerexAccessid;
import com.lantaria.magpie.module.ResponseGetCastingSourceProgramID;
import com.lantaria.magpie.module.ResponseGetContentStatistic;
import com.lantaria.magpie.module.ResponseGetHomeShareInfo;
import com.lantaria.magpie.module.ResponseGetMyExtendOdvllServiceRecord;
import com.lantaria.magpie.module.ResponseGetMyProductInstancs;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.ResponseGetProducts;
import com.lantaria.magpie.module.ResponseGetVersion;
import com.lantaria.magpie.module.ResponseInviteUserJoinHomeshare;
import com.lantaria.magpie.module.ResponseListContentByUploadId;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ResponseListHomeShareMembers;
import com.lantaria.magpie.module.ResponseListHomeUGL;
import com.lantaria.magpie.module.ResponseListNewestContent;
import com.lantaria.magpie.module.ResponseListSharePackageInHome;
import com.lantaria.magpie.module.ResponseListUseOdvllLog;
import com.lantaria.magpie.module.ResponseLogin;
import com.lantaria.magpie.module.ResponseNotifyPay4Service;
import com.lantaria.magpie.module.ResponseQueryMyOrders;
import com.lantaria.magpie.module.ResponseRequestUploadContent2Storage;
import com.lantaria.magpie.module.ResponseStartUGL;
import com.lantaria.magpie.module.ResponseStartUseODVLL;
import com.lantaria.magpie.module.ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex;
import com.lantaria.magpie.module.ResponseTVBoxGetMemberSharedContentInHome;
import com.lantaria.magpie.module.ResponseTVBoxListFavority;
import com.lantaria.magpie.module.ResponseTVBoxLogin;
import com.lantaria.magpie.module.ResponseTVBoxRegister;
import com.lantaria.magpie.module.ResponseValidateRedeemCode;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.ShareContentPackage;
import com.lantaria.magpie.module.SharePackage;
import com.lantaria.magpie.module.StorageInfo;
import com.lantaria.magpie.module.UnionContentPackage;
import com.lantaria.magpie.module.UseOdvllLog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.PushServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the Magpie web service (POST /axis2/services/MagpieService/<function>, XML in and
 * out as module.client.Client writes and reads it) and for the head server's photo part
 * (GET/POST /uploader.php, GET /UserPhotos/<name>, the pay page GET /payplatform/) and the user
 * guide server's help and terms pages (MagpiePreDefineData's paths). All state is
 * kept in memory. It sends no SMS: verify codes are printed and kept in verifyCodes. Orders stay
 * unpaid until markPaid is called.
 */
public class MagpieServer {
	// Settings handed out to the app: addresses of the other stand-ins and limits.
	public String liveIp = "127.0.0.1", livePort = "0", lineIp = "127.0.0.1", linePort = "0", lineClientUrl = "http://127.0.0.1:0/";
	public String versionName = "1.0", versionCode = "1";
	public long storageQuota = 1024L * 1024 * 1024;
	public long freeLineSeconds = 30 * 60;
	/** Live length limit in seconds handed out with the definitions; 0 is none. */
	public long liveLimitSeconds = 0;
	/** Port of the hardware encoders' ingest handed out with the access id. */
	public String liveHardwarePort = "0";
	/** Opens a program on the live stand-ins: (accessID, name) -> {push URL, program id}; null hands out local ids. */
	public java.util.function.BiFunction<String, String, String[]> liveProgram;
	public int memberLimit = 10, virtualHomeLimit = 10;
	/** The net disk each circle's storage account is opened on, when a test runs one. */
	public standin.NetDiskServer netDisk;
	public final Map<String, String> latestVersions = new HashMap<String, String>(); // "type/os" -> version
	public final Map<String, String> verifyCodes = new HashMap<String, String>();
	public final List<ProductCategory> categories = new ArrayList<ProductCategory>();

	static class User { String mobile, password, nickName, imageURL, xmppPassword, lineEndDate; boolean verified; long lineSeconds; long bandWith = 2048;
		final List<UseOdvllLog> lineLogs = new ArrayList<UseOdvllLog>(); final List<ExtendOdvllServiceRecord> extendRecords = new ArrayList<ExtendOdvllServiceRecord>();
		final List<OrderInfo> orders = new ArrayList<OrderInfo>(); final List<String> log = new ArrayList<String>(); }
	static class Box { String mac, tvCode, xmppPassword; final Set<String> favourites = new HashSet<String>(); final List<String> log = new ArrayList<String>(); }
	static class Home { String shareCode, shareName, owner, createdTime, box, tvboxName, storagePassword, quotaEndDate; int homeType = 1; boolean isVirtual, created, awaitingTv; long quota, used, locked;
		final Map<String, String> members = new LinkedHashMap<String, String>(); // mobile -> custom share name
		final Map<String, String> aliases = new HashMap<String, String>(); // viewer/friend -> alias
		final List<SharePackage> packages = new ArrayList<SharePackage>(); final List<ShareContent> contents = new ArrayList<ShareContent>();
		final Set<String> read = new HashSet<String>(); }
	static class Apply { String id, applicant, owner, shareCode, time; }
	static class Invite { String id, shareCode, inviter, invitee; }
	static class Redeem { String group; boolean used, expired; List<ProductDetail> details; }
	static class Notice { String id, user, homeShare; int service, amount; boolean paid; }

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Box> boxes = new LinkedHashMap<String, Box>();
	final Map<String, String> sessions = new HashMap<String, String>(); // session -> "u:"+mobile or "b:"+mac
	final Map<String, Home> homes = new LinkedHashMap<String, Home>();
	final Map<String, Apply> applies = new LinkedHashMap<String, Apply>();
	final Map<String, Apply> answered = new HashMap<String, Apply>(); // the owner may add one applicant to several homes
	final Map<String, Invite> invites = new HashMap<String, Invite>();
	final Map<String, long[]> uploads = new HashMap<String, long[]>(); // uploadid -> {size}
	final Map<String, String> uploadHomes = new HashMap<String, String>();
	final Map<String, HomeUGL> casts = new LinkedHashMap<String, HomeUGL>();
	final Map<String, List<String>> castHomes = new HashMap<String, List<String>>();
	final Map<String, UseOdvllLog> lineUses = new HashMap<String, UseOdvllLog>();
	final Map<String, Redeem> redeemCodes = new HashMap<String, Redeem>();
	final Map<String, Notice> notices = new HashMap<String, Notice>();
	final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private int nextId = 1000;
	private HttpServer server;
	private Element request;

	static class Fail extends RuntimeException {
		final int code; final Object payload;
		Fail(int code, Object payload) { super("code " + code); this.code = code; this.payload = payload; }
	}

	/** Starts with the shop's three categories: 001 bundles, 002 storage, 003 accelerated-line time. */
	public MagpieServer() {
		addProduct("001 ", "P1", "Bundle", 30, detail(0, 5, "GB"), detail(1, 120, "minute"));
		addProduct("002 ", "P2", "Storage 10GB", 20, detail(0, 10, "GB"));
		addProduct("003 ", "P3", "Line 60 minutes", 10, detail(1, 60, "minute"));
	}

	public static ProductDetail detail(int type, int amount, String unit) {
		ProductDetail d = new ProductDetail();
		d.id = "D" + type + amount;
		d.type = type;
		d.name = amount + " " + unit;
		d.amount = amount;
		d.unit = unit;
		d.validAmount = 1;
		d.validUnit = "year";
		d.currencyUnit = "RMB";
		return d;
	}

	public synchronized void addProduct(String categoryid, String productid, String name, double salePrice, ProductDetail... details) {
		ProductCategory category = null;
		for (ProductCategory c : categories)
			if (c.categoryid.equals(categoryid))
				category = c;
		if (category == null) {
			category = new ProductCategory();
			category.categoryid = categoryid;
			category.categoryName = categoryid.trim();
			category.productInfoList = new ArrayList<ProductInfo>();
			categories.add(category);
		}
		ProductInfo p = new ProductInfo();
		p.productid = productid;
		p.name = name;
		p.marketPrice = salePrice;
		p.salePrice = salePrice;
		p.detailList = Arrays.asList(details);
		category.productInfoList.add(p);
	}

	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/axis2/services/MagpieService/", this::service);
		server.createContext("/uploader.php", this::uploader);
		server.createContext("/UserPhotos/", this::photo);
		server.createContext("/payplatform/", this::payPage);
		server.createContext(MagpiePreDefineData.userGuideHelpPath, e -> page(e, "Help",
				"Form a share circle with your family and a TV box, share photos, videos and voice photos to it, and push a live to its TV."));
		server.createContext(MagpiePreDefineData.userAgreementPath, e -> page(e, "Terms of use",
				"You keep what you share. Share only what you may share, with people you know."));
		server.start();
		push.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		try {
			push.stop();
		} catch (IOException e) {
		}
	}

	// ---- pushes: the push (XMPP) server whose address the app's "IP" settings get, and what events send it ----

	public final PushServer push = new PushServer("magpie", this::xmppPassword);

	/** The push server's accounts: a verified user's mobile number or "tv" + a TV box's code, with its XMPP password. */
	public synchronized String xmppPassword(String account) {
		if (users.containsKey(account) && users.get(account).verified)
			return users.get(account).xmppPassword;
		for (Box box : boxes.values())
			if (account.equals("tv" + box.tvCode))
				return box.xmppPassword;
		return null;
	}

	private void push(String account, Object... fields) {
		String[] strings = new String[fields.length];
		for (int i = 0; i < fields.length; i++)
			strings[i] = fields[i] == null ? "" : String.valueOf(fields[i]);
		push.send(account, strings);
	}

	/** To every member of home but except, and to its TV box. */
	private void pushHome(Home home, String except, Object... fields) {
		for (String mobile : home.members.keySet())
			if (!mobile.equals(except))
				push(mobile, fields);
		if (home.box != null)
			push("tv" + boxes.get(home.box).tvCode, fields);
	}

	private String nick(String mobile) {
		return users.containsKey(mobile) ? users.get(mobile).nickName : mobile;
	}

	// ---- calls tests make on the stand-in itself ----

	public synchronized String addTvBox(String mac) {
		Box box = new Box();
		box.mac = mac;
		box.tvCode = String.valueOf(10000000 + nextId());
		box.xmppPassword = "x" + nextId();
		boxes.put(mac, box);
		return box.tvCode;
	}

	public synchronized void addRedeemCode(String code, String group, boolean expired, ProductDetail... details) {
		Redeem redeem = new Redeem();
		redeem.group = group;
		redeem.expired = expired;
		redeem.details = Arrays.asList(details);
		redeemCodes.put(code, redeem);
	}

	/** What the payment host reports: the order is paid, and its products are granted. */
	public synchronized void markPaid(String orderno) {
		for (User user : users.values())
			for (OrderInfo order : user.orders)
				if (order.orderId.equals(orderno) && order.status == 0) {
					order.status = 1;
					for (OrderDetail detail : order.OrderDetailList)
						for (int i = 0; i < detail.quantity; i++)
							grant(users.getOrDefault(order.serviceFor, user), order.sharecode, detail.productDetailList, "order " + orderno);
					push(user.mobile, "pushServiceExtendResult", orderno);
				}
	}

	/** Moves a user's purchase records the given days into the past, as time passing would. */
	public synchronized void agePurchases(String mobile, int days) {
		for (ExtendOdvllServiceRecord r : users.get(mobile).extendRecords)
			r.orderTime = time(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	/** A past use of the accelerated line, as the line's own log kept it (times "yyyy-MM-dd HH:mm:ss"). */
	public synchronized void addLineUse(String mobile, String startTime, String endTime) {
		UseOdvllLog log = new UseOdvllLog();
		log.id = nextId();
		log.useFor = "live";
		log.startTime = startTime;
		log.endTime = endTime;
		users.get(mobile).lineLogs.add(log);
	}

	public synchronized void markNoticePaid(String notifyID) {
		notices.get(notifyID).paid = true;
		push(notices.get(notifyID).user, "pushServiceExtendResult", notifyID, notices.get(notifyID).service, notices.get(notifyID).amount);
	}

	// ---- HTTP ----

	private synchronized void service(HttpExchange exchange) throws IOException {
		String function = exchange.getRequestURI().getPath().substring("/axis2/services/MagpieService/".length());
		StringBuilder xml = new StringBuilder("<response>");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			request = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			if (!"2.0".equals(s("apiVersion")))
				throw new Fail(105, null);
			Object payload = call(function);
			xml.append("<errorCode>0</errorCode><Description>OK</Description>");
			if (payload != null)
				fields(xml, payload);
		} catch (Fail f) {
			xml.append("<errorCode>").append(f.code).append("</errorCode><Description>").append(function).append(" refused</Description>");
			if (f.payload != null)
				fields(xml, f.payload);
		} catch (Exception e) {
			e.printStackTrace();
			xml.append("<errorCode>109</errorCode><Description>").append(escape(e.toString())).append("</Description>");
		}
		xml.append("</response>");
		send(exchange, 200, xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void uploader(HttpExchange exchange) throws IOException {
		if (exchange.getRequestMethod().equals("GET")) {
			send(exchange, 200, "uploader ready".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = readAll(exchange.getRequestBody());
		String head = new String(body, StandardCharsets.ISO_8859_1);
		int nameAt = head.indexOf("filename=\"") + 10;
		int dataAt = head.indexOf("\r\n\r\n") + 4;
		int end = head.lastIndexOf("\r\n--");
		if (nameAt < 10 || dataAt < 4 || end < dataAt) {
			send(exchange, 200, "There was an error uploading the file, please try again!".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = head.substring(nameAt, head.indexOf('"', nameAt));
		synchronized (this) {
			photos.put(name, Arrays.copyOfRange(body, dataAt, end));
		}
		send(exchange, 200, ("The file " + name + " has been uploaded").getBytes(StandardCharsets.UTF_8));
	}

	private void photo(HttpExchange exchange) throws IOException {
		byte[] data;
		synchronized (this) {
			data = photos.get(exchange.getRequestURI().getPath().substring("/UserPhotos/".length()));
		}
		if (data == null)
			send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
		else
			send(exchange, 200, data);
	}

	/**
	 * The head server's pay page: shows the order it is given and offers only the way back to the
	 * shop. It never calls myjavascript.call(), the app's "paid": no payment is made here.
	 */
	private void payPage(HttpExchange exchange) throws IOException {
		String order = String.valueOf(exchange.getRequestURI().getQuery()).replace("&", "&amp;").replace("<", "&lt;");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		send(exchange, 200, ("<html><body><p>" + order + "</p><p>No payment service here.</p>"
				+ "<button onclick=\"backtomarket.call()\">Back to the shop</button></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** A plain page of the user guide server (help, terms), at the path the app adds to its "userGuide" setting. */
	private static void page(HttpExchange exchange, String title, String text) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		send(exchange, 200, ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	// ---- request parameters ----

	private Element param(String name) {
		for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
				return (Element) n;
		return null;
	}

	private String s(String name) {
		Element e = param(name);
		return e == null ? null : e.getTextContent();
	}

	private int i(String name) {
		String v = s(name);
		return v == null ? 0 : Integer.parseInt(v.trim());
	}

	private long l(String name) {
		String v = s(name);
		return v == null ? 0 : Long.parseLong(v.trim());
	}

	private boolean b(String name) {
		return Boolean.parseBoolean(s(name));
	}

	/** Child elements of a list parameter (null when absent). */
	private List<Element> items(String name) {
		Element e = param(name);
		if (e == null)
			return null;
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				list.add((Element) n);
		return list;
	}

	private List<String> strings(String name) {
		List<String> list = new ArrayList<String>();
		if (items(name) != null)
			for (Element e : items(name))
				list.add(e.getTextContent());
		return list;
	}

	/** The single code, or the list when codeMode is 2. */
	private List<String> codes() {
		return i("codeMode") == 2 ? strings("shareCodeList") : Arrays.asList(s("shareCode"));
	}

	private static String child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeName().equals(name))
				return n.getTextContent();
		return null;
	}

	// ---- reply writing: public fields by name, lists one child per item named after its class ----

	private static void fields(StringBuilder xml, Object o) {
		for (Field f : o.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("errorCode"))
				continue;
			try {
				value(xml, f.getName(), f.get(o));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void value(StringBuilder xml, String name, Object v) {
		if (v == null)
			return;
		xml.append('<').append(name).append('>');
		if (v instanceof List) {
			for (Object item : (List<?>) v)
				value(xml, item instanceof String ? "value" : item.getClass().getSimpleName(), item);
		} else if (v instanceof String || v instanceof Number || v instanceof Boolean) {
			xml.append(escape(v.toString()));
		} else {
			fields(xml, v);
		}
		xml.append("</").append(name).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- helpers over the state ----

	private synchronized int nextId() {
		return nextId++;
	}

	private static String now() {
		return time(new Date());
	}

	private static String time(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	private static Fail fail(int code) {
		return new Fail(code, null);
	}

	private String newSession(String who) {
		String id = "S" + nextId() + Long.toHexString(System.nanoTime());
		sessions.put(id, who);
		return id;
	}

	private User user() {
		String who = sessions.get(s("sessionID"));
		if (who == null || !who.startsWith("u:"))
			throw fail(5);
		return users.get(who.substring(2));
	}

	private Box box() {
		String who = sessions.get(s("sessionID"));
		if (who == null || !who.startsWith("b:"))
			throw fail(5);
		return boxes.get(who.substring(2));
	}

	private boolean isBox() {
		String who = sessions.get(s("sessionID"));
		return who != null && who.startsWith("b:");
	}

	private String viewer() {
		return isBox() ? "tv:" + box().mac : user().mobile;
	}

	private Home home(String code) {
		Home home = homes.get(code);
		if (home == null)
			throw fail(35);
		return home;
	}

	/** The home named by shareCode that the caller (member or its TV box) may see. */
	private Home myHome() {
		Home home = home(s("shareCode"));
		if (isBox() ? !box().mac.equals(home.box) : !home.members.containsKey(user().mobile))
			throw fail(42);
		return home;
	}

	private Home ownHome(String code) {
		Home home = home(code);
		if (!home.owner.equals(user().mobile))
			throw fail(41);
		return home;
	}

	private Home newHome(User owner, String code, String name, boolean virtual) {
		Home home = new Home();
		home.shareCode = code;
		home.shareName = name;
		home.owner = owner.mobile;
		home.createdTime = now();
		home.isVirtual = virtual;
		home.quota = virtual ? 0 : storageQuota;
		home.storagePassword = "p" + nextId();
		if (netDisk != null)
			netDisk.addAccount("home" + code, home.storagePassword);
		home.members.put(owner.mobile, null);
		homes.put(code, home);
		return home;
	}

	private HomeShare homeShare(Home home, String viewer) {
		HomeShare h = new HomeShare();
		h.shareName = home.shareName;
		h.shareCode = home.shareCode;
		h.storageAccount = "home" + home.shareCode;
		h.storagePassword = home.storagePassword;
		h.isOwner = home.owner.equals(viewer);
		h.memeberCount = home.members.size();
		h.isJoin = home.members.containsKey(viewer);
		h.isInCreate = home.created;
		// A member who named the circle for themselves sees that name, the others its own name.
		h.CustomShareName = home.members.get(viewer) != null ? home.members.get(viewer) : home.shareName;
		h.Creator = home.owner;
		h.CreatedTime = home.createdTime;
		h.storageQuota = home.quota;
		h.availableQuota = home.quota - home.used - home.locked;
		h.limitMembers = memberLimit;
		h.isVirtual = home.isVirtual;
		h.homeType = home.homeType;
		h.isBindTvbox = home.box != null;
		h.tvboxName = home.tvboxName;
		return h;
	}

	private JoinedMember member(Home home, String mobile, String viewer) {
		User u = users.get(mobile);
		JoinedMember m = new JoinedMember();
		m.imageURL = u.imageURL;
		m.mobileNumber = mobile;
		m.nickName = u.nickName;
		m.isOwner = home.owner.equals(mobile);
		m.aliasName = home.aliases.get(viewer + "/" + mobile);
		for (ShareContent c : home.contents)
			if (mobile.equals(c.account)) {
				m.shareContentCount++;
				if (!home.read.contains(viewer + "/" + c.ID))
					m.unreadShareContentCount++;
			}
		m.hasUnreadContent = m.unreadShareContentCount > 0;
		return m;
	}

	/** Sets the viewer's favourite and read flags on the stored items before they are written. */
	private <T> List<T> seen(Home home, List<T> list, String viewer) {
		Box box = viewer.startsWith("tv:") ? boxes.get(viewer.substring(3)) : null;
		for (T o : list) {
			if (o instanceof ShareContent) {
				ShareContent c = (ShareContent) o;
				c.isRead = home.read.contains(viewer + "/" + c.ID);
				c.isFavorite = box != null && box.favourites.contains("0/" + c.ID);
			} else if (o instanceof SharePackage) {
				SharePackage p = (SharePackage) o;
				p.isRead = home.read.contains(viewer + "/p" + p.ID);
				p.isFavorite = box != null && box.favourites.contains("1/" + p.ID);
			}
		}
		return list;
	}

	private static <T> List<T> page(List<T> list, int index, int size) {
		int from = Math.min(Math.max(index, 0), list.size());
		return new ArrayList<T>(list.subList(from, size <= 0 ? list.size() : Math.min(list.size(), from + size)));
	}

	private static boolean flag(int wanted, boolean actual) {
		return wanted != 0 && wanted != 1 || (wanted == 1) == actual;
	}

	private List<ShareContent> contents(Home home, String viewer, String uploader, String pkg, int type, int isFavorite, int isRead, String date) {
		List<ShareContent> list = new ArrayList<ShareContent>();
		for (ShareContent c : seen(home, home.contents, viewer))
			if ((uploader == null || uploader.isEmpty() || uploader.equals(c.account))
					&& (pkg == null || pkg.isEmpty() || pkg.equals(String.valueOf(c.pid)) || pkg.equals(c.packageName))
					&& (type < 0 || c.contentType == type) && flag(isFavorite, c.isFavorite) && flag(isRead, c.isRead)
					&& (date == null || date.isEmpty() || c.uploadTime.startsWith(date) || c.createTime != null && c.createTime.startsWith(date)))
				list.add(c);
		return list;
	}

	private List<SharePackage> packages(Home home, String viewer, String uploader, int type) {
		List<SharePackage> list = new ArrayList<SharePackage>();
		for (SharePackage p : seen(home, home.packages, viewer))
			if ((uploader == null || uploader.isEmpty() || uploader.equals(p.createBy)) && !contents(home, viewer, null, p.ID, type, 3, 3, null).isEmpty())
				list.add(p);
		return list;
	}

	private ShareContentPackage withContents(Home home, SharePackage p, String viewer) {
		ShareContentPackage cp = new ShareContentPackage();
		for (Field f : SharePackage.class.getFields()) {
			try {
				f.set(cp, f.get(p));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		cp.contentList = contents(home, viewer, null, p.ID, -1, 3, 3, null);
		return cp;
	}

	/** Stores one uploaded package and its items, counted against the home's storage. */
	private void addPackage(Home home, User u, String uploadId, String packageName, List<Element> contentList) {
		SharePackage p = new SharePackage();
		p.ID = String.valueOf(nextId());
		p.packageName = packageName;
		p.uploadTime = now() + ".0"; // as a database time stamp prints: the app groups content by it
		p.createBy = u.mobile;
		p.createrName = u.nickName;
		p.isPackage = contentList.size() > 1;
		p.contentSize = 0;
		p.fileSize = 0;
		for (Element e : contentList) {
			ShareContent c = new ShareContent();
			c.ID = String.valueOf(nextId());
			c.contentType = Integer.parseInt(child(e, "contentType"));
			c.URL = child(e, "URL");
			c.thumbURL = child(e, "thumbURL");
			c.filesize = child(e, "size") == null ? 0 : Long.parseLong(child(e, "size"));
			c.createTime = child(e, "createTime");
			c.name = child(e, "name");
			c.account = u.mobile;
			c.creator = u.nickName;
			c.packageName = packageName;
			c.uploadTime = p.uploadTime;
			c.pid = Integer.parseInt(p.ID);
			c.isPack = p.isPackage;
			c.uploadid = uploadId == null ? 0 : Integer.parseInt(uploadId);
			home.contents.add(c);
			p.contentSize++;
			p.fileSize += c.filesize;
			if (p.thumburl == null)
				p.thumburl = c.thumbURL;
		}
		home.used += p.fileSize;
		home.packages.add(0, p);
	}

	/** Removes items by id (type 0), package id or name (1) or upload date (2). */
	private void deleteContent(Home home, String viewer, boolean owner, int type, List<String> ids) {
		int removed = 0;
		for (String id : ids) {
			for (ShareContent c : new ArrayList<ShareContent>(home.contents)) {
				boolean match = type == 0 ? c.ID.equals(id) : type == 1 ? id.equals(String.valueOf(c.pid)) || id.equals(c.packageName) : c.uploadTime.startsWith(id);
				if (match && (owner || viewer.equals(c.account))) {
					home.contents.remove(c);
					home.used -= c.filesize;
					removed++;
				}
			}
		}
		for (SharePackage p : new ArrayList<SharePackage>(home.packages))
			if (contents(home, viewer, null, p.ID, -1, 3, 3, null).isEmpty())
				home.packages.remove(p);
		if (removed == 0)
			throw fail(39);
	}

	private void favourite(Box box, Home home, boolean add) {
		int type = i("type");
		List<String> keys = new ArrayList<String>();
		if (type <= 1) {
			for (String id : param("idList") != null ? strings("idList") : Arrays.asList(s("id")))
				keys.add(type + "/" + id);
		} else {
			for (ShareContent c : home.contents)
				if ((type == 2 ? c.uploadTime : String.valueOf(c.createTime)).startsWith(s("date")) && (i("ctype") < 0 || c.contentType == i("ctype")))
					keys.add("0/" + c.ID);
		}
		if (keys.isEmpty())
			throw fail(39);
		if (add)
			box.favourites.addAll(keys);
		else
			box.favourites.removeAll(keys);
	}

	private List<PackagesInDay> byDay(Home home, String viewer, String memberid, String fromDate, int maxDay, boolean backwards, int type, int isFavorite, int isRead) {
		Map<String, PackagesInDay> days = new LinkedHashMap<String, PackagesInDay>();
		for (SharePackage p : packages(home, viewer, memberid, type)) {
			String day = p.uploadTime.substring(0, 10);
			if (fromDate != null && !fromDate.isEmpty() && (backwards ? day.compareTo(fromDate) > 0 : day.compareTo(fromDate) < 0))
				continue;
			ShareContentPackage cp = withContents(home, p, viewer);
			cp.contentList = contents(home, viewer, null, p.ID, -1, isFavorite, isRead, null);
			if (cp.contentList.isEmpty())
				continue;
			PackagesInDay d = days.get(day);
			if (d == null) {
				if (maxDay > 0 && days.size() >= maxDay)
					break;
				d = new PackagesInDay();
				d.date = day;
				d.contentPackageList = new ArrayList<ShareContentPackage>();
				days.put(day, d);
			}
			d.contentPackageList.add(cp);
			d.totalSize++;
		}
		return new ArrayList<PackagesInDay>(days.values());
	}

	private void grant(User user, String shareCode, List<ProductDetail> details, String purchase) {
		for (ProductDetail d : details) {
			if ("GB".equals(d.unit) || d.type == 0 || d.type == 2) {
				Home home = homes.get(shareCode);
				if (home != null) {
					home.quota += d.amount * 1024L * 1024 * 1024;
					home.quotaEndDate = validUntil(d);
				}
			} else {
				long seconds = d.amount * ("hour".equalsIgnoreCase(d.unit) ? 3600L : 60L);
				user.lineSeconds += seconds;
				user.lineEndDate = validUntil(d);
				ExtendOdvllServiceRecord r = new ExtendOdvllServiceRecord();
				r.purchaser = user.mobile;
				r.bandwidth = user.bandWith;
				r.orderTime = now();
				r.addServiceTime = seconds;
				user.extendRecords.add(r);
			}
		}
		user.log.add("granted " + purchase);
	}

	/** The day a granted product's validity (validAmount validUnit from today) ends, or null. */
	private static String validUntil(ProductDetail d) {
		if (d.validAmount <= 0 || d.validUnit == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.add(d.validUnit.startsWith("year") ? Calendar.YEAR : d.validUnit.startsWith("month") ? Calendar.MONTH : Calendar.DATE, d.validAmount);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private ResponseLogin loginReply(User u) {
		ResponseLogin r = new ResponseLogin();
		r.versionName = versionName;
		r.versionCode = versionCode;
		if (u == null)
			throw new Fail(32, r);
		if (!u.verified)
			throw new Fail(21, r);
		r.sessionID = newSession("u:" + u.mobile);
		r.nickName = u.nickName;
		r.xmppAccound = u.mobile;
		r.xmppPassword = u.xmppPassword;
		return r;
	}

	private void sendVerifyCode(String mobile) {
		if (!users.containsKey(mobile))
			throw fail(32);
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		verifyCodes.put(mobile, code);
		System.out.println("[MagpieServer] SMS to " + mobile + ": your verify code is " + code);
	}

	private ResponseValidateRedeemCode redeem(User user, String code, String shareCode, boolean use) {
		Redeem r = redeemCodes.get(code);
		if (r == null)
			throw fail(77);
		if (r.used)
			throw fail(86);
		if (r.expired)
			throw fail(88);
		ResponseValidateRedeemCode v = new ResponseValidateRedeemCode();
		v.group = r.group;
		v.productDetailList = r.details;
		v.homeShareList = new ArrayList<HomeShare>();
		if (user != null) {
			for (Home h : homes.values())
				if (h.created && h.members.containsKey(user.mobile))
					v.homeShareList.add(homeShare(h, user.mobile));
		} else {
			for (Home h : homes.values())
				if (box().mac.equals(h.box)) {
					v.homeShareList.add(homeShare(h, h.owner));
					v.shareName = h.shareName;
				}
		}
		if (use) {
			r.used = true;
			grant(user, shareCode, r.details, "redeem " + code);
		}
		return v;
	}

	private String addOrder(User user, String serviceFor, String shareCode, int payType) {
		OrderInfo o = new OrderInfo();
		o.orderId = "NO" + nextId();
		o.orderDate = now();
		o.serviceFor = serviceFor;
		o.serviceForType = "tvbox".equals(serviceFor) ? "tvbox" : "mobile";
		o.serviceForName = users.containsKey(serviceFor) ? users.get(serviceFor).nickName : serviceFor;
		o.sharecode = shareCode;
		o.sharename = homes.containsKey(shareCode) ? homes.get(shareCode).shareName : null;
		o.totalAmount = Double.parseDouble(s("totalAmount"));
		o.payType = payType;
		o.OrderDetailList = new ArrayList<OrderDetail>();
		double sum = 0;
		for (Element e : items("detailList")) {
			OrderDetail d = new OrderDetail();
			d.productid = child(e, "productid");
			d.quantity = child(e, "quantity") == null ? 1 : Integer.parseInt(child(e, "quantity"));
			ProductInfo p = product(d.productid);
			d.productName = p.name;
			d.price = p.salePrice;
			d.priceUnit = p.detailList.get(0).currencyUnit;
			d.productDetailList = p.detailList;
			sum += p.salePrice * d.quantity;
			o.OrderDetailList.add(d);
		}
		if (o.OrderDetailList.isEmpty() || Math.abs(sum - o.totalAmount) > 0.001)
			throw fail(73);
		user.orders.add(o);
		return o.orderId;
	}

	private ProductInfo product(String id) {
		for (ProductCategory c : categories)
			for (ProductInfo p : c.productInfoList)
				if (p.productid.equals(id))
					return p;
		throw fail(63);
	}

	private ResponseQueryMyOrders orders(User user) {
		ResponseQueryMyOrders r = new ResponseQueryMyOrders();
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		for (OrderInfo o : user.orders)
			if ((i("status") == -2 ? o.refundStatus > 0 : o.status == i("status")) && (s("orderno") == null || s("orderno").equals(o.orderId)))
				list.add(0, o);
		r.total = list.size();
		r.OrderList = page(list, i("index"), i("size"));
		return r;
	}

	/** Whether time ("yyyy-MM-dd HH:mm:ss") lies between the request's startDate and endDate days, each optional. */
	private boolean inPeriod(String time) {
		return (s("startDate") == null || time.compareTo(s("startDate")) >= 0) && (s("endDate") == null || time.substring(0, 10).compareTo(s("endDate")) <= 0);
	}

	private ResponseListUseOdvllLog lineLog(User user) {
		ResponseListUseOdvllLog r = new ResponseListUseOdvllLog();
		List<UseOdvllLog> list = new ArrayList<UseOdvllLog>();
		for (UseOdvllLog log : user.lineLogs)
			if ((i("action") < 0 || log.action == i("action")) && inPeriod(log.startTime))
				list.add(0, log);
		r.total = list.size();
		r.useOdvllLogList = page(list, i("index"), i("size"));
		return r;
	}

	private ResponseGetMyExtendOdvllServiceRecord extendRecords(User user) {
		ResponseGetMyExtendOdvllServiceRecord r = new ResponseGetMyExtendOdvllServiceRecord();
		List<ExtendOdvllServiceRecord> list = new ArrayList<ExtendOdvllServiceRecord>();
		for (ExtendOdvllServiceRecord e : user.extendRecords)
			if (inPeriod(e.orderTime))
				list.add(0, e);
		r.total = list.size();
		r.extendOdvllServiceRecordList = page(list, i("index"), i("size"));
		return r;
	}

	private ResponseGetMyProductInstancs instances(User user, List<String> shareCodes, int type) {
		ResponseGetMyProductInstancs r = new ResponseGetMyProductInstancs();
		r.storagesList = new ArrayList<StorageInfo>();
		r.odvllInfoList = new ArrayList<ODVLLInfo>();
		if (type != 1)
			for (Home h : homes.values())
				if (h.quota > 0 && (shareCodes == null ? user != null && h.owner.equals(user.mobile) || user == null && box().mac.equals(h.box) : shareCodes.contains(h.shareCode))) {
					StorageInfo si = new StorageInfo();
					si.sharename = h.shareName;
					si.sharecode = h.shareCode;
					si.quota = String.valueOf(h.quota);
					si.endDate = h.quotaEndDate;
					r.storagesList.add(si);
				}
		if (type != 0 && user != null && user.lineSeconds > 0) {
			ODVLLInfo info = new ODVLLInfo();
			info.avaliableTime = String.valueOf(user.lineSeconds);
			info.bandWidth = String.valueOf(user.bandWith);
			r.odvllInfoList.add(info);
		}
		r.total = r.storagesList.size() + r.odvllInfoList.size();
		return r;
	}

	private ResponseGetProducts products(List<ProductCategory> list) {
		ResponseGetProducts r = new ResponseGetProducts();
		r.categoryList = page(list, i("index"), i("size"));
		r.total = list.size();
		return r;
	}

	private ResponseListNewestContent newest(Home home) {
		ResponseListNewestContent r = new ResponseListNewestContent();
		String viewer = viewer();
		List<ShareContent> list = new ArrayList<ShareContent>();
		for (ShareContent c : contents(home, viewer, null, null, i("type"), 3, i("status") == 0 ? 0 : 3, null))
			list.add(0, c);
		r.count = list.size();
		for (ShareContent c : list)
			r.totalSize += c.filesize;
		r.shareContentList = page(list, i("index"), i("size"));
		for (HomeUGL u : casts.values())
			if (castHomes.get(u.uglid).contains(home.shareCode))
				r.uglTotal++;
		return r;
	}

	// ---- the service functions ----

	private Object call(String function) {
		switch (function) {
		case "register": {
			if (users.containsKey(s("mobileNumber")) && users.get(s("mobileNumber")).verified)
				throw fail(19);
			User u = new User();
			u.mobile = s("mobileNumber");
			u.password = s("password");
			u.nickName = s("nickname");
			u.xmppPassword = "x" + nextId();
			u.lineSeconds = freeLineSeconds;
			users.put(u.mobile, u);
			sendVerifyCode(u.mobile);
			return null;
		}
		case "resendVerifyCode":
		case "forgetPassword":
			sendVerifyCode(s("mobileNumber"));
			return null;
		case "verifyUserFromServer": {
			User u = users.get(s("mobileNumber"));
			if (u == null)
				throw fail(32);
			if (!s("verifyCode").equals(verifyCodes.get(u.mobile)))
				throw fail(21);
			verifyCodes.remove(u.mobile);
			if (!u.verified) {
				// A new user starts with one home of their own, which the phone cannot delete.
				Home home = newHome(u, String.valueOf(20000000 + nextId()), u.nickName, true);
				home.homeType = 0;
				home.created = true;
			}
			u.verified = true;
			return null;
		}
		case "login": {
			User u = users.get(s("mobileNumber"));
			if (u != null && !u.password.equals(s("password"))) {
				ResponseLogin r = new ResponseLogin();
				r.versionName = versionName;
				r.versionCode = versionCode;
				throw new Fail(4, r);
			}
			return loginReply(u);
		}
		case "loginWithVerifyCode": {
			User u = users.get(s("mobileNumber"));
			if (u != null) {
				if (!String.valueOf(s("verifyCode")).equals(verifyCodes.get(u.mobile)))
					throw fail(21);
				verifyCodes.remove(u.mobile);
				u.verified = true;
			}
			return loginReply(u);
		}
		case "logout":
			if (sessions.remove(s("sessionID")) == null)
				throw fail(5);
			return null;
		case "editUserInfo":
			user().nickName = s("newNickName");
			return null;
		case "changePassword":
			user().password = s("newPassword");
			return null;
		case "uploadUserPhoto":
			user().imageURL = s("imageURL");
			return null;
		case "addUserComment":
			user().log.add("comment " + s("comment"));
			return null;
		case "getVersion": {
			ResponseGetVersion r = new ResponseGetVersion();
			r.version = latestVersions.containsKey(i("type") + "/" + i("os")) ? latestVersions.get(i("type") + "/" + i("os")) : s("currentVersion");
			r.needUpdate = r.version != null && !r.version.equals(s("currentVersion"));
			return r;
		}
		case "registerTVBox": {
			if (boxes.containsKey(s("macAddress")))
				throw fail(27);
			addTvBox(s("macAddress"));
			Box box = boxes.get(s("macAddress"));
			ResponseTVBoxRegister r = new ResponseTVBoxRegister();
			r.shareCode = box.tvCode;
			r.xmmpAccount = "tv" + box.tvCode;
			r.xmmpPassword = box.xmppPassword;
			return r;
		}
		case "tvboxLogin": {
			Box box = boxes.get(s("macAddress"));
			ResponseTVBoxLogin r = new ResponseTVBoxLogin();
			r.versionName = versionName;
			r.versionCode = versionCode;
			if (box == null)
				throw new Fail(15, r);
			r.sessionID = newSession("b:" + box.mac);
			r.shareCode = box.tvCode;
			r.xmppAccound = "tv" + box.tvCode;
			r.xmppPassword = box.xmppPassword;
			for (Home h : homes.values())
				if (box.mac.equals(h.box) && h.created) {
					r.shareCode = h.shareCode;
					r.storageAccount = "home" + h.shareCode;
					r.storagePassword = h.storagePassword;
				}
			return r;
		}
		case "listHomeShare":
		case "listHomeShareWithMember": {
			User u = user();
			boolean owned = function.equals("listHomeShareWithMember");
			ResponseListHomeShare r = new ResponseListHomeShare();
			List<HomeShare> list = new ArrayList<HomeShare>();
			for (Home h : homes.values()) {
				if (owned ? h.owner.equals(u.mobile) && h.created : h.members.containsKey(u.mobile)) {
					HomeShare hs = homeShare(h, u.mobile);
					if (owned)
						hs.isJoin = h.members.containsKey(s("mobileNumber"));
					list.add(hs);
				}
			}
			r.total = list.size();
			r.homeShareList = owned ? list : page(list, i("index"), i("size"));
			r.requestJoinHomeList = new ArrayList<OwnerInfo>();
			for (Apply a : applies.values())
				if (a.applicant.equals(u.mobile)) {
					OwnerInfo o = new OwnerInfo();
					o.ownerid = a.owner;
					o.ownername = users.get(a.owner).nickName;
					o.requestid = a.id;
					r.requestJoinHomeList.add(o);
				}
			return r;
		}
		case "listHomeShareMembers": {
			Home home = myHome();
			String viewer = viewer();
			ResponseListHomeShareMembers r = new ResponseListHomeShareMembers();
			List<JoinedMember> list = new ArrayList<JoinedMember>();
			for (String mobile : home.members.keySet()) {
				JoinedMember m = member(home, mobile, viewer);
				if (s("searchString") == null || m.nickName != null && m.nickName.contains(s("searchString")) || mobile.contains(s("searchString")))
					list.add(m);
			}
			r.joinedMemberList = page(list, i("index"), i("size"));
			return r;
		}
		case "getHomeShareInfo": {
			User u = user();
			ResponseGetHomeShareInfo r = new ResponseGetHomeShareInfo();
			r.hsInfoList = new ArrayList<HomeShareInfo>();
			for (String code : b("isSingle") ? Arrays.asList(s("shareCode")) : strings("shareCodeList")) {
				Home h = home(code);
				if (!h.members.containsKey(u.mobile))
					throw fail(42);
				HomeShareInfo info = new HomeShareInfo();
				info.shareCode = h.shareCode;
				info.shareName = h.shareName;
				info.customShareName = h.members.get(u.mobile);
				info.creator = h.owner;
				info.createdTime = h.createdTime;
				info.storageQuota = h.quota;
				info.availableQuota = h.quota - h.used - h.locked;
				info.joinedMemberList = new ArrayList<JoinedMember>();
				for (String mobile : h.members.keySet())
					info.joinedMemberList.add(member(h, mobile, u.mobile));
				info.tvbox = h.tvboxName;
				r.hsInfoList.add(info);
			}
			if (!r.hsInfoList.isEmpty()) {
				HomeShareInfo first = r.hsInfoList.get(0);
				for (Field f : HomeShareInfo.class.getFields()) {
					try {
						ResponseGetHomeShareInfo.class.getField(f.getName()).set(r, f.get(first));
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			return r;
		}
		case "createHomeShare": {
			User u = user();
			Box box = null;
			for (Box b : boxes.values())
				if (b.tvCode.equals(s("shareCode")))
					box = b;
			if (box == null)
				throw fail(35);
			for (Home h : homes.values())
				if (box.mac.equals(h.box))
					throw fail(22);
			String virtualCode = s("virtualShareCode");
			Home home;
			if (virtualCode != null && !virtualCode.isEmpty()) {
				home = ownHome(virtualCode);
				if (home.box != null)
					throw fail(30);
				home.isVirtual = false;
				home.quota = Math.max(home.quota, storageQuota);
			} else {
				for (Home h : homes.values())
					if (h.owner.equals(u.mobile) && h.shareName.equals(s("shareName")))
						throw fail(23);
				home = newHome(u, box.tvCode, s("shareName"), false);
			}
			home.box = box.mac;
			home.tvboxName = s("tvboxName");
			home.awaitingTv = b("needTVConfirm");
			if (!b("needTVConfirm"))
				home.created = true;
			else
				push("tv" + box.tvCode, "HomeShareCreate", home.shareCode, u.nickName, u.mobile, home.shareName);
			return null;
		}
		case "tvboxConfirmHomeShareCreate": {
			Home home = null;
			for (Home h : homes.values())
				if (h.shareCode.equals(s("shareCode")) || h.box != null && boxes.get(h.box).tvCode.equals(s("shareCode")))
					home = h;
			if (home == null || !home.awaitingTv)
				throw fail(home == null ? 35 : 30);
			home.awaitingTv = false;
			push(home.owner, "TVConfirm", home.shareCode, home.tvboxName, b("confirmResult") ? home.shareName : "0");
			if (b("confirmResult"))
				home.created = true;
			else if (home.created) { // a circle that was there before keeps its members and content
				home.box = home.tvboxName = null;
				home.isVirtual = true;
			} else
				homes.remove(home.shareCode);
			return null;
		}
		case "deleteCreateHomeRequest": {
			Home home = ownHome(s("shareCode"));
			if (home.created)
				throw fail(89);
			homes.remove(home.shareCode);
			return null;
		}
		case "mobileCreateVirtualHome": {
			User u = user();
			int count = 0;
			for (Home h : homes.values())
				if (h.owner.equals(u.mobile) && h.isVirtual)
					count++;
			if (count >= virtualHomeLimit)
				throw fail(96);
			Home home = newHome(u, String.valueOf(20000000 + nextId()), s("shareName"), true);
			home.created = true;
			ResponseCreateVirtualHome r = new ResponseCreateVirtualHome();
			r.shareCode = home.shareCode;
			return r;
		}
		case "mobileUnbindHomeTvbox": {
			Home home = ownHome(s("shareCode"));
			if (home.box == null)
				throw fail(15);
			home.box = null;
			home.tvboxName = null;
			home.isVirtual = true;
			return null;
		}
		case "syncVirtualHomeShare":
			home(s("shareCode"));
			return null;
		case "manageHomeShare": {
			User u = user();
			Home home = home(s("shareCode"));
			int action = i("action");
			if (action == 1 && !home.owner.equals(u.mobile)) {
				if (!home.members.containsKey(u.mobile))
					throw fail(42);
				home.members.put(u.mobile, s("newName"));
				return null;
			}
			ownHome(home.shareCode);
			if (action == 0) {
				if (home.homeType == 0)
					throw fail(26);
				homes.remove(home.shareCode);
				pushHome(home, null, "homeshareDeleted", home.shareCode, home.shareName);
			} else if (action == 1) {
				home.shareName = s("newName");
			} else if (action == 2) {
				home.tvboxName = s("newName");
			} else {
				throw fail(26);
			}
			return null;
		}
		case "manageHomeShareMembers": {
			User u = user();
			Home home = home(s("shareCode"));
			List<String> mobiles = strings("MembersMobileNumber");
			if (i("action") == 0)
				ownHome(home.shareCode);
			for (String mobile : mobiles) {
				if (!home.members.containsKey(mobile))
					throw fail(42);
				if (mobile.equals(home.owner) || i("action") == 1 && !mobile.equals(u.mobile))
					throw fail(43);
			}
			for (String mobile : mobiles) {
				home.members.remove(mobile);
				if (i("action") == 0)
					push(mobile, "homeMemeberDelete", home.shareCode, home.shareName, nick(mobile), mobile);
				pushHome(home, null, i("action") == 0 ? "homeMemeberDelete" : "MemberExit", home.shareCode, home.shareName, nick(mobile), mobile);
				if (i("processContent") == 1)
					for (ShareContent c : new ArrayList<ShareContent>(home.contents))
						if (mobile.equals(c.account))
							deleteContent(home, mobile, false, 0, Arrays.asList(c.ID));
			}
			return null;
		}
		case "applyJoinHomeShare": {
			User u = user();
			User owner = users.get(s("ownerMobileNumber"));
			if (owner == null)
				throw fail(32);
			boolean open = false, owns = false;
			for (Home h : homes.values())
				if (h.owner.equals(owner.mobile) && h.created && (s("shareCode") == null || h.shareCode.equals(s("shareCode")))) {
					owns = true;
					open |= !h.members.containsKey(u.mobile);
				}
			if (!owns)
				throw fail(41);
			if (!open)
				throw fail(54);
			for (Apply a : applies.values())
				if (a.applicant.equals(u.mobile) && a.owner.equals(owner.mobile))
					throw fail(91);
			Apply a = new Apply();
			a.id = String.valueOf(nextId());
			a.applicant = u.mobile;
			a.owner = owner.mobile;
			a.shareCode = s("shareCode");
			a.time = now();
			applies.put(a.id, a);
			push(owner.mobile, "JoinRequest", u.nickName, u.mobile, a.id, a.shareCode);
			return null;
		}
		case "approveJoinRequest": {
			User u = user();
			Apply a = applies.getOrDefault(s("requestid"), answered.get(s("requestid")));
			if (a == null || !a.owner.equals(u.mobile) || !a.applicant.equals(s("joinMobileNumber")))
				throw fail(24);
			Home home = ownHome(s("shareCode"));
			if (b("approve")) {
				if (home.members.containsKey(a.applicant))
					throw fail(31);
				if (home.members.size() >= memberLimit)
					throw fail(87);
				home.members.put(a.applicant, null);
				push(a.applicant, "JoinApprove", home.shareCode, home.shareName);
				pushHome(home, null, "NewMember", home.shareCode, home.shareName, nick(a.applicant), a.applicant);
			}
			applies.remove(a.id);
			answered.put(a.id, a);
			return null;
		}
		case "deleteApply": {
			Apply a = applies.get(s("requestid"));
			if (a == null || !a.applicant.equals(user().mobile))
				throw fail(92);
			applies.remove(a.id);
			return null;
		}
		case "mobileFindJoinHomeApply": {
			User u = user();
			ResponseFindJoinHomeApply r = new ResponseFindJoinHomeApply();
			List<JoinHomeApply> list = new ArrayList<JoinHomeApply>();
			for (Apply a : applies.values())
				if (a.owner.equals(u.mobile) && (s("shareCode") == null || a.shareCode == null || a.shareCode.equals(s("shareCode")))) {
					JoinHomeApply j = new JoinHomeApply();
					j.applyId = a.id;
					j.applyUserMobile = a.applicant;
					j.applyUserName = users.get(a.applicant).nickName;
					j.applyHomeShare = a.shareCode;
					j.applyHomeShareName = a.shareCode == null ? null : home(a.shareCode).shareName;
					j.applyTime = a.time;
					list.add(j);
				}
			r.total = list.size();
			r.joinHomeApplyList = page(list, i("index"), i("size"));
			return r;
		}
		case "inviteUserJoinHomeshare": {
			User u = user();
			Home home = ownHome(s("shareCode"));
			String invitee = s("invitee");
			if (invitee == null || invitee.isEmpty())
				throw fail(106);
			if (home.members.containsKey(invitee))
				throw fail(31);
			if (home.members.size() >= memberLimit)
				throw fail(87);
			Invite inv = new Invite();
			inv.id = String.valueOf(nextId());
			inv.shareCode = home.shareCode;
			inv.inviter = u.mobile;
			inv.invitee = invitee;
			invites.put(inv.id, inv);
			push(invitee, "Invite", u.nickName, u.mobile, inv.id, home.shareName, home.shareCode);
			ResponseInviteUserJoinHomeshare r = new ResponseInviteUserJoinHomeshare();
			r.inviteeIsRegister = users.containsKey(invitee);
			return r;
		}
		case "confirmInvite": {
			User u = user();
			Invite inv = invites.get(s("inviteid"));
			if (inv == null || !inv.invitee.equals(u.mobile))
				throw fail(38);
			Home home = home(inv.shareCode);
			if (b("result")) {
				if (home.members.size() >= memberLimit)
					throw fail(87);
				home.members.put(u.mobile, null);
				pushHome(home, null, "NewMember", home.shareCode, home.shareName, u.nickName, u.mobile);
			}
			push(inv.inviter, "InviteResult", u.nickName, u.mobile, home.shareCode, home.shareName, b("result") ? "1" : "0");
			invites.remove(inv.id);
			return null;
		}
		case "updateFriendAliasName": {
			Home home = myHome();
			if (!home.members.containsKey(s("friendAccountId")))
				throw fail(42);
			home.aliases.put(user().mobile + "/" + s("friendAccountId"), s("newAliasName"));
			return null;
		}
		case "analyseMobileNo": {
			Home home = myHome();
			ResponseAnalyseMobileNo r = new ResponseAnalyseMobileNo();
			r.analyseMobileNoList = new ArrayList<AnalyseMobileNo>();
			for (String mobile : strings("mobileList")) {
				AnalyseMobileNo a = new AnalyseMobileNo();
				a.mobileNo = mobile;
				a.hasRegister = users.containsKey(mobile) && users.get(mobile).verified;
				a.nickName = a.hasRegister ? users.get(mobile).nickName : null;
				a.hasJoined = home.members.containsKey(mobile);
				r.analyseMobileNoList.add(a);
			}
			return r;
		}
		case "requestUploadContent2Storage": {
			User u = user();
			Home home = myHome();
			ResponseRequestUploadContent2Storage r = new ResponseRequestUploadContent2Storage();
			long size = l("fileSize") + (b("isVideoTranscoding") ? l("videoFileSize") : 0);
			r.uploadFlag = home.quota - home.used - home.locked >= size;
			if (r.uploadFlag) {
				r.uploadid = String.valueOf(nextId());
				uploads.put(r.uploadid, new long[] { size });
				uploadHomes.put(r.uploadid, home.shareCode + "/" + u.mobile);
				home.locked += size;
			}
			return r;
		}
		case "finishedUploadContent2Storage": {
			User u = user();
			Home home = myHome();
			long[] reserved = uploads.remove(s("uploadID"));
			if (reserved == null || !uploadHomes.remove(s("uploadID")).equals(home.shareCode + "/" + u.mobile))
				throw fail(25);
			home.locked -= reserved[0];
			addPackage(home, u, s("uploadID"), s("packageName"), items("contentList"));
			return null;
		}
		case "uploadHomeShareContent": {
			User u = user();
			Home home = myHome();
			long size = 0;
			for (Element e : items("contentList"))
				size += child(e, "size") == null ? 0 : Long.parseLong(child(e, "size"));
			if (home.quota - home.used - home.locked < size)
				throw fail(25);
			addPackage(home, u, null, s("packageName"), items("contentList"));
			return null;
		}
		case "listHomeShareContent":
		case "tvboxGetMemberSharedContentByCreateDate": {
			Home home = myHome();
			boolean tv = function.startsWith("tvbox");
			List<ShareContent> list = contents(home, viewer(), tv ? s("memberid") : s("searchCode"), tv ? null : s("packageName"), i("type"),
					param("isFavorite") == null ? 3 : i("isFavorite"), param("isRead") == null ? 3 : i("isRead"), tv ? s("date") : s("sharedate"));
			if (i(tv ? "orderby" : "orderByType") == 0)
				java.util.Collections.reverse(list);
			ResponseListHomeShareContent r = new ResponseListHomeShareContent();
			r.count = list.size();
			for (ShareContent c : list)
				r.totalSize += c.filesize;
			r.date = tv ? s("date") : s("sharedate");
			r.shareContentList = page(list, i("index"), i("size"));
			return r;
		}
		case "listSharedPackageInHome": {
			Home home = myHome();
			ResponseListSharePackageInHome r = new ResponseListSharePackageInHome();
			List<SharePackage> list = packages(home, viewer(), s("memberid"), i("type"));
			if (!b("isOnlyPackage")) {
				list = new ArrayList<SharePackage>();
				for (SharePackage p : packages(home, viewer(), s("memberid"), i("type")))
					list.add(withContents(home, p, viewer()));
			}
			r.totalCount = list.size();
			r.packageList = page(list, i("index"), i("size"));
			return r;
		}
		case "listContentByUploadId": {
			Home home = myHome();
			ResponseListContentByUploadId r = new ResponseListContentByUploadId();
			List<ShareContent> list = new ArrayList<ShareContent>();
			for (ShareContent c : contents(home, viewer(), null, null, i("type"), 3, 3, null))
				if (String.valueOf(c.uploadid).equals(s("uploadid"))) {
					list.add(c);
					r.totalSize += c.filesize;
				}
			r.count = list.size();
			r.shareContentList = page(list, i("index"), i("size"));
			return r;
		}
		case "listNewestContent":
		case "listNewest":
			return newest(myHome());
		case "deleteHomeShareContent":
		case "tvboxDeleteHomeShareContent": {
			Home home = myHome();
			boolean owner = isBox() || home.owner.equals(user().mobile);
			deleteContent(home, isBox() ? "" : user().mobile, owner, i("type"), param("idList") != null ? strings("idList") : Arrays.asList(s("id")));
			return null;
		}
		case "logContentAction":
		case "tvboxLogShareContentAction": {
			String viewer = viewer();
			for (Home h : homes.values())
				for (ShareContent c : h.contents)
					if (c.ID.equals(s(function.startsWith("tvbox") ? "contentID" : "contentId"))) {
						if (i("action") == 0 || i("action") == 2 || i("action") == 5)
							h.read.add(viewer + "/" + c.ID);
						return null;
					}
			throw fail(39);
		}
		case "getContentStatistic": {
			Home home = myHome();
			ResponseGetContentStatistic r = new ResponseGetContentStatistic();
			r.storageQuota = home.quota;
			r.availableQuota = home.quota - home.used - home.locked;
			r.lockedQuota = home.locked;
			Map<String, MemberContentStatistic> per = new LinkedHashMap<String, MemberContentStatistic>();
			for (String mobile : home.members.keySet()) {
				MemberContentStatistic m = new MemberContentStatistic();
				m.mobileNumber = mobile;
				m.name = users.get(mobile).nickName;
				per.put(mobile, m);
			}
			for (ShareContent c : home.contents) {
				String[] names = { "photo", "movie", "music", "live", "media", "audioPhoto" };
				try {
					Field count = ResponseGetContentStatistic.class.getField(names[c.contentType] + "Count");
					Field total = ResponseGetContentStatistic.class.getField(names[c.contentType] + "TotalSize");
					count.setInt(r, count.getInt(r) + 1);
					total.setLong(r, total.getLong(r) + c.filesize);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				MemberContentStatistic m = per.get(c.account);
				if (m != null) {
					m.uploadCount++;
					m.totalSize += c.filesize;
				}
			}
			r.memberList = new ArrayList<MemberContentStatistic>(per.values());
			return r;
		}
		case "tvboxListMyFavority": {
			Box box = box();
			Home home = myHome();
			ResponseTVBoxListFavority r = new ResponseTVBoxListFavority();
			r.unionContentPackageList = new ArrayList<UnionContentPackage>();
			String viewer = viewer();
			for (SharePackage p : seen(home, home.packages, viewer))
				if (p.isFavorite && !contents(home, viewer, null, p.ID, i("searchContentType"), 3, 3, null).isEmpty()) {
					UnionContentPackage u = new UnionContentPackage();
					u.sPackage = p;
					u.isPackageType = true;
					r.unionContentPackageList.add(u);
				}
			for (ShareContent c : seen(home, home.contents, viewer))
				if (c.isFavorite && (i("searchContentType") < 0 || c.contentType == i("searchContentType"))
						&& (s("searchString") == null || c.name != null && c.name.contains(s("searchString")))) {
					UnionContentPackage u = new UnionContentPackage();
					u.sContent = c;
					u.isPackageType = false;
					r.unionContentPackageList.add(u);
				}
			r.totalSize = r.unionContentPackageList.size();
			r.unionContentPackageList = page(r.unionContentPackageList, i("index"), i("size"));
			box.log.add("list favourites");
			return r;
		}
		case "tvboxAddMyFavority":
		case "tvboxDeleteMyFavority":
			favourite(box(), myHome(), function.equals("tvboxAddMyFavority"));
			return null;
		case "tvboxGetMemberSharedContentInHome":
		case "tvboxGetMemberSharedContentInHomeByCreateDate": {
			Home home = myHome();
			boolean byEnd = function.endsWith("ByCreateDate");
			ResponseTVBoxGetMemberSharedContentInHome r = new ResponseTVBoxGetMemberSharedContentInHome();
			r.packagesInDayList = byDay(home, viewer(), s("memberid"), byEnd ? s("endDate") : s("startDate"), i("maxDay"), byEnd || i("direction") == 0, i("type"),
					i("isFavorite"), i("isRead"));
			return r;
		}
		case "tvboxFindMemberSharedPackageInGivenDayAndIndex": {
			Home home = myHome();
			List<SharePackage> day = new ArrayList<SharePackage>();
			for (SharePackage p : packages(home, viewer(), s("memberid"), -1))
				if (p.uploadTime.startsWith(s("givenDate")))
					day.add(p);
			if (i("givenIndex") < 0 || i("givenIndex") >= day.size())
				throw fail(39);
			ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex r = new ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex();
			r.contentPackage = withContents(home, day.get(i("givenIndex")), viewer());
			return r;
		}
		case "tvboxLogActionByMember":
		case "tvboxLogAction":
			box().log.add(function + " " + i("action") + " " + s(function.endsWith("Member") ? "memberid" : "shareCode"));
			return null;
		case "mobileLogAction":
			user().log.add("action " + i("action") + " " + s("shareCode"));
			return null;
		case "getBelmerexAccessid": {
			User u = user();
			ResponseGetBelmerexAccessid r = new ResponseGetBelmerexAccessid();
			r.accessID = "A" + u.mobile;
			r.ipAddress = liveIp;
			r.port = livePort;
			r.hardwareEncode = liveHardwarePort;
			return r;
		}
		case "getCastingSourceProgramID": {
			User u = user();
			if (!("A" + u.mobile).equals(s("belmerexAccessID")))
				throw fail(36);
			ResponseGetCastingSourceProgramID r = new ResponseGetCastingSourceProgramID();
			r.sourceID = "src" + u.mobile;
			r.programID = s("program") == null || s("program").isEmpty() ? "prog" + nextId() : s("program");
			r.playProfit = 0;
			r.highDefinition = new Definition();
			r.highDefinition.bitrate = 800;
			r.highDefinition.frameRate = 25;
			r.highDefinition.resolution = "1280*720";
			r.normalDefinition = new Definition();
			r.normalDefinition.bitrate = 400;
			r.normalDefinition.frameRate = 20;
			r.normalDefinition.resolution = "640*480";
			for (Definition d : new Definition[] { r.highDefinition, r.normalDefinition }) {
				d.limitTime = liveLimitSeconds > 0 ? 1 : 0;
				d.useUGLTime = liveLimitSeconds;
			}
			if (liveProgram != null) {
				String[] program = liveProgram.apply("A" + u.mobile, s("program"));
				r.sourceID = program[0];
				r.programID = program[1];
			}
			return r;
		}
		case "startUGL": {
			User u = user();
			for (String code : codes())
				if (!home(code).members.containsKey(u.mobile))
					throw fail(42);
			for (HomeUGL cast : casts.values())
				if (cast.sourceid.equals(s("sourceID")))
					throw fail(33);
			HomeUGL cast = new HomeUGL();
			cast.uglid = String.valueOf(nextId());
			cast.mobile = u.mobile;
			cast.nickName = u.nickName;
			cast.accessid = "A" + u.mobile;
			cast.ip = liveIp;
			cast.port = livePort;
			cast.sourceid = s("sourceID");
			cast.programid = s("programID");
			cast.uglName = s("name");
			cast.playProfit = i("playProfit");
			casts.put(cast.uglid, cast);
			castHomes.put(cast.uglid, new ArrayList<String>(codes()));
			for (String code : codes())
				pushHome(home(code), u.mobile, "UGLStart", u.mobile, cast.uglName, cast.accessid, cast.programid, u.nickName, cast.ip + ":" + cast.port, cast.uglid, home(code).shareName, cast.playProfit);
			ResponseStartUGL r = new ResponseStartUGL();
			r.uglid = cast.uglid;
			return r;
		}
		case "stopUGL": {
			User u = user();
			for (HomeUGL cast : casts.values())
				if (cast.sourceid.equals(s("sourceID")) && cast.programid.equals(s("programID")) && cast.mobile.equals(u.mobile)) {
					for (String code : codes())
						if (homes.containsKey(code))
							pushHome(homes.get(code), u.mobile, "UGLStop", u.mobile, cast.uglName, cast.accessid, cast.programid, u.nickName, cast.ip + ":" + cast.port, cast.uglid, homes.get(code).shareName);
					castHomes.get(cast.uglid).removeAll(codes());
					if (castHomes.get(cast.uglid).isEmpty())
						casts.remove(cast.uglid);
					return null;
				}
			throw fail(34);
		}
		case "tvboxListHomeUgl": {
			Home home = myHome();
			ResponseListHomeUGL r = new ResponseListHomeUGL();
			List<HomeUGL> list = new ArrayList<HomeUGL>();
			for (HomeUGL cast : casts.values())
				if (castHomes.get(cast.uglid).contains(home.shareCode))
					list.add(cast);
			r.uglTotal = list.size();
			r.homeUGList = page(list, i("index"), i("size"));
			return r;
		}
		case "getODVLLInfo": {
			User u = user();
			ResponseGetODVLLInfo r = new ResponseGetODVLLInfo();
			r.bandWith = u.bandWith;
			r.availableTime = u.lineSeconds;
			r.endDate = u.lineEndDate;
			r.vlluserid = "v" + u.mobile;
			r.accessid = "A" + u.mobile;
			r.accessKey = "K" + u.xmppPassword;
			r.VNetServerClientURL = lineClientUrl;
			r.ip = lineIp;
			r.port = linePort;
			r.transferSpeedMax = "2048";
			r.transferSpeedMin = "128";
			r.perConnectionTimeOut = 250;
			r.totalConnectionTimeOut = 10000;
			r.pingTestMax = 3;
			r.packetLostRate = 5;
			r.pingMaxAvgTime = 300;
			r.pingMinAvgTime = 10;
			r.isOpenOdvllSpeedTest = true;
			r.processTime = 60;
			return r;
		}
		case "startUseODVLL": {
			User u = user();
			if (u.lineSeconds <= 0)
				throw fail(94); // no line time left
			UseOdvllLog log = new UseOdvllLog();
			log.id = nextId();
			log.bindWidth = l("bandwidth");
			log.action = i("action");
			log.useFor = s("useFor");
			log.startTime = now();
			log.avliableTime = u.lineSeconds;
			u.lineLogs.add(log);
			String uuid = "U" + log.id;
			lineUses.put(uuid, log);
			ResponseStartUseODVLL r = new ResponseStartUseODVLL();
			r.uuid = uuid;
			return r;
		}
		case "addODVLLTime":
		case "stopUseODVLL": {
			User u = user();
			UseOdvllLog log = lineUses.get(s("uuid"));
			if (log == null || !u.lineLogs.contains(log) || log.endTime != null)
				throw fail(46);
			if (function.equals("addODVLLTime")) {
				long seconds = Long.parseLong(s("adjustTime").trim());
				if (seconds > u.lineSeconds)
					throw fail(46);
				u.lineSeconds -= seconds;
			} else {
				u.lineSeconds = Math.max(0, u.lineSeconds - l("duringTime"));
				log.endTime = now();
				lineUses.remove(s("uuid"));
			}
			log.avliableTime = u.lineSeconds;
			return null;
		}
		case "mobileListUseOdvllLog":
			return lineLog(user());
		case "tvboxListUseOdvllLog": {
			Home home = myHomeOfBox();
			return lineLog(users.get(home.owner));
		}
		case "mobileGetMyExtendOdvllServiceRecord":
			return extendRecords(user());
		case "tvboxGetMyExtendOdvllServiceRecord":
			return extendRecords(users.get(myHomeOfBox().owner));
		case "notifyPay4Service": {
			Notice n = new Notice();
			n.id = "N" + nextId();
			n.user = i("userType") == 1 ? users.get(myHomeOfBox().owner).mobile : user().mobile;
			n.service = i("service");
			n.homeShare = s("homeShare");
			n.amount = i("amount");
			notices.put(n.id, n);
			ResponseNotifyPay4Service r = new ResponseNotifyPay4Service();
			r.notifyID = n.id;
			return r;
		}
		case "extendUserServiceNow": {
			String who = i("userType") == 1 ? users.get(myHomeOfBox().owner).mobile : user().mobile;
			Notice n = notices.get(s("notifyID"));
			if (n == null || !n.user.equals(who))
				throw fail(47);
			if (!n.paid)
				throw fail(80);
			notices.remove(n.id);
			ProductDetail d = new ProductDetail();
			d.type = n.service;
			d.amount = n.amount;
			d.unit = n.service == 0 ? "GB" : "minute";
			grant(users.get(who), n.homeShare, Arrays.asList(d), "notice " + n.id);
			return null;
		}
		case "getProducts":
			user();
			return products(categories);
		case "mobileGetNormalProducts": {
			// The goods one buys for another: the line-time category.
			user();
			List<ProductCategory> line = new ArrayList<ProductCategory>();
			for (ProductCategory c : categories)
				if (c.categoryid.equals("003 "))
					line.add(c);
			return products(line);
		}
		case "mobileAddOrder": {
			ResponseAddOrder r = new ResponseAddOrder();
			r.orderno = addOrder(user(), s("serviceFor"), s("shareCode"), i("payType"));
			return r;
		}
		case "tvboxAddOrder": {
			Home home = myHomeOfBox();
			ResponseAddOrder r = new ResponseAddOrder();
			r.orderno = addOrder(users.get(home.owner), "tvbox", s("shareCode"), 1);
			return r;
		}
		case "mobileQueryMyOrders":
			return orders(user());
		case "tvboxQueryMyOrders":
			return orders(users.get(myHomeOfBox().owner));
		case "mobileValidateRedeemCode": {
			// With no circle to choose (no storage in the code, or at most one circle) the app
			// calls nothing more: validating redeems the code then.
			User u = user();
			ResponseValidateRedeemCode v = redeem(u, s("redeemCode"), null, false);
			boolean storage = false;
			for (ProductDetail d : v.productDetailList)
				storage |= d.type == 0;
			if (!storage || v.homeShareList.size() <= 1)
				redeem(u, s("redeemCode"), v.homeShareList.isEmpty() ? null : v.homeShareList.get(0).shareCode, true);
			return v;
		}
		case "tvboxValidateRedeemCode":
			box();
			return redeem(null, s("redeemCode"), null, false);
		case "mobileExtendServiceWithRedeemCode": {
			User u = user();
			String code = s("shareCode");
			if (code != null && !code.equals("null"))
				myHome();
			return redeem(u, s("redeemCode"), code, true);
		}
		case "mobileGetMyProductInstancs":
			return instances(user(), s("shareCode") == null ? null : Arrays.asList(s("shareCode")), i("type"));
		case "mobileGetMyHomeProductInstancs":
			return instances(user(), codes(), i("type"));
		case "tvboxGetMyProductInstancs":
			box();
			return instances(null, null, i("type"));
		default:
			throw fail(3);
		}
	}

	private Home myHomeOfBox() {
		Box box = box();
		for (Home h : homes.values())
			if (box.mac.equals(h.box) && h.created)
				return h;
		throw fail(35);
	}
}
