/*
 * Jackson reads this registration form from a group element, ignoring unknown keys. The Flags
 * property is decoded by SignInFlagsDeserializer into an EnumSet. BaseMomentsActivity reads id and
 * changeNumber to decide whether to ask the visitor again: the group model is queried with both
 * values, so a higher change number makes an earlier registration no longer count.
 */
package com.draroza.zenfolio.model.dto;

import com.draroza.zenfolio.jackson.SignInFlagsDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * Visitor registration form of a group element. The change number rises when the photographer
 * wants visitors to register again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignIn implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it breaks reading instances stored before
     * the change.
     */
    private static final long serialVersionUID = 2304558046453413402L;

    /**
     * With changeNumber, forms the key the group model checks in hasSignIn. After a successful
     * registration, addSignIn records it under the element's id.
     */
    @JsonProperty("Id")
    long id;

    /**
     * A primitive int, so a missing value reads as 0.
     */
    @JsonProperty("ChangeNumber")
    int changeNumber;

    @JsonProperty("Title")
    String title;

    @JsonProperty("Caption")
    String caption;

    @JsonProperty("CustomLabel")
    String customLabel;

    /**
     * Only deserialization is customized here. The field stays null when the key is absent, so
     * callers must handle a null set, not only an empty one.
     */
    @JsonProperty("Flags")
    @JsonDeserialize(using = SignInFlagsDeserializer.class)
    EnumSet<SignInFlags> flags;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getChangeNumber() {
        return changeNumber;
    }

    public void setChangeNumber(int changeNumber) {
        this.changeNumber = changeNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCustomLabel() {
        return customLabel;
    }

    public void setCustomLabel(String customLabel) {
        this.customLabel = customLabel;
    }

    public EnumSet<SignInFlags> getFlags() {
        return flags;
    }

    public void setFlags(EnumSet<SignInFlags> flags) {
        this.flags = flags;
    }

    /**
     * Leaves out caption and customLabel.
     */
    @Override
    public String toString() {
        return "SignIn{" +
                "id=" + id +
                ", changeNumber=" + changeNumber +
                ", title='" + title + '\'' +
                ", flags=" + flags +
                '}';
    }
}
