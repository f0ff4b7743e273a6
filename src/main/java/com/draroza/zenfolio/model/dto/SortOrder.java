/*
 * Two ordering choices, Popularity or Rank, bound from JSON by constant name.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum SortOrder {
    Popularity, Rank
}
