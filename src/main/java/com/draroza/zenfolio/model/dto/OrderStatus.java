/*
 * Immutable wrapper around an integer order-status code. The named Jackson serializer and
 * deserializer convert it to and from that bare integer on the wire.
 */
package com.draroza.zenfolio.model.dto;

import com.draroza.zenfolio.jackson.OrderStatusDeserializer;
import com.draroza.zenfolio.jackson.OrderStatusSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Status of an order, carried on the wire as its integer code.
 */
@JsonSerialize(using = OrderStatusSerializer.class)
@JsonDeserialize(using = OrderStatusDeserializer.class)
public class OrderStatus {

    private final int value;

    /**
     * Private, so instances come only from create. create neither checks nor caches the value, and
     * equals is not overridden, so compare statuses with toValue().
     */
    private OrderStatus(int value) {
        this.value = value;
    }

    public static OrderStatus create(int value) {
        return new OrderStatus(value);
    }

    public int toValue() {
        return value;
    }

    @Override
    public String toString() {
        return "OrderStatus{" + value + '}';
    }
}
