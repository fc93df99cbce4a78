// Stand-in for com.google.analytics.tracking.android.MapBuilder of the Google Analytics v3 SDK for
// Android (not served). The field names are the v3 SDK's parameter names; a null value leaves its
// field out.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the fields of one hit.
 */
public class MapBuilder {

    private final Map<String, String> map = new HashMap<String, String>();

    /**
     * Private here and it drops null values; the SDK's MapBuilder has a public set(String,
     * String), as well as setAll, get and createAppView, which this stub lacks.
     */
    private MapBuilder set(String field, Object value) {
        if (value != null) {
            map.put(field, value.toString());
        }
        return this;
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
                .set("&el", label).set("&ev", value);
    }

    /** fatal is sent as "1" or "0". */
    public static MapBuilder createException(String exceptionDescription, Boolean fatal) {
        return new MapBuilder().set("&t", "exception").set("&exd", exceptionDescription)
                .set("&exf", fatal == null ? null : (fatal ? "1" : "0"));
    }

    public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
        return new MapBuilder().set("&t", "timing").set("&utc", category).set("&utt", intervalInMilliseconds)
                .set("&utv", name).set("&utl", label);
    }

    public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue,
            Double tax, Double shipping, String currencyCode) {
        return new MapBuilder().set("&t", "transaction").set("&ti", transactionId).set("&ta", affiliation)
                .set("&tr", revenue).set("&tt", tax).set("&ts", shipping).set("&cu", currencyCode);
    }

    public static MapBuilder createItem(String transactionId, String name, String sku, String category,
            Double price, Long quantity, String currencyCode) {
        return new MapBuilder().set("&t", "item").set("&ti", transactionId).set("&in", name).set("&ic", sku)
                .set("&iv", category).set("&ip", price).set("&iq", quantity).set("&cu", currencyCode);
    }

    /** The hit's fields. */
    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
