// Stand-in for the clinic's server (stubs/server, see README): ProfileRoutes.
package clinicstub;

import static clinicstub.CoreRoutes.patient;
import static clinicstub.CoreRoutes.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.UUID;

/**
 * Stand-in for the clinic's profile endpoints: identity document check, DMS policies, the person
 * contract and its signing, adding (a new patient on the main user's phone) and removing a family member.
 * A patient is named by the barcode of the request.
 * The clinic's own records of a patient may hold "IdentityNumber" (series and number, digits only) and
 * "Snils" (digits only); a sent document must match them. An accepted document is kept as the patient's
 * "IdentityDocument", DMS policies as "DMSPolicies". Identity and contract results are actions finished
 * at once (ActionRoutes). Signed documents' contents (Base64) are kept in the seed data under
 * "transferData" by document GUID, so reset drops them.
 */
public final class ProfileRoutes implements Routes {
    private static final int LEGAL_AGE = 18;
    private int lastPolicyId = 0;

    public static JsonObject transferData(ClinicServer s) {
        if (!s.data().has("transferData")) s.data().add("transferData", new JsonObject());
        return s.data().getAsJsonObject("transferData");
    }

    @Override
    public void register(ClinicServer s) {
        s.post("api/send_identity_data", body -> {
            JsonObject patient = s.patientByBarcode(text(body, "barcode"));
            // The app reads the error text from the Message field of the reply
            if (patient == null) throw new ClinicServer.HttpError(404, "{\"Message\":\"Пациент не найден\"}");
            JsonObject document = body.getAsJsonObject("identityDocument");
            String number = digits(text(document, "serial") + text(document, "number"));
            String snils = digits(text(body, "snils"));
            JsonObject result = new JsonObject();
            result.add("barcode", patient.get("Barcode"));
            if (patient.has("IdentityNumber") && !patient.get("IdentityNumber").getAsString().equals(number)) {
                result.addProperty("success", false);
                result.addProperty("error", "Номер документа не совпадает с данными медицинского центра");
                result.addProperty("sendIdentityDataResultErrorCodeType", 1);
            } else if (patient.has("Snils") && !snils.isEmpty() && !patient.get("Snils").getAsString().equals(snils)) {
                result.addProperty("success", false);
                result.addProperty("error", "СНИЛС не совпадает с данными медицинского центра");
                result.addProperty("sendIdentityDataResultErrorCodeType", 2);
            } else {
                patient.add("IdentityDocument", document);
                result.addProperty("success", true);
                result.addProperty("error", "");
                result.addProperty("sendIdentityDataResultErrorCodeType", 0);
            }
            return action(result);
        });
        s.post("api/person_cotract", body -> {
            patient(s, body);
            JsonObject document = new JsonObject();
            document.addProperty("guid", UUID.randomUUID().toString());
            document.addProperty("title", "Договор на оказание медицинских услуг");
            document.addProperty("content", contract(s, body.getAsJsonObject("person"),
                    body.has("legalPerson") ? body.getAsJsonObject("legalPerson") : null));
            JsonObject result = new JsonObject();
            result.add("medorgId", body.get("medorgId"));
            result.add("document", document);
            return result;
        });
        s.post("api/sign_person_dogovor", body -> {
            JsonObject patient = patient(s, body);
            JsonObject parent = s.patientByBarcode(text(body, "parentBarcode"));
            JsonObject result = new JsonObject();
            JsonArray signed = new JsonArray();
            String error = "";
            if (!patient.has("IdentityDocument"))
                error = "Не заполнен документ, удостоверяющий личность";
            else if (age(patient) < LEGAL_AGE && (parent == null || age(parent) < LEGAL_AGE))
                error = "Договор за несовершеннолетнего может подписать только совершеннолетний представитель";
            else if (age(patient) < LEGAL_AGE && !parent.has("IdentityDocument"))
                error = "Не заполнен документ, удостоверяющий личность, законного представителя";
            else
                signed.add(signedDocument(s, patient, parent));
            result.addProperty("success", error.isEmpty());
            result.addProperty("error", error);
            result.add("signedEDocuments", signed);
            return action(result);
        });
        s.post("api/get_transfer_data", body -> {
            patient(s, body);
            JsonElement data = transferData(s).get(text(body, "dataGUID"));
            if (data == null) throw new ClinicServer.HttpError(404, "Документ не найден");
            JsonObject result = new JsonObject();
            result.add("data", data);
            return result;
        });
        s.post("api/get_dms_policies", body -> policies(patient(s, body)));
        s.post("api/send_dms_data", body -> {
            JsonObject patient = patient(s, body);
            JsonObject policy = body.getAsJsonObject("policy");
            LocalDate dateEnd = LocalDate.parse(text(policy, "dateEnd"), DateTimeFormatter.ofPattern("dd.MM.yyyy"));
            if (dateEnd.isBefore(LocalDate.now()))
                throw new ClinicServer.HttpError(400, "Срок действия полиса истёк");
            JsonArray policies = policies(patient);
            int id = policy.has("id") ? policy.get("id").getAsInt() : 0;
            for (int i = policies.size() - 1; i >= 0; i--)
                if (id != 0 && policies.get(i).getAsJsonObject().get("id").getAsInt() == id) policies.remove(i);
            policy.addProperty("id", id != 0 ? id : ++lastPolicyId);
            policy.addProperty("status", "Принят");
            policies.add(policy);
            return policy;
        });
        s.post("api/add_family_member", body -> {
            JsonObject owner = patient(s, body);
            JsonObject person = body.getAsJsonObject("person");
            String phone = text(owner, "Phone");
            for (JsonObject p : s.patients())
                if (text(p, "Phone").equals(phone) && text(p, "Surname").equals(text(person, "surname"))
                        && text(p, "Name").equals(text(person, "name"))
                        && text(p, "Birthdate").equals(text(person, "bornDate")))
                    throw new ClinicServer.HttpError(409, "Пациент уже добавлен в профиль");
            int patientId = 0;
            for (JsonObject p : s.patients()) patientId = Math.max(patientId, p.get("PatientId").getAsInt());
            JsonObject member = new JsonObject();
            member.addProperty("PatientId", ++patientId);
            member.addProperty("Phone", phone);
            member.add("Surname", person.get("surname"));
            member.add("Name", person.get("name"));
            member.add("Patronymic", person.get("patronimic"));
            member.add("Birthdate", person.get("bornDate"));
            member.add("Gender", person.get("sex"));
            member.add("ClinicId", owner.get("ClinicId"));
            member.addProperty("Barcode", String.format("%013d", 2000000000000L + patientId));
            member.addProperty("Points", 0);
            member.addProperty("Discount", 0);
            s.patients().add(member);
            JsonObject card = new JsonObject();
            card.add("ClinicId", owner.get("ClinicId"));
            card.add("Barcode", member.get("Barcode"));
            card.addProperty("IsInetReception", true);
            return card;
        });
        s.post("api/remove_family_member", body -> {
            patient(s, body).remove("Phone");
            return new JsonObject();
        });
    }

