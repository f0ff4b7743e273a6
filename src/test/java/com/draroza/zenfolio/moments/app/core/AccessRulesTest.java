/*
 * Tests rules the gallery screens apply, using test service data that each test alters before
 * handing it to the app's group model. access() builds an AccessDescriptor for a realm with a mask
 * of only None and an optional expiry date. The tests cover several rules. Photos of a password
 * set show locked or open depending on their realm and the unlocked realms. GroupSignInDialog
 * shows required and optional fields and hands on JSON only when the form is complete. Expiry is
 * reported in a dialog and in Moments row labels for a date to come, a past date or no date.
 */
package com.draroza.zenfolio.moments.app.core;

import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessMask;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.SignIn;
import com.draroza.zenfolio.model.dto.SignInData;
import com.draroza.zenfolio.model.dto.SignInFlags;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.activity.MainActivity;
import com.draroza.zenfolio.moments.app.adapter.MomentsAdapter;
import com.draroza.zenfolio.moments.app.adapter.PhotoSetAdapter;
import com.draroza.zenfolio.moments.app.dialog.GroupExpiredDialog;
import com.draroza.zenfolio.moments.app.dialog.GroupSignInDialog;
import com.draroza.zenfolio.utils.FormatUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.draroza.zenfolio.moments.app.TestService.call;
import static com.draroza.zenfolio.moments.app.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the gallery screens rest on: which photos of a locked realm show, required sign-in fields, expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccessRulesTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000; the long literal keeps the product
     * in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private ZenfolioMomentsApplication app;
    private MainActivity activity;

    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    @Before
    public void setUp() {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * With expiresOn null, no expiry date is set on the descriptor at all.
     */
    private static AccessDescriptor access(AccessType type, long realm, Date expiresOn) {
        AccessDescriptor accessDescriptor = new AccessDescriptor();
        accessDescriptor.setAccessType(type);
        accessDescriptor.setRealmId(realm);
        accessDescriptor.setAccessMask(EnumSet.of(AccessMask.None));
        if (expiresOn != null) {
            accessDescriptor.setExpiresOn(new DateTime(expiresOn));
        }
        return accessDescriptor;
    }

    private static boolean locked(PhotoSetAdapter adapter, int position) {
        View cell = adapter.getView(position, null, null);
        boolean lock = cell.findViewById(R.id.imageViewLock).getVisibility() == View.VISIBLE;
        // A cell counts only if the lock icon shows exactly when the photo view is gone; a cell
        // with both or neither fails here.
        assertEquals(lock, cell.findViewById(R.id.imageViewPhoto).getVisibility() == View.GONE);
        return lock;
    }

    @Test
    public void aPasswordSetShowsPublicPhotosItsOwnRealmAndUnlockedRealmsOnly() throws Exception {
        // the Beach gallery as a password set (realm 101) holding a public photo, one of its own
        // realm and one of another password realm (555)
        PhotoSet set = (PhotoSet) app.getZenfolioClient().loadPhotoSet(12, InformationLevel.Full, true).getResult();
        set.setAccessDescriptor(access(AccessType.Password, 101, null));
        Photo[] photos = set.getPhotos();
        photos[1].setAccessDescriptor(access(AccessType.Password, 101, null));
        photos[2].setAccessDescriptor(access(AccessType.Password, 555, null));
        // The altered set is stored under anna, so the provider for gallery 12 below is expected
        // to see these descriptors.
        app.getGroupModel().addGroupElement("anna", set);

        PhotoSetProvider provider = app.getPhotoSetProvider("anna", 12L);
        PhotoSetAdapter adapter = new PhotoSetAdapter(LayoutInflater.from(activity), "rules");
        adapter.initialize(app.getImageLoader(), app.getDownloader(), provider);
        assertEquals(3, adapter.getCount());

        // Photo 0 is public and photo 1 is in the set's own realm 101, so both show; photo 2 is in
        // realm 555, so it is locked.
        assertFalse(locked(adapter, 0));
        assertFalse(locked(adapter, 1));
        assertTrue(locked(adapter, 2));
        assertFalse(provider.isRealmUnlocked(555));

        // a set not loaded (yet) unlocks no realm
        assertFalse(app.getPhotoSetProvider("anna", 999L).isRealmUnlocked(101));

        // Unlocking 555 through the model reaches the provider and adapter already built, without
        // rebuilding them; 556 stays locked, so unlocking goes by exact realm id.
        app.getGroupModel().setUnlockedRealms(Arrays.asList(555L));
        assertTrue(provider.isRealmUnlocked(555));
        assertFalse(locked(adapter, 2));
        assertFalse(provider.isRealmUnlocked(556));
    }

    private GroupSignInDialog signInDialog(final List<String> calls, SignInFlags... flags) {
        SignIn signIn = new SignIn();
        signIn.setId(900);
        signIn.setTitle("Register");
        signIn.setCustomLabel("Company");
        // EnumSet.copyOf throws on an empty collection, so callers must pass at least one flag.
        signIn.setFlags(EnumSet.copyOf(Arrays.asList(flags)));
        // the listener records the registration as it goes to the service
        GroupSignInDialog dialog = new GroupSignInDialog(activity, signIn, new GroupSignInDialog.OnGroupSignInDialogListener() {
            @Override
            public void onOkClicked(Dialog dialog, SignInData signInData) {
                try {
                    // The SignInData is written out with Jackson, and the test compares that JSON
                    // text.
                    calls.add(new ObjectMapper().writeValueAsString(signInData));
                } catch (Exception e) {
                    // Turns the checked exception from Jackson into a test failure.
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onCancelClicked(Dialog dialog) {
                calls.add("cancel");
            }
        });
        dialog.show();
        return dialog;
    }

    /** Clicks OK; returns the message of the refusal shown, or null when the form went through. */
    private static String ok(GroupSignInDialog dialog) {
        // A refusal is detected as a new latest dialog; its text is read from
        // android.R.id.message.
        Dialog before = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonOk).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == before ? null : ((TextView) latest.findViewById(android.R.id.message)).getText().toString();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void allRequiredAsksForEveryFieldInTurn() {
        List<String> calls = TestService.calls();
        GroupSignInDialog dialog = signInDialog(calls, SignInFlags.AllRequired);
        for (int id : new int[] {R.id.editTextName, R.id.editTextEmail, R.id.editTextPhone, R.id.editTextCustom}) {
            assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
        }
        // The custom label "Company" gets " (required)" added in its hint.
        assertEquals("Company (required)", ((TextInputLayout) dialog.findViewById(R.id.textInputLayout4)).getHint().toString());

        // Fields are checked in turn (name, email, phone, then custom), and each refusal names the
        // first one still missing.
        assertEquals("Name is required", ok(dialog));
        type(dialog, R.id.editTextName, "Chris");
        assertEquals("E-mail is required", ok(dialog));
        type(dialog, R.id.editTextEmail, "chris@example.com");
        assertEquals(app.getString(R.string.phone_number_is_required), ok(dialog));
        type(dialog, R.id.editTextPhone, "555 0100");
        // Spaces alone don't satisfy the custom field; it is still reported as required.
        type(dialog, R.id.editTextCustom, "   ");
        assertEquals(app.getString(R.string.custom_field_is_required), ok(dialog));
        // The listener is not called while the form is refused.
        assertTrue(calls.isEmpty());

        type(dialog, R.id.editTextCustom, "Acme");
        assertNull(ok(dialog));
        assertEquals(1, calls.size());
        // Jackson writes the fields under capitalised names, in this order.
        assertEquals("{\"Name\":\"Chris\",\"Email\":\"chris@example.com\",\"Phone\":\"555 0100\",\"Custom\":\"Acme\"}", calls.get(0));
    }

    @Test
    public void optionalFieldsShowButAreNotRequiredAndOthersStayHidden() {
        List<String> calls = TestService.calls();
        // With only NameOptional and PhoneRequired set, only the name and phone fields show.
        GroupSignInDialog dialog = signInDialog(calls, SignInFlags.NameOptional, SignInFlags.PhoneRequired);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.editTextName).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.editTextPhone).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.editTextEmail).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.editTextCustom).getVisibility());
        assertEquals("Name (optional)", ((TextInputLayout) dialog.findViewById(R.id.textInputLayout1)).getHint().toString());

        // the optional name may stay empty, the required phone may not
        assertEquals(app.getString(R.string.phone_number_is_required), ok(dialog));
        type(dialog, R.id.editTextPhone, "555 0100");
        assertNull(ok(dialog));
        assertEquals(1, calls.size());
    }

    private PhotoSet expiring(Date expiresOn) throws Exception {
        // Gallery 16 is given a public descriptor in realm 100 with the given expiry, or no expiry
        // when expiresOn is null.
        PhotoSet set = (PhotoSet) app.getZenfolioClient().loadPhotoSet(16, InformationLevel.Full, false).getResult();
        set.setAccessDescriptor(access(AccessType.Public, 100, expiresOn));
        return set;
    }

    private static String expiryHeading(MainActivity activity, GroupElement element) {
        GroupExpiredDialog dialog = new GroupExpiredDialog(activity, element, null);
        dialog.show();
        return ((TextView) dialog.findViewById(R.id.textViewHeading)).getText().toString();
    }

    @Test
    public void expiryMessageTellsAComingDateFromAPastOne() throws Exception {
        // Three days ahead, so the heading must give the formatted date rather than say the
        // gallery has expired.
        Date soon = new Date(System.currentTimeMillis() + 3 * DAY);
        assertEquals("This gallery expires on " + FormatUtils.formatDate(soon) + ".", expiryHeading(activity, expiring(soon)));
        assertEquals("This gallery has expired.", expiryHeading(activity, expiring(new Date(System.currentTimeMillis() - DAY))));
        // without a date there is nothing to tell
        Dialog latest = ShadowDialog.getLatestDialog();
        // With no expiry date, no dialog is shown, so the latest dialog stays the same.
        activity.checkGroupExpirationShowMessage(expiring(null));
        assertEquals(latest, ShadowDialog.getLatestDialog());
        activity.checkGroupExpirationShowMessage(expiring(new Date(System.currentTimeMillis() - DAY)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof GroupExpiredDialog);
    }

    @Test
    public void momentsRowsLabelTheExpiryDateOrExpired() throws Exception {
        // a gallery expiring in three days, the expired festival gallery and one that never expires
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(2, InformationLevel.Full, true).getResult());
        app.getGroupModel().addGroupElement("anna", app.getZenfolioClient().loadGroup(1, InformationLevel.Full, true).getResult());
        Date soon = new Date(System.currentTimeMillis() + 3 * DAY);
        app.getGroupModel().addGroupElement("anna", expiring(soon));
        // Gallery 16 is the set from expiring(), so its row is the Portraits row labelled with the
        // date.
        for (long id : new long[] {12, 15, 16}) {
            app.getGroupModel().addToMoments("anna", id);
        }
        MomentsProvider provider = app.getMomentsProvider("anna");
        List<String> calls = TestService.calls();
        // The recorder logs the provider's callbacks into calls, so the end of the refresh can be
        // awaited at the end of the test.
        provider.registerOnUpdateListener(TestService.recorder(MomentsProvider.OnMomentsProviderListener.class, calls));
        provider.refresh();

        MomentsAdapter adapter = new MomentsAdapter(LayoutInflater.from(activity), null);
        adapter.initialize(provider, app.getImageLoader());
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter can hold rows other than moments; only MomentObject rows are kept, keyed
            // by their group title.
            if (adapter.getItem(i) instanceof MomentsProvider.MomentObject) {
                rows.put(((MomentsProvider.MomentObject) adapter.getItem(i)).getGroup().getTitle(),
                        adapter.getView(i, null, new FrameLayout(activity)));
            }
        }
        // Exactly three moment rows, one for each id added above.
        assertEquals(3, rows.size());
        assertEquals(FormatUtils.formatDate(soon).toString(), expiryLabel(rows.get("Portraits")));
        assertEquals("Expired", expiryLabel(rows.get("Summer Festival 2019")));
        // The gallery that never expires hides its expiry view as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, rows.get("Beach").findViewById(R.id.viewExpiration).getVisibility());
        // let the refresh from the service finish
        waitFor(() -> call(calls, "onMomentsProviderRefreshSuccess") != null || call(calls, "onMomentsProviderRefreshError") != null);
    }

    private static String expiryLabel(View row) {
        // The label is read only after its container is confirmed visible, so a hidden label fails
        // rather than giving an empty string.
        assertEquals(View.VISIBLE, row.findViewById(R.id.viewExpiration).getVisibility());
        return ((TextView) row.findViewById(R.id.textViewDateExpires)).getText().toString();
    }
}
