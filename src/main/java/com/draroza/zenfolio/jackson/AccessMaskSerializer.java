/*
 * Writes an AccessMask set as one JSON string of the constants' toString values joined by commas.
 * The order follows EnumSet iteration, which is declaration order, and an empty set writes an
 * empty string.
 */
package com.draroza.zenfolio.jackson;

import com.draroza.zenfolio.model.dto.AccessMask;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Iterator;

public class AccessMaskSerializer extends JsonSerializer<EnumSet<AccessMask>> {

    @Override
    public void serialize(EnumSet<AccessMask> value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {

        Iterator<AccessMask> it = value.iterator();
        String text = new String();
        while (it.hasNext()) {
            text += it.next().toString();
            if (it.hasNext()) {
                // The separator is added only when another element follows, so a set of X and Y
                // becomes "X,Y" with no trailing comma.
                text += ',';
            }
        }
        jgen.writeString(text);
    }
}
