/*
 * Turns a comma-separated string of AccessMask constant names into an EnumSet, trimming spaces
 * around each name. For example, the text "X, Y" yields the set of constants X and Y, and a
 * repeated name collapses to one entry.
 */
package com.draroza.zenfolio.jackson;

import com.draroza.zenfolio.model.dto.AccessMask;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AccessMaskDeserializer extends JsonDeserializer<EnumSet<AccessMask>> {

    @Override
    public EnumSet<AccessMask> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        String value = p.getText();
        String[] values =  value.split(",");
        List<AccessMask> list = new ArrayList<AccessMask>();
        for (String val : values) {
            // valueOf throws IllegalArgumentException for an unknown or empty name, so a single
            // unmatched token fails the whole value.
            list.add(AccessMask.valueOf(val.trim()));
        }

        return EnumSet.copyOf(list);
    }
}
