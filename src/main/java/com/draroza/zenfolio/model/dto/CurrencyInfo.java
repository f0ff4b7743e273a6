package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Currency of an order's amounts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CurrencyInfo {
}
