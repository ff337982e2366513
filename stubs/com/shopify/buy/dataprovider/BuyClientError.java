// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): a failed call, with the
// shop's error body (JSON) or the network error, and the per-line-item errors the shop named.
package com.shopify.buy.dataprovider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BuyClientError {
    public final String retrofitErrorBody;

    BuyClientError(String errorBody) {
        retrofitErrorBody = errorBody;
    }

    /**
     * The errors on one field of each line item, in line item order: for each line item a map of
     * error code to message (null when that line item has none), or null when no line item has any.
     * The shop answers {"errors":{"line_items":[{"quantity":[{"code":..,"message":..}]},{}]}}.
     */
    public List<Map<String, String>> getLineItemErrors(String field) {
        List<Map<String, String>> errors = new ArrayList<>();
        boolean any = false;
        try {
            JsonObject body = new JsonParser().parse(retrofitErrorBody).getAsJsonObject();
            for (JsonElement lineItem : body.getAsJsonObject("errors").getAsJsonArray("line_items")) {
                Map<String, String> map = null;
                if (lineItem.getAsJsonObject().has(field)) {
                    map = new HashMap<>();
                    for (JsonElement e : lineItem.getAsJsonObject().getAsJsonArray(field)) {
                        map.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject().get("message").getAsString());
                    }
                    any = true;
                }
                errors.add(map);
            }
        } catch (RuntimeException notLineItemErrors) {
            return null;
        }
        return any ? errors : null;
    }
}
