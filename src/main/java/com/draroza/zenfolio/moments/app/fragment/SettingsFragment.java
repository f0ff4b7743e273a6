/*
 * Builds the settings screen from an XML preference resource and wires listeners that keep the
 * passcode lock, the passcode text and the slideshow music options consistent. Every entry point
 * checks Build.VERSION.SDK_INT and takes one of two near-identical branches: SwitchPreference on
 * API 14 and up, CheckBoxPreference below it. Turning the lock on without a valid passcode opens
 * the passcode dialog. Rejecting or cancelling an invalid passcode shows an info dialog and
 * switches the lock off. When the fragment is destroyed, the lock is cleared if no passcode text
 * is stored.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.support.v4.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.core.DialogHelper;
import com.draroza.zenfolio.moments.app.util.TypefaceSpan;
import com.draroza.zenfolio.moments.app.view.ShowableEditTextPreference;

/**
 * The Settings Fragment that displays a list of setting options. Based on preferences_settings.xml
 */
public class SettingsFragment extends PreferenceFragment {
	/**
	 * The typeface span. (Used to display some messages)
	 */
	private TypefaceSpan mTypefaceSpan;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated before the init methods run, because those methods look
        // each preference up by key and cast it.
        addPreferencesFromResource(R.xml.preferences_settings);

