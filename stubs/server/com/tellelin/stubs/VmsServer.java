// Stands in for the video-management (VMS) server the app is a client of: the SOAP services under
// /vms-ws/v2/, the REST API under /vms-api/, the people-counter webview page and the audio output
// sink. Every answer is computed from the seed vms-data.json and the request.
package com.tellelin.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VmsServer {

	// Seed shapes, as in vms-data.json (times are minutes before the server's start)
	static class Group { long id; String name; List<Group> groups = new ArrayList<>(); }
	static class Customer { long id; String name; List<Group> groups = new ArrayList<>(); }
	static class User { long id; String login, password, firstName, lastName, language; List<String> roles = new ArrayList<>(); List<Long> customers = new ArrayList<>(); }
	static class Camera {
		long id; String name, location, outputType; List<Long> groupIds = new ArrayList<>();
		boolean connected, ptz, audioIn, audioOut, permanent; List<String> applications = new ArrayList<>(); long peopleIn, peopleOut;
		transient long customer; transient boolean recording; transient long recordingSince, recordingId;
	}
	static class Event { long id, eventId; long minutes; String name, eventType, triggerType, description; transient long date; }
	static class Record { long id, camera; long fromMinutes, toMinutes; List<Event> events = new ArrayList<>(); transient long begin, end; }
	static class Overlay { long id, camera, minutes, afterDateMs, beforeDateMs; String type, svg; int width, height; }
	static class Scenario { long id, customer; String name; boolean active; }
	static class Gap { long fromMinutes, toMinutes; }
	static class Seed { List<Customer> customers; List<User> users; List<Camera> cameras; long recordedMinutes; Gap gap; List<Record> records; List<Overlay> overlays; List<Scenario> scenarios; List<Long> heatmapIntervals; }

	// A refused call: a SOAP Fault, or a REST error with this status
	static class Fault extends RuntimeException {
		final int status;
		Fault(int status, String message) { super(message); this.status = status; }
	}

	static final long MINUTE = 60000L, CHUNK = 10 * MINUTE;
	static final List<String> PUSH_TYPES = Arrays.asList("camera_up", "camera_down", "camera_edge_storage_ok", "camera_edge_storage_error", "generic_aid");
	static final DateTimeFormatter WS_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx").withZone(ZoneId.systemDefault());

	private final Gson gson = new Gson();
	private final long t0 = System.currentTimeMillis();
	private final Seed seed;
	private final Map<Long, Camera> cameras = new LinkedHashMap<>();
	private final Map<Long, Long> parentOrg = new HashMap<>();
	private final Map<Long, String> devices = new HashMap<>();
	private final Map<Long, Set<String>> settings = new HashMap<>();
	private final Map<String, String> loginReasons = new HashMap<>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<>());
	private final String audioToken = UUID.randomUUID().toString();
	private long nextId = 2000;
	private HttpServer server;
	private ExecutorService executor;

	private VmsServer(Seed seed) {
		this.seed = seed;
		for (Customer c : seed.customers)
			linkGroups(c.id, c.groups);
		for (Camera c : seed.cameras) {
			cameras.put(c.id, c);
			long org = c.groupIds.get(0);
			while (parentOrg.containsKey(org))
				org = parentOrg.get(org);
			c.customer = org;
		}
		for (Record r : seed.records) {
			r.begin = t0 - r.fromMinutes * MINUTE;
			r.end = t0 - r.toMinutes * MINUTE;
			for (Event e : r.events)
				e.date = t0 - e.minutes * MINUTE;
		}
	}

	private void linkGroups(long parent, List<Group> groups) {
		for (Group g : groups) {
			parentOrg.put(g.id, parent);
			linkGroups(g.id, g.groups);
		}
	}

	/** Starts the server on 127.0.0.1 (port 0 picks a free port). */
	public static VmsServer start(int port) throws IOException {
		VmsServer vms = new VmsServer(loadSeed());
		vms.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		vms.executor = Executors.newCachedThreadPool();
		vms.server.setExecutor(vms.executor);
		vms.server.createContext("/", vms::handle);
		vms.server.start();
		return vms;
	}

	private static Seed loadSeed() throws IOException {
		InputStream in = VmsServer.class.getClassLoader().getResourceAsStream("vms-data.json");
		if (in == null)
			in = new FileInputStream("stubs/server/vms-data.json");
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(r, Seed.class);
		}
	}

	/** The server address as a user types it, e.g. http://127.0.0.1:PORT */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** One line per handled call and per state change. */
	public List<String> log() {
		return log;
	}

	/** Enabled push types of each registered device. */
	public synchronized Map<Long, Set<String>> deviceSettings() {
		Map<Long, Set<String>> copy = new HashMap<>();
		settings.forEach((id, keys) -> copy.put(id, new TreeSet<>(keys)));
		return copy;
	}

	public synchronized boolean isScenarioActive(long scenarioId) {
		return scenario(scenarioId).active;
	}

	public synchronized boolean isRecording(long cameraId) {
		return cameras.get(cameraId).recording;
	}

	public static void main(String[] args) throws IOException {
		VmsServer vms = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(vms.url());
	}

	private void log(String line) {
		log.add(line);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/vms-audio/")) {
				audio(ex, path);
				return;
			}
			User user = authenticate(ex);
			if (user == null) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"vms\"");
				send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/vms-ws/")) {
				synchronized (this) {
					soap(ex, user, path.substring(path.lastIndexOf('/') + 1));
				}
			} else {
				synchronized (this) {
					rest(ex, user, path);
				}
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private User authenticate(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic "))
			return null;
		String pair;
		try {
			pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		for (User u : seed.users)
			if (pair.equals(u.login + ":" + u.password))
				return u;
		return null;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	// ---------------------------------------------------------------- SOAP

	private void soap(HttpExchange ex, User user, String service) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
		Element op = children(child(envelope, "Body"), null).get(0);
		String name = op.getLocalName();
		String xml;
		try {
			xml = operation(user, service + "." + name, op);
		} catch (Exception e) {
			log(name + " refused: " + e.getMessage());
			String fault = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
			send(ex, 500, "text/xml; charset=utf-8", envelope(fault));
			return;
		}
		String ns = op.getNamespaceURI() == null ? "" : op.getNamespaceURI();
		send(ex, 200, "text/xml; charset=utf-8", envelope("<ns:" + name + "Response xmlns:ns=\"" + esc(ns) + "\">" + xml + "</ns:" + name + "Response>"));
	}

	private static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	/** The response wrapper's content for one operation. */
	private String operation(User user, String op, Element req) {
		StringBuilder out = new StringBuilder();
		switch (op) {
		case "UserProfile.auditLogin":
			loginReasons.put(user.login, param(req, "reason"));
			log("auditLogin user=" + user.login + " reason=" + param(req, "reason"));
			return element("return", true);
		case "UserProfile.getCurrentUser": {
			log("getCurrentUser user=" + user.login);
			Customer c = customer(user, user.customers.get(0));
			out.append(element("userId", user.id)).append(element("firstName", user.firstName)).append(element("lastName", user.lastName))
					.append(wrap("language", element("language", user.language))).append(element("fromLdap", false))
					.append(wrap("organizations", element("organizationId", c.id) + element("name", c.name)));
			for (String role : user.roles)
				out.append(element("roles", role));
			return out.toString();
		}
		case "Customer.customersWithViewImagesAccess":
			log("customersWithViewImagesAccess user=" + user.login);
			for (long id : user.customers)
				out.append(wrap("return", element("organizationId", id) + element("name", customer(user, id).name)));
			return out.toString();
		case "Customer.groupsTree":
			log("groupsTree user=" + user.login);
			for (long id : user.customers)
				out.append(wrap("item", tree(customer(user, id))));
			return out.toString();
		case "Customer.groupsTreeForCustomer":
			log("groupsTreeForCustomer customer=" + param(req, "customerId"));
			return wrap("item", tree(customer(user, Long.parseLong(param(req, "customerId")))));
		case "Camera.getLiveStreamWithTokenAndComType": {
			Camera c = camera(user, param(req, "cameraId"));
			log("getLiveStream camera=" + c.id + " comType=" + param(req, "comType"));
			if (!c.connected)
				throw new Fault(500, "camera " + c.id + " is disconnected");
			return element("url", "rtsp://127.0.0.1:8554/live/" + c.id) + element("recordingLiveStream", c.recording)
					+ element("lan", "LAN".equals(param(req, "comType")));
		}
		case "Camera.getTimeline":
			return timeline(user, req);
		case "Camera.getPlayBackPermanentRecordChunksWithComType": {
			Camera c = camera(user, param(req, "cameraId"));
			long from = date(param(req, "dateStart")), to = date(param(req, "dateEnd"));
			String type = items(req, "urlType").get(0);
			log("getPlayBackPermanentRecordChunks camera=" + c.id + " from=" + from + " to=" + to);
			for (long[] span : spans(c))
				for (long[] chunk : chunks(Math.max(span[0], from), Math.min(span[1], to)))
					out.append(wrap("playBackChunks", element("beginDate", wsDate(chunk[0])) + element("endDate", wsDate(chunk[1])) + element("seekable", true) + element("urlTypes", type)));
			return out.toString();
		}
		case "Camera.getPlayBackPermanentRecordUrlWithComType": {
			Camera c = camera(user, param(req, "cameraId"));
			long from = date(param(req, "dateStart")), to = date(param(req, "dateEnd"));
			String type = param(req, "urlType");
			boolean lan = "LAN".equals(param(req, "comType"));
			log("getPlayBackPermanentRecordUrl camera=" + c.id + " from=" + from + " to=" + to);
			for (long[] span : spans(c))
				if (span[0] <= from && from < span[1]) {
					to = Math.min(to, span[1]);
					return wrap("playBackUrl", element("url", mediaUrl(type, "playback/" + c.id, from, to)) + element("urlType", type) + element("lan", lan))
							+ element("beginDate", wsDate(from)) + element("endDate", wsDate(to)) + element("lan", lan);
				}
			throw new Fault(500, "no recording of camera " + c.id + " at " + wsDate(from));
		}
		case "Camera.continuousPanTiltMove":
			log("continuousPanTiltMove camera=" + ptz(user, req).id + " pan=" + param(req, "panSpeed") + " tilt=" + param(req, "tiltSpeed"));
			return "";
		case "Camera.continuousZoomMove":
			log("continuousZoomMove camera=" + ptz(user, req).id + " zoom=" + param(req, "zoomSpeed"));
			return "";
		case "Camera.center":
			log("center camera=" + ptz(user, req).id + " x=" + param(req, "xCoordinate") + " y=" + param(req, "yCoordinate")
					+ " width=" + param(req, "imageWidth") + " height=" + param(req, "imageHeight"));
			return "";
		case "Records.getRecords":
			log("getRecords user=" + user.login);
			return records(user, null, Integer.MAX_VALUE);
		case "Records.getRecordsForOrganizationsWithLimit": {
			Set<Long> orgs = new HashSet<>();
			for (String id : items(req, "organizationsIds"))
				orgs.add(Long.parseLong(id));
			log("getRecordsForOrganizationsWithLimit limit=" + param(req, "limit") + " organizations=" + orgs);
			return records(user, orgs, Integer.parseInt(param(req, "limit")));
		}
		case "Records.getRecordChunksWithComType": {
			Record r = record(user, param(req, "recordId"));
			String type = items(req, "urlTypes").get(0);
			log("getRecordChunks record=" + r.id);
			for (long[] chunk : chunks(r.begin, r.end))
				out.append(wrap("return", element("dateStart", wsDate(chunk[0])) + element("dateStop", wsDate(chunk[1])) + element("recordId", r.id) + element("urlType", type) + element("seekable", true)));
			return out.toString();
		}
		case "Records.getChunkStreamWithTokenAndComType": {
			Record r = record(user, param(req, "recordId"));
			String type = param(req, "urlType");
			log("getChunkStream record=" + r.id + " comType=" + param(req, "comType"));
			return element("urlType", type) + element("lan", "LAN".equals(param(req, "comType")))
					+ element("url", mediaUrl(type, "record/" + r.id, date(param(req, "dateStart")), date(param(req, "dateStop"))));
		}
		case "Records.startRecord": {
			Camera c = camera(user, param(req, "cameraId"));
			if (!c.connected || c.recording)
				throw new Fault(500, "camera " + c.id + " cannot start recording");
			c.recording = true;
			c.recordingSince = System.currentTimeMillis();
			c.recordingId = nextId++;
			log("startRecord camera=" + c.id + " record=" + c.recordingId);
			return element("return", c.recordingId);
		}
		case "Records.stopRecord": {
			Camera c = camera(user, param(req, "cameraId"));
			if (!c.recording)
				throw new Fault(500, "camera " + c.id + " is not recording");
			Record r = new Record();
			r.id = c.recordingId;
			r.camera = c.id;
			r.begin = c.recordingSince;
			r.end = System.currentTimeMillis();
			seed.records.add(r);
			c.recording = false;
			log("stopRecord camera=" + c.id + " record=" + r.id);
			return element("return", r.id);
		}
		case "Push.registerGcm": {
			Element dev = child(req, "deviceDTO");
			long id = Long.parseLong(param(dev, "deviceId"));
			if (!devices.containsKey(id)) {
				id = nextId++;
				settings.put(id, new TreeSet<>(PUSH_TYPES));
			}
			devices.put(id, param(dev, "registrationId"));
			log("registerGcm device=" + id + " registrationId=" + param(dev, "registrationId"));
			return element("deviceId", id) + element("alertAvailable", param(dev, "alertAvailable")) + element("appId", param(dev, "appId")) + element("appVersion", param(dev, "appVersion"));
		}
		case "Push.unregisterDevice": {
			long id = device(req);
			devices.remove(id);
			settings.remove(id);
			log("unregisterDevice device=" + id);
			return "";
		}
		case "Push.getDeviceSettings": {
			long id = device(req);
			log("getDeviceSettings device=" + id);
			return pushTypes(settings.get(id));
		}
		case "Push.updateDeviceSettings": {
			long id = device(req);
			Set<String> keys = new TreeSet<>();
			for (Element item : children(child(req, "enabledTypes"), "item"))
				keys.add(param(item, "key"));
			settings.put(id, keys);
			log("updateDeviceSettings device=" + id + " types=" + keys);
			return pushTypes(keys);
		}
		default:
			throw new Fault(500, "unknown operation " + op);
		}
	}

	private String tree(Customer c) {
		return element("organizationId", c.id) + element("name", c.name) + element("level", "CUSTOMER") + groupsXml(c.groups);
	}

	private String groupsXml(List<Group> groups) {
		StringBuilder out = new StringBuilder();
		for (Group g : groups)
			out.append(wrap("children", element("organizationId", g.id) + element("name", g.name) + element("level", "GROUP") + groupsXml(g.groups)));
		return out.toString();
	}

	private String timeline(User user, Element req) {
		long from = date(param(req, "dateStart")), to = date(param(req, "dateEnd"));
		StringBuilder out = new StringBuilder();
		for (String id : items(req, "cameraIds")) {
			Camera c = camera(user, id);
			log("getTimeline camera=" + c.id + " from=" + from + " to=" + to);
			StringBuilder t = new StringBuilder(element("cameraId", c.id) + element("connected", c.connected) + element("outputEnabled", c.outputType != null));
			for (long[] span : spans(c))
				if (span[0] < to && from < span[1])
					t.append(wrap("records", element("recordId", 0) + element("beginDate", wsDate(Math.max(span[0], from))) + element("endDate", wsDate(Math.min(span[1], to))) + wrap("camera", cameraXml(c))));
			for (Record r : seed.records)
				if (r.camera == c.id) {
					if (r.begin < to && from < r.end)
						t.append(wrap("records", recordXml(r)));
					for (Event ev : r.events)
						if (from <= ev.date && ev.date <= to)
							t.append(wrap("recordEvents", eventXml(ev)));
				}
			for (Overlay o : seed.overlays)
				if (o.camera == c.id && from <= overlayDate(o) && overlayDate(o) <= to)
					t.append(wrap("overlays", element("overlayId", o.id) + element("afterDateMs", o.afterDateMs) + element("beforeDateMs", o.beforeDateMs)
							+ element("overlayDate", wsDate(overlayDate(o))) + element("type", o.type)));
			out.append(wrap("return", t.toString()));
		}
		return out.toString();
	}

	/** Records of the user's cameras (in the given organizations when not null), newest first. */
	private String records(User user, Set<Long> orgs, int limit) {
		List<Record> found = new ArrayList<>();
		for (Record r : seed.records) {
			Camera c = cameras.get(r.camera);
			if (visible(user, c) && (orgs == null || !Collections.disjoint(orgs, ancestors(c))))
				found.add(r);
		}
		found.sort((a, b) -> Long.compare(b.begin, a.begin));
		StringBuilder out = new StringBuilder();
		for (Record r : found.subList(0, Math.min(limit, found.size())))
			out.append(wrap("return", recordXml(r)));
		return out.toString();
	}

	private String recordXml(Record r) {
		Camera c = cameras.get(r.camera);
		return element("recordId", r.id) + element("beginDate", wsDate(r.begin)) + element("endDate", wsDate(r.end))
				+ element("thumbnailUrl", url() + "/vms-api/v1/snapshots/snapshot/" + c.id + "/" + r.begin)
				+ (r.events.isEmpty() ? "" : wrap("events", eventXml(r.events.get(0)))) + wrap("camera", cameraXml(c));
	}

	private static String eventXml(Event ev) {
		return element("eventDate", wsDate(ev.date)) + element("recordEventid", ev.id) + wrap("event", element("eventId", ev.eventId) + element("eventType", ev.eventType)
				+ element("description", ev.description) + element("name", ev.name) + element("triggerType", ev.triggerType));
	}

	private static String cameraXml(Camera c) {
		StringBuilder out = new StringBuilder(element("cameraId", c.id) + element("name", c.name) + element("location", c.location) + element("connected", c.connected)
				+ element("outputEnabled", c.outputType != null) + element("audioInputEnabled", c.audioIn) + element("ptzCompatible", c.ptz));
		for (long g : c.groupIds)
			out.append(element("groupIds", g));
		return out.toString();
	}

	private static String pushTypes(Set<String> keys) {
		StringBuilder out = new StringBuilder();
		for (String key : keys)
			out.append(wrap("enabledTypes", element("key", key)));
		return out.toString();
	}

	/** The permanently recorded spans of a camera: the last hours, with one gap. */
	private List<long[]> spans(Camera c) {
		if (!c.permanent)
			return Collections.emptyList();
		return Arrays.asList(new long[] { t0 - seed.recordedMinutes * MINUTE, t0 - seed.gap.fromMinutes * MINUTE },
				new long[] { t0 - seed.gap.toMinutes * MINUTE, System.currentTimeMillis() });
	}

	/** [from, to) cut at every 10-minute boundary. */
	private static List<long[]> chunks(long from, long to) {
		List<long[]> chunks = new ArrayList<>();
		for (long t = from; t < to; t = (t / CHUNK + 1) * CHUNK)
			chunks.add(new long[] { t, Math.min(to, (t / CHUNK + 1) * CHUNK) });
		return chunks;
	}

	private static String mediaUrl(String type, String path, long from, long to) {
		return type.toLowerCase() + "://127.0.0.1:8554/" + path + "?begin=" + from + "&end=" + to;
	}

	private long overlayDate(Overlay o) {
		return t0 - o.minutes * MINUTE;
	}

	private long device(Element req) {
		long id = Long.parseLong(param(req, "deviceId"));
		if (!settings.containsKey(id))
			throw new Fault(500, "unknown device " + id);
		return id;
	}

	private Camera ptz(User user, Element req) {
		Camera c = camera(user, param(req, "cameraId"));
		if (!c.ptz || !c.connected)
			throw new Fault(500, "camera " + c.id + " has no PTZ");
		return c;
	}

	// ---------------------------------------------------------------- seed lookups

	private boolean visible(User user, Camera c) {
		return user.customers.contains(c.customer);
	}

	private Set<Long> ancestors(Camera c) {
		Set<Long> orgs = new HashSet<>();
		for (Long org : c.groupIds)
			for (; org != null; org = parentOrg.get(org))
				orgs.add(org);
		return orgs;
	}

	private Camera camera(User user, String id) {
		Camera c = cameras.get(Long.parseLong(id));
		if (c == null || !visible(user, c))
			throw new Fault(404, "unknown camera " + id);
		return c;
	}

	private Customer customer(User user, long id) {
		for (Customer c : seed.customers)
			if (c.id == id && user.customers.contains(id))
				return c;
		throw new Fault(404, "unknown customer " + id);
	}

	private Record record(User user, String id) {
		for (Record r : seed.records)
			if (String.valueOf(r.id).equals(id) && visible(user, cameras.get(r.camera)))
				return r;
		throw new Fault(404, "unknown record " + id);
	}

	private Scenario scenario(long id) {
		for (Scenario s : seed.scenarios)
			if (s.id == id)
				return s;
		throw new Fault(404, "unknown scenario " + id);
	}

	// ---------------------------------------------------------------- XML helpers

	private static Element child(Element parent, String localName) {
		List<Element> found = children(parent, localName);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Child elements with that local name (any name when null). */
	private static List<Element> children(Element parent, String localName) {
		List<Element> found = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				found.add((Element) n);
		return found;
	}

	/** Text of a request child, null when absent. */
	private static String param(Element parent, String localName) {
		Element e = child(parent, localName);
		return e == null ? null : e.getTextContent().trim();
	}

	/** Texts of the item children of a request child. */
	private static List<String> items(Element parent, String localName) {
		List<String> texts = new ArrayList<>();
		for (Element item : children(child(parent, localName), "item"))
			texts.add(item.getTextContent().trim());
		return texts;
	}

	private static long date(String text) {
		return OffsetDateTime.parse(text).toInstant().toEpochMilli();
	}

	private static String wsDate(long ms) {
		return WS_DATE.format(Instant.ofEpochMilli(ms));
	}

	/** A text element; nothing when the value is null. */
	private static String element(String name, Object value) {
		return value == null ? "" : "<" + name + ">" + esc(value.toString()) + "</" + name + ">";
	}

	private static String wrap(String name, String content) {
		return "<" + name + ">" + content + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- REST

	private void rest(HttpExchange ex, User user, String path) throws IOException {
		Map<String, String> query = new HashMap<>();
		if (ex.getRequestURI().getRawQuery() != null)
			for (String pair : ex.getRequestURI().getRawQuery().split("&"))
				query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		Matcher m;
		try {
			if (path.matches("/vms-api/v1/cameras/?")) {
				log("cameras user=" + user.login);
				List<Object> list = new ArrayList<>();
				for (Camera c : cameras.values())
					if (visible(user, c))
						list.add(cameraJson(c));
				json(ex, list);
			} else if ((m = match(path, "/vms-api/v1/cameras/(\\d+)")) != null) {
				log("camera camera=" + m.group(1));
				json(ex, cameraJson(camera(user, m.group(1))));
			} else if ((m = match(path, "/vms-api/v1/cameras/activate-output/(\\d+)")) != null) {
				Camera c = camera(user, m.group(1));
				boolean success = c.connected && c.outputType != null;
				log("activateOutput camera=" + c.id + (success ? "" : " refused"));
				Map<String, Object> body = new LinkedHashMap<>();
				body.put("success", success);
				send(ex, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
			} else if ((m = match(path, "/vms-api/v1/cameras/audio/(\\d+)/output/url")) != null) {
				Camera c = camera(user, m.group(1));
				log("audioOutputUrl camera=" + c.id);
				if (!c.audioOut)
					throw new Fault(404, "camera " + c.id + " has no audio output");
				json(ex, url() + "/vms-audio/" + c.id + "/" + audioToken);
			} else if ((m = match(path, "/vms-api/v1/cameras/overlay/(\\d+)")) != null) {
				log("overlay overlay=" + m.group(1));
				json(ex, overlayJson(user, Long.parseLong(m.group(1))));
			} else if ((m = match(path, "/vms-api/v1/customers/(\\d+)/activables-scenarios")) != null) {
				log("customerScenarios customer=" + m.group(1));
				json(ex, scenarios(Collections.singletonList(customer(user, Long.parseLong(m.group(1))).id)));
			} else if (path.equals("/vms-api/v1/scenarios/activables")) {
				log("scenarios user=" + user.login);
				json(ex, scenarios(user.customers));
			} else if ((m = match(path, "/vms-api/v1/scenarios/(\\d+)/(activate|deactivate)")) != null) {
				Scenario s = scenario(Long.parseLong(m.group(1)));
				customer(user, s.customer);
				s.active = m.group(2).equals("activate");
				log(m.group(2) + "Scenario scenario=" + s.id + " active=" + s.active);
				json(ex, scenarioJson(s));
			} else if ((m = match(path, "/vms-api/app/v1/heatmap/intervals/(\\d+)")) != null) {
				log("heatmapIntervals camera=" + application(user, m.group(1), "HEATMAP").id);
				json(ex, Collections.singletonMap("intervalsInSeconds", seed.heatmapIntervals));
			} else if ((m = match(path, "/vms-api/app/v1/heatmap/history/(\\d+)")) != null) {
				Camera c = application(user, m.group(1), "HEATMAP");
				long from = Long.parseLong(query.get("beginDate")), to = Long.parseLong(query.get("endDate"));
				log("heatmap camera=" + c.id + " from=" + from + " to=" + to);
				if (from >= to)
					throw new Fault(400, "beginDate must precede endDate");
				send(ex, 200, "image/png", heatmap(c.id, to - from));
			} else if ((m = match(path, "/vms-api/app/v1/peoplecounter/realtime/(\\d+)")) != null) {
				Camera c = application(user, m.group(1), "PEOPLE_COUNTER");
				log("peopleCounter camera=" + c.id);
				json(ex, counts(c));
			} else if (path.equals("/vms-api/v1/snapshots/thumbnail")) {
				Camera c = camera(user, String.valueOf(query.get("cameraId")));
				log("thumbnail camera=" + c.id);
				if (!c.connected)
					throw new Fault(404, "camera " + c.id + " is disconnected");
				send(ex, 200, "image/png", image(c.id, System.currentTimeMillis() / MINUTE));
			} else if ((m = match(path, "/vms-api/v1/snapshots/recordEvents/(\\d+)\\.jpg")) != null) {
				log("eventSnapshot recordEvent=" + m.group(1));
				send(ex, 200, "image/png", image(eventCamera(user, Long.parseLong(m.group(1))), Long.parseLong(m.group(1))));
			} else if ((m = match(path, "/vms-api/v1/snapshots/snapshot/(\\d+)/(\\d+)")) != null) {
				Camera c = camera(user, m.group(1));
				log("snapshot camera=" + c.id + " at=" + m.group(2));
				send(ex, 200, "image/png", image(c.id, Long.parseLong(m.group(2)) / MINUTE));
			} else if (path.equals("/vms-webview/peopleCounterApp/index.html")) {
				log("peopleCounterPage user=" + user.login);
				send(ex, 200, "text/html; charset=utf-8", peopleCounterPage(user).getBytes(StandardCharsets.UTF_8));
			} else {
				throw new Fault(404, "no resource " + path);
			}
		} catch (Fault | NumberFormatException f) {
			int status = f instanceof Fault ? ((Fault) f).status : 400;
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("status", status);
			body.put("message", f.getMessage());
			body.put("developerMessage", "stand-in VMS: " + f);
			send(ex, status, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Matcher match(String path, String regex) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	private void json(HttpExchange ex, Object data) throws IOException {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("success", true);
		body.put("data", data);
		send(ex, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private Map<String, Object> cameraJson(Camera c) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("cameraId", c.id);
		m.put("name", c.name);
		m.put("location", c.location);
		m.put("status", Collections.singletonMap("connectionStatus", c.connected ? "CONNECTED" : "DISCONNECTED"));
		if (c.outputType != null)
			m.put("cameraAdvanced", Collections.singletonMap("outputType", c.outputType));
		m.put("ptzCompatible", c.ptz);
		m.put("audioInputEnabled", c.audioIn);
		m.put("audioOutputEnabled", c.audioOut);
		m.put("applications", c.applications);
		m.put("groupIds", c.groupIds);
		return m;
	}

	private Map<String, Object> overlayJson(User user, long id) {
		for (Overlay o : seed.overlays)
			if (o.id == id) {
				Camera c = camera(user, String.valueOf(o.camera));
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("overlayId", o.id);
				m.put("overlayDate", overlayDate(o));
				m.put("afterDateMs", o.afterDateMs);
				m.put("beforeDateMs", o.beforeDateMs);
				m.put("type", o.type);
				m.put("data", Base64.getEncoder().encodeToString(o.svg.getBytes(StandardCharsets.UTF_8)));
				m.put("width", o.width);
				m.put("height", o.height);
				m.put("peopleCounterHistoryTO", counts(c));
				return m;
			}
		throw new Fault(404, "unknown overlay " + id);
	}

	private List<Object> scenarios(List<Long> customers) {
		List<Object> list = new ArrayList<>();
		for (Scenario s : seed.scenarios)
			if (customers.contains(s.customer))
				list.add(scenarioJson(s));
		return list;
	}

	private static Map<String, Object> scenarioJson(Scenario s) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("scenarioId", s.id);
		m.put("name", s.name);
		m.put("customerId", s.customer);
		m.put("active", s.active);
		return m;
	}

	private Camera application(User user, String id, String application) {
		Camera c = camera(user, id);
		if (!c.applications.contains(application))
			throw new Fault(404, "camera " + c.id + " has no " + application);
		return c;
	}

	/** People counted since the seed's counts: one in every 20 s, one out every 25 s. */
	private Map<String, Object> counts(Camera c) {
		long seconds = (System.currentTimeMillis() - t0) / 1000;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("in", c.peopleIn + seconds / 20);
		m.put("out", c.peopleOut + seconds / 25);
		return m;
	}

	private long eventCamera(User user, long recordEventId) {
		for (Record r : seed.records)
			for (Event ev : r.events)
				if (ev.id == recordEventId && visible(user, cameras.get(r.camera)))
					return r.camera;
		throw new Fault(404, "unknown record event " + recordEventId);
	}

	/** A small picture: the camera's colour, with a bar placed by the variant. */
	private static byte[] image(long cameraId, long variant) throws IOException {
		BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
		int colour = (int) (cameraId * 0x3C6EF35FL) & 0x7F7F7F;
		int bar = Math.floorMod(variant, 64);
		for (int y = 0; y < 36; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, x == bar ? 0xFFFFFF : colour + (y << 1));
		return png(img);
	}

	/** A translucent heat gradient, hotter for a longer interval. */
	private static byte[] heatmap(long cameraId, long intervalMs) throws IOException {
		BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_ARGB);
		double heat = Math.min(1, intervalMs / (double) (86400000L));
		for (int y = 0; y < 36; y++)
			for (int x = 0; x < 64; x++) {
				int red = (int) (255 * heat * (x + y) / 98.0 + cameraId) & 0xFF;
				img.setRGB(x, y, 0x80000000 | red << 16 | (255 - red));
			}
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The people-counter page: reads its parameters from the URL fragment and shows that camera's counts. */
	private String peopleCounterPage(User user) {
		Map<Long, Object> counts = new LinkedHashMap<>();
		for (Camera c : cameras.values())
			if (visible(user, c) && c.applications.contains("PEOPLE_COUNTER"))
				counts.put(c.id, counts(c));
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>People counter</title></head><body>"
				+ "<h1>People counter</h1><div id=\"counts\"></div><script>"
				+ "var counts = " + gson.toJson(counts) + ";"
				+ "var parts = location.hash.split('/'), p = {};"
				+ "for (var i = 1; i + 1 < parts.length; i += 2) p[parts[i]] = parts[i + 1];"
				+ "var c = counts[p.cameraId] || {in: 0, out: 0};"
				+ "document.getElementById('counts').innerHTML = '<span style=\"color:#' + p.inColorHex + '\">In: ' + c.in + '</span> '"
				+ " + '<span style=\"color:#' + p.outColorHex + '\">Out: ' + c.out + '</span>'"
				+ " + '<p>Resolution ' + p.resolutionMs + ' ms from ' + new Date(+p.refDate) + '</p>';"
				+ "</script></body></html>";
	}

	// ---------------------------------------------------------------- audio output

	/** Accepts the audio pushed to a camera's output URL and logs its size. */
	private void audio(HttpExchange ex, String path) throws IOException {
		String[] parts = path.split("/");
		if (parts.length != 4 || !parts[3].equals(audioToken) || !cameras.containsKey(Long.parseLong(parts[2]))) {
			send(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int bytes = ex.getRequestBody().readAllBytes().length;
		log("audio camera=" + parts[2] + " bytes=" + bytes);
		send(ex, 200, "application/json", "{\"success\":true}".getBytes(StandardCharsets.UTF_8));
	}
}
