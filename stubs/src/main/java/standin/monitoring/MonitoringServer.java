// Stand-in for the remote monitoring server: an in-memory HTTP server for the agents and monitors REST services.
package standin.monitoring;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongSupplier;

/**
 * Answers the calls of the remote agent and monitor services under {@code /sentinel/rest/v4/agents}
 * and {@code /sentinel/rest/v4/monitors}. A site is {@code manager/cube}. Every change of a monitor
 * gets a stamp, max(now in milliseconds, previous stamp + 1), so stamps strictly increase; the
 * {@code fetch} window filters on them.
 */
public class MonitoringServer {

	protected static final String ROOT = "/sentinel/rest/v4/";

	/** An answer other than 200, with its message */
	protected static class HttpError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A monitor deleted from a site, at a stamp */
	protected static class Deletion {
		final long id;
		final String site;
		final long stamp;

		Deletion(long id, String site, long stamp) {
			this.id = id;
			this.site = site;
			this.stamp = stamp;
		}
	}

	protected final ObjectMapper mapper = new ObjectMapper();
	protected final HttpServer server;
	protected final ExecutorService executor;

	// Store, guarded by this
	protected final Map<Integer, ObjectNode> agents = new LinkedHashMap<>();
	protected final Map<Long, ObjectNode> monitors = new LinkedHashMap<>();
	protected final Map<Long, Long> monitorStamps = new HashMap<>();
	protected final Map<Long, List<ObjectNode>> histories = new HashMap<>();
	protected final List<Deletion> deletions = new ArrayList<>();
	protected final List<ObjectNode> events = new ArrayList<>();
	protected final List<ObjectNode> alerts = new ArrayList<>();
	protected int nextAgentId = 1;
	protected long nextMonitorId = 1;
	protected long nextEventId = 1;
	protected long nextAlertId = 1;
	protected long lastStamp = 0;

	protected MonitoringServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Binds to 127.0.0.1 on the given port (0 = any free port) and starts serving */
	public static MonitoringServer start(int port) throws IOException {
		MonitoringServer instance = new MonitoringServer(port);
		instance.server.start();
		return instance;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		MonitoringServer instance = start(port);
		System.out.println("Monitoring server stand-in listening on port " + instance.getPort());
	}

	// *************************************************************************
	// HTTP
	// *************************************************************************

