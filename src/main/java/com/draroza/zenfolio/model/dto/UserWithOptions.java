/*
 * A User extended with the photographer's site options as a name/value array.
 * BaseMomentsActivity.checkUpdateTheme scans this array for the theme option.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A User with the photographer's site options (name/value pairs such as "client-app-theme").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserWithOptions extends User {
    /**
     * Fixed version id for Java serialization; it must differ from nothing else but stay stable
     * for stored instances.
     */
    private static final long serialVersionUID = 1870461939526513466L;

    /**
     * Stays null when the server sends no "SiteOptions"; checkUpdateTheme tests for null before
     * looping.
     */
    @JsonProperty("SiteOptions")
    SiteOption[] siteOptions;

    public SiteOption[] getSiteOptions() {
        return siteOptions;
    }

    public void setSiteOptions(SiteOption[] siteOptions) {
        this.siteOptions = siteOptions;
    }

    @Override
    public String toString() {
        // Puts this class's options first, then appends the User text from super.toString().
        return "UserWithOptions{" +
                "siteOptions=" + Arrays.toString(siteOptions) +
                "} " + super.toString();
    }

    /**
     * One name/value pair. Both strings may be null when absent, and checkUpdateTheme compares
     * them with constant.equals(value) so that a null never throws.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SiteOption implements Serializable {
        /**
         * Fixed version id for Java serialization, kept separate from the outer class's id.
         */
        private static final long serialVersionUID = -6270386786287717329L;

        @JsonProperty("Name")
        String name;

        @JsonProperty("Value")
        String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "SiteOption{" +
                    "name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
