/*
 * Stand-in for the app's API server (port 20301, also the web pages and the update file; the about
 * page also on port 80, where the process may bind it) and its dispatch server (port 20302, under
 * /TaxiDispatcher/services). A small working backend on 127.0.0.1 that keeps its own state: SMS
 * codes, users and tokens, coupons, orders, the cities of stubs/data/cities.tsv and the fleet of
 * stubs/data/fleet.tsv (the dispatch side is a plain simulation: no real drivers, the car moves one
 * step per poll). Every reply is the app's envelope {result, code, message, data}. The request
 * signature is not verified.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class StubServer implements StubControl {

	public static final int API_PORT = 20301, DISPATCH_PORT = 20302;
	static final String DISPATCH_PREFIX = "/TaxiDispatcher/services";
	static final String API_URL = "http://api.example:" + API_PORT;
	static final ObjectName NAME = name("backend:type=StubServer");

	/** Polls answered "sent to cars" (10) before dispatch decides. */
	static final int DISPATCH_POLLS = 2;
	/** Car state polls while the car comes (50, the last one at the pickup) and while driving (100). */
	static final int APPROACH_POLLS = 3, TRIP_POLLS = 4;
	static final double NEARBY_KM = 5, DISPATCH_KM = 50, ROAD_FACTOR = 1.3, CAR_KMH = 30;
	static final double LOW_SPEED_MINUTES_PER_POLL = 0.5, WAIT_SPEED_KMH = 12, NEW_USER_COUPON = 5;
	static final String SIGN_KEY = "stub-sign-key";

	/** Tariff: id, name, base fare, price per km, long-distance base km and price per km, wait price per minute. */
	static final List<CarType> TARIFF = Arrays.asList(
			new CarType("1", "舒适型", 12, 2.6, 15, 1.3, 0.5),
			new CarType("2", "商务型", 18, 3.5, 15, 1.8, 0.8),
			new CarType("3", "豪华型", 28, 4.8, 15, 2.4, 1.0));

	private static StubServer instance;

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final StubControl peer;
	private final String dataDir = System.getProperty("backend.data", "stubs/data");
	private final List<Map<String, Object>> cities = new ArrayList<>();
	private final List<Car> fleet = new ArrayList<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Long> smsSent = new HashMap<>();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<Integer, Order> orders = new LinkedHashMap<>();
	private int nextOrderId = 1001;
	private boolean noCar;
	private String latestVersion, latestRemark;
	private boolean latestForce;

	/**
	 * Starts the two servers once per JVM. A second Robolectric sandbox loads this class again; it
	 * gets an instance that hands the test calls to the running one (through JMX).
	 */
	public static synchronized StubServer start() {
		if (instance == null) {
			MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
			synchronized (beans) {
				try {
					if (beans.isRegistered(NAME)) {
						instance = new StubServer(JMX.newMBeanProxy(beans, NAME, StubControl.class));
					} else {
						StubServer server = new StubServer(null);
						server.listen();
						beans.registerMBean(new StandardMBean(server, StubControl.class), NAME);
						instance = server;
					}
				} catch (Exception e) {
					throw new IllegalStateException("stub server: " + e, e);
				}
			}
		}
		return instance;
	}

	private StubServer(StubControl peer) {
		this.peer = peer;
		if (peer == null) {
			load();
		}
	}

	private void listen() throws Exception {
		final HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", API_PORT), 50);
		final HttpServer dispatch = HttpServer.create(new InetSocketAddress("127.0.0.1", DISPATCH_PORT), 50);
		api.createContext("/", ex -> handle(ex, false));
		dispatch.createContext("/", ex -> handle(ex, true));
		final List<HttpServer> servers = new ArrayList<>(Arrays.asList(api, dispatch));
		try { // the about page also where the app opens it, port 80
			HttpServer about = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			about.createContext("/2010/11.htm", ex -> handle(ex, false));
			servers.add(about);
		} catch (IOException e) {
			// this process may not bind port 80 (or it is taken): the page stays on the API port alone
		}
		for (HttpServer server : servers) {
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
		}
		// The servers' dispatcher threads take the daemon flag of the thread that starts them, so
		// they don't keep a test JVM alive.
		Thread starter = new Thread(() -> servers.forEach(HttpServer::start));
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	private void load() {
		try {
			for (String[] f : rows("cities.tsv")) {
				cities.add(map("areaName", f[0], "groupName", f[1], "abbreviation", f[2]));
			}
			for (String[] f : rows("fleet.tsv")) {
				fleet.add(new Car(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2]), f[3], f[4],
						Double.parseDouble(f[5]), Integer.parseInt(f[6]), f[7]));
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub server data in " + Paths.get(dataDir).toAbsolutePath() + ": " + e, e);
		}
	}

	private List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(dataDir, file), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	// ---------------------------------------------------------------- test controls

	@Override
	public synchronized String smsCode(String mobile) {
		return peer != null ? peer.smsCode(mobile) : smsCodes.get(mobile);
	}

	@Override
	public synchronized String[] login(String mobile) {
		if (peer != null) {
			return peer.login(mobile);
		}
		User user = users.computeIfAbsent(mobile, User::new);
		if (user.coupons.isEmpty()) {
			user.coupons.add(new Coupon(hex(4).toUpperCase(Locale.ROOT), NEW_USER_COUPON));
		}
		tokens.remove(user.userToken);
		user.userToken = hex(16);
		user.accessToken = hex(16);
		tokens.put(user.userToken, user);
		return new String[] { user.userToken, user.accessToken };
	}

	@Override
	public synchronized void setLatestVersion(String versionNo, boolean isForce, String remark) {
		if (peer != null) {
			peer.setLatestVersion(versionNo, isForce, remark);
			return;
		}
		latestVersion = versionNo;
		latestForce = isForce;
		latestRemark = remark;
	}

	@Override
	public synchronized void setNoCar(boolean noCar) {
		if (peer != null) {
			peer.setNoCar(noCar);
			return;
		}
		this.noCar = noCar;
	}

	@Override
	public synchronized boolean driverCancel(int orderId) {
		if (peer != null) {
			return peer.driverCancel(orderId);
		}
		Order order = orders.get(orderId);
		if (order == null || (order.state != 50 && order.state != 100)) {
			return false;
		}
		order.state = 400;
		return true;
	}

	@Override
	public synchronized boolean markPaid(int orderId) {
		if (peer != null) {
			return peer.markPaid(orderId);
		}
		Order order = orders.get(orderId);
		if (order == null || order.state != 200) {
			return false;
		}
		order.state = 300;
		order.paidAmount = new Fare(order).total;
		return true;
	}

	@Override
	public synchronized void reset() {
		if (peer != null) {
			peer.reset();
			return;
		}
		smsCodes.clear();
		smsSent.clear();
		users.clear();
		tokens.clear();
		orders.clear();
		noCar = false;
		latestVersion = null;
		cities.clear();
		fleet.clear();
		load();
	}

	// ---------------------------------------------------------------- HTTP

	record Reply(int status, String type, byte[] body) {
	}

	private void handle(HttpExchange ex, boolean dispatch) throws IOException {
		Reply reply;
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			synchronized (this) {
				if (!dispatch) {
					reply = api(path.toLowerCase(Locale.ROOT), p);
				} else if (path.startsWith(DISPATCH_PREFIX)) {
					reply = dispatch(path.substring(DISPATCH_PREFIX.length()).toLowerCase(Locale.ROOT), p);
				} else {
					reply = null;
				}
			}
			if (reply == null) {
				reply = json(404, false, 404, "未知的接口: " + path, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = json(500, false, 500, "服务器错误: " + e, null);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type());
		ex.sendResponseHeaders(reply.status(), reply.body().length);
		ex.getResponseBody().write(reply.body());
		ex.close();
	}

	private Reply api(String path, Map<String, String> p) {
		switch (path) {
		case "/api/account/getauthcode":
			return getAuthCode(p);
		case "/api/account/checkauthcode":
			return checkAuthCode(p);
		case "/api/account/checkuserlogon":
			return checkUserLogon(p);
		case "/api/app/checkappversion":
			return checkAppVersion(p);
		case "/api/passenger/getarealist":
			return ok("", cities);
		case "/api/cartype/specialcar/default":
			return typePrice(p);
		case "/api/order/specialcar/detail":
			return orderDetail(p);
		case "/api/order/specialcar/rate":
			return rate(p);
		case "/api/alipay/signstr":
			return paySign(p, false);
		case "/api/weixin/signstr":
			return paySign(p, true);
		case "/specialorder/list":
			return orderListPage(p);
		case "/coupon/list":
			return walletPage(p);
		case "/specialinvoice/specialinvoicecreate":
			return receiptPage(p);
		case "/cartype/specialcar/list":
			return carTypePage(p);
		case "/2010/11.htm":
			return aboutPage();
		default:
			if (latestVersion != null && path.equals(("/download/dzzc-" + latestVersion + ".apk").toLowerCase(Locale.ROOT))) {
				// In this stub the download answers with a one-line text body under the package
				// content type, not an installable package as a live update URL would serve; it
				// exists only while a test has set a latest version, and its path must match the
				// appUrl that checkAppVersion builds.
				return new Reply(200, "application/vnd.android.package-archive",
						("stand-in package of version " + latestVersion + "\n").getBytes(StandardCharsets.UTF_8));
			}
			return null;
		}
	}

	private Reply dispatch(String path, Map<String, String> p) {
		switch (path) {
		case "/smooth/querycarsatnear":
			return carsAtNear(p);
		case "/execute/placinganorder":
			return placeOrder(p);
		case "/execute/queryorderstatus":
			return orderStatus(p);
		case "/execute/cancelanorder":
			return cancelOrder(p);
		case "/execute/querycarstatus":
			return carStatus(p);
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- account and app

	private Reply getAuthCode(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return fail(10001, "请输入正确的手机号码");
		}
		Long sent = smsSent.get(mobile);
		if (sent != null && System.currentTimeMillis() - sent < 60000) {
			return fail(10004, "验证码发送过于频繁，请稍后再试");
		}
		smsSent.put(mobile, System.currentTimeMillis());
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(mobile, code);
		// In this stub the code is only printed to standard output and kept in smsCodes, so a test
		// reads it through smsCode; a live API server sends it to the phone by SMS and prints
		// nothing.
		System.out.println("SMS " + mobile + ": " + code);
		return ok("验证码已发送，请注意查收", null);
	}

	private Reply checkAuthCode(Map<String, String> p) {
		String mobile = p.get("mobile");
		String code = mobile == null ? null : smsCodes.get(mobile);
		if (code == null || !code.equals(p.get("appcode"))) {
			return fail(10003, "验证码错误，请重新输入");
		}
		smsCodes.remove(mobile);
		String[] pair = login(mobile);
		return ok("登录成功", map("userToken", pair[0], "accessToken", pair[1]));
	}

	private Reply checkUserLogon(Map<String, String> p) {
		User user = tokens.get(p.get("usertoken"));
		if (user == null) {
			return fail(10002, "登录已失效，请重新登录");
		}
		return ok("", null);
	}

	private Reply checkAppVersion(Map<String, String> p) {
		if (latestVersion == null || compareVersions(latestVersion, p.get("appVersionno")) <= 0) {
			return ok("当前已是最新版本", null);
		}
		return ok("发现新版本 " + latestVersion, map("isForce", latestForce, "versionNo", latestVersion, "remark", latestRemark,
				"appUrl", API_URL + "/download/dzzc-" + latestVersion + ".apk"));
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+"), y = (b == null ? "0" : b).split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (u != v) {
				return Long.compare(u, v);
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- prices

	private Reply typePrice(Map<String, String> p) {
		if (!cityServed(p.get("areaName"))) {
			return fail(10001, "该城市暂未开通专车服务");
		}
		Double metres = number(p.get("scheMiles"));
		if (metres == null || metres < 0) {
			return fail(10001, "行程距离不正确");
		}
		CarType type = TARIFF.get(0);
		return ok("", map("carTypeId", type.id, "scheAmount", priceText(type, metres)));
	}

	private boolean cityServed(String name) {
		return cities.stream().anyMatch(c -> c.get("areaName").equals(name));
	}

	static String priceText(CarType type, double metres) {
		return String.format(Locale.US, "约%.2f元", new Fare(type, metres / 1000, 0).subtotal);
	}

	static CarType carType(String id) {
		return TARIFF.stream().filter(t -> t.id.equals(id)).findFirst().orElse(null);
	}

	// ---------------------------------------------------------------- cars and orders

	private Reply carsAtNear(Map<String, String> p) {
		Double lat = number(p.get("latitude")), lng = number(p.get("longitude"));
		if (lat == null || lng == null) {
			return fail(10001, "位置不正确");
		}
		List<Map<String, Object>> near = new ArrayList<>();
		fleet.stream().filter(c -> !busy(c) && km(lat, lng, c.lat, c.lng) <= NEARBY_KM)
				.sorted(Comparator.comparingDouble(c -> km(lat, lng, c.lat, c.lng)))
				.forEach(c -> near.add(map("carno", c.carNo, "longitude", c.lng, "latitude", c.lat)));
		return ok(near.isEmpty() ? "附近暂无车辆" : "", near);
	}

	private Reply placeOrder(Map<String, String> p) {
		User user = tokens.get(p.get("userToken"));
		if (user == null) {
			return fail(10002, "登录已失效，请重新登录");
		}
		Order o = new Order();
		Double type = number(p.get("orderType"));
		Double time = number(p.get("scheGetOnTime"));
		Double startLat = number(p.get("scheStartLatitude")), startLng = number(p.get("scheStartLongitude"));
		Double endLat = number(p.get("scheEndLatitude")), endLng = number(p.get("scheEndLongitude"));
		if (type == null || (type != 0 && type != 100) || time == null) {
			return fail(10001, "订单类型或用车时间不正确");
		}
		if (startLat == null || startLng == null || endLat == null || endLng == null || (startLat == 0 && startLng == 0)
				|| (endLat == 0 && endLng == 0) || blank(p.get("scheStartAddress")) || blank(p.get("scheEndAddress"))) {
			return fail(10001, "请选择出发地和目的地");
		}
		String ids = p.get("scheCarTypeIds");
		if (!blank(ids) && Arrays.stream(ids.split(",")).map(String::trim).anyMatch(id -> carType(id) == null)) {
			return fail(10001, "车型不正确");
		}
		if (openOrder(user) != null) {
			return fail(30003, "您有正在进行中的订单");
		}
		o.id = nextOrderId++;
		o.user = user;
		o.orderType = type.intValue();
		o.scheGetOnTime = time.longValue();
		o.startArea = p.get("scheStartAreaName");
		o.startLat = startLat;
		o.startLng = startLng;
		o.startAddress = p.get("scheStartAddress");
		o.endArea = p.get("scheEndAreaName");
		o.endLat = endLat;
		o.endLng = endLng;
		o.endAddress = p.get("scheEndAddress");
		o.carTypeIds = blank(ids) ? "" : ids;
		o.remark = p.get("remark");
		o.tripKm = round(km(startLat, startLng, endLat, endLng) * ROAD_FACTOR, 1);
		orders.put(o.id, o);
		return ok("下单成功，正在为您派车", map("orderId", o.id));
	}

	private Reply orderStatus(Map<String, String> p) {
		User user = tokens.get(p.get("userToken"));
		if (user == null) {
			return fail(10002, "登录已失效，请重新登录");
		}
		Order o = openOrder(user);
		if (o == null) {
			return ok("当前没有进行中的订单", map("status", 0));
		}
		if (o.state == 0 && ++o.polls <= DISPATCH_POLLS) {
			long asked = fleet.stream().filter(c -> free(c, o)).count();
			return ok("已通知附近" + asked + "位司机，请耐心等待", map("status", 10, "orderId", o.id,
					"scheStartLatitude", o.startLat, "scheStartLongitude", o.startLng));
		}
		if (o.state == 0) {
			Car car = noCar ? null : fleet.stream().filter(c -> free(c, o))
					.min(Comparator.comparingDouble(c -> km(o.startLat, o.startLng, c.lat, c.lng))).orElse(null);
			if (car == null) {
				o.state = 400;
				o.noCar = true;
				return ok("附近暂无空闲车辆，请稍后重新发送", map("status", 0, "orderId", o.id));
			}
			o.car = car;
			o.carFromLat = car.lat;
			o.carFromLng = car.lng;
			o.state = 50;
		}
		Car c = o.car;
		return ok("司机已接单", map("status", 20, "orderId", o.id, "scheStartLatitude", o.startLat,
				"scheStartLongitude", o.startLng, "carNo", c.carNo, "driverName", c.driverName, "driverMobile", c.mobile,
				"rate", c.rate, "orderCount", c.orderCount, "carLatitude", c.lat, "carLongitude", c.lng));
	}

	private Reply cancelOrder(Map<String, String> p) {
		User user = tokens.get(p.get("userToken"));
		if (user == null) {
			return fail(10002, "登录已失效，请重新登录");
		}
		Order o = p.containsKey("orderId") ? order(user, p.get("orderId")) : openOrder(user);
		if (o == null || (o.state != 0 && o.state != 50)) {
			return fail(20002, o != null && o.state == 400 ? "订单已取消" : "没有可以取消的订单");
		}
		o.state = 400;
		o.passengerCancelled = true;
		return ok("订单已取消", null);
	}

	private Reply carStatus(Map<String, String> p) {
		User user = tokens.get(p.get("userToken"));
		if (user == null) {
			return fail(10002, "登录已失效，请重新登录");
		}
		Order o = order(user, p.get("orderId"));
		if (o == null) {
			return fail(20001, "订单不存在");
		}
		Car car = o.car;
		if (o.state == 50 && o.step <= APPROACH_POLLS) {
			double f = (double) o.step++ / APPROACH_POLLS;
			car.lat = round(o.carFromLat + (o.startLat - o.carFromLat) * f, 6);
			car.lng = round(o.carFromLng + (o.startLng - o.carFromLng) * f, 6);
			double distance = km(car.lat, car.lng, o.startLat, o.startLng) * ROAD_FACTOR;
			return ok("司机正在赶来", map("status", 50, "latitude", car.lat, "longitude", car.lng,
					"distance", round(distance, 2), "waitTime", round(distance / CAR_KMH * 60, 2), "totalAmount", 0.0));
		}
		if (o.state == 50) {
			o.state = 100;
			o.step = 0;
			o.getOnTime = System.currentTimeMillis();
		}
		if (o.state == 100) {
			double f = (double) ++o.step / TRIP_POLLS;
			if (f < 1) {
				car.lat = round(o.startLat + (o.endLat - o.startLat) * f, 6);
				car.lng = round(o.startLng + (o.endLng - o.startLng) * f, 6);
				double driven = round(o.tripKm * f, 2), lowSpeed = LOW_SPEED_MINUTES_PER_POLL * o.step;
				return ok("行程中", map("status", 100, "latitude", car.lat, "longitude", car.lng, "distance", driven,
						"waitTime", lowSpeed, "totalAmount", new Fare(o.type(), driven, lowSpeed).subtotal));
			}
			finish(o);
		}
		if (o.state == 200 || o.state == 300) {
			return ok(o.state == 200 ? "行程结束，请支付车费" : "订单已完成", map("status", o.state, "latitude", o.endLat,
					"longitude", o.endLng, "distance", o.tripKm, "waitTime", o.waitMinutes, "totalAmount", new Fare(o).total));
		}
		if (o.state == 400) {
			return ok("订单已取消", map("status", 400, "latitude", car == null ? 0.0 : car.lat, "longitude",
					car == null ? 0.0 : car.lng, "distance", 0.0, "waitTime", 0.0, "totalAmount", 0.0));
		}
		return ok("正在派车", map("status", 0, "latitude", o.startLat, "longitude", o.startLng, "distance", -1.0,
				"waitTime", -1.0, "totalAmount", 0.0));
	}

	private void finish(Order o) {
		o.state = 200;
		o.waitMinutes = LOW_SPEED_MINUTES_PER_POLL * TRIP_POLLS;
		o.car.lat = o.endLat;
		o.car.lng = o.endLng;
		o.car.orderCount++;
		o.coupon = o.user.coupons.stream().filter(c -> c.orderId == 0).findFirst().orElse(null);
		if (o.coupon != null) {
			o.coupon.orderId = o.id;
		}
	}

	private Order openOrder(User user) {
		Order open = null;
		for (Order o : orders.values()) {
			if (o.user == user && (o.state == 0 || o.state == 50 || o.state == 100)) {
				open = o;
			}
		}
		return open;
	}

	private Order order(User user, String id) {
		Double n = number(id);
		Order o = n == null ? null : orders.get(n.intValue());
		return o != null && o.user == user ? o : null;
	}

	private boolean busy(Car car) {
		return orders.values().stream().anyMatch(o -> o.car == car && (o.state == 50 || o.state == 100));
	}

	/** A car that may take the order: idle, of an ordered type, and near enough. */
	private boolean free(Car car, Order o) {
		return !busy(car) && (o.carTypeIds.isEmpty() || Arrays.asList(o.carTypeIds.split("\\s*,\\s*")).contains(car.carTypeId))
				&& km(o.startLat, o.startLng, car.lat, car.lng) <= DISPATCH_KM;
	}

	// ---------------------------------------------------------------- bill, rating, payment

	private Reply orderDetail(Map<String, String> p) {
		User user = tokens.get(p.get("userToken"));
		if (user == null) {
			return fail(10002, "登录已失效，请重新登录");
		}
		Order o = order(user, p.get("orderId"));
		if (o == null) {
			return fail(20001, "订单不存在");
		}
		CarType type = o.type();
		Fare fare = new Fare(o);
		Car car = o.car;
		boolean boarded = o.state == 100 || o.state == 200 || o.state == 300;
		boolean arrived = o.state == 200 || o.state == 300;
		Map<String, Object> d = map("orderId", o.id, "orderState", o.state, "passengerMobile", user.mobile,
				"scheGetOnTime", time(o.scheGetOnTime), "getOnTime", o.getOnTime == 0 ? null : time(o.getOnTime),
				"scheStartAreaName", o.startArea, "scheStartAddress", o.startAddress,
				"scheStartLatitude", o.startLat, "scheStartLongitude", o.startLng,
				"scheEndAreaName", o.endArea, "scheEndAddress", o.endAddress,
				"scheEndLatitude", o.endLat, "scheEndLongitude", o.endLng,
				"scheCarTypes", carTypeNames(o.carTypeIds), "carTypeName", type.name, "Remark", o.remark,
				"totalMiles", fare.km, "baseAmount", fare.base, "BaseMiles", 0.0, "milesPrice", type.milesPrice,
				"milesAmount", fare.miles, "longBaseMiles", type.longBaseMiles, "longMilesPrice", type.longMilesPrice,
				"extraAmount", fare.extra, "waitSpeed", WAIT_SPEED_KMH, "waitPrice", type.waitPrice,
				"waitTime", fare.waitMinutes, "waitAmount", fare.wait, "couponCode", o.coupon == null ? null : o.coupon.code,
				"couponAmount", fare.coupon, "subTotalAmount", fare.subtotal, "totalAmount", fare.total,
				"paidAmount", o.paidAmount, "isCash", false, "evalStar", o.evalStar, "evalContent", o.evalContent);
		if (car != null) {
			d.putAll(map("carNo", car.carNo, "driverName", car.driverName, "driverMobile", car.mobile,
					"driverEvalStr", car.rate, "driverOrderCount", car.orderCount));
		}
		if (boarded) {
			d.putAll(map("startAreaName", o.startArea, "startAddress", o.startAddress, "startLatitude", o.startLat,
					"startLongitude", o.startLng));
		}
		if (arrived) {
			d.putAll(map("endAreaName", o.endArea, "endAddress", o.endAddress, "endLatitude", o.endLat,
					"endLongitude", o.endLng));
		}
		return ok(stateText(o), d);
	}

	private Reply rate(Map<String, String> p) {
		User user = tokens.get(p.get("userToken"));
		if (user == null) {
			return fail(10002, "登录已失效，请重新登录");
		}
		Order o = order(user, p.get("orderId"));
		if (o == null) {
			return fail(20001, "订单不存在");
		}
		Double star = number(p.get("evalStar"));
		if (star == null || star != Math.floor(star) || star < 1 || star > 5) {
			return fail(10001, "请选择1到5颗星");
		}
		if (o.state != 100 && o.state != 200 && o.state != 300) {
			return fail(20002, "乘客上车后才能评价");
		}
		o.evalStar = star.intValue();
		o.evalContent = p.get("evalContent");
		return ok("感谢您的评价", null);
	}

	private Reply paySign(Map<String, String> p, boolean weChat) {
		User user = tokens.get(p.get("userToken"));
		if (user == null) {
			return fail(10002, "登录已失效，请重新登录");
		}
		Order o = order(user, p.get("orderId"));
		if (o == null) {
			return fail(20001, "订单不存在");
		}
		if (o.state != 200) {
			return fail(20002, o.state == 300 ? "订单已支付" : "订单当前不能支付");
		}
		String amount = String.format(Locale.US, "%.2f", new Fare(o).total);
		String text;
		if (weChat) {
			// In this stub the app id, partner id and prepay id are fixed or made up here from the
			// time, the order id and the amount; with the payment service in use, the prepay id
			// comes from that service, not from the app's own server.
			Map<String, String> req = new LinkedHashMap<>();
			req.put("appid", "wxstub0000000001");
			req.put("partnerid", "1900000001");
			req.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id + amount.replace(".", ""));
			req.put("package", "Sign=WXPay");
			req.put("noncestr", hex(16));
			req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			StringBuilder s = new StringBuilder();
			req.forEach((k, v) -> s.append(s.length() == 0 ? "" : "&").append(k).append("=\"").append(v).append('"'));
			text = s + "&sign=\"" + md5(s + SIGN_KEY) + "\"";
		} else {
			String content = "out_trade_no=\"DZ" + o.id + "\"&subject=\"专车车费\"&body=\"订单" + o.id + " " + o.startAddress
					+ " - " + o.endAddress + "\"&total_fee=\"" + amount + "\"";
			text = content + "&sign=\"" + md5(content + SIGN_KEY) + "\"";
		}
		return ok("", map("orderString", text));
	}

	// ---------------------------------------------------------------- web pages

	private Reply orderListPage(Map<String, String> p) {
		User user = tokens.get(p.get("userToken"));
		if (user == null) {
			return page("我的订单", "<p>登录已失效，请重新登录</p>");
		}
		StringBuilder b = new StringBuilder("<ul>");
		List<Order> mine = new ArrayList<>();
		orders.values().stream().filter(o -> o.user == user).forEach(mine::add);
		for (int i = mine.size() - 1; i >= 0; i--) {
			Order o = mine.get(i);
			b.append("<li><a href=\"dztraffic://app?view=SpecialOrderDetail&amp;orderId=").append(o.id).append("\">")
					.append(esc(time(o.scheGetOnTime) + " " + o.startAddress + " → " + o.endAddress)).append("<br>")
					.append(esc(stateText(o))).append(String.format(Locale.US, " %.2f元", new Fare(o).total)).append("</a></li>");
		}
		return page("我的订单", mine.isEmpty() ? "<p>暂无订单</p>" : b.append("</ul>").toString());
	}

	private Reply walletPage(Map<String, String> p) {
		User user = tokens.get(p.get("userToken"));
		if (user == null) {
			return page("我的钱包", "<p>登录已失效，请重新登录</p>");
		}
		StringBuilder b = new StringBuilder("<p>账号 ").append(esc(user.mobile)).append("</p><ul>");
		for (Coupon c : user.coupons) {
			b.append(String.format(Locale.US, "<li>优惠券 %s：%.2f元，%s</li>", esc(c.code), c.amount,
					c.orderId == 0 ? "未使用" : "已用于订单" + c.orderId));
		}
		return page("我的钱包", user.coupons.isEmpty() ? "<p>暂无优惠券</p>" : b.append("</ul>").toString());
	}

	private Reply receiptPage(Map<String, String> p) {
		User user = tokens.get(p.get("userToken"));
		if (user == null) {
			return page("发票", "<p>登录已失效，请重新登录</p>");
		}
		StringBuilder b = new StringBuilder("<ul>");
		double sum = 0;
		for (Order o : orders.values()) {
			if (o.user == user && o.state == 300) {
				sum += o.paidAmount;
				b.append(String.format(Locale.US, "<li>订单%d %s %.2f元</li>", o.id, esc(time(o.scheGetOnTime)), o.paidAmount));
			}
		}
		return page("发票", sum == 0 ? "<p>暂无可开发票的行程</p>"
				: b.append(String.format(Locale.US, "</ul><p>可开发票金额：%.2f元</p>", sum)).toString());
	}

	private Reply carTypePage(Map<String, String> p) {
		Double metres = number(p.get("scheMiles"));
		StringBuilder b = new StringBuilder("<p>").append(esc(p.getOrDefault("areaName", ""))).append(" ")
				.append(esc(p.getOrDefault("startAddress", ""))).append(" → ").append(esc(p.getOrDefault("endAddress", "")))
				.append("</p><ul>");
		for (CarType t : TARIFF) {
			String rule = String.format(Locale.US, "起步价%.2f元，%.2f元/公里，超过%.0f公里加收%.2f元/公里，低速%.2f元/分钟",
					t.base, t.milesPrice, t.longBaseMiles, t.longMilesPrice, t.waitPrice);
			if (metres == null || metres < 0 || !cityServed(p.get("areaName"))) {
				b.append("<li>").append(t.name).append("：").append(rule).append("</li>");
			} else {
				String text = t.name + " " + priceText(t, metres);
				b.append("<li><a href=\"dztraffic://app?value=").append(t.id).append("&amp;text=")
						.append(URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20")).append("\">").append(esc(text))
						.append("</a><br>").append(rule).append("</li>");
			}
		}
		return page("车型价格", b.append("</ul>").toString());
	}

	private Reply aboutPage() {
		return page("关于我们", "<p>示例约车：随时叫车，也可提前预约专车。</p><p>已开通城市" + cities.size() + "个，车辆"
				+ fleet.size() + "辆，车型：" + carTypeNames(String.join(",", TARIFF.stream().map(t -> t.id).toArray(String[]::new)))
				+ "。</p>");
	}

	static Reply page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- helpers

	private Reply ok(String message, Object data) {
		return json(200, true, 0, message, data);
	}

	private Reply fail(int code, String message) {
		return json(200, false, code, message, null);
	}

	private Reply json(int status, boolean result, int code, String message, Object data) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("result", result);
		body.put("code", code);
		body.put("message", message);
		body.put("data", data);
		return new Reply(status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	/** Pairs into a map; null values are left out. */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				m.put((String) kv[i], kv[i + 1]);
			}
		}
		return m;
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	static void form(String text, Map<String, String> p) {
		if (text == null) {
			return;
		}
		// The request line reaches us byte by byte, so raw UTF-8 in a URL shows up as Latin-1.
		if (text.chars().anyMatch(c -> c > 0x7f) && text.chars().allMatch(c -> c <= 0xff)) {
			text = new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		}
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (!pair.isEmpty()) {
				p.putIfAbsent(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)).trim());
			}
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static Double number(String s) {
		try {
			return s == null ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty() || s.trim().equals("null");
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double round(double value, int digits) {
		double scale = Math.pow(10, digits);
		return Math.round(value * scale) / scale;
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static String carTypeNames(String ids) {
		StringBuilder names = new StringBuilder();
		for (String id : ids.split("\\s*,\\s*")) {
			CarType t = carType(id);
			if (t != null) {
				names.append(names.length() == 0 ? "" : ",").append(t.name);
			}
		}
		return names.toString();
	}

	static String stateText(Order o) {
		switch (o.state) {
		case 0:
			return "正在派车";
		case 50:
			return "司机正在赶来";
		case 100:
			return "行程中";
		case 200:
			return "待支付";
		case 300:
			return "已完成";
		default:
			return o.noCar ? "已取消（附近无车）" : o.passengerCancelled ? "已取消" : "司机已取消";
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", x));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static ObjectName name(String name) {
		try {
			return new ObjectName(name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- state

	static final class CarType {
		final String id, name;
		final double base, milesPrice, longBaseMiles, longMilesPrice, waitPrice;

		CarType(String id, String name, double base, double milesPrice, double longBaseMiles, double longMilesPrice,
				double waitPrice) {
			this.id = id;
			this.name = name;
			this.base = base;
			this.milesPrice = milesPrice;
			this.longBaseMiles = longBaseMiles;
			this.longMilesPrice = longMilesPrice;
			this.waitPrice = waitPrice;
		}
	}

	static final class Car {
		final String carNo, driverName, mobile, carTypeId;
		final double rate;
		double lat, lng;
		int orderCount;

		Car(String carNo, double lat, double lng, String driverName, String mobile, double rate, int orderCount,
				String carTypeId) {
			this.carNo = carNo;
			this.lat = lat;
			this.lng = lng;
			this.driverName = driverName;
			this.mobile = mobile;
			this.rate = rate;
			this.orderCount = orderCount;
			this.carTypeId = carTypeId;
		}
	}

	static final class User {
		final String mobile;
		String userToken, accessToken;
		final List<Coupon> coupons = new ArrayList<>();

		User(String mobile) {
			this.mobile = mobile;
		}
	}

	static final class Coupon {
		final String code;
		final double amount;
		/** The order it paid for, 0 while unused. */
		int orderId;

		Coupon(String code, double amount) {
			this.code = code;
			this.amount = amount;
		}
	}

	/** state: 0 dispatching, 50 car coming, 100 passenger on board, 200 arrived and unpaid, 300 paid, 400 cancelled. */
	static final class Order {
		int id, orderType, state, polls, step, evalStar;
		User user;
		long scheGetOnTime, getOnTime;
		String startArea, startAddress, endArea, endAddress, carTypeIds, remark, evalContent;
		double startLat, startLng, endLat, endLng, tripKm, carFromLat, carFromLng, waitMinutes, paidAmount;
		Car car;
		Coupon coupon;
		boolean noCar, passengerCancelled;

		CarType type() {
			if (car != null) {
				return carType(car.carTypeId);
			}
			CarType first = carType(carTypeIds.split("\\s*,\\s*")[0]);
			return first != null ? first : TARIFF.get(0);
		}
	}

	/** The fare of a distance and a low-speed time; for an order, the trip so far (all of it once arrived, nothing before boarding). */
	static final class Fare {
		double km, waitMinutes, base, miles, extra, wait, subtotal, coupon, total;

		Fare(CarType t, double km, double waitMinutes) {
			compute(t, km, waitMinutes, 0);
		}

		Fare(Order o) {
			if (o.state == 200 || o.state == 300) {
				compute(o.type(), o.tripKm, o.waitMinutes, o.coupon == null ? 0 : o.coupon.amount);
			} else if (o.state == 100) {
				compute(o.type(), round(o.tripKm * o.step / TRIP_POLLS, 2), LOW_SPEED_MINUTES_PER_POLL * o.step, 0);
			}
		}

		private void compute(CarType t, double km, double waitMinutes, double couponAmount) {
			this.km = km;
			this.waitMinutes = waitMinutes;
			base = t.base;
			miles = round(t.milesPrice * km, 2);
			extra = round(t.longMilesPrice * Math.max(km - t.longBaseMiles, 0), 2);
			wait = round(t.waitPrice * waitMinutes, 2);
			subtotal = round(base + miles + extra + wait, 2);
			coupon = Math.min(couponAmount, subtotal);
			total = round(subtotal - coupon, 2);
		}
	}
}
