/*
 * Read-only address DTO that Jackson fills directly through field-level @JsonProperty bindings
 * using the capitalized wire names. The class has no setters. Unknown properties are skipped, so
 * extra fields from the server do not make deserialization fail.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A postal and contact address of a user or customer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Serializable {
    /**
     * Fixed version id for Java serialization. Keep it unchanged while the serialized form stays
     * compatible, because changing it breaks reading instances stored before the change.
     */
    private static final long serialVersionUID = 2312986835895816884L;

    /**
     * Every field may be null when the server leaves it out, because Jackson only assigns the
     * properties that are present.
     */
    @JsonProperty("CompanyName")
    String companyName;

    @JsonProperty("FirstName")
    String firstName;

    @JsonProperty("LastName")
    String lastName;

    @JsonProperty("Street")
    String street;

    @JsonProperty("City")
    String city;

    @JsonProperty("Country")
    String country;

    @JsonProperty("Email")
    String email;

    @JsonProperty("Phone")
    String phone;

    @JsonProperty("Url")
    String url;

    public String getCompanyName() {
        return companyName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }
}
