/*
 * Shows a registration form whose name, email, phone and custom fields are shown, labelled as
 * required or optional, and checked according to the SignIn's flag set. onCreate reads the flags
 * once to set visibility and hints, and the OK click reads them again from mSignIn to validate,
 * checking name, email, phone and custom in that order and stopping at the first blank required
 * field. When every required field holds non-whitespace text, the four typed strings are packed
 * into a SignInData and handed to the listener together with this dialog, which stays open unless
 * the listener closes it.
 */
package com.draroza.zenfolio.moments.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draroza.zenfolio.model.dto.SignIn;
import com.draroza.zenfolio.model.dto.SignInData;
import com.draroza.zenfolio.model.dto.SignInFlags;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.DialogHelper;
import com.draroza.zenfolio.moments.app.util.TextUtils;
import com.draroza.zenfolio.view.AnimationHelper;

import java.util.EnumSet;

public class GroupSignInDialog extends BaseDialog
{
	/**
	 * Button callbacks; onOkClicked receives the entered values only after the required-field
	 * checks in the OK handler have passed.
	 */
	public interface OnGroupSignInDialogListener
	{
		public void onOkClicked(Dialog dialog, SignInData signInData);

		public void onCancelClicked(Dialog dialog);
	}

	/**
	 * Supplies the caption, title, custom label and the flag set that drives both layout and
	 * validation; onCreate dereferences it, so it must be non-null by then.
	 */
	private final SignIn mSignIn;

	private final OnGroupSignInDialogListener mListener;

	private EditText mEditTextName;

	private EditText mEditTextEmail;

	private EditText mEditTextPhone;

	private EditText mEditTextCustom;

	private Button mButtonOk;

	private TextView mTextViewHeading;

	private TextView mTextViewTitle;

	/**
	 * Wrappers whose floating hints label the fields: 1 is name, 2 is email, 3 is phone and 4 is
	 * the custom field.
	 */
	private TextInputLayout mTextInputLayout1;

	private TextInputLayout mTextInputLayout2;

	private TextInputLayout mTextInputLayout3;

	private TextInputLayout mTextInputLayout4;

	public GroupSignInDialog(Context context, SignIn signIn, OnGroupSignInDialogListener listener)
	{
		super(context);
		mSignIn = signIn;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_register);

		mTextInputLayout1 = (TextInputLayout) findViewById(R.id.textInputLayout1);
		mTextInputLayout2 = (TextInputLayout) findViewById(R.id.textInputLayout2);
		mTextInputLayout3 = (TextInputLayout) findViewById(R.id.textInputLayout3);
		mTextInputLayout4 = (TextInputLayout) findViewById(R.id.textInputLayout4);
		mTextViewHeading = (TextView) findViewById(R.id.textViewHeading);
		mTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
		mEditTextName = (EditText) findViewById(R.id.editTextName);
		mEditTextEmail = (EditText) findViewById(R.id.editTextEmail);
		mEditTextPhone = (EditText) findViewById(R.id.editTextPhone);
		mEditTextCustom = (EditText) findViewById(R.id.editTextCustom);
		mButtonOk = (Button) findViewById(R.id.buttonOk);
		mTextViewHeading.setText(mSignIn.getCaption());
		mTextViewTitle.setText(mSignIn.getTitle());
		// The title is styled with the inherited mTypefaceSpan rather than set as plain text.
		setTitle(TextUtils.createCustomFontText(mTypefaceSpan, getContext().getString(R.string.please_register)));

		// Each field is governed by its own Optional and Required flags plus AllRequired, which
		// switches every field on and marks it required.
		final EnumSet<SignInFlags> flags = mSignIn.getFlags();

		//Visibility
		if (flags.contains(SignInFlags.CustomOptional) || flags.contains(SignInFlags.CustomRequired) || flags.contains(SignInFlags.AllRequired))
		{
			mTextInputLayout4.setHint(mSignIn.getCustomLabel());
			mEditTextCustom.setVisibility(View.VISIBLE);
		}
		else
			mEditTextCustom.setVisibility(View.GONE);

		// A field is visible exactly when its Optional flag, its Required flag or AllRequired is
		// present, so any field the OK check later treats as required is never hidden.
		mEditTextEmail.setVisibility(flags.contains(SignInFlags.EmailOptional) || flags.contains(SignInFlags.EmailRequired) || flags.contains(SignInFlags.AllRequired) ? View.VISIBLE : View.GONE);
		mEditTextName.setVisibility(flags.contains(SignInFlags.NameOptional) || flags.contains(SignInFlags.NameRequired) || flags.contains(SignInFlags.AllRequired) ? View.VISIBLE : View.GONE);
		mEditTextPhone.setVisibility(flags.contains(SignInFlags.PhoneOptional) || flags.contains(SignInFlags.PhoneRequired) || flags.contains(SignInFlags.AllRequired) ? View.VISIBLE : View.GONE);

