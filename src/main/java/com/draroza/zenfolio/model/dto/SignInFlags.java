/*
 * Sign-in options from None to AllRequired, with optional and required variants for email, name,
 * phone and custom fields.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum SignInFlags {
    None,
    SendEmail,
    RegisterContact,
    EmailOptional,
    EmailRequired,
    NameOptional,
    NameRequired,
    PhoneOptional,
    PhoneRequired,
    CustomOptional,
    CustomRequired,
    AllRequired
}
