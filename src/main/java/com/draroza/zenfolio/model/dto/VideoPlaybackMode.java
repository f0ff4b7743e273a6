/*
 * Lists the three video playback modes; Jackson matches each constant by its exact, case-sensitive
 * name.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum VideoPlaybackMode {
    Flash, iOS, Http
}
