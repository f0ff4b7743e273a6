/*
 * Abstract base for the items a group can hold, with the id, index, title, access descriptor,
 * owner and sign-in that Group and PhotoSet share. Jackson picks the concrete class from the
 * "$type" property: the value Group builds a Group and the value PhotoSet builds a PhotoSet.
 * Because the type id is marked visible, the same string is also passed on to the objectType field
 * once the class is chosen.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "$type", visible = true)
@JsonSubTypes({@JsonSubTypes.Type(name = "Group", value = Group.class), @JsonSubTypes.Type(name = "PhotoSet", value = PhotoSet.class)})
public abstract class GroupElement extends ZenfolioObject implements Serializable {

    private static final long serialVersionUID = -1794895091822459316L;

    public static String NAME = "GroupElement";

    // Primitive id and index, so each reads as 0 when its key is absent.
    @JsonProperty("Id")
    long id;

    @JsonProperty("GroupIndex")
    int groupIndex;

    @JsonProperty("Title")
    String title;

    // Nested AccessDescriptor object; it is null when the key is absent.
    @JsonProperty("AccessDescriptor")
    AccessDescriptor accessDescriptor;

    @JsonProperty("Owner")
    String owner;


    @JsonProperty("SignIn")
    SignIn signIn;

    // Uses the same "$type" key that drives subtype selection above: it is read from the type id,
    // and only the type id writes it.
    @JsonProperty(value = "$type", access = JsonProperty.Access.WRITE_ONLY)
    private String objectType;

    public void setObjectType(String objectType) {
        this.objectType = objectType;

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AccessDescriptor getAccessDescriptor() {
        return accessDescriptor;
    }

    public void setAccessDescriptor(AccessDescriptor accessDescriptor) {
        this.accessDescriptor = accessDescriptor;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public SignIn getSignIn() {
        return signIn;
    }

    public void setSignIn(SignIn signIn) {
        this.signIn = signIn;
    }

    // Prints the shared fields only and leaves out objectType; Group overrides this with a
    // toString of its own fields.
    @Override
    public String toString() {
        return "GroupElement{" +
                "id=" + id +
                ", groupIndex=" + groupIndex +
                ", title='" + title + '\'' +
                ", accessDescriptor=" + accessDescriptor +
                ", owner='" + owner + '\'' +
                ", signIn=" + signIn +
                '}';
    }
}
