/*
 * The error object of a response envelope, read by Jackson. Each field accepts both a lower-case
 * and a capitalized key through @JsonAlias, and any unknown key is ignored.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The error of a response envelope: an ErrorCode name and a message for the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Error implements Serializable {
    private static final long serialVersionUID = -3384391573512307722L;

    /**
     * The JSON value must map onto an ErrorCode; if it cannot, Jackson fails the whole envelope
     * rather than leaving the field null.
     */
    @JsonProperty("code")
    @JsonAlias("Code")
    ErrorCode code;

    @JsonProperty("message")
    @JsonAlias("Message")
    String message;

    public ErrorCode getCode() {
        return code;
    }

    public void setCode(ErrorCode code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * ZenfolioResponse.toString embeds this text, so logged envelopes show both the code and the
     * message.
     */
    @Override
    public String toString() {
        return "Error{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
