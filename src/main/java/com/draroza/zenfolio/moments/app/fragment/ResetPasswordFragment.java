/*
 * Lets the user enter an email address for a password reset and passes it to the host activity.
 * newInstance stores a prefill email in the arguments, and onViewCreated copies it into the field.
 * The button handlers then check the text and call the ResetPasswordFragmentCallbacks that
 * onActivityCreated takes from the host. Both the reset and the back action hand over the current
 * text, so the host can keep it.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.view.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

public class ResetPasswordFragment extends BaseFragment {

	private final static String EMAIL = "email";

	private EditText mEditTextEmail;
	private Button mButtonResetPassword;
	private Button mButtonBack;
	private ResetPasswordFragmentCallbacks mCallbacks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reset_password, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mEditTextEmail = (EditText) view.findViewById(R.id.editTextEmail);
		mButtonResetPassword = (Button) view.findViewById(R.id.buttonResetPassword);
		mButtonBack = (Button) view.findViewById(R.id.buttonBack);

		mButtonResetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = mEditTextEmail.getText().toString();

				//check if email is not empty
				if (checkCredentials(email)) {
					mCallbacks.onResetPasswordFragmentResetPasswordClicked(email);
				}
			}
		});

		mButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = mEditTextEmail.getText().toString();
				mCallbacks.onResetPasswordFragmentBackClicked(email);
			}
		});

		Bundle arguments = getArguments();
		if (arguments != null) {
			String email = arguments.getString(EMAIL);
			mEditTextEmail.setText(email);
		}
	}

	/**
	 * Collects the fields that failed. With an empty email the list holds that one field, which is
	 * shaken while a long toast shows, and false is returned. No format check is made.
	 */
	private boolean checkCredentials(String email) {
		List<View> invalidViews = new ArrayList<View>();

		//check email
		if (email.length() == 0) {
			invalidViews.add(mEditTextEmail);
		}

		if (invalidViews.size() > 0) {
			//animate errors
			AnimationHelper.shakeViews(mEditTextEmail.getContext(), invalidViews.toArray(new View[] {}));
			showToast(mEditTextEmail.getContext(), R.string.login_username_password_cannot_be_empty, Toast.LENGTH_LONG);
			return false;
		}
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = getActivity();
		if (activity instanceof ResetPasswordFragmentCallbacks) {
			// Set only when the host implements the interface; otherwise mCallbacks stays null.
			mCallbacks = (ResetPasswordFragmentCallbacks) activity;
		}
	}

	/**
	 * Keeps the email in the arguments bundle, which is kept when the fragment is recreated and
	 * fills the field in onViewCreated.
	 */
	public static Fragment newInstance(String email) {
		Fragment fragment = new ResetPasswordFragment();
		Bundle args = new Bundle();
		args.putString(EMAIL, email);
		fragment.setArguments(args);
		return fragment;
	}

	public static interface ResetPasswordFragmentCallbacks {
		public void onResetPasswordFragmentResetPasswordClicked(String email);

		public void onResetPasswordFragmentBackClicked(String email);
	}
}
