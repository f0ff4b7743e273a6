package com.draroza.zenfolio.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

// Writes a byte array as a JSON array of numbers instead of a base64 string
public class ByteArraySerializer extends JsonSerializer<byte[]> {

    @Override
    public void serialize(byte[] value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        jgen.writeStartArray();
        for (byte b : value) {
            // Bytes are signed, so the numbers range from -128 to 127. For example, 0x80 is
            // written as -128.
            jgen.writeNumber((int) b);
        }
        jgen.writeEndArray();
    }

}
