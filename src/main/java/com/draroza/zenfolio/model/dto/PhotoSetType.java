/*
 * Two kinds of PhotoSet, matched from JSON by constant name.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum PhotoSetType {
    Gallery, Collection
}
