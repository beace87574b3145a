package com.telretor.foxinteraction.system.util;

import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JsonUtils {

    /**
     * A new SimpleDateFormat is made per date because the class is not thread-safe. Locale.US
     * keeps the digits ASCII, and the device time zone applies.
     */
    public static class DateSerialiaze {

        /**
         * Writes dates as "yyyy-MM-dd HH:mm:ss", the format of the responses and of the database.
         */
        public static final JsonSerializer<Date> serializer = (date, type, context) -> date == null
                ? JsonNull.INSTANCE
                : new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
    }
}
