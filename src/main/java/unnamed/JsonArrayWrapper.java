/*
 * Wraps a Gson JsonArray to give reads by index. The OrEmpty variants catch any failure, print it,
 * and return an empty string or an empty object wrapper instead of throwing. Object elements come
 * back wrapped as JsonObjectWrapper, and add appends string values.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

public class JsonArrayWrapper extends JsonNode {
    JsonArray array;
    private static Gson gson = new Gson();

    public JsonArrayWrapper() {
        this.array = new JsonArray();
    }

    public JsonArrayWrapper(JsonArray array) {
        // A null array becomes an empty one, so later calls on this instance do not meet a null
        // array.
        if (array == null) {
            this.array = new JsonArray();
        } else {
            this.array = array;
        }
    }
    public JsonArrayWrapper(String arrayStr) {
        // Unlike the string constructor of JsonObjectWrapper, this does not catch parse errors
        // from Gson.
        array = gson.fromJson(arrayStr, JsonArray.class);
    }

    public int size() {
        return this.array.size();
    }

    public String getString(int index) {
        // Throws if the index is out of range or if the element is an object or array rather than
        // a primitive.
        return this.array.get(index).getAsString();
    }

    public String getStringOrEmpty(int index) {
        String result = "";
        try {
            result = this.getString(index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    public JsonObjectWrapper getObject(int index) {
        return new JsonObjectWrapper(this.array.get(index).getAsJsonObject());
    }

    public JsonObjectWrapper getObjectOrEmpty(int index) {
        JsonObjectWrapper result = null;
        try {
            result = this.getObject(index);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = new JsonObjectWrapper();
        }
        return result;
    }

    public void add(String value) {
        this.array.add(value);
    }

    @Override
    public String toString() {
        return this.array.toString();
    }

    @Override
    public String getString(String name) {
        // An array has no named keys, so this lookup from JsonNode returns null.
        return null;
    }
}
