/*
 * Builds an EnumSet of SignInFlags from a comma-separated string of constant names, each trimmed
 * before lookup. For example, "X, Y" gives the constants X and Y, and a name listed twice appears
 * once.
 */
package com.draroza.zenfolio.jackson;

import com.draroza.zenfolio.model.dto.SignInFlags;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class SignInFlagsDeserializer extends JsonDeserializer<EnumSet<SignInFlags>> {

    @Override
    public EnumSet<SignInFlags> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        String text =  jp.getText();
        String[] values = text.split(",");

        List<SignInFlags> flags = new ArrayList<SignInFlags>();
        for (String value : values) {
            // valueOf throws IllegalArgumentException on any name that matches no constant,
            // including the empty token produced by empty text.
            flags.add(SignInFlags.valueOf(value.trim()));
        }

        return EnumSet.copyOf(flags);
    }
}
