/*
 * Reads the current JSON token as an int and maps it to an OrderStatus through OrderStatus.create,
 * the reverse of the serializer, which writes toValue().
 */
package com.draroza.zenfolio.jackson;

import com.draroza.zenfolio.model.dto.OrderStatus;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class OrderStatusDeserializer extends JsonDeserializer<OrderStatus> {

    @Override
    public OrderStatus deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        return OrderStatus.create(jp.getIntValue());
    }
}
