/*
 * Asks for a passcode in a dialog that neither the back key nor a tap outside the window can
 * close, so leaving it goes through its two buttons. OK passes the typed text, as entered and
 * possibly empty, to the listener along with the dialog, while Cancel passes only the dialog;
 * neither handler closes it, which is left to the listener. A checkbox toggles whether the field
 * masks its characters.
 */
package com.draroza.zenfolio.moments.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.util.TextUtils;

public class PasscodeEnterDialog extends BaseDialog
{
	public interface OnPasscodeEnterDialogListener
	{
		public void onOkClicked(String passcode, Dialog dialog);

		public void onCancelClicked(Dialog dialog);
	}

	private final OnPasscodeEnterDialogListener mListener;

	private Button mButtonOk;

	private Button mButtonCancel;

	private EditText mEditTextPassword;

	private CheckBox mCheckBoxShowPassword;

	public PasscodeEnterDialog(Context context, OnPasscodeEnterDialogListener listener)
	{
		super(context);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_enter);
		// Together these two settings keep the dialog from closing without a button press.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		mButtonOk = (Button) findViewById(R.id.buttonOk);
		mButtonCancel = (Button) findViewById(R.id.buttonCancel);
		mEditTextPassword = (EditText) findViewById(R.id.editTextPassword);
		mCheckBoxShowPassword = (CheckBox) findViewById(R.id.checkBoxShowPassword);

		mButtonOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// No check is made on the text, so an empty passcode still reaches the listener.
				mListener.onOkClicked(mEditTextPassword.getText().toString(), PasscodeEnterDialog.this);
			}
		});

		mButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.onCancelClicked(PasscodeEnterDialog.this);
			}
		});

		mCheckBoxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checked sets no transformation, so the text shows plainly; unchecked installs a
				// new PasswordTransformationMethod that masks each character.
				mEditTextPassword.setTransformationMethod(!isChecked ? new PasswordTransformationMethod() : null);
			}
		});

		setTitle(TextUtils.createCustomFontText(mTypefaceSpan, getContext().getString(R.string.enter_passcode)));
	}
}
