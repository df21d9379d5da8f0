/*
 * Writes a UserIdentRequest as a flat JSON object with fixed property names. The device info is
 * nested by passing it back to the serialization context, which applies the serializer registered
 * for its type.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.core.remote.messaging.UserIdentRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

class UserIdentRequestSerializer implements JsonSerializer<UserIdentRequest> {

    @Override
    public JsonElement serialize(UserIdentRequest userIdent, Type type, JsonSerializationContext ctx) {
        JsonObject json = new JsonObject();
        json.addProperty("imei", userIdent.getImei());
        json.addProperty("token", userIdent.getToken());
        // The provider id is written under the key "provider".
        json.addProperty("provider", userIdent.getProviderId());
        json.addProperty("platform", userIdent.getPlatform());
        json.addProperty("project", userIdent.getProject());
        // This key uses a hyphen, unlike the other properties.
        json.add("device-info", ctx.serialize(userIdent.getDeviceInfo()));
        return json;
    }
}
