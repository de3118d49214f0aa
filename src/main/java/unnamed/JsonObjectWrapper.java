/*
 * Wraps a Gson JsonObject with typed reads and writes keyed by name. The plain getters throw on
 * mistyped values. The OrDefault, OrZero and OrFalse variants return their fallback when hasKey
 * fails, and they catch and log parse errors. The opt variants return null in the same cases.
 * Nested values come back as JsonObjectWrapper or JsonArrayWrapper. The put methods write into the
 * public json object that toString serializes.
 */
package unnamed;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class JsonObjectWrapper extends JsonNode {
    public JsonObject json;
    private static Gson gson = new Gson();

    public JsonObjectWrapper() {
        this.json = new JsonObject();
    }

    public JsonObjectWrapper(JsonObject json) {
        if (json == null) {
            this.json = new JsonObject();
        } else {
            this.json = json;
        }
    }

    /**
     * Malformed text or a null parse result leaves an empty object, so json is non-null after any
     * of the three constructors.
     */
    public JsonObjectWrapper(String jsonStr) {
        try {
            JsonObject object = gson.fromJson(jsonStr, JsonObject.class);
            if (object != null) {
                this.json = object;
            } else {
                this.json = new JsonObject();
            }
        } catch (Exception e) {
            this.json = new JsonObject();
            e.printStackTrace();
        }
    }

    public int getInt(String name) {
        JsonElement jsonElement = this.json.get(name);
        // A missing key or a JSON null gives 0, while a non-numeric value such as "abc" throws
        // from getAsInt.
        return jsonElement != null && !jsonElement.isJsonNull() ? this.json.get(name).getAsInt() : 0;
    }

    public int getIntOrZero(String name) {
        return getIntOrDefault(name, 0);
    }

    public int getIntOrDefault(String name, int def) {
        // The default applies only when the key is absent or parsing throws. For {"n":null},
        // getInt returns 0 and def is not used; for {"n":"abc"}, the result is def.
        int result = def;
        if (this.hasKey(name))
            try {
                result = getInt(name);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d( "GSON parse error on: ", name);
            }
        return result;
    }

    /**
     * 当元素为Json对象或数组时，返回json字符串
     */
    public String getStringOrJson(String name) {
        final JsonElement jsonElement = this.json.get(name);
        if (jsonElement == null) {
            return "";
        } else {
            // A primitive gives its text, so the number 3 gives "3". An object or array gives
            // serialized JSON, and a JSON null gives "null".
            return jsonElement.isJsonPrimitive() ? jsonElement.getAsString() : jsonElement.toString();
        }
    }

    @Override
    public String getString(String name) {
        return getStringOrDefault(name, "");
    }

    public String getStringOrDefault(String name, String def) {
        String result = def;
        if (this.hasKey(name))
            try {
                result = getStringOrJson(name);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d( "GSON parse error on: ", name);
            }
        return result;
    }

    public boolean getBoolean(String name) {
        // Throws a NullPointerException when the key is missing, and another exception when the
        // value is not boolean-like.
        return this.json.get(name).getAsBoolean();
    }

    public boolean getBooleanOrFalse(String name) {
        return getBooleanOrDefault(name, false);
    }

    public boolean getBooleanOrDefault(String name, boolean def) {
        boolean result = def;
        if (this.hasKey(name)) {
            try {
                result = getBoolean(name);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d( "GSON parse error on: ", name);
            }
        }
        return result;
    }

    public boolean hasKey(String name) {
        return this.json.has(name);
    }

    /**
     * Returns null, not an empty wrapper, when the key is missing or its value is not an object,
     * including a JSON null.
     */
    public JsonObjectWrapper optObject(String name) {
        if (hasKey(name)) {
            try {
                return getObjectOrEmpty(name);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("GSON parse error on: ", name);
            }
        }
        return null;
    }

    public JsonObjectWrapper getObjectOrEmpty(String name) {
        JsonObjectWrapper jsonObjectWrapper = null;
        // Only a missing key yields an empty wrapper; a present value that is not an object makes
        // getAsJsonObject throw.
        JsonElement jsonElement = this.json.get(name);
        if (jsonElement == null) {
            jsonObjectWrapper = new JsonObjectWrapper();
        } else {
            jsonObjectWrapper = new JsonObjectWrapper(jsonElement.getAsJsonObject());
        }
        return jsonObjectWrapper;
    }

    public JsonNode getNode(String name) {
        JsonElement jsonElement = this.json.get(name);
        // Primitives and JSON null map to null. A missing key throws because jsonElement is null,
        // and optNode turns that into a null result.
        return jsonElement.isJsonObject() ?
                new JsonObjectWrapper(jsonElement.getAsJsonObject()) :
                jsonElement.isJsonArray() ?
                        new JsonArrayWrapper(jsonElement.getAsJsonArray()) :
                        null;
    }

    public JsonNode optNode(String name) {
        JsonNode jsonNode = null;
        try {
            jsonNode = getNode(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonNode;
    }

    public JsonArrayWrapper getArrayOrEmpty(String name) {
        JsonArrayWrapper result = null;
        try {
            // Any failure, such as the value being a string, falls back to an empty array wrapper.
            result = getArray(name);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = new JsonArrayWrapper();
        }
        return result;
    }

    public JsonArrayWrapper getArray(String name) {
        // A present key whose value is not an array, JSON null included, throws from
        // getAsJsonArray.
        return this.json.has(name) ? new JsonArrayWrapper(this.json.get(name).getAsJsonArray()) : new JsonArrayWrapper();
    }

    public void putObject(String name, JsonObjectWrapper wrapper) {
        // A null wrapper stores an empty object under the name rather than leaving the key out.
        if (wrapper == null) {
            wrapper = new JsonObjectWrapper();
        }
        this.json.add(name, wrapper.json);
    }

    public void putArray(String name, JsonArrayWrapper wrapper) {
        if (wrapper == null) {
            wrapper = new JsonArrayWrapper();
        }
        this.json.add(name, wrapper.array);
    }

    public void putString(String name, String value) {
        try {
            // Any failure while building the primitive is printed and the key is left as it was.
            this.json.add(name, new JsonPrimitive(value));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void putLong(String name, long value) {
        this.json.add(name, new JsonPrimitive(value));
    }

    @Override
    public String toString() {
        return this.json.toString();
    }
}
