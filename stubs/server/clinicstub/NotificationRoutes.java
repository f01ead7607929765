// Stand-in for the clinic's server (stubs/server, see README): NotificationRoutes.
package clinicstub;

import static clinicstub.CoreRoutes.patient;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the clinic's notification endpoints: messages to patients (added by a test through
 * addMessage), each given out as new only once; the app's own data kept per patient, type and key (udp);
 * the patient's answer to a reception record. A patient is named by the barcode of the request.
 */
public final class NotificationRoutes implements Routes {
    private static NotificationRoutes current;
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, String> appData = new HashMap<>();

    /** The routes of the last reset. */
    public static synchronized NotificationRoutes current() {
        return current;
    }

    /** A message for the patient with this barcode; type is an ApplicationNotificationType code. */
    public synchronized JsonObject addMessage(String barcode, int type, String title, String text, String targetGuid) {
        JsonObject m = new JsonObject();
        m.addProperty("id", messages.size() + 1);
        m.addProperty("Barcode", barcode);
        m.addProperty("type", type);
        m.addProperty("title", title);
        m.addProperty("text", text);
        m.addProperty("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date()));
        m.addProperty("targetId", 0);
        m.addProperty("targetGuid", targetGuid == null ? "" : targetGuid);
        m.addProperty("withDialog", targetGuid != null);
        m.addProperty("delivered", false);
        messages.add(m);
        return m;
    }

    @Override
    public void register(ClinicServer s) {
        synchronized (NotificationRoutes.class) {
            current = this;
        }
        s.post("api/get_messages", body -> {
            String barcode = patient(s, body).get("Barcode").getAsString();
            boolean onlyNew = body.has("onlyNew") && body.get("onlyNew").getAsBoolean();
            int type = body.has("messageType") ? body.get("messageType").getAsInt() : 0;
            JsonArray result = new JsonArray();
            synchronized (this) {
                for (JsonObject m : messages) {
                    if (!m.get("Barcode").getAsString().equals(barcode)) continue;
                    if (onlyNew && m.get("delivered").getAsBoolean()) continue;
                    if (type != 0 && m.get("type").getAsInt() != type) continue;
                    m.addProperty("delivered", true);
                    result.add(m);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("messages", result);
            return reply;
        });
        s.post("api/add_appdata", body -> {
            appData.put(key(s, body), body.get("data").getAsString());
            return "ok";
        });
        s.post("api/get_appdata", body -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("data", appData.get(key(s, body)));
            return reply;
        });
        s.post("api/confirm_record", body -> {
            int patientId = patient(s, body).get("PatientId").getAsInt();
            String guid = body.get("recordGUID").getAsString();
            for (JsonElement e : MainRoutes.records(s)) {
                JsonObject record = e.getAsJsonObject();
                if (!record.get("internetEntryGUID").getAsString().equals(guid)
                        || record.get("PatientId").getAsInt() != patientId) continue;
                int state = body.get("confirmationState").getAsInt();
                record.addProperty("confirmationState", state);
                if (body.has("comment") && !body.get("comment").isJsonNull())
                    record.add("comment", body.get("comment"));
                // 12 = Disagree: the patient will not come.
                if (state == 12) record.addProperty("status", "cancelled");
                JsonObject reply = new JsonObject();
                reply.addProperty("ActionGUID", UUID.randomUUID().toString());
                return reply;
            }
            throw new ClinicServer.HttpError(404, "Запись не найдена");
        });
    }

    private static String key(ClinicServer s, JsonObject body) {
        return patient(s, body).get("Barcode").getAsString() + "|" + body.get("type").getAsInt() + "|"
                + body.get("udp").getAsString();
    }
}