		//Name
		if (flags.contains(SignInFlags.NameRequired) || flags.contains(SignInFlags.AllRequired))
			mTextInputLayout1.setHint(getContext().getString(R.string.name) + " " + getContext().getString(R.string._required_));
		else if (flags.contains(SignInFlags.NameOptional))
			mTextInputLayout1.setHint(getContext().getString(R.string.name) + " " + getContext().getString(R.string._optional_));

		//Email
		if (flags.contains(SignInFlags.EmailRequired) || flags.contains(SignInFlags.AllRequired))
			mTextInputLayout2.setHint(getContext().getString(R.string.email) + " " + getContext().getString(R.string._required_));
		else if (flags.contains(SignInFlags.EmailOptional))
			mTextInputLayout2.setHint(getContext().getString(R.string.email) + " " + getContext().getString(R.string._optional_));

		//Phone
		if (flags.contains(SignInFlags.PhoneRequired) || flags.contains(SignInFlags.AllRequired))
			mTextInputLayout3.setHint(getContext().getString(R.string.phone_number) + " " + getContext().getString(R.string._required_));
		else if (flags.contains(SignInFlags.PhoneOptional))
			mTextInputLayout3.setHint(getContext().getString(R.string.phone_number) + " " + getContext().getString(R.string._optional_));

		//Custom
		if (flags.contains(SignInFlags.CustomRequired) || flags.contains(SignInFlags.AllRequired))
			mTextInputLayout4.setHint(mSignIn.getCustomLabel() + " " + getContext().getString(R.string._required_));
		else if (flags.contains(SignInFlags.CustomOptional))
			mTextInputLayout4.setHint(mSignIn.getCustomLabel() + " " + getContext().getString(R.string._optional_));

		//OK button
		mButtonOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Text is read from all four fields, hidden ones included, so SignInData always
				// receives four strings whatever the flags are.
				final String name = mEditTextName.getText().toString();
				final String email = mEditTextEmail.getText().toString();
				final String phone = mEditTextPhone.getText().toString();
				final String custom = mEditTextCustom.getText().toString();

				// A value made only of spaces counts as missing here, yet the untrimmed text is
				// what gets stored. Example: with flags {NameOptional, EmailRequired} and the
				// email left blank, the name check is skipped, the email check fails, the email
				// message is shown, the email field is shaken, focused and marked with an error,
				// and the handler returns without calling the listener.
				if ((mSignIn.getFlags().contains(SignInFlags.NameRequired) || mSignIn.getFlags().contains(SignInFlags.AllRequired)) && ((name == null) || (name.trim().isEmpty())))
				{
					DialogHelper.showCustomInfoDialog(getContext(), R.string.name_is_required, mTypefaceSpan);
					AnimationHelper.shakeViews(getContext(), new View[] { mEditTextName });
					mEditTextName.requestFocus();
					mEditTextName.setError(getContext().getString(R.string.name_is_required));
					return;
				}
				// Checks run in a fixed order and each failure returns at once, so only the first
				// missing required field is reported per click.
				if ((mSignIn.getFlags().contains(SignInFlags.EmailRequired) || mSignIn.getFlags().contains(SignInFlags.AllRequired)) && ((email == null) || (email.trim().isEmpty())))
				{
					DialogHelper.showCustomInfoDialog(getContext(), R.string.email_is_required, mTypefaceSpan);
					AnimationHelper.shakeViews(getContext(), new View[] { mEditTextEmail });
					mEditTextEmail.requestFocus();
					mEditTextEmail.setError(getContext().getString(R.string.email_is_required));
					return;
				}
				if ((mSignIn.getFlags().contains(SignInFlags.PhoneRequired) || mSignIn.getFlags().contains(SignInFlags.AllRequired)) && ((phone == null) || (phone.trim().isEmpty())))
				{
					DialogHelper.showCustomInfoDialog(getContext(), R.string.phone_number_is_required, mTypefaceSpan);
					AnimationHelper.shakeViews(getContext(), new View[] { mEditTextPhone });
					mEditTextPhone.requestFocus();
					mEditTextPhone.setError(getContext().getString(R.string.phone_number_is_required));
					return;
				}
				if ((mSignIn.getFlags().contains(SignInFlags.CustomRequired) || mSignIn.getFlags().contains(SignInFlags.AllRequired)) && ((custom == null) || (custom.trim().isEmpty())))
				{
					DialogHelper.showCustomInfoDialog(getContext(), R.string.custom_field_is_required, mTypefaceSpan);
					AnimationHelper.shakeViews(getContext(), new View[] { mEditTextCustom });
					mEditTextCustom.requestFocus();
					mEditTextCustom.setError(getContext().getString(R.string.custom_field_is_required));
					return;
				}

				// Reached only when every required field passed; values are stored as typed, not
				// trimmed, and optional fields may be empty.
				final SignInData signInData = new SignInData();
				signInData.setEmail(email);
				signInData.setName(name);
				signInData.setPhone(phone);
				signInData.setCustom(custom);
				// Nothing here dismisses the dialog; closing it after a successful entry is left
				// to the listener.
				mListener.onOkClicked(GroupSignInDialog.this, signInData);
			}
		});
	}
}
