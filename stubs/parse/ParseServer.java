/*
 * Stand-in for a Parse server, which can't be had here: a small working replacement that takes
 * what the real Parse SDK sends when it saves an object (POST <server>/classes/<ClassName> with a
 * JSON body), answers with a new objectId and createdAt, and keeps every object it received.
 * It listens on the address of the manifest's com.parse.SERVER_URL, on this machine.
 */
package parse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class ParseServer {
    private final HttpServer mServer;
    private final String mClassesPath;

    /** Every object saved so far, with its className, objectId and createdAt added. */
    public final List<JSONObject> objects = new ArrayList<>();

    /**
     * Starts listening at the host and port of serverUrl, such as "http://127.0.0.1:1337/parse/".
     */
    public static ParseServer start(String serverUrl) throws IOException {
        return new ParseServer(URI.create(serverUrl));
    }

    private ParseServer(URI serverUri) throws IOException {
        String path = serverUri.getPath().endsWith("/") ? serverUri.getPath() : serverUri.getPath() + "/";
        mClassesPath = path + "classes/";
        mServer = HttpServer.create(new InetSocketAddress(serverUri.getHost(), serverUri.getPort()), 0);
        mServer.createContext(path, this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.startsWith(mClassesPath)
                && path.length() > mClassesPath.length() && !path.substring(mClassesPath.length()).contains("/")) {
            try {
                JSONObject object = new JSONObject(read(exchange.getRequestBody()));
                String objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                String createdAt = format.format(new Date());
                object.put("className", path.substring(mClassesPath.length()));
                object.put("objectId", objectId);
                object.put("createdAt", createdAt);
                synchronized (objects) {
                    objects.add(object);
                    objects.notifyAll();
                }
                respond(exchange, 201, new JSONObject().put("objectId", objectId).put("createdAt", createdAt));
            } catch (JSONException e) {
                respond(exchange, 400, error(107, "invalid JSON"));
            }
        } else {
            respond(exchange, 404, error(101, "not found: " + exchange.getRequestMethod() + " " + path));
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void respond(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
