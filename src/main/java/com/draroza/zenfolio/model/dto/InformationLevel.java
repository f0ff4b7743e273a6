/*
 * Lists the detail levels Level1, Level2 and Full as plain enum constants.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum InformationLevel {
			Level1, Level2, Full,
}
