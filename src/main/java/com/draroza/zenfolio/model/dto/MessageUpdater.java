package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Request body of a new guest-book message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageUpdater {
}