        // The branch must match the preference classes used for the running version, or the casts
        // in the init methods throw ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            initICS();
        } else {
            init();
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a null or empty passcode text clears the lock here, which is looser than
        // isValidPasscode: a stored "ab" keeps the lock on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            turnOffLockWithoutPasscodeICS();
        } else {
            turnOffLockWithoutPasscode();
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

 		// Created here because it needs the activity; every passcode warning dialog passes this
 		// span.
 		mTypefaceSpan = new TypefaceSpan(getActivity(), Constants.FONTS_AVENIR_LT_STD_LIGHT_OTF);
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void turnOffLockWithoutPasscodeICS() {
    	// The casts assume the API 14+ preference types for both keys.
    	SwitchPreference passcodeLockPreference = (SwitchPreference) findPreference(getString(R.string.passcode_lock));
    	ShowableEditTextPreference passcodePreference = (ShowableEditTextPreference) findPreference(getString(R.string.passcode_));

    	if (passcodeLockPreference.isChecked()) {
    		String value = passcodePreference.getText();
    		if (value == null || value.isEmpty()) {
    			passcodeLockPreference.setChecked(false);
    		}
    	}
    }

    private void turnOffLockWithoutPasscode() {
    	CheckBoxPreference passcodeLockPreference = (CheckBoxPreference) findPreference(getString(R.string.passcode_lock));
    	ShowableEditTextPreference passcodePreference = (ShowableEditTextPreference) findPreference(getString(R.string.passcode_));

    	if (passcodeLockPreference.isChecked()) {
    		String value = passcodePreference.getText();
    		if (value == null || value.isEmpty()) {
    			passcodeLockPreference.setChecked(false);
    		}
    	}
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initICS() {
    	SwitchPreference passcodeLockPreference = (SwitchPreference) findPreference(getString(R.string.passcode_lock));
    	final ShowableEditTextPreference passcodePreference = (ShowableEditTextPreference) findPreference(getString(R.string.passcode_));

    	// The passcode field is editable only while the lock is on.
    	passcodePreference.setEnabled(passcodeLockPreference.isChecked());
    	trackPassCodePreference(passcodePreference);

    	// Keeps the field's enabled state in step with the switch and, when the switch turns on,
    	// opens the passcode dialog if the current text is invalid; returning true lets the new
    	// switch state be stored.
    	passcodeLockPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				passcodePreference.setEnabled((Boolean) newValue);

				checkDisplayPasscodePreference((Boolean) newValue, passcodePreference);

				return true;
			}
    	});

    	// check if passcode preference needs to be filled in
    	if (passcodeLockPreference.isChecked()) {
    		String value = passcodePreference.getText();
    		// For example, stored text "" reaches checkDisplayPasscodePreference, fails
    		// isValidPasscode and opens the dialog, while stored "abc" is not empty and opens
    		// nothing.
    		if (value == null || value.isEmpty()) {
    			checkDisplayPasscodePreference(true, passcodePreference);
    		}
    	}

    	final SwitchPreference musicPreference = (SwitchPreference) findPreference(getString(R.string.slideshow_play_music));
    	final RingtonePreference musicFilePreference = (RingtonePreference) findPreference(getString(R.string.slideshow_music));
    	final SwitchPreference repeatMusicPreference = (SwitchPreference) findPreference(getString(R.string.slideshow_repeat_music));

    	// Applies the current enabled state and file summary once before the listeners below take
    	// over.
    	setMusicPreferenceICS(musicPreference.isChecked(), musicFilePreference, repeatMusicPreference);

    	musicPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the switch's new state; the summary is read from the music file key,
				// so it does not depend on the switch value being saved yet.
				setMusicPreferenceICS((Boolean) newValue, musicFilePreference, repeatMusicPreference);
				return true;
			}
		});

    	musicFilePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The ringtone value arrives as a URI string, and the summary shows it as is.
				preference.setSummary((String)newValue);
				return true;
			}
		});
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setMusicPreferenceICS(Boolean enabled, RingtonePreference mp, SwitchPreference repeatMp) {
    	mp.setEnabled(enabled);
    	repeatMp.setEnabled(enabled);

    	mp.setSummary(mp.getSharedPreferences().getString(mp.getKey(), null));
    }
    
    @TargetApi(Build.VERSION_CODES.FROYO)
	private void setMusicPreference(Boolean enabled, RingtonePreference mp, CheckBoxPreference repeatMp) {
    	mp.setEnabled(enabled);
    	repeatMp.setEnabled(enabled);

    	mp.setSummary(mp.getSharedPreferences().getString(mp.getKey(), null));
    }

    /**
     * Pre-ICS twin of initICS: the same flow, with CheckBoxPreference in place of each
     * SwitchPreference.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
	private void init() {
    	CheckBoxPreference passcodeLockPreference = (CheckBoxPreference) findPreference(getString(R.string.passcode_lock));
    	final ShowableEditTextPreference passcodePreference = (ShowableEditTextPreference) findPreference(getString(R.string.passcode_));

    	passcodePreference.setEnabled(passcodeLockPreference.isChecked());
    	trackPassCodePreference(passcodePreference);

    	passcodeLockPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				passcodePreference.setEnabled((Boolean) newValue);

				checkDisplayPasscodePreference((Boolean) newValue, passcodePreference);

				return true;
			}
    	});

    	// check if passcode preference needs to be filled in
    	if (passcodeLockPreference.isChecked()) {
    		String value = passcodePreference.getText();
    		if (value == null || value.length() == 0) {
    			checkDisplayPasscodePreference(true, passcodePreference);
    		}
    	}

    	final CheckBoxPreference musicPreference = (CheckBoxPreference) findPreference(getString(R.string.slideshow_play_music));
    	final RingtonePreference musicFilePreference = (RingtonePreference) findPreference(getString(R.string.slideshow_music));
    	final CheckBoxPreference repeatMusicPreference = (CheckBoxPreference) findPreference(getString(R.string.slideshow_repeat_music));
    	
    	setMusicPreference(musicPreference.isChecked(), musicFilePreference, repeatMusicPreference);
    	
    	musicPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				setMusicPreference((Boolean) newValue, musicFilePreference, repeatMusicPreference);
				
				return true;
			}
		});
    	
    	musicFilePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary((String)newValue);
				
				return true;
			}
		});
    }

	/**
	 * Attaches two hooks to the passcode field: one validates each submitted value, and one
	 * handles a dialog that is dismissed without a result.
	 */
	private void trackPassCodePreference(final ShowableEditTextPreference passcodePreference) {
		passcodePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Example: "12a4" fails isDigitsOnly, so the warning shows, the lock is switched
				// off and false rejects the value, leaving the old text stored.
				boolean validPassCode = isValidPasscode((String) newValue);

				// isAdded guards getActivity, which returns null while the fragment is detached.
				if (!validPassCode && SettingsFragment.this.isAdded()) {
					DialogHelper.showCustomInfoDialog(getActivity(), R.string.please_fill_in_valid_passcode_value_, mTypefaceSpan);
					switchPasscodeLockPreference(false);
				}

				return validPassCode;
			}
		});

		passcodePreference.setOnDialogClosedListener(new ShowableEditTextPreference.OnDialogClosedListener() {
			@Override
			public void onDialogClosed(boolean positiveResult) {
				// Positive results go through the change listener above, so only a cancelled
				// dialog is checked here, against the text already stored.
				if (!positiveResult) {
					if (!isValidPasscode(passcodePreference.getText()) &&
						SettingsFragment.this.isAdded())
					{
						DialogHelper.showCustomInfoDialog(getActivity(), R.string.please_fill_in_valid_passcode_value_, mTypefaceSpan);
						switchPasscodeLockPreference(false);
					}
				}
			}
		});
	}

	/**
	 * Show the passcode preference dialog if the lock is checked and the passcode is not valid.
	 */
	private void checkDisplayPasscodePreference(boolean checked, ShowableEditTextPreference preference) {
		// Only turning the lock on can open the dialog; turning it off never prompts.
		if (checked == true) {
			String value = preference.getText();
			if (!isValidPasscode(value)) {
				preference.show();
			}
		}
	}

	/**
	 * Returns false after showing the warning when the lock is on but the stored passcode fails
	 * isValidPasscode; returns true otherwise, including whenever the lock is off.
	 */
	public boolean checkDataDisplayInfo() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return checkPassCodeICS();
		} else {
			return checkPassCode();
		}
	}

	private boolean isValidPasscode(String string) {
		// TextUtils.isDigitsOnly returns true for an empty string, so the blank check is what
		// rejects "" and "  ". Example: " 42 " trims to "42" and passes, while "4 2" keeps its
		// inner space and fails.
		return (string != null
				&& !string.trim().isEmpty()
				&& TextUtils.isDigitsOnly(string.trim()));
	}

	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean checkPassCodeICS() {
    	SwitchPreference passcodeLockPreference = (SwitchPreference) findPreference(getString(R.string.passcode_lock));
    	ShowableEditTextPreference passcodePreference = (ShowableEditTextPreference) findPreference(getString(R.string.passcode_));
    	
    	// Uses the same rule as the change listener, so the result agrees with what the passcode
    	// field would accept.
    	if (passcodeLockPreference.isChecked()) {
    		String value = passcodePreference.getText();
    		if (!isValidPasscode(value)) {
    			DialogHelper.showCustomInfoDialog(getActivity(), R.string.please_fill_in_valid_passcode_value_, mTypefaceSpan);
    			return false;
    		}
    		
    	}
    	
    	return true;
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	private boolean checkPassCode() {
    	CheckBoxPreference passcodeLockPreference = (CheckBoxPreference) findPreference(getString(R.string.passcode_lock));
    	ShowableEditTextPreference passcodePreference = (ShowableEditTextPreference) findPreference(getString(R.string.passcode_));
    	
    	if (passcodeLockPreference.isChecked()) {
    		String value = passcodePreference.getText();
    		if (!isValidPasscode(value)) {
    			DialogHelper.showCustomInfoDialog(getActivity(), R.string.please_fill_in_valid_passcode_value_, mTypefaceSpan);
    			return false;
    		}
    	}
    	
    	return true;
	}
	
	/**
	 * Switch the passcode lock Preference.
	 */
	private void switchPasscodeLockPreference(boolean checked) {
		// setChecked stores the value directly, without calling the lock preference's change
		// listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			switchPasscodeLockPreferenceICS(checked);
		} else {
			switchPasscodeLockPreferenceFroyo(checked);
		}
	}

	/**
	 * Switch the passcode lock Preference (Froyo version).
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void switchPasscodeLockPreferenceFroyo(boolean checked) {
    	CheckBoxPreference passcodeLockPreference = (CheckBoxPreference) findPreference(getString(R.string.passcode_lock));
    	
    	passcodeLockPreference.setChecked(checked);
	}

	/**
	 * Switch the passcode lock Preference (ICS version).
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void switchPasscodeLockPreferenceICS(boolean checked) {
    	SwitchPreference passcodeLockPreference = (SwitchPreference) findPreference(getString(R.string.passcode_lock));
    	
    	passcodeLockPreference.setChecked(checked);
	}
}
