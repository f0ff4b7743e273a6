/*
 * Robolectric tests of the FormatUtils text formatters and of the e-mail intent ContentSharer
 * builds: EXIF tags named and serialized, an address laid out, and counts, byte sizes and
 * durations put into words. Each test builds its input by hand or parses it from JSON with
 * Jackson, calls one static method and compares the exact result.
 */
package com.draroza.zenfolio.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.draroza.zenfolio.model.dto.Address;
import com.draroza.zenfolio.model.dto.ExifTag;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The formatting rules the screens show their texts with, and the e-mail that carries files. */
@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    /**
     * Value and display value are set to the same text, so a round trip can be checked on either
     * field.
     */
    private static ExifTag tag(int id, String value) {
        ExifTag tag = new ExifTag();
        tag.setId(id);
        tag.setValue(value);
        tag.setDisplayValue(value);
        return tag;
    }

    @Test
    public void exifTagsAreNamedAndUnknownIdsLeftOut() {
        // 0x7777 is an id the formatter leaves out; each known tag prints as name=value followed
        // by a space, the last one included.
        ExifTag[] tags = {tag(0x010F, "Canon"), tag(0x7777, "x"), tag(0x829D, "f/2.8")};
        assertEquals("Make=Canon F-Number=f/2.8 ", FormatUtils.formatExifTags(tags));
        // A list holding only unknown ids gives null, not an empty string.
        assertNull(FormatUtils.formatExifTags(new ExifTag[] {tag(0x7777, "x")}));

        // Serializing and deserializing keeps the number of tags, their order, their ids and their
        // display values.
        ExifTag[] back = FormatUtils.deserializeExifTagArray(FormatUtils.serializeExifTagArray(tags));
        assertEquals(3, back.length);
        assertEquals(0x829D, back[2].getId());
        assertEquals("f/2.8", back[2].getDisplayValue());

        // A comma inside a value and an empty value must both survive the round trip, so the comma
        // is not taken as a separator and the empty last field is kept.
        ExifTag[] commas = {tag(0x9286, "Lake, evening"), tag(0x010F, "")};
        back = FormatUtils.deserializeExifTagArray(FormatUtils.serializeExifTagArray(commas));
        assertEquals(2, back.length);
        assertEquals("Lake, evening", back[0].getValue());
        assertEquals(0x010F, back[1].getId());
        assertEquals("", back[1].getDisplayValue());
        // This malformed text gives null rather than an exception.
        assertNull(FormatUtils.deserializeExifTagArray("x,a,b"));
    }

    @Test
    public void anEmailCarriesEveryAttachment() {
        // setup() takes the activity through resume, whereas the e-mail test in CoreRulesTest only
        // creates it; either way both attachments must arrive in the order given.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentSharer.sendEmail(activity, "a@example.com", "Photos", "Two photos", new String[] {"file:///a.jpg", "file:///b.jpg"});
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Uri.parse("file:///a.jpg"), Uri.parse("file:///b.jpg")), email.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void addressIsOneFieldALine() throws Exception {
        Address address = new ObjectMapper().readValue("{\"CompanyName\":\"Studio\",\"FirstName\":\"Anna\","
                + "\"LastName\":\"Lind\",\"Street\":\"Main St 1\",\"City\":\"Oslo\",\"Country\":\"Norway\","
                + "\"Email\":\"a@example.com\",\"Phone\":\"123\",\"Url\":\"http://a.example.com\"}", Address.class);
        // Each field gets its own line, first and last name share one line, and there is no
        // trailing newline; a null address gives null.
        assertEquals("Studio\nAnna Lind\nMain St 1\nOslo\nNorway\na@example.com\n123\nhttp://a.example.com",
                FormatUtils.formatAddress(address));
        assertNull(FormatUtils.formatAddress(null));
    }

    @Test
    public void countsSizesAndDurations() {
        // Singular is used only for a count of 1; zero takes the plural.
        assertEquals("1 Item", FormatUtils.formatItems(1).toString());
        assertEquals("0 Items", FormatUtils.formatItems(0).toString());
        assertEquals("2 Photographers", FormatUtils.formatPhotographers(2).toString());
        assertEquals("1 Photographer", FormatUtils.formatPhotographers(1).toString());
        // 1536 bytes is 1.5 KB; zero prints as a bare 0 with no unit.
        assertEquals("1.5KB", FormatUtils.formatBytes(1536));
        assertEquals("0", FormatUtils.formatBytes(0));
        // 61 minutes print as hours and minutes; 12500 ms prints as 12s, so the half second is
        // dropped.
        assertEquals("1h 1min", FormatUtils.formatTimeDuration(61 * 60 * 1000L));
        assertEquals("12s", FormatUtils.formatTimeDuration(12500));
        assertNull(FormatUtils.formatRelativeDate(null));
    }
}
