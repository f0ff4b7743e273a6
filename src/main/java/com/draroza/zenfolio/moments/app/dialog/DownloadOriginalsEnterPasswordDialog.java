/*
 * Dialog that asks for the password protecting original downloads and shows the source password
 * hint from the access descriptor when one exists. OK hands the typed text and the dialog itself
 * to the listener without closing the dialog, so closing after OK is up to the listener. Cancel
 * notifies the listener and then cancels.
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
import android.widget.TextView;

import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.util.TextUtils;

public class DownloadOriginalsEnterPasswordDialog extends BaseDialog {
	public interface OnDownloadOriginalsEnterPasswordDialogListener {
		void onOkClicked(String providedPassword, Dialog dialog);

		void onCancelClicked();
	}

	private final OnDownloadOriginalsEnterPasswordDialogListener mListener;
	private final AccessDescriptor mAc;

	private Button mButtonOk;
	private Button mButtonCancel;

	private TextView mTextViewPasswordHint;
	private TextView mTextViewPasswordHintLabel;
	private TextView mTextViewTitle;
	private EditText mEditTextPassword;
	private CheckBox mCheckBoxShowPassword;

	/**
	 * The access descriptor may be null; then no hint is shown.
	 */
	public DownloadOriginalsEnterPasswordDialog(Context context, AccessDescriptor ac, OnDownloadOriginalsEnterPasswordDialogListener listener) {
		super(context);
		mAc = ac;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_originals_enter_password);
		setTitle(TextUtils.createCustomFontText(mTypefaceSpan, getContext().getString(R.string.enter_password)));

		mTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
		mTextViewPasswordHint = (TextView) findViewById(R.id.textViewPasswordHint);
		mTextViewPasswordHintLabel = (TextView) findViewById(R.id.textViewPasswordHintLabel);
		mButtonOk = (Button) findViewById(R.id.buttonOk);
		mButtonCancel = (Button) findViewById(R.id.buttonCancel);
		mEditTextPassword = (EditText) findViewById(R.id.editTextPassword);
		mCheckBoxShowPassword = (CheckBox) findViewById(R.id.checkBoxShowPassword);

		mButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open; the listener gets it as the second argument and may
				// dismiss it itself.
				mListener.onOkClicked(mEditTextPassword.getText().toString(), DownloadOriginalsEnterPasswordDialog.this);
			}
		});

		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onCancelClicked();
				// The listener hears of the cancel before the dialog closes.
				cancel();
			}
		});

		mCheckBoxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean showPassword) {
				// A null transformation shows the text as typed; unchecking restores masking with
				// a new PasswordTransformationMethod.
				mEditTextPassword.setTransformationMethod(showPassword ? null : new PasswordTransformationMethod());
			}
		});

		if (mAc != null) {
			// Uses the source password hint, not the gallery password hint; the hint and its label
			// are shown or hidden together.
			if (mAc.getSrcPasswordHint() != null) {
				mTextViewPasswordHint.setText(mAc.getSrcPasswordHint());
				mTextViewPasswordHint.setVisibility(View.VISIBLE);
				mTextViewPasswordHintLabel.setVisibility(View.VISIBLE);
			} else {
				mTextViewPasswordHint.setVisibility(View.GONE);
				mTextViewPasswordHintLabel.setVisibility(View.GONE);
			}
		} else {
			// Without a descriptor only the hint text is hidden; the label keeps its layout
			// visibility.
			mTextViewPasswordHint.setVisibility(View.GONE);
		}
	}
}
