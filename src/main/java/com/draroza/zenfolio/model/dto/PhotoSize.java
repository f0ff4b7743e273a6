package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Sizes of one photo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoSize {
}