	protected void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		try {
			byte[] input;
			try (InputStream in = exchange.getRequestBody()) {
				input = in.readAllBytes();
			}
			body = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
					parseQuery(exchange.getRequestURI().getRawQuery()), input);
		} catch (HttpError e) {
			status = e.status;
			body = error(e.getMessage());
		} catch (NumberFormatException e) {
			status = 400;
			body = error("Malformed number: " + e.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			body = error(e.toString());
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	protected byte[] error(String message) throws JsonProcessingException {
		ObjectNode node = mapper.createObjectNode();
		node.put("message", message);
		return mapper.writeValueAsBytes(node);
	}

	protected static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> params = new HashMap<>();
		if (rawQuery == null)
			return params;
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	/** Dispatches on the path segments after the REST root; the result is the JSON body */
	protected synchronized byte[] route(String method, String path, Map<String, String> query, byte[] input)
			throws JsonProcessingException {
		if (!(path + "/").startsWith(ROOT))
			throw notFound(path);
		List<String> s = new ArrayList<>();
		for (String segment : path.substring(Math.min(path.length(), ROOT.length())).split("/"))
			if (!segment.isEmpty())
				s.add(segment);
		int n = s.size();
		JsonNode result = null;
		if (n > 0 && s.get(0).equals("agents")) {
			if (n == 1 && method.equals("GET"))
				result = listAgents();
			else if (n == 2 && s.get(1).equals("checkIn") && method.equals("POST"))
				result = checkIn(input);
			else if (n == 2 && s.get(1).equals("checkOut") && method.equals("POST"))
				result = checkOut(input);
		} else if (n > 0 && s.get(0).equals("monitors")) {
			String site = n >= 3 ? s.get(1) + "/" + s.get(2) : null;
			String last = s.get(n - 1);
			if (n == 1 && method.equals("GET"))
				result = listMonitors(null);
			else if (n == 3 && method.equals("GET"))
				result = listMonitors(site);
			else if (n == 3 && method.equals("POST"))
				result = createMonitor(site, input);
			else if (n == 4 && last.equals("fetch") && method.equals("GET"))
				result = fetch(site, longParam(query, "from", 0), longParam(query, "to", Long.MAX_VALUE));
			else if (n == 4 && last.equals("events") && method.equals("POST"))
				result = addAll(site, input, events, () -> nextEventId++);
			else if (n == 4 && last.equals("alerts") && method.equals("POST"))
				result = addAll(site, input, alerts, () -> nextAlertId++);
			else if (n == 4 && last.equals("alerts") && method.equals("GET"))
				result = getAlerts(site, longParam(query, "from", Long.MIN_VALUE), longParam(query, "to", Long.MAX_VALUE));
			else if (n == 4 && method.equals("PUT"))
				result = updateMonitor(site, Long.parseLong(s.get(3)), input);
			else if (n == 4 && method.equals("DELETE"))
				result = deleteMonitor(site, Long.parseLong(s.get(3)));
			else if (n == 5 && last.equals("history") && method.equals("GET"))
				result = history(site, Long.parseLong(s.get(3)));
			else if (n == 5 && last.equals("events") && method.equals("GET"))
				result = getEvents(site, Long.parseLong(s.get(3)), longParam(query, "from", Long.MIN_VALUE), longParam(query, "to", Long.MAX_VALUE));
			else if (n == 5 && last.equals("report") && method.equals("GET"))
				result = report(site, Long.parseLong(s.get(3)));
			else if (n == 6 && s.get(4).equals("events") && method.equals("GET"))
				result = getEvent(site, Long.parseLong(s.get(3)), Long.parseLong(s.get(5)));
		}
		if (result == null)
			throw notFound(method + " " + path);
		return mapper.writeValueAsBytes(result);
	}

	protected static HttpError notFound(String what) {
		return new HttpError(404, "Not found: " + what);
	}

	protected static long longParam(Map<String, String> query, String name, long defaultValue) {
		String value = query.get(name);
		return value == null ? defaultValue : Long.parseLong(value);
	}

	protected JsonNode parse(byte[] input) {
		try {
			return mapper.readTree(input);
		} catch (IOException e) {
			throw new HttpError(400, "Malformed JSON: " + e.getMessage());
		}
	}

	protected ObjectNode readObject(byte[] input) {
		JsonNode node = parse(input);
		if (node == null || !node.isObject())
			throw new HttpError(400, "Expected a JSON object");
		return (ObjectNode) node;
	}

	protected ArrayNode readArray(byte[] input) {
		JsonNode node = parse(input);
		if (node == null || !node.isArray())
			throw new HttpError(400, "Expected a JSON array");
		for (JsonNode element : node)
			if (!element.isObject())
				throw new HttpError(400, "Expected a JSON array of objects");
		return (ArrayNode) node;
	}

	/** A new stamp: now, but always after the previous one */
	protected long nextStamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	// *************************************************************************
	// AGENTS
	// *************************************************************************

	protected JsonNode listAgents() {
		ArrayNode result = mapper.createArrayNode();
		agents.values().forEach(result::add);
		return result;
	}

	protected JsonNode checkIn(byte[] input) {
		ObjectNode agent = readObject(input).deepCopy();
		int id = nextAgentId++;
		agent.put("id", id);
		agents.put(id, agent);
		return IntNode.valueOf(id);
	}

	protected JsonNode checkOut(byte[] input) {
		JsonNode node = parse(input);
		if (node == null || !node.isIntegralNumber() || !node.canConvertToInt())
			throw new HttpError(400, "Expected an agent id");
		ObjectNode agent = agents.remove(node.intValue());
		if (agent == null)
			throw notFound("agent " + node.intValue());
		return agent;
	}

	// *************************************************************************
	// MONITORS
	// *************************************************************************

	protected JsonNode listMonitors(String site) {
		ArrayNode result = mapper.createArrayNode();
		for (ObjectNode monitor : monitors.values())
			if (site == null || site.equals(monitor.path("site").asText()))
				result.add(monitor);
		return result;
	}

	protected ObjectNode siteMonitor(String site, long id) {
		ObjectNode monitor = monitors.get(id);
		if (monitor == null || !site.equals(monitor.path("site").asText()))
			throw notFound("monitor " + id + " of site " + site);
		return monitor;
	}

	/** Stores a version of a monitor with a new stamp */
	protected ObjectNode store(ObjectNode monitor, long id, String site) {
		monitor.put("id", id);
		monitor.put("site", site);
		monitors.put(id, monitor);
		monitorStamps.put(id, nextStamp());
		histories.computeIfAbsent(id, k -> new ArrayList<>()).add(monitor.deepCopy());
		return monitor;
	}

	protected JsonNode createMonitor(String site, byte[] input) {
		return store(readObject(input), nextMonitorId++, site);
	}

	protected JsonNode updateMonitor(String site, long id, byte[] input) {
		ObjectNode monitor = readObject(input);
		siteMonitor(site, id);
		return store(monitor, id, site);
	}

	protected JsonNode deleteMonitor(String site, long id) {
		ObjectNode monitor = siteMonitor(site, id);
		monitors.remove(id);
		monitorStamps.remove(id);
		deletions.add(new Deletion(id, site, nextStamp()));
		return monitor;
	}

	protected JsonNode fetch(String site, long from, long to) {
		ObjectNode result = mapper.createObjectNode();
		ArrayNode updated = result.putArray("addedOrUpdatedMonitors");
		ArrayNode deleted = result.putArray("deletedMonitorIds");
		long newest = 0;
		for (ObjectNode monitor : monitors.values()) {
			long stamp = monitorStamps.get(monitor.get("id").longValue());
			if (site.equals(monitor.path("site").asText()) && from < stamp && stamp < to) {
				updated.add(monitor);
				newest = Math.max(newest, stamp);
			}
		}
		for (Deletion deletion : deletions) {
			if (site.equals(deletion.site) && from < deletion.stamp && deletion.stamp < to) {
				deleted.add(deletion.id);
				newest = Math.max(newest, deletion.stamp);
			}
		}
		result.put("updatesTimestamp", newest);
		return result;
	}

	protected JsonNode history(String site, long id) {
		List<ObjectNode> versions = histories.get(id);
		if (versions == null || !site.equals(versions.get(0).path("site").asText()))
			throw notFound("history of monitor " + id + " of site " + site);
		ArrayNode result = mapper.createArrayNode();
		versions.forEach(result::add);
		return result;
	}

	// *************************************************************************
	// EVENTS AND ALERTS
	// *************************************************************************

	/** Adds the posted events or alerts to the store, each with the next id and the site */
	protected JsonNode addAll(String site, byte[] input, List<ObjectNode> store, LongSupplier nextId) {
		ArrayNode added = readArray(input);
		for (JsonNode node : added) {
			ObjectNode item = (ObjectNode) node;
			item.put("id", nextId.getAsLong());
			item.put("site", site);
			store.add(item);
		}
		return added;
	}

	protected List<ObjectNode> monitorEvents(String site, long monitorId) {
		List<ObjectNode> result = new ArrayList<>();
		for (ObjectNode event : events)
			if (site.equals(event.path("site").asText()) && event.path("monitorId").asLong() == monitorId)
				result.add(event);
		return result;
	}

	protected JsonNode getEvents(String site, long monitorId, long from, long to) {
		ArrayNode result = mapper.createArrayNode();
		for (ObjectNode event : monitorEvents(site, monitorId)) {
			long timestamp = event.path("timestamp").asLong();
			if (from <= timestamp && timestamp <= to)
				result.add(event);
		}
		return result;
	}

	protected JsonNode getEvent(String site, long monitorId, long eventId) {
		for (ObjectNode event : monitorEvents(site, monitorId))
			if (event.path("id").asLong() == eventId)
				return event;
		throw notFound("event " + eventId + " of monitor " + monitorId + " of site " + site);
	}

	/** Counts the monitor's events; the last one is the latest by timestamp, later arrival winning ties */
	protected JsonNode report(String site, long monitorId) {
		siteMonitor(site, monitorId);
		List<ObjectNode> monitorEvents = monitorEvents(site, monitorId);
		ObjectNode lastEvent = null;
		for (ObjectNode event : monitorEvents)
			if (lastEvent == null || event.path("timestamp").asLong() >= lastEvent.path("timestamp").asLong())
				lastEvent = event;
		ObjectNode result = mapper.createObjectNode();
		result.put("monitorId", monitorId);
		result.put("site", site);
		result.put("eventCount", (long) monitorEvents.size());
		if (lastEvent == null) {
			result.putNull("lastEventTimestamp");
			result.putNull("lastStatus");
		} else {
			result.put("lastEventTimestamp", lastEvent.path("timestamp").asLong());
			result.set("lastStatus", lastEvent.path("status").isNumber() ? lastEvent.get("status") : mapper.nullNode());
		}
		return result;
	}

	protected JsonNode getAlerts(String site, long from, long to) {
		ArrayNode result = mapper.createArrayNode();
		for (ObjectNode alert : alerts) {
			long start = alert.path("start").asLong();
			if (site.equals(alert.path("site").asText()) && from <= start && start <= to)
				result.add(alert);
		}
		return result;
	}
}
