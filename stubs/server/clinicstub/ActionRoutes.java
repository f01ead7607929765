// Stand-in for the clinic's server (stubs/server, see README): ActionRoutes.
package clinicstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the clinic's action results. An action (identity data, contract signing) gets its result
 * when the area that created it calls finish(actionGUID, result); the app then receives it from
 * api/get_action_results as {ActionGUID, Data}, Data being the result's JSON text.
 */
public final class ActionRoutes implements Routes {
    private static ActionRoutes current;
    private final Map<String, String> results = new ConcurrentHashMap<>();

    public ActionRoutes() {
        current = this;
    }

    /** Marks the action done with this result (serialized by Gson). */
    public static void finish(String actionGUID, Object result) {
        current.results.put(actionGUID, new Gson().toJson(result));
    }

    @Override
    public void register(ClinicServer s) {
        s.post("api/get_action_results", body -> {
            CoreRoutes.checkClinic(s, body);
            List<JsonObject> reply = new ArrayList<>();
            if (body.has("actionGUIDs"))
                for (JsonElement guid : body.getAsJsonArray("actionGUIDs")) {
                    String data = results.get(guid.getAsString());
                    if (data == null) continue;
                    JsonObject result = new JsonObject();
                    result.addProperty("ActionGUID", guid.getAsString());
                    result.addProperty("Data", data);
                    reply.add(result);
                }
            return reply;
        });
    }
}
