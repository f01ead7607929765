// Stand-in for the clinic's server (stubs/server, see README): AuthRoutes.
package clinicstub;

import static clinicstub.CoreRoutes.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the clinic's sign-in service (tests only). A code "sent" to a phone is kept until it is
 * confirmed and is returned in the reply only when the request says debug. A confirmed phone gets a token;
 * with it the app files an authorization request, which the clinic approves at the next check: the phone's
 * registered patient, or a new one (named from the seed's "cards" when the clinic has a card for the phone),
 * gets a barcode. Profile deletion takes the token and a code sent the same way.
 */
public class AuthRoutes implements Routes {
    private final Random random = new Random();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> deleteCodes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> requests = new ConcurrentHashMap<>();
    private final List<JsonObject> devices = new ArrayList<>();

    public void register(ClinicServer s) {
        s.post("api/send_phone_code", body -> sendCode(codes, phone(body), body));
        s.post("api/confirm_phone_code", body -> {
            String phone = phone(body);
            checkCode(codes, phone, body);
            String token = UUID.randomUUID().toString();
            tokens.put(token, phone);
            JsonObject reply = new JsonObject();
            reply.addProperty("token", token);
            return reply;
        });
        s.post("api/create_authorization", body -> {
            CoreRoutes.checkClinic(s, body);
            String guid = UUID.randomUUID().toString();
            requests.put(guid, owner(body));
            JsonObject reply = new JsonObject();
            reply.addProperty("guid", guid);
            return reply;
        });
        s.post("api/check_authorization", body -> {
            JsonObject request = requests.get(text(body, "guid"));
            if (request == null) throw new ClinicServer.HttpError(404, "Заявка не найдена");
            JsonObject patient = approve(s, request.get("phone").getAsString());
            JsonObject clinic = new JsonObject();
            clinic.add("ClinicId", patient.get("ClinicId"));
            clinic.add("Barcode", patient.get("Barcode"));
            clinic.addProperty("IsInetReception", true);
            JsonObject reply = new JsonObject();
            reply.addProperty("processed", true);
            reply.addProperty("success", true);
            reply.add("clinic", clinic);
            reply.add("patient", patient);
            return reply;
        });
        s.post("api/register_device", body -> {
            if (s.patientByBarcode(text(body, "barcode")) == null)
                throw new ClinicServer.HttpError(404, "Пациент не найден");
            devices.removeIf(d -> sameDevice(d, body));
            devices.add(body);
            return new JsonObject();
        });
        s.post("api/unregister_device", body -> {
            devices.removeIf(d -> sameDevice(d, body));
            return new JsonObject();
        });
        s.post("api/delete_user_request", body -> {
            CoreRoutes.checkClinic(s, body);
            return sendCode(deleteCodes, owner(body).get("phone").getAsString(), body);
        });
        s.post("api/confirm_delete_user", body -> {
            CoreRoutes.checkClinic(s, body);
            String phone = owner(body).get("phone").getAsString();
            checkCode(deleteCodes, phone, body);
            List<String> barcodes = new ArrayList<>();
            for (JsonObject p : s.patients())
                if (phone.equals(text(p, "Phone"))) barcodes.add(text(p, "Barcode"));
            s.patients().removeIf(p -> phone.equals(text(p, "Phone")));
            devices.removeIf(d -> barcodes.contains(text(d, "barcode")));
            tokens.values().removeIf(phone::equals);
            return new JsonObject();
        });
    }

    /** Keeps the phone's pending code (a repeated request gets the same one). */
    private JsonObject sendCode(Map<String, String> store, String phone, JsonObject body) {
        String code = store.computeIfAbsent(phone, p -> String.format("%04d", random.nextInt(10000)));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", body.has("debug") && body.get("debug").getAsBoolean() ? code : null);
        return reply;
    }

    private static void checkCode(Map<String, String> store, String phone, JsonObject body) {
        String code = store.get(phone);
        if (code == null || !code.equals(text(body, "code")))
            throw new ClinicServer.HttpError(400, "Неверный код");
        store.remove(phone);
    }

    /** The phone whose token the request carries. */
    private JsonObject owner(JsonObject body) {
        String phone = phone(body);
        if (!phone.equals(tokens.get(text(body, "token"))))
            throw new ClinicServer.HttpError(403, "Телефон не подтверждён");
        JsonObject owner = new JsonObject();
        owner.addProperty("phone", phone);
        return owner;
    }

    /** The phone's first registered patient (its owner); a new one when the phone has none. */
    private static JsonObject approve(ClinicServer s, String phone) {
        int patientId = 0;
        for (JsonObject p : s.patients()) {
            if (phone.equals(text(p, "Phone"))) return p;
            patientId = Math.max(patientId, p.get("PatientId").getAsInt());
        }
        JsonObject patient = new JsonObject();
        for (JsonElement card : s.data().getAsJsonArray("cards"))
            if (phone.equals(text(card.getAsJsonObject(), "Phone"))) patient = card.getAsJsonObject().deepCopy();
        patient.addProperty("PatientId", ++patientId);
        patient.addProperty("Phone", phone);
        patient.add("ClinicId", s.data().getAsJsonObject("clinic").get("id"));
        patient.addProperty("Barcode", String.format("%013d", 2000000000000L + patientId));
        patient.addProperty("Points", 0);
        patient.addProperty("Discount", 0);
        s.patients().add(patient);
        return patient;
    }

    private static boolean sameDevice(JsonObject a, JsonObject b) {
        return text(a, "barcode").equals(text(b, "barcode")) && text(a, "firebaseToken").equals(text(b, "firebaseToken"));
    }

    private static String phone(JsonObject body) {
        String phone = text(body, "phone");
        if (!phone.matches("\\d{10}")) throw new ClinicServer.HttpError(400, "Неверный номер телефона");
        return phone;
    }
}
