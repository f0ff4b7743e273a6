/*
 * Checks with a plain ObjectMapper how the DTOs map to and from the service's JSON. A DateTime
 * travels as a "Value" text in GMT; the minimum value reads as no date, and ISO text is refused.
 * Flag sets travel as comma-separated enum names, with or without spaces, and an empty or unknown
 * name is refused. The mapper gets no extra configuration, so these rules must come with the DTO
 * classes themselves.
 */
package com.draroza.zenfolio.jackson;

import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessMask;
import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoFlags;
import com.draroza.zenfolio.model.dto.SignIn;
import com.draroza.zenfolio.model.dto.SignInFlags;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.util.Date;
import java.util.EnumSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules of the wire format that the web-service layer rests on: dates and flag sets. */
public class WireFormatTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void datesTravelAsGmtTextAndTheMinimumMeansNoDate() throws Exception {
        // 2020-01-02 03:04:05 GMT
        DateTime sent = new DateTime(new Date(1577934245000L));
        String json = mapper.writeValueAsString(sent);
        // Passing json as the message prints the whole text when the check fails. The expected
        // form has a space between date and time and no zone marker.
        assertTrue(json, json.contains("\"Value\":\"2020-01-02 03:04:05\""));
        // The sent time has no milliseconds, so reading it back must give exactly the same value.
        assertEquals(sent.getValue(), mapper.readValue(json, DateTime.class).getValue());

        // The minimum date on the wire reads as a null value, not as a date.
        assertNull(mapper.readValue("{\"Value\":\"0001-01-01 00:00:00\"}", DateTime.class).getValue());
        try {
            // Either a mapping error or a parse error counts as a refusal.
            mapper.readValue("{\"Value\":\"2020-01-02T03:04:05Z\"}", DateTime.class);
            fail("an ISO date is not the wire form");
        } catch (JsonMappingException | com.fasterxml.jackson.core.JsonParseException expected) {
        }
    }

    @Test
    public void flagListsAreCommaSeparatedNamesAndAnEmptyListIsRefused() throws Exception {
        AccessDescriptor descriptor = mapper.readValue(
                "{\"AccessMask\":\"ProtectXXLarge, ProtectOriginals\"}", AccessDescriptor.class);
        // Spaces after the commas are accepted, and the result is an EnumSet of the named
        // constants.
        assertEquals(EnumSet.of(AccessMask.ProtectXXLarge, AccessMask.ProtectOriginals), descriptor.getAccessMask());

        // The same list without spaces must give the same kind of set.
        Photo photo = mapper.readValue("{\"Flags\":\"HasTitle,HasCaption\"}", Photo.class);
        assertEquals(EnumSet.of(PhotoFlags.HasTitle, PhotoFlags.HasCaption), photo.getFlags());

        SignIn signIn = mapper.readValue("{\"Id\":3,\"Flags\":\"NameRequired, EmailRequired\"}", SignIn.class);
        assertEquals(EnumSet.of(SignInFlags.NameRequired, SignInFlags.EmailRequired), signIn.getFlags());

        // An empty string is refused, not read as an empty set, and a single unknown name makes
        // the whole list fail.
        for (String bad : new String[] {"", "ProtectXXLarge,Unknown"}) {
            try {
                mapper.readValue("{\"AccessMask\":\"" + bad + "\"}", AccessDescriptor.class);
                fail("mask \"" + bad + "\" must be refused");
            } catch (JsonMappingException expected) {
            }
        }
    }
}
