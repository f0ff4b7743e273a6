package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Salt of the account's password hash and a one-time challenge, both sent as arrays of 0..255.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthChallenge {

    @JsonProperty("PasswordSalt")
    private byte[] passwordSalt;

    @JsonProperty("Challenge")
    private byte[] challenge;

    public byte[] getPasswordSalt() {
        return passwordSalt;
    }

    public void setPasswordSalt(byte[] passwordSalt) {
        this.passwordSalt = passwordSalt;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }
}
