/*
 * Rotation and flip values that Photo.rotation takes, matched by Jackson on constant name.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum PhotoRotation {
    None,
    Rotate90,
    Rotate180,
    Rotate270,
    Flip,
    Rotate90Flip,
    Rotate180Flip,
    Rotate270Flip
}
