// Stand-in for the clinic's server (stubs/server, see README): MainRoutes.
package clinicstub;

import static clinicstub.CoreRoutes.patient;
import static clinicstub.CoreRoutes.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the clinic's main-page endpoints: client card info with expiring bonus points, promotions,
 * the patient's reception records and tax certificates. A patient is named by the barcode of the request.
 * Expiring points are the patient's "ExpireBonusPoints" array ({expireDateTime, points}), if any.
 */
public final class MainRoutes implements Routes {
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private final List<JsonObject> taxCertificates = new ArrayList<>();

    /** Reception records of all patients; kept in the seed data, so reset drops them. Booking adds to it. */
    public static JsonArray records(ClinicServer s) {
        JsonObject data = s.data();
        if (!data.has("records")) data.add("records", new JsonArray());
        return data.getAsJsonArray("records");
    }

    @Override
    public void register(ClinicServer s) {
        s.post("api/get_client_card_info", body -> {
            JsonObject patient = patient(s, body);
            JsonObject info = new JsonObject();
            info.add("barcode", patient.get("Barcode"));
            info.addProperty("points", patient.has("Points") ? patient.get("Points").getAsInt() : 0);
            info.addProperty("discount", patient.has("Discount") ? patient.get("Discount").getAsInt() : 0);
            info.add("expireBonusPoints", patient.has("ExpireBonusPoints") ? patient.get("ExpireBonusPoints") : new JsonArray());
            return info;
        });
        s.post("api/get_promotions", body ->
                s.data().has("promotions") ? s.data().getAsJsonArray("promotions") : new JsonArray());
        s.post("api/get_records", body -> {
            int patientId = patient(s, body).get("PatientId").getAsInt();
            JsonArray waiting = new JsonArray(), approved = new JsonArray(), history = new JsonArray();
            Date now = new Date();
            for (JsonElement e : records(s)) {
                JsonObject record = e.getAsJsonObject();
                if (record.get("PatientId").getAsInt() != patientId) continue;
                String status = record.get("status").getAsString();
                if (status.equals("cancelled") || parse(record.get("dateTime").getAsString()).before(now))
                    history.add(record);
                else if (status.equals("approved"))
                    approved.add(record);
                else
                    waiting.add(record);
            }
            JsonObject result = new JsonObject();
            result.add("waiting", waiting);
            result.add("approved", approved);
            result.add("history", history);
            return result;
        });
        s.post("api/get_tax_certificates", body -> {
            int patientId = patient(s, body).get("PatientId").getAsInt();
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject c : taxCertificates)
                if (c.get("userId").getAsInt() == patientId) result.add(c);
            return result;
        });
        s.post("api/request_tax_certificate", body -> {
            JsonObject patient = patient(s, body);
            int patientId = patient.get("PatientId").getAsInt();
            int year = body.get("year").getAsInt();
            if (year >= Calendar.getInstance().get(Calendar.YEAR))
                throw new ClinicServer.HttpError(400, "Справку можно заказать только за прошедший год");
            for (JsonObject c : taxCertificates)
                if (c.get("userId").getAsInt() == patientId && c.get("year").getAsInt() == year)
                    throw new ClinicServer.HttpError(409, "Справка за " + year + " год уже заказана");
            // The clinic prepares the certificate later; until then it waits.
            JsonObject c = new JsonObject();
            c.addProperty("id", taxCertificates.size() + 1);
            c.addProperty("guid", UUID.randomUUID().toString());
            c.addProperty("userId", patientId);
            c.addProperty("year", year);
            c.addProperty("sum", 0);
            c.addProperty("status", "Waiting");
            c.addProperty("payerFIO", (text(patient, "Surname") + " " + text(patient, "Name") + " " + text(patient, "Patronymic")).trim());
            c.addProperty("payerBirthdate", text(patient, "Birthdate"));
            c.addProperty("timestamp", System.currentTimeMillis());
            taxCertificates.add(c);
            return c;
        });
    }

    private static Date parse(String dateTime) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(dateTime);
        } catch (ParseException e) {
            throw new ClinicServer.HttpError(500, "Неверная дата записи: " + dateTime);
        }
    }
}
