package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A guest-book message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {
}
