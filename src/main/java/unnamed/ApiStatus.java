/*
 * Holds a status code and description read from the "status" and "desc" keys of a JSON object; a
 * null wrapper leaves 0 and an empty string.
 */
package unnamed;

public class ApiStatus {
    public int status = 0;
    public String description = "";

    public ApiStatus(JsonObjectWrapper objectWrapper) {
        if (objectWrapper != null) {
            this.status = objectWrapper.getIntOrZero("status");
            this.description = objectWrapper.getString("desc");
        }
    }
}
