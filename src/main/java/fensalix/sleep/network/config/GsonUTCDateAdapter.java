/*
 * Gson adapter for java.util.Date that reads two UTC timestamp patterns and writes one. Reading
 * tries the whole-second pattern first, then the millisecond pattern. Writing always uses the
 * whole-second pattern, so milliseconds are dropped on output. RetrofitConfig.createGson registers
 * one instance for Date.
 */
package fensalix.sleep.network.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Load and parse UTC date
 */
public class GsonUTCDateAdapter implements JsonSerializer<Date>,JsonDeserializer<Date> {

    /**
     * Whole-second pattern. The Z is a quoted literal, so the zone comes only from setTimeZone,
     * never from the text.
     */
    private final DateFormat dateFormat;
    private final DateFormat dateTimeFormat;

    public GsonUTCDateAdapter() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));//parse and format in UTC

        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * synchronized because both SimpleDateFormat fields are shared and SimpleDateFormat is not
     * thread-safe. A value with fractional seconds fails the first pattern and falls to the
     * second; a value matching neither ends in JsonParseException.
     */
    @Override public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext){
        try{
            return dateFormat.parse(jsonElement.getAsString());
        } catch (ParseException e) {
            try {
                return dateTimeFormat.parse(jsonElement.getAsString());
            } catch (ParseException e2) {
                throw new JsonParseException(e);
            }
        }
    }

    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(dateFormat.format(date));
    }
}
