/*
 * Values that Photo.flags holds as an EnumSet, built by PhotoFlagsDeserializer.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum PhotoFlags {
    None,
    HasTitle,
    HasCaption,
    HasKeywords,
    HasCategories,
    HasExif,
    HasComments
}
