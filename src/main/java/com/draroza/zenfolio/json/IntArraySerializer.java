/*
 * Declares a Jackson serializer for int arrays whose serialize method writes nothing to the
 * generator, whatever the array holds.
 */
package com.draroza.zenfolio.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class IntArraySerializer extends JsonSerializer<int[]> {

    @Override
    public void serialize(int[] ints, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {

    }
}
