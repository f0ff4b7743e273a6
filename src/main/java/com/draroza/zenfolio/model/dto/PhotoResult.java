package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One batch of photo search results.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoResult {
}
