/*
 * Write-only body that GroupSignInDialog fills and SignInTask sends. There are only setters, and
 * Jackson reads the package-private fields through their @JsonProperty names to write Name, Email,
 * Phone and Custom.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A visitor's registration, sent with SignInGroup / SignInPhotoSet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignInData {

    @JsonProperty("Name")
    String name;

    @JsonProperty("Email")
    String email;

    @JsonProperty("Phone")
    String phone;

    @JsonProperty("Custom")
    String custom;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }
}
