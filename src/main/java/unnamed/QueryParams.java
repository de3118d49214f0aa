package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class QueryParams {
    /**
     * A HashMap, so parameters come out of buildQuery in no fixed order.
     */
    private HashMap<String, Object> params = new HashMap<String, Object>();

    QueryParams() {
    }

    public Object addParam(String key, Object value) {
        return this.params.put(key, value);
    }

    /**
     * Keys and values are paired by index; values must be at least as long as keys.
     */
    public void addParams(String[] keys, Object[] values) {
        for (int i = 0; i < keys.length; i++) {
            this.params.put(keys[i], values[i]);
        }
    }

    public String buildQuery(String url) {
        StringBuilder params = new StringBuilder();

        // A null or empty url gives a result starting with "?" or empty.
        if (!TextUtils.isEmpty(url)) {
            params.append(url);
        }


        String overURL = "";

        if(this.params.isEmpty()) {
            overURL = params.toString();
        } else {
            int i = 0;

            for (String key : this.params.keySet()) {
                Object value = this.params.get(key);

                if (i == 0) {
                    params.append("?");
                } else {
                    params.append("&");
                }
                ++i;

                String valueStr = "";

                if(value == null) {
                    valueStr = "";
                } else {
                    valueStr = value.toString();
                }
                // Only values are URI-encoded; keys go in as given, and a null value yields an
                // empty "key=".
                params.append(key).append("=")
                        .append(Uri.encode(valueStr));
            }

            overURL = params.toString();
        }



        return overURL;
    }

    public Map<String, Object> getParams() {
        // Returns the live map, so changes made through it show up in later queries.
        return this.params;
    }
}
