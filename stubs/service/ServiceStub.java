package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server, which can't be had here; written from the app's callers
 * (Processor and the method classes), with the JDK alone. It keeps the current terms id given at
 * its start, records each terms acceptance and each action statistic it receives (in memory, and
 * printed as a line), and answers as the app expects:
 * GET terms_and_conditions.php gives the terms id as decimal text; POST
 * user_terms_and_conditions.php and POST action_statistics.php take the app's flat JSON body, answer
 * 400 when one of their fields is missing and 200 with an empty body otherwise; any other path
 * gives 404.
 *
 * Run alone: java stubs/service/ServiceStub.java [port] [termsId]
 */
public class ServiceStub {

    private static final String[] ACCEPTANCE_FIELDS = {"device_uuid", "date_time", "time_zone", "terms_and_conditions_id"};
    private static final String[] ACTION_FIELDS = {"device_uuid", "date_time", "time_zone", "action", "app_version"};
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");

    private final HttpServer server;
    private final int termsId;
    public final List<Map<String, String>> acceptances = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> actions = Collections.synchronizedList(new ArrayList<>());

    public ServiceStub(int port, int termsId) throws IOException {
        this.termsId = termsId;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public ServiceStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/terms_and_conditions.php") && method.equals("GET")) {
            reply(exchange, 200, String.valueOf(termsId));
        } else if (path.equals("/user_terms_and_conditions.php") && method.equals("POST")) {
            record(exchange, ACCEPTANCE_FIELDS, acceptances, "acceptance");
        } else if (path.equals("/action_statistics.php") && method.equals("POST")) {
            record(exchange, ACTION_FIELDS, actions, "action");
        } else {
            reply(exchange, 404, "");
        }
    }

    private void record(HttpExchange exchange, String[] fields, List<Map<String, String>> into, String kind) throws IOException {
        Map<String, String> body = parse(readBody(exchange.getRequestBody()));
        for (String field : fields) {
            if (!body.containsKey(field)) {
                reply(exchange, 400, "missing " + field);
                return;
            }
        }
        into.add(body);
        System.out.println("service stand-in: " + kind + " " + body);
        reply(exchange, 200, "");
    }

    /**
     * Reads the flat JSON objects that the app sends: string and number values, no nesting.
     */
    static Map<String, String> parse(String json) {
        Map<String, String> result = new LinkedHashMap<>();
        Matcher matcher = FIELD.matcher(json);
        while (matcher.find())
            result.put(matcher.group(1), matcher.group(3) != null ? matcher.group(3).replace("\\/", "/") : matcher.group(2));
        return result;
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        int terms = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        new ServiceStub(port, terms).start();
        System.out.println("service stand-in on http://127.0.0.1:" + port + " with terms id " + terms);
    }
}