    private static JsonArray policies(JsonObject patient) {
        if (!patient.has("DMSPolicies")) patient.add("DMSPolicies", new JsonArray());
        return patient.getAsJsonArray("DMSPolicies");
    }

    private static JsonObject action(JsonObject result) {
        String guid = UUID.randomUUID().toString();
        ActionRoutes.finish(guid, result);
        JsonObject reply = new JsonObject();
        reply.addProperty("ActionGUID", guid);
        return reply;
    }

    private static JsonObject signedDocument(ClinicServer s, JsonObject patient, JsonObject parent) throws Exception {
        JsonObject person = new JsonObject();
        person.add("surname", patient.get("Surname"));
        person.add("name", patient.get("Name"));
        person.add("patronimic", patient.get("Patronymic"));
        JsonObject legalPerson = null;
        if (age(patient) < LEGAL_AGE) {
            legalPerson = new JsonObject();
            legalPerson.add("surname", parent.get("Surname"));
            legalPerson.add("name", parent.get("Name"));
            legalPerson.add("patronimic", parent.get("Patronymic"));
        }
        byte[] content = (contract(s, person, legalPerson) + "<p>Подписано " + LocalDate.now() + "</p>")
                .getBytes(StandardCharsets.UTF_8);
        String guid = UUID.randomUUID().toString();
        transferData(s).addProperty(guid, Base64.getEncoder().encodeToString(content));
        JsonObject document = new JsonObject();
        document.addProperty("guid", guid);
        document.addProperty("name", "Договор на оказание медицинских услуг");
        document.addProperty("fileName", "dogovor_" + patient.get("Barcode").getAsString() + ".html");
        document.addProperty("data", "");
        document.addProperty("hash", Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(content)));
        return document;
    }

    private static String contract(ClinicServer s, JsonObject person, JsonObject legalPerson) {
        String text = "<h3>Договор на оказание медицинских услуг</h3><p>" + s.data().getAsJsonObject("clinic").get("name")
                .getAsString() + " и пациент " + fio(person) + " заключили настоящий договор.</p>";
        if (legalPerson != null) text += "<p>Законный представитель: " + fio(legalPerson) + "</p>";
        return text;
    }

    private static String fio(JsonObject person) {
        return text(person, "surname") + " " + text(person, "name") + " " + text(person, "patronimic");
    }

    private static int age(JsonObject patient) {
        return Period.between(LocalDate.parse(text(patient, "Birthdate")), LocalDate.now()).getYears();
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }
}
