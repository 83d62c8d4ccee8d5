/*
 * Stand-in for the sync portal: the one server at CoreSyncSettingsManager.getDomain() (http://portal.example by
 * default) that every network job of the app talks to over plain HTTP. It answers the routes the app's callers
 * build, computed from the plain files of its data folder, and keeps the uploaded events there:
 *   customers.csv   id, secret and name of each customer
 *   devices.csv     units (device ids) of each customer; a unit that fetches events with a valid id/secret is added
 *   lists.csv, tasks.csv   the task/list configuration of each customer (items and lists joined by ';')
 *   containers.csv  the customers' containers
 *   employees.csv   the customers' employee roster
 *   events.csv      every uploaded event, numbered in arrival order (the fetch code)
 *   locations.csv, inventory.csv   inventory locations and items
 * Wrong customer id or secret is answered "denied". The registration check (licence) is always refused.
 * Start: java stubs/portal/src/portal/PortalServer.java <port> <dataDir>
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PortalServer {
    private static final String DENIED = "denied";
    private static final String EVENTS = "events.csv";
    private static final String[] EVENT_COLUMNS = {"seq", "ftid", "date", "time", "localdate", "localtime", "lat", "lon",
            "badge", "event", "task_name", "task_type", "data", "tare", "barcode_id", "rate_identifier",
            "list_1_name", "list_1_val", "list_2_name", "list_2_val", "list_3_name", "list_3_val",
            "list_4_name", "list_4_val", "list_5_name", "list_5_val"};
    /**
     * The two row layouts of FPLSyncCSVGenerator: weigh logs carry "Tare" and the tare where other rows have list 1,
     * and lists 1-4 one place on.
     */
    private static final String[] WEIGH_UPLOAD = {"date", "time", "localdate", "localtime", "ftid", "lat", "lon", "badge",
            "!Tare", "tare", "list_1_name", "list_1_val", "list_2_name", "list_2_val", "list_3_name", "list_3_val",
            "list_4_name", "list_4_val", "event", "task_name", "task_type", "data", "barcode_id", "rate_identifier"};
    private static final String[] LIST_UPLOAD = {"date", "time", "localdate", "localtime", "ftid", "lat", "lon", "badge",
            "list_1_name", "list_1_val", "list_2_name", "list_2_val", "list_3_name", "list_3_val", "list_4_name",
            "list_4_val", "list_5_name", "list_5_val", "event", "task_name", "task_type", "data", "barcode_id",
            "rate_identifier"};
    /** The 24 cells of a downloaded event line, as FPLEventParser reads them */
    private static final String DOWNLOAD_HEADER = "date,localdate,first_name,middle_name,last_name,ftid,gps,badge,"
            + "task_name,task_type,data,event,rate_identifier,barcode_id,list_1_name,list_1_val,list_2_name,list_2_val,"
            + "list_3_name,list_3_val,list_4_name,list_4_val,list_5_name,list_5_val";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * The JDK's HttpURLConnection (the app's under Robolectric) sends a URL's spaces raw, and HttpExchange keeps only the
     * words before the second space and after the last one: the whole request line is taken from the server's debug log.
     */
    private static final Logger SERVER_LOG = Logger.getLogger("com.sun.net.httpserver");
    private static final ThreadLocal<String> REQUEST_LINE = new ThreadLocal<>();

    static {
        SERVER_LOG.setLevel(Level.FINE);
        SERVER_LOG.setFilter(record -> {
            if ("Exchange request line: {0}".equals(record.getMessage())) {
                REQUEST_LINE.set((String) record.getParameters()[0]);
            }
            return true;
        });
    }

    private final HttpServer server;
    private final Path data;

    private PortalServer(HttpServer server, Path data) {
        this.server = server;
        this.data = data;
    }

    /**
     * Starts the portal on a loopback port (0 picks a free one) over the given data folder.
     */
    public static PortalServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PortalServer portal = new PortalServer(server, data);
        // The default executor handles one request at a time, so the data files see one writer.
        server.createContext("/", portal::handle);
        server.start();
        return portal;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Portal stand-in on http://127.0.0.1:" + portal.getPort() + ", data in " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            answer = route(exchange);
            if (answer == null) {
                status = 404;
                answer = "No such route";
            }
        } catch (Exception error) {
            status = 500;
            answer = "Error: " + error;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String route(HttpExchange exchange) throws IOException {
        String line = REQUEST_LINE.get();
        String rest = line.substring(line.indexOf(' ', line.indexOf(' ') + 1), line.lastIndexOf(' '));
        List<String> path = new ArrayList<>(Arrays.asList((exchange.getRequestURI().getPath() + rest).substring(1).split("/", -1)));
        if (path.get(0).equals("app_dev.php")) {
            path.remove(0);
        }
        String name = path.get(0);
        if (name.equals("check_registration")) {
            return DENIED;
        } else if (name.equals("ftupload")) {
            return upload(exchange);
        } else if (name.equals("fetch_employee_summary") && path.size() == 4) {
            return summary(path.get(1), path.get(2), path.get(3));
        } else if (name.equals("stocktraklocation") && path.size() == 5) {
            return editLocation(path.get(1), path.get(2), path.get(3), path.get(4));
        }
        if (path.size() < 3) {
            return null;
        }
        String customer = path.get(1);
        if (table("customers.csv").stream().noneMatch(row -> row.get("id").equals(customer)
                && row.get("secret").equals(path.get(2)))) {
            return DENIED;
        }
        List<String> args = path.subList(3, path.size());
        switch (name + "/" + args.size()) {
            case "fetch_ft_config/0":
                return config(customer);
            case "fetch_containers/0":
                return containers(customer);
            case "fetch_ft_events_new/2":
                return events(customer, args.get(0), Integer.parseInt(args.get(1)), false);
            case "fetch_ft_events_all/2":
                return events(customer, args.get(0), -1, true);
            case "fetch_employees/0":
                return employees(customer, null);
            case "fetch_employees_by_date/2":
                return employees(customer, args);
            case "fetch_inventory_data/2":
                return inventory(customer, args.get(0), args.get(1));
            default:
                return null;
        }
    }

    /** The customer's tasks and lists as CoreTaskLibrary.construct reads them */
    private String config(String customer) throws IOException {
        StringJoiner lists = new StringJoiner(",", "[", "]");
        for (Map<String, String> list : rowsOf("lists.csv", customer)) {
            lists.add("{\"name\":" + quote(list.get("name")) + ",\"items\":" + array(list.get("items")) + "}");
        }
        StringJoiner tasks = new StringJoiner(",", "[", "]");
        for (Map<String, String> task : rowsOf("tasks.csv", customer)) {
            tasks.add("{\"name\":" + quote(task.get("name")) + ",\"type\":" + quote(task.get("type"))
                    + ",\"lists\":" + array(task.get("lists")) + "}");
        }
        return "{\"lists\":" + lists + ",\"tasks\":" + tasks + "}";
    }

    /** The customer's containers as ContainerLibrary.construct reads them */
    private String containers(String customer) throws IOException {
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (Map<String, String> row : rowsOf("containers.csv", customer)) {
            out.add("{\"name\":" + quote(row.get("name")) + ",\"tare_weight\":" + quote(row.get("tare_weight"))
                    + ",\"tracked\":" + quote(row.get("tracked")) + ",\"standard_tare\":" + quote(row.get("standard_tare"))
                    + ",\"display_net\":" + quote(row.get("display_net")) + ",\"active\":" + quote(row.get("active")) + "}");
        }
        return out.toString();
    }

    /**
     * The roster (MainActivity reads all of it), or with a date range only the employees with events of the
     * customer's units on those local dates (EmployeeNetworkManager).
     */
    private String employees(String customer, List<String> range) throws IOException {
        Set<String> worked = new HashSet<>();
        if (range != null) {
            Set<String> units = units(customer);
            for (Map<String, String> event : table(EVENTS)) {
                String day = event.get("localdate");
                if (units.contains(event.get("ftid")) && day.compareTo(range.get(0)) >= 0 && day.compareTo(range.get(1)) <= 0) {
                    worked.add(event.get("badge"));
                }
            }
        }
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (Map<String, String> row : rowsOf("employees.csv", customer)) {
            if (range == null || worked.contains(row.get("rfid_id"))) {
                out.add("{\"rfid_id\":" + quote(row.get("rfid_id")) + ",\"employee_id\":" + quote(row.get("employee_id"))
                        + ",\"first_name\":" + quote(row.get("first_name")) + ",\"middle_name\":" + quote(row.get("middle_name"))
                        + ",\"last_name\":" + quote(row.get("last_name"))
                        + ",\"crew\":" + (row.get("crew").isEmpty() ? "null" : quote(row.get("crew")))
                        + ",\"crew_boss\":" + Boolean.parseBoolean(row.get("crew_boss")) + "}");
            }
        }
        return out.toString();
    }

    /**
     * The customer's events after the given fetch code, from its units other than the asking one (all of them for
     * a full fetch), with the employee names of the roster: header first, the new fetch code last.
     */
    private String events(String customer, String device, int after, boolean own) throws IOException {
        Set<String> units = units(customer);
        if (!units.contains(device) && table("devices.csv").stream().noneMatch(row -> row.get("device").equals(device))) {
            append("devices.csv", List.of(device + "," + customer));
            units.add(device);
        }
        Map<String, Map<String, String>> roster = new HashMap<>();
        for (Map<String, String> row : rowsOf("employees.csv", customer)) {
            roster.put(row.get("rfid_id"), row);
        }
        StringBuilder out = new StringBuilder(DOWNLOAD_HEADER).append('\n');
        int code = after;
        boolean found = false;
        for (Map<String, String> event : table(EVENTS)) {
            int seq = Integer.parseInt(event.get("seq"));
            code = Math.max(code, seq);
            if (seq > after && units.contains(event.get("ftid")) && (own || !event.get("ftid").equals(device))) {
                Map<String, String> name = roster.getOrDefault(event.get("badge"), Map.of());
                boolean weigh = event.get("task_type").equals("Weigh") && event.get("event").equals("Log");
                List<String> cells = new ArrayList<>(List.of(event.get("date") + " " + event.get("time"),
                        event.get("localdate") + " " + event.get("localtime"), name.getOrDefault("first_name", ""),
                        name.getOrDefault("middle_name", ""), name.getOrDefault("last_name", ""), event.get("ftid"),
                        (event.get("lat") + " " + event.get("lon")).trim(), event.get("badge"), event.get("task_name"),
                        event.get("task_type"), event.get("data"), event.get("event"), event.get("rate_identifier"),
                        event.get("barcode_id")));
                // A weigh log carries its tare as list 1 and its list 1 as list 5, which FPLEventParser swaps back
                for (int list : weigh ? new int[]{0, 2, 3, 4, 1} : new int[]{1, 2, 3, 4, 5}) {
                    cells.add(list == 0 ? "Tare" : event.get("list_" + list + "_name"));
                    cells.add(list == 0 ? event.get("tare") : event.get("list_" + list + "_val"));
                }
                StringJoiner line = new StringJoiner(",");
                cells.forEach(cell -> line.add("\"" + cell + "\""));
                out.append(line).append('\n');
                found = true;
            }
        }
        return found ? out.append(code).toString() : "none";
    }

    /** Keeps the rows of the uploaded CSV (form[syncFile]) that are not stored yet, numbered on */
    private String upload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String csv = null;
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int start = part.indexOf("\r\n\r\n");
            if (start >= 0 && part.substring(0, start).contains("name=\"form[syncFile]\"")) {
                csv = part.substring(start + 4);
            }
        }
        if (csv == null) {
            return "Error: no form[syncFile]";
        }
        List<Map<String, String>> stored = table(EVENTS);
        Set<String> known = new HashSet<>();
        int seq = 0;
        for (Map<String, String> event : stored) {
            known.add(line(event));
            seq = Math.max(seq, Integer.parseInt(event.get("seq")));
        }
        List<String> added = new ArrayList<>();
        for (String row : csv.split("\r?\n")) {
            if (row.isEmpty()) {
                continue;
            }
            String[] cells = row.substring(1, row.length() - 1).split("\",\"", -1);
            if (cells.length != 24) {
                return "Error: not 24 cells: " + row;
            }
            String[] layout = cells[20].equals("Weigh") && cells[18].equals("Log") ? WEIGH_UPLOAD : LIST_UPLOAD;
            Map<String, String> event = new HashMap<>();
            for (int i = 0; i < layout.length; i++) {
                event.put(layout[i], cells[i]);
            }
            if (known.add(line(event))) {
                added.add(++seq + "," + line(event));
            }
        }
        append(EVENTS, added);
        return "Success";
    }

    /**
     * An employee's clocked seconds, units logged and events between two local times (EmployeeSummaryService),
     * from the events of all units.
     */
    private String summary(String badge, String start, String end) throws IOException {
        long seconds = 0;
        double units = 0;
        String clockIn = null;
        StringJoiner events = new StringJoiner(",", "[", "]");
        List<Map<String, String>> rows = table(EVENTS);
        rows.sort((a, b) -> (a.get("localdate") + a.get("localtime")).compareTo(b.get("localdate") + b.get("localtime")));
        for (Map<String, String> event : rows) {
            String at = event.get("localdate") + " " + event.get("localtime");
            if (!event.get("badge").equals(badge) || at.compareTo(start) < 0 || at.compareTo(end) > 0) {
                continue;
            }
            if (event.get("event").equals("Clock In")) {
                clockIn = at;
            } else if (event.get("event").equals("Clock Out") && clockIn != null) {
                seconds += Duration.between(LocalDateTime.parse(clockIn, DATE_TIME), LocalDateTime.parse(at, DATE_TIME)).getSeconds();
                clockIn = null;
            } else if (event.get("event").equals("Log") && event.get("data").matches("-?[0-9.]+")) {
                units += Double.parseDouble(event.get("data"));
            }
            events.add("{\"date\":" + quote(at) + ",\"eventType\":" + quote(event.get("event"))
                    + ",\"taskName\":" + quote(event.get("task_name")) + ",\"taskType\":" + quote(event.get("task_type")) + "}");
        }
        return "{\"startDate\":" + quote(start) + ",\"endDate\":" + quote(end) + ",\"badgeId\":" + quote(badge)
                + ",\"activeSeconds\":" + seconds + ",\"totalUnits\":" + units + ",\"events\":" + events + "}";
    }

    /** Inventory lookups of InventoryNetworkManager: alllocations, location, item and groupinfo */
    private String inventory(String customer, String parameter, String function) throws IOException {
        StringJoiner out = new StringJoiner(",", "[", "]");
        if (function.equals("alllocations") || function.equals("location")) {
            for (Map<String, String> row : rowsOf("locations.csv", customer)) {
                if (Boolean.parseBoolean(row.get("active"))
                        && (function.equals("alllocations") || row.get("location_id").equals(parameter))) {
                    out.add("{\"location_id\":" + quote(row.get("location_id")) + ",\"description\":" + quote(row.get("description")) + "}");
                }
            }
            String found = function.equals("location") ? out.toString().replaceAll("^\\[|\\]$", "") : out.toString();
            return found.equals("[]") || found.isEmpty() ? "Error: No active locations" : found;
        }
        for (Map<String, String> row : rowsOf("inventory.csv", customer)) {
            if (function.equals("groupinfo") && row.get("parent_group_id").equals(parameter)) {
                out.add("{\"item_id\":" + quote(row.get("item_id")) + "}");
            } else if (function.equals("item") && row.get("item_id").equals(parameter)) {
                StringBuilder item = new StringBuilder("{\"item_id\":" + quote(row.get("item_id")) + ",\"group_id\":"
                        + quote(row.get("group_id")) + ",\"parent_group_id\":" + quote(row.get("parent_group_id"))
                        + ",\"localdate\":{\"date\":" + quote(row.get("localdate")) + ",\"timezone\":\"UTC\",\"timezone_type\":3}"
                        + ",\"task\":" + quote(row.get("task")) + ",\"location\":" + quote(row.get("location"))
                        + ",\"count\":" + row.get("count") + ",\"weight\":" + quote(row.get("weight")));
                String[] lists = row.get("lists").isEmpty() ? new String[0] : row.get("lists").split(";");
                for (int i = 0; i < lists.length && i < 5; i++) {
                    String[] pair = lists[i].split("=", 2);
                    item.append(",\"list").append(i + 1).append("Name\":").append(quote(pair[0]))
                            .append(",\"list").append(i + 1).append("Val\":").append(quote(pair.length > 1 ? pair[1] : ""));
                }
                return item.append("}").toString();
            }
        }
        return out.toString().equals("[]") ? "Error: No active items" : out.toString();
    }

    /** Adds (new), redescribes (edit) or archives a customer's location (InventoryNetworkManager) */
    private String editLocation(String function, String customer, String name, String description) throws IOException {
        if (table("customers.csv").stream().noneMatch(row -> row.get("id").equals(customer))) {
            return DENIED;
        }
        List<Map<String, String>> rows = table("locations.csv");
        Map<String, String> location = null;
        for (Map<String, String> row : rows) {
            if (row.get("customer").equals(customer) && row.get("location_id").equals(name) && Boolean.parseBoolean(row.get("active"))) {
                location = row;
            }
        }
        if (function.equals("new") && location == null) {
            location = new LinkedHashMap<>(Map.of("customer", customer, "location_id", name, "active", "true"));
            rows.add(location);
        } else if (location == null || function.equals("new")) {
            return location == null ? "Error: No active locations" : "Error: location exists";
        }
        if (function.equals("archive")) {
            location.put("active", "false");
        } else {
            location.put("description", description);
        }
        List<String> lines = new ArrayList<>(List.of("customer,location_id,description,active"));
        for (Map<String, String> row : rows) {
            lines.add(row.get("customer") + "," + row.get("location_id") + "," + row.get("description") + "," + row.get("active"));
        }
        Files.write(data.resolve("locations.csv"), lines, StandardCharsets.UTF_8);
        return "Success";
    }

    private Set<String> units(String customer) throws IOException {
        Set<String> units = new HashSet<>();
        for (Map<String, String> row : rowsOf("devices.csv", customer)) {
            units.add(row.get("device"));
        }
        return units;
    }

    /** The stored form of an event: its columns after seq */
    private static String line(Map<String, String> event) {
        StringJoiner line = new StringJoiner(",");
        for (String column : Arrays.copyOfRange(EVENT_COLUMNS, 1, EVENT_COLUMNS.length)) {
            line.add(event.getOrDefault(column, ""));
        }
        return line.toString();
    }

    private List<Map<String, String>> rowsOf(String file, String customer) throws IOException {
        List<Map<String, String>> rows = table(file);
        rows.removeIf(row -> !customer.equals(row.get("customer")));
        return rows;
    }

    /** The rows of a data file: comma-separated, its first line naming the columns */
    private List<Map<String, String>> table(String file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        Path path = data.resolve(file);
        if (!Files.exists(path)) {
            return rows;
        }
        List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        String[] columns = lines.isEmpty() ? new String[0] : lines.get(0).split(",");
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] cells = line.split(",", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i].trim(), i < cells.length ? cells[i].trim() : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private void append(String file, List<String> lines) throws IOException {
        Path path = data.resolve(file);
        if (!Files.exists(path) && file.equals(EVENTS)) {
            Files.write(path, List.of(String.join(",", EVENT_COLUMNS)), StandardCharsets.UTF_8);
        }
        Files.write(path, lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** A ';'-separated cell as a JSON array of strings */
    private static String array(String cell) {
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (String item : cell.isEmpty() ? new String[0] : cell.split(";")) {
            out.add(quote(item.trim()));
        }
        return out.toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
