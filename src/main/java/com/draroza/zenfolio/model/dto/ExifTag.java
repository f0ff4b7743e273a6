/*
 * One EXIF entry as Jackson reads it from the service, with the raw and display forms kept side by
 * side. Unknown keys are ignored.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One EXIF tag of a photo: the tag id, its raw value and the value formatted for display.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExifTag implements Serializable {
    private static final long serialVersionUID = 1829529329638359755L;

    /**
     * A primitive int, so a missing "Id" reads as 0 and cannot be told apart from a real tag 0.
     */
    @JsonProperty("Id")
    int id;

    @JsonProperty("Value")
    String value;

    /**
     * Stored apart from value; neither field is computed from the other here.
     */
    @JsonProperty("DisplayValue")
    String displayValue;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }
}
