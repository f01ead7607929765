// Stand-in for the clinic's server (stubs/server, see README): BookingRoutes.
package clinicstub;

import static clinicstub.CoreRoutes.patient;
import static clinicstub.CoreRoutes.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the clinic's booking endpoints (tests only): free time of a worker (the seed's "slots" less the
 * times of records that are not cancelled), record creation into MainRoutes.records, and orders for prepaid
 * records: a contract document and the address of the payment page. The bank sends the payer back to
 * .../sberredirect/success when the payment is done.
 */
public final class BookingRoutes implements Routes {
    private final List<JsonObject> orders = new ArrayList<>();

    @Override
    public void register(ClinicServer s) {
        s.post("api/get_free_slots", body -> {
            CoreRoutes.checkClinic(s, body);
            int branchId = body.has("branchId") ? body.get("branchId").getAsInt() : 0;
            JsonArray result = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("slots")) {
                JsonObject slot = e.getAsJsonObject();
                if (slot.get("workerId").getAsInt() != body.get("workerId").getAsInt()
                        || (branchId > 0 && slot.get("branchId").getAsInt() != branchId)) continue;
                JsonArray times = new JsonArray();
                for (JsonElement time : slot.getAsJsonArray("times"))
                    if (!isTaken(s, slot, time.getAsString())) times.add(time);
                if (times.isEmpty()) continue;
                JsonObject free = new JsonObject();
                free.add("branchId", slot.get("branchId"));
                free.add("date", slot.get("date"));
                free.add("times", times);
                result.add(free);
            }
            return result;
        });
        s.post("api/create_record", body -> {
            CoreRoutes.checkClinic(s, body);
            JsonObject patient = patient(s, body);
            JsonObject slot = slot(s, body);
            String time = text(body, "time");
            if (slot == null || !slot.getAsJsonArray("times").contains(body.get("time")))
                throw new ClinicServer.HttpError(400, "Этого времени нет в расписании специалиста");
            if (isTaken(s, slot, time))
                throw new ClinicServer.HttpError(409, "Это время уже занято. Выберите другое время");
            JsonObject worker = byId(s.data().getAsJsonArray("workers"), "workerId", body.get("workerId").getAsInt());
            JsonObject doctor = byId(worker.getAsJsonArray("doctors"), "id", body.get("doctorId").getAsInt());
            if (doctor == null) throw new ClinicServer.HttpError(400, "Специалист не ведёт приём как этот врач");
            JsonArray services = new JsonArray();
            for (JsonElement id : body.getAsJsonArray("services")) {
                JsonObject service = byId(s.data().getAsJsonArray("services"), "id", id.getAsInt());
                if (service == null || service.get("doct_id").getAsInt() != doctor.get("id").getAsInt())
                    throw new ClinicServer.HttpError(400, "Услуга не относится к врачу");
                services.add(service.get("name"));
            }
            JsonObject record = new JsonObject();
            record.addProperty("internetEntryGUID", UUID.randomUUID().toString());
            record.add("PatientId", patient.get("PatientId"));
            record.add("Barcode", patient.get("Barcode"));
            record.addProperty("dateTime", slot.get("date").getAsString() + "T" + time + ":00");
            record.add("branchId", slot.get("branchId"));
            record.add("branchName", byId(s.data().getAsJsonArray("branches"), "id", slot.get("branchId").getAsInt()).get("name"));
            record.add("workerId", worker.get("workerId"));
            record.addProperty("workerName", text(worker, "surname") + " " + text(worker, "name") + " " + text(worker, "patronimic"));
            record.add("doctorId", doctor.get("id"));
            record.add("doctorName", doctor.get("name"));
            record.add("services", services);
            record.addProperty("status", "waiting");
            MainRoutes.records(s).add(record);
            JsonObject reply = new JsonObject();
            reply.add("recordGUID", record.get("internetEntryGUID"));
            return reply;
        });
        s.post("api/create_order_at_guid", body -> {
            CoreRoutes.checkClinic(s, body);
            JsonObject record = null;
            for (JsonElement e : MainRoutes.records(s))
                if (text(e.getAsJsonObject(), "internetEntryGUID").equals(text(body, "recordGUID"))
                        && text(e.getAsJsonObject(), "Barcode").equals(text(body, "barcode")))
                    record = e.getAsJsonObject();
            if (record == null) throw new ClinicServer.HttpError(404, "Запись не найдена");
            String orderId = String.valueOf(orders.size() + 1);
            JsonObject document = new JsonObject();
            document.addProperty("guid", UUID.randomUUID().toString());
            document.addProperty("title", "Договор на оказание платных медицинских услуг");
            document.addProperty("content", "<html><body><h3>Договор на оказание платных медицинских услуг № " + orderId
                    + "</h3><p>Пациент: " + text(body, "surname") + " " + text(body, "name") + " " + text(body, "patronimic")
                    + ", дата рождения " + text(body, "bornDate") + "</p><p>Приём: " + text(record, "doctorName") + ", "
                    + text(record, "workerName") + ", " + text(record, "dateTime").replace('T', ' ') + ", "
                    + text(record, "branchName") + "</p></body></html>");
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.addProperty("recordGUID", text(record, "internetEntryGUID"));
            order.addProperty("paymentUrl", "http://127.0.0.1:" + ClinicServer.PORT + "/pay/" + orderId);
            orders.add(order);
            JsonObject reply = new JsonObject();
            reply.add("document", document);
            reply.add("order", order);
            return reply;
        });
    }

    private static JsonObject slot(ClinicServer s, JsonObject body) {
        for (JsonElement e : s.data().getAsJsonArray("slots")) {
            JsonObject slot = e.getAsJsonObject();
            if (slot.get("workerId").equals(body.get("workerId")) && slot.get("branchId").equals(body.get("branchId"))
                    && slot.get("date").equals(body.get("date")))
                return slot;
        }
        return null;
    }

    private static boolean isTaken(ClinicServer s, JsonObject slot, String time) {
        String dateTime = slot.get("date").getAsString() + "T" + time + ":00";
        for (JsonElement e : MainRoutes.records(s)) {
            JsonObject record = e.getAsJsonObject();
            if (!text(record, "status").equals("cancelled") && record.get("workerId").equals(slot.get("workerId"))
                    && record.get("branchId").equals(slot.get("branchId")) && text(record, "dateTime").equals(dateTime))
                return true;
        }
        return false;
    }

    private static JsonObject byId(JsonArray items, String key, int id) {
        for (JsonElement e : items)
            if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        return null;
    }
}
