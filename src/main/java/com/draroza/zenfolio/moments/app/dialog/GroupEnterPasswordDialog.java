/*
 * Dialog that asks for the password of a protected gallery, group or photo. It shows the
 * descriptor's password hint and a title naming the kind of object. OK passes the typed text to
 * the listener and dismisses, Cancel notifies the listener and cancels, and a checkbox toggles
 * masking of the password field.
 */
package com.draroza.zenfolio.moments.app.dialog;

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
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.ZenfolioObject;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.util.TextUtils;
import com.draroza.zenfolio.utils.FormatUtils;

public class GroupEnterPasswordDialog extends BaseDialog {

	public interface OnGroupEnterPasswordDialogListener {

		void onOkClicked(String providedPassword);

		void onCancelClicked();
	}

	private final OnGroupEnterPasswordDialogListener mListener;
	private final ZenfolioObject mZenfolioObject;
	private final AccessDescriptor mAc;

	private Button mButtonOk;
	private Button mButtonCancel;

	private TextView mTextViewPasswordHint;
	private TextView mTextViewPasswordHintLabel;
	private TextView mTextViewTitle;
	private EditText mEditTextPassword;
	private CheckBox mCheckBoxShowPassword;

	/**
	 * Both the object and the access descriptor may be null; each only drives optional text.
	 */
	public GroupEnterPasswordDialog(Context context, ZenfolioObject zenfolioObject, AccessDescriptor ac, OnGroupEnterPasswordDialogListener listener) {
		super(context);
		mAc = ac;
		mZenfolioObject = zenfolioObject;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_enter_password);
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
				// The listener runs before dismiss(), so it sees the dialog still showing;
				// dismiss, unlike cancel, does not fire an OnCancelListener.
				mListener.onOkClicked(mEditTextPassword.getText().toString());
				dismiss();
			}
		});

		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onCancelClicked();
				// cancel() runs any OnCancelListener and then dismisses the dialog.
				cancel();
			}
		});

		mCheckBoxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean showPassword) {
				// Null shows plain text; a fresh PasswordTransformationMethod masks it again.
				mEditTextPassword.setTransformationMethod(showPassword ? null : new PasswordTransformationMethod());
			}
		});

		if (mAc != null) {
			// Reads the gallery password hint; hint and label share one visibility.
			if (mAc.getPasswordHint() != null) {
				mTextViewPasswordHint.setText(mAc.getPasswordHint());
				mTextViewPasswordHint.setVisibility(View.VISIBLE);
				mTextViewPasswordHintLabel.setVisibility(View.VISIBLE);
			} else {
				mTextViewPasswordHint.setVisibility(View.GONE);
				mTextViewPasswordHintLabel.setVisibility(View.GONE);
			}
		} else {
			// Only the hint text is hidden when there is no descriptor; the label keeps its layout
			// visibility.
			mTextViewPasswordHint.setVisibility(View.GONE);
		}

		// Objects that are neither group elements nor photos leave the title view with its layout
		// text.
		if (mZenfolioObject != null) {
			if (mZenfolioObject instanceof GroupElement) {
				// For a group element the placeholder takes its display name from FormatUtils.
				String s = String.format(getContext().getString(R.string.gallery_group_photoset_is_password_protected), FormatUtils.getZenfolioObjectName(getContext(), (GroupElement) mZenfolioObject));
				mTextViewTitle.setText(s);
			} else if (mZenfolioObject instanceof Photo) {
				Photo photo = (Photo) mZenfolioObject;
				// For a photo the placeholder takes the localized word for video or photo, chosen
				// by isVideo().
				String s = String.format(getContext().getString(R.string.gallery_group_photoset_is_password_protected), getContext().getString(photo.isVideo() ? R.string.video : R.string.photo));
				mTextViewTitle.setText(s);
			}
		}
	}
}
