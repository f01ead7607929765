// Stand-in for the clinic's server (stubs/server, see README): CoreRoutes.
package clinicstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the clinic's server (tests only): the clinic's own data from the seed file, that is
 * the clinic, its branches, workers, doctors (specialities) and services. Branch id 0 means every branch.
 */
public class CoreRoutes implements Routes {

    public void register(ClinicServer s) {
        s.post("api/get_clinic", body -> {
            checkClinic(s, body);
            return s.data().get("clinic");
        });
        s.post("api/get_branches", body -> {
            checkClinic(s, body);
            return s.data().get("branches");
        });
        s.post("api/get_workers", body -> {
            checkClinic(s, body);
            int branchId = body.has("branchId") ? body.get("branchId").getAsInt() : 0;
            JsonArray workers = new JsonArray();
            for (JsonElement w : s.data().getAsJsonArray("workers"))
                if (branchId == 0 || w.getAsJsonObject().getAsJsonArray("branchIDs").contains(body.get("branchId")))
                    workers.add(w);
            JsonObject reply = new JsonObject();
            reply.add("workers", workers);
            return reply;
        });
        s.post("api/get_doctors", body -> {
            checkClinic(s, body);
            return s.data().get("doctors");
        });
        s.post("api/get_services", body -> {
            checkClinic(s, body);
            return s.data().get("services");
        });
    }

    static void checkClinic(ClinicServer s, JsonObject body) {
        int medorgId = s.data().getAsJsonObject("clinic").get("medOrgId").getAsInt();
        if (!body.has("medorgId") || body.get("medorgId").getAsInt() != medorgId)
            throw new ClinicServer.HttpError(404, "{\"Message\":\"Клиника не найдена\"}");
    }

    static JsonObject patient(ClinicServer s, JsonObject body) {
        JsonObject patient = s.patientByBarcode(text(body, "barcode"));
        if (patient == null) throw new ClinicServer.HttpError(404, "Пациент не найден");
        return patient;
    }

    static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
