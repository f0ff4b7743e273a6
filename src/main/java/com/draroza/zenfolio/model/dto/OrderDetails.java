package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Details of one order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetails {
}
