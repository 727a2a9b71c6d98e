package app.launcher;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reflective JSON mapping of the app's beans (feedback, backup data, server replies) through gson.
 */
public class FeedbackJsonWriter {

    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public String serialize(Object object) {
        return toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) throws JsonParseException {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Type type) throws JsonParseException {
        return gson.fromJson(json, type);
    }
}
