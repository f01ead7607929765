// Stand-in for the clinic's server (stubs/server, see README): ClinicServer.
package clinicstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the clinic's server (tests and the start example only). Every request is
 * POST /api/... with a JSON body; the reply is the JSON of what the path's handler returns.
 * State lives in memory: the seed data file clinicstub/clinic.json, the registered patients and
 * the fields of each Routes object. Requests are handled one at a time.
 */
public final class ClinicServer {
    public static final int PORT = 18080;
    private static final String STOP_KEY = "clinicstub.stop";
    private static ClinicServer instance;

    public interface Handler {
        Object handle(JsonObject body) throws Exception;
    }

    /** Thrown by a handler: the reply gets this status and the message as its body. */
    public static class HttpError extends RuntimeException {
        public final int code;

        public HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final List<JsonObject> patients = new CopyOnWriteArrayList<>();
    private JsonObject data;

    /**
     * Each Robolectric sandbox loads its own copy of this class, so the server of an earlier copy
     * is stopped (through a JDK-typed handle in the system properties) to free the port.
     */
    private ClinicServer() throws IOException {
        Object previous = System.getProperties().get(STOP_KEY);
        if (previous instanceof Runnable) ((Runnable) previous).run();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        System.getProperties().put(STOP_KEY, (Runnable) () -> server.stop(0));
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "clinic-stub");
            t.setDaemon(true);
            return t;
        }));
        reset();
        server.start();
    }

    public static synchronized ClinicServer start() {
        if (instance == null) {
            try {
                instance = new ClinicServer();
            } catch (IOException e) {
                throw new IllegalStateException("Порт " + PORT + " занят", e);
            }
        }
        return instance;
    }

    public synchronized void reset() {
        data = loadSeed();
        patients.clear();
        handlers.clear();
        for (Routes routes : new Routes[]{new CoreRoutes(), new AuthRoutes(), new ActionRoutes(), new MainRoutes(),
                new BookingRoutes(), new ProfileRoutes(), new NotificationRoutes()})
            routes.register(this);
    }

    public void post(String path, Handler h) {
        handlers.put(path, h);
    }

    public JsonObject data() {
        return data;
    }

    public List<JsonObject> patients() {
        return patients;
    }

    public JsonObject patientByBarcode(String barcode) {
        for (JsonObject p : patients)
            if (p.has("Barcode") && p.get("Barcode").getAsString().equals(barcode)) return p;
        return null;
    }

    /** Free slots are kept in the file as days from today ("dayOffset"); here they get a "date" (yyyy-MM-dd). */
    private static JsonObject loadSeed() {
        InputStream in = ClinicServer.class.getClassLoader().getResourceAsStream("clinicstub/clinic.json");
        if (in == null) throw new IllegalStateException("clinicstub/clinic.json не найден");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("slots")) {
            JsonObject slot = e.getAsJsonObject();
            slot.addProperty("date", LocalDate.now().plusDays(slot.remove("dayOffset").getAsInt()).toString());
        }
        return seed;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String reply;
        try {
            Handler h = handlers.get(exchange.getRequestURI().getPath().substring(1));
            if (h == null || !"POST".equals(exchange.getRequestMethod()))
                throw new HttpError(404, "Нет метода " + exchange.getRequestURI().getPath());
            JsonElement body = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (!body.isJsonObject() && !body.isJsonNull())
                throw new HttpError(400, "Ожидался объект JSON");
            synchronized (this) {
                reply = gson.toJson(h.handle(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject()));
            }
        } catch (HttpError e) {
            code = e.code;
            reply = e.getMessage();
        } catch (Exception e) {
            code = 500;
            reply = String.valueOf(e.getMessage());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
