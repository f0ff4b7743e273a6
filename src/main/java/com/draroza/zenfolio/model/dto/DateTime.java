/*
 * Wraps a java.util.Date as a JSON object whose Value key goes through DateDeserializer and
 * DateSerializer. Other model classes use it for timestamps such as ExpiresOn, CreatedOn and
 * SharedOn, so every one of them shares this conversion.
 */
package com.draroza.zenfolio.model.dto;

import com.draroza.zenfolio.jackson.DateDeserializer;
import com.draroza.zenfolio.jackson.DateSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DateTime extends ZenfolioObject {
    private static final long serialVersionUID = -132768885606132912L;

    @JsonProperty("Value")
    @JsonDeserialize(using = DateDeserializer.class)
    @JsonSerialize(using = DateSerializer.class)
    private Date value;

    /**
     * Stores the given Date by reference, so later changes to that Date object show through this
     * wrapper.
     */
    public DateTime(Date value) {
        this.value = value;
    }

    /**
     * No-argument constructor that Jackson uses; value stays null until Value is read or set.
     */
    public DateTime() {
    }

    public Date getValue() {
        return value;
    }

    public void setValue(Date value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "DateTime{" +
                "value=" + value +
                '}';
    }

    /**
     * Returns the literal DateTime as this class's object type.
     */
    @Override
    public String getObjectType() {
        return "DateTime";
    }
}
