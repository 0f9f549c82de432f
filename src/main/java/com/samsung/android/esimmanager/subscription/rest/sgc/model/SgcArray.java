package com.samsung.android.esimmanager.subscription.rest.sgc.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list of named extra parameters of an operator entry ("extendedParam"). In the JSON it is
 * either one object of name to value or an array of such objects; each value is kept as JSON
 * text, so it can be read later as the type of the field it fills.
 */
public class SgcArray {
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public Map<String, String> asMap() {
        return mParams;
    }

    private void addAll(JsonObject object) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            mParams.put(entry.getKey(), entry.getValue().toString());
        }
    }

    /**
     * A Gson that reads SgcArray values; everything else is read the usual way.
     */
    public static Gson createGson() {
        JsonDeserializer<SgcArray> deserializer = (json, typeOfT, context) -> {
            SgcArray array = new SgcArray();
            if (json == null || json.isJsonNull()) {
                return array;
            }
            if (json.isJsonObject()) {
                array.addAll(json.getAsJsonObject());
            } else if (json.isJsonArray()) {
                for (JsonElement element : json.getAsJsonArray()) {
                    if (element.isJsonObject()) {
                        array.addAll(element.getAsJsonObject());
                    }
                }
            } else {
                throw new JsonParseException("extendedParam is neither an object nor an array");
            }
            return array;
        };
        return new GsonBuilder().registerTypeAdapter(SgcArray.class, deserializer).create();
    }
}
