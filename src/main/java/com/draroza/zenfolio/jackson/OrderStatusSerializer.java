/*
 * Writes an OrderStatus as the JSON number from its toValue(), the same integer form that the
 * matching deserializer passes to OrderStatus.create.
 */
package com.draroza.zenfolio.jackson;

import com.draroza.zenfolio.model.dto.OrderStatus;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class OrderStatusSerializer extends JsonSerializer<OrderStatus> {

    @Override
    public void serialize(OrderStatus value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        jgen.writeNumber(value.toValue());
    }
}
