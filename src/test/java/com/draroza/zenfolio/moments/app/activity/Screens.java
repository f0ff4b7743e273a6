package com.draroza.zenfolio.moments.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.TestService;
import com.draroza.zenfolio.moments.app.ZenfolioMomentsApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the screens: answers the app's dialogs, follows the screens it starts. */
final class Screens {

    private Screens() {
    }

    /** The dialog on top, which must be an AlertDialog that is showing. */
    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** The labels of the list dialog on top. */
    static List<String> items() {
        ListAdapter adapter = dialog().getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /** Taps the item of the list dialog on top. */
    static void choose(String item) {
        int index = items().indexOf(item);
        assertTrue(item + " not in " + items(), index >= 0);
        dialog().getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE) of the dialog on top. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** All texts the dialog on top shows (title, message, buttons). */
    static String texts() {
        StringBuilder all = new StringBuilder();
        collect(dialog().getWindow().getDecorView(), all);
        return all.toString();
    }

    /** The rows of a list as "title: description" lines, as the rows show them. */
    static String rows(android.widget.ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            all.append(((TextView) row.findViewById(R.id.textViewTitle)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.textViewDescription)).getText()).append('\n');
        }
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** The screen the activity started last, which must be of the given class. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The chooser the activity started last; returns the intent the user chooses an app for. */
    static Intent chosen(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Starts the screen with the intent the app made, as the system would. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Fragment shown(FragmentActivity activity, int containerId) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The launcher with anna known and chosen: her Moments open at once. */
    static MainActivity annasMoments(ZenfolioMomentsApplication app) throws Exception {
        app.getUserInfoProvider().getUserInfo("anna", false);
        TestService.waitFor(() -> app.getGroupModel().hasUser("anna"));
        app.getConfig().setCurrentPhotographerName("anna");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestService.waitFor(() -> shown(main, R.id.container) instanceof com.draroza.zenfolio.moments.app.fragment.MomentsFragment);
        return main;
    }
}
