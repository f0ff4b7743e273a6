/*
 * Exercises the settings screen, reached through the home screen's settings menu item, and checks
 * that its preferences write through to the app's Config. setUp opens the screen the way a user
 * would and keeps the SettingsFragment hosted in its container. Helpers find the passcode lock
 * switch and the passcode editor by their string keys and imitate a tap or typing. The tests cover
 * three things: the lock is kept only with a valid passcode; leaving is refused while the lock is
 * on with no passcode; and the slideshow and download options, including the music tune picked in
 * the system picker, reach Config.
 */
package com.draroza.zenfolio.moments.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.SwitchPreference;
import android.widget.ListView;

import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;
import com.draroza.zenfolio.moments.app.fragment.SettingsFragment;
import com.draroza.zenfolio.moments.app.view.ShowableEditTextPreference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3, J4: the settings screen, opened from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ZenfolioMomentsApplication app;
    private SettingsActivity activity;
    /**
     * The fragment found in R.id.container of the settings activity; every preference lookup in
     * the helpers and tests goes through it.
     */
    private SettingsFragment settings;

    @BeforeClass
    public static void startService() {
        TestService.start();
    }

    @Before
    public void setUp() {
        app = (ZenfolioMomentsApplication) RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Going through the menu item also checks that it starts SettingsActivity; the intent it
        // started is then used to build that activity.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private SwitchPreference lock() {
        return (SwitchPreference) settings.findPreference(app.getString(R.string.passcode_lock));
    }

    private ShowableEditTextPreference passcode() {
        return (ShowableEditTextPreference) settings.findPreference(app.getString(R.string.passcode_));
    }

    /** What a tap on the lock switch does. */
    private void switchLock(boolean on) {
        // The listener is called directly, and the checked state is set only when it returns true,
        // as a preference does for a user change; a listener that refuses leaves the switch as it
        // was.
        if (lock().getOnPreferenceChangeListener().onPreferenceChange(lock(), on)) {
            lock().setChecked(on);
        }
    }

    /** Types into the open passcode editor and presses OK (or Cancel). */
    private void enterPasscode(String text, int button) {
        // Takes whichever dialog was shown last, so this must be called while the passcode editor
        // is the most recent dialog.
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        passcode().getEditText().setText(text);
        editor.getButton(button).performClick();
        // Idling the main looper lets work posted by the button click, such as a follow-up dialog,
        // run before the caller's assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void passcodeLockNeedsAValidPasscode() {
        switchLock(true);
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue("the passcode editor opens", editor.isShowing());

        // "12a" is refused: a different dialog becomes the latest, the switch stays off and Config
        // stores no passcode.
        enterPasscode("12a", DialogInterface.BUTTON_POSITIVE);
        assertNotSame(editor, ShadowDialog.getLatestDialog());
        assertFalse(lock().isChecked());
        assertEquals(null, app.getConfig().getPasscode());

        switchLock(true);
        // "1234" is accepted: the switch, the lock flag in Config and the stored passcode all
        // change.
        enterPasscode("1234", DialogInterface.BUTTON_POSITIVE);
        assertTrue(lock().isChecked());
        assertTrue(app.getConfig().getIsPasscodeLock());
        assertEquals("1234", app.getConfig().getPasscode());

        // cancelling the editor keeps a valid passcode and the lock
        passcode().show();
        enterPasscode("", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(lock().isChecked());
        // With the lock on and a passcode stored, pressing back is allowed to finish the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWithTheLockOnAndNoPasscodeIsRefusedThenTurnsTheLockOff() {
        switchLock(true);
        // Cancelling leaves no passcode, and the switch is then forced on to reach the state of
        // lock on without a passcode.
        enterPasscode("", DialogInterface.BUTTON_NEGATIVE);
        lock().setChecked(true);

        activity.onBackPressed();
        // Back is refused in that state, so the screen stays open.
        assertFalse(activity.isFinishing());

        // Removing the fragment ends its life without going through back; after that, Config must
        // no longer hold the lock as on.
        activity.getSupportFragmentManager().beginTransaction().remove(settings).commitNow();
        assertFalse(app.getConfig().getIsPasscodeLock());
    }

    @Test
    public void slideshowAndDownloadSettingsReachConfig() {
        Config config = app.getConfig();
        ((CheckBoxPreference) settings.findPreference(app.getString(R.string.slideshow_random_order))).setChecked(true);
        ((CheckBoxPreference) settings.findPreference(app.getString(R.string.download_over_wifi_only))).setChecked(true);
        // Checking the boxes reaches Config at once, with no separate save step.
        assertTrue(config.getSlideshowRandomOrder());
        assertTrue(config.getDownloadOverWIFIOnly());
        // Adding to the media library is never touched here, so its default is expected to be on.
        assertTrue(config.getDownloadAddToMediaLibrary());

        SwitchPreference music = (SwitchPreference) settings.findPreference(app.getString(R.string.slideshow_play_music));
        // The music choice row stays disabled until play music is switched on.
        assertFalse(settings.findPreference(app.getString(R.string.slideshow_music)).isEnabled());
        if (music.getOnPreferenceChangeListener().onPreferenceChange(music, true)) {
            music.setChecked(true);
        }
        assertTrue(config.getSlideshowPlayMusic());
        assertTrue(settings.findPreference(app.getString(R.string.slideshow_music)).isEnabled());

        // the music row opens the picker; the tune picked there is shown and kept
        ListView rows = (ListView) settings.getView().findViewById(android.R.id.list);
        // The row of the music preference is found by scanning the list adapter, so a change in
        // the order of preferences doesn't break the test; the loop assumes the preference is
        // present.
        int row = 0;
        while (rows.getAdapter().getItem(row) != settings.findPreference(app.getString(R.string.slideshow_music))) {
            row++;
        }
        rows.performItemClick(null, row, row);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tune = Uri.parse("content://media/internal/audio/media/7");
        // receiveResult hands the picker's result to the activity as if the user had picked the
        // tune; Config must then hold that URI, and the summary shows its string.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tune));
        assertEquals(tune, config.getSlideshowPlayMusicFile());
        assertEquals(tune.toString(), settings.findPreference(app.getString(R.string.slideshow_music)).getSummary().toString());
    }
}
