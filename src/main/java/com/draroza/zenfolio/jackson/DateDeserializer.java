/*
 * Parses "yyyy-MM-dd HH:mm:ss" text as GMT into Date values and returns null for a fixed sentinel
 * string. One static formatter is shared by all calls. A parse failure is rethrown as a Jackson
 * parse error located at the parser's current position.
 */
package com.draroza.zenfolio.jackson;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateDeserializer extends JsonDeserializer<Date> {

    private static final String NULL_VALUE = "0001-01-01 00:00:00";
    private static final SimpleDateFormat FORMAT;

    static {
        FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Fixing the zone makes the same text give the same instant whatever the device's default
        // time zone is.
        FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        String text = jp.getText();
        try {
            if (NULL_VALUE.equals(text)) {
                return null;
            }

            // SimpleDateFormat is not thread-safe, so the shared instance parses one text at a time.
            synchronized (FORMAT) {
                return FORMAT.parse(text);
            }

        } catch (ParseException e) {
            // Keeps the ParseException as the cause so its message and stack stay available to
            // callers of the mapper.
            throw new JsonParseException(e.getMessage(), jp.getCurrentLocation(), e);
        }
    }
}
