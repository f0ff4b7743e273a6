/*
 * Holds the access settings of an element as read from JSON. Each field binds to the capitalized
 * key named in its @JsonProperty, and keys without a matching field are skipped instead of failing
 * the read. The mask is converted by AccessMaskDeserializer into an EnumSet. The expiry is a
 * nested DateTime object whose own Value is converted by DateTime's deserializer. AccessUpdater's
 * copying constructor reads type, mask, viewers and the derived flag straight from these
 * package-private fields.
 */
package com.draroza.zenfolio.model.dto;

import com.draroza.zenfolio.jackson.AccessMaskDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.EnumSet;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessDescriptor implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes instances serialized under the
     * old id fail to deserialize.
     */
    private static final long serialVersionUID = 4211780542519195810L;

    @JsonProperty("RealmId")
    long realmId;

    @JsonProperty("AccessType")
    AccessType accessType;

    /**
     * Only a deserializer is attached to the mask here, while AccessUpdater attaches
     * AccessMaskSerializer as well for writing.
     */
    @JsonProperty("AccessMask")
    @JsonDeserialize(using = AccessMaskDeserializer.class)
    EnumSet<AccessMask> accessMask;

    @JsonProperty("Viewers")
    String[] viewers;

    /**
     * A primitive boolean, so a missing IsDerived key leaves it false rather than null.
     */
    @JsonProperty("IsDerived")
    boolean isDerived;

    @JsonProperty("PasswordHint")
    String passwordHint;

    @JsonProperty("SrcPasswordHint")
    String srcPasswordHint;

    /**
     * Nested object, so reaching the Date takes getExpiresOn().getValue(), and either level can be
     * null when the key or its Value is absent.
     */
    @JsonProperty("ExpiresOn")
    DateTime expiresOn;

    public long getRealmId() {
        return realmId;
    }

    public void setRealmId(long realmId) {
        this.realmId = realmId;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public void setAccessType(AccessType accessType) {
        this.accessType = accessType;
    }

    public EnumSet<AccessMask> getAccessMask() {
        return accessMask;
    }

    public void setAccessMask(EnumSet<AccessMask> accessMask) {
        this.accessMask = accessMask;
    }

    public String[] getViewers() {
        return viewers;
    }

    public void setViewers(String[] viewers) {
        this.viewers = viewers;
    }

    public boolean isDerived() {
        return isDerived;
    }

    public void setDerived(boolean derived) {
        isDerived = derived;
    }

    public String getPasswordHint() {
        return passwordHint;
    }

    public void setPasswordHint(String passwordHint) {
        this.passwordHint = passwordHint;
    }

    public String getSrcPasswordHint() {
        return srcPasswordHint;
    }

    public void setSrcPasswordHint(String srcPasswordHint) {
        this.srcPasswordHint = srcPasswordHint;
    }

    public DateTime getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(DateTime expiresOn) {
        this.expiresOn = expiresOn;
    }

    @Override
    public String toString() {
        // viewers is an array, so the concatenation prints its type and identity hash rather than
        // the viewer names.
        return "AccessDescriptor{" +
                "realmId=" + realmId +
                ", accessType=" + accessType +
                ", accessMask=" + accessMask +
                ", viewers=" + viewers +
                ", isDerived=" + isDerived +
                ", passwordHint='" + passwordHint + '\'' +
                ", srcPasswordHint='" + srcPasswordHint + '\'' +
                ", expiresOn=" + expiresOn +
                '}';
    }
}
