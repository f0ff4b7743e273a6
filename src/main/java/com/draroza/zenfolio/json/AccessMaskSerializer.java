/*
 * Joins the toString values of an AccessMask set with commas into one JSON string, following
 * EnumSet declaration order. An empty set produces an empty string.
 */
package com.draroza.zenfolio.json;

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
                // The comma is written only between elements, so three members X, Y and Z produce
                // "X,Y,Z".
                text += ',';
            }
        }
        jgen.writeString(text);
    }
}
