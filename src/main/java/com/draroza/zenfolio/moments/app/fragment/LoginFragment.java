/*
 * Collects an email, a password and a remember-me choice, and passes button actions to the host
 * activity through LoginFragmentCallbacks. newInstance can prefill all three fields through
 * arguments, which onViewCreated applies. onActivityCreated picks up the callbacks from the
 * activity. Login is passed on only after checkCredentials finds both fields non-empty; otherwise
 * each empty field gets an error, shakes, and a toast appears. Forgot password and create account
 * pass on the current email text even when it is empty.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.view.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends BaseFragment {

	/**
	 * Argument keys shared by newInstance and onViewCreated.
	 */
	private static final String IS_REMEMBER_ME = "isRememberMe";
	private static final String EMAIL = "email";
	private static final String PASSWORD = "password";
	
	private EditText mEditTextEmail;
	private EditText mEditTextPassword;
	private CheckBox mCheckBoxRememberMe;
	private Button mButtonForgotPassword;
	private Button mButtonLogin;
	private Button mButtonCreateAccount;
	
	/**
	 * Set only when the host activity implements the interface. The button handlers call it
	 * without a null check, so the host must implement it.
	 */
	private LoginFragmentCallbacks mCallbacks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_login, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		mEditTextEmail = (EditText)view.findViewById(R.id.editTextEmail);
		mEditTextPassword = (EditText)view.findViewById(R.id.editTextPassword);
		mCheckBoxRememberMe = (CheckBox)view.findViewById(R.id.checkBoxRememberMe);
		mButtonForgotPassword = (Button)view.findViewById(R.id.buttonForgotPassword);
		mButtonLogin = (Button)view.findViewById(R.id.buttonLogin);
		mButtonCreateAccount = (Button)view.findViewById(R.id.buttonCreateAccount);
		
		mButtonForgotPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String email = mEditTextEmail.getText().toString();
				
				mCallbacks.onLoginFragmentForgotPasswordClicked(email);
			}
		});
		
		mButtonLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String email = mEditTextEmail.getText().toString();
				String password = mEditTextPassword.getText().toString();
				boolean isRememberMe = mCheckBoxRememberMe.isChecked();
				
				// The login callback is reached only when both fields are non-empty.
				if (checkCredentials(email, password)) {
					mCallbacks.onLoginFragmentLoginClicked(email, password, isRememberMe);
				}
			}
		});
		
		mButtonCreateAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String email = mEditTextEmail.getText().toString();
				
				mCallbacks.onLoginFragmentCreateAccountClicked(email);
			}
		});
		
		// get arguments 
		Bundle args = getArguments();
		
		// Arguments are null when the fragment is built with its constructor, and the fields then
		// keep their layout defaults. A missing boolean key reads as false.
		if (args != null) {
			
			String email = args.getString(LoginFragment.EMAIL);
			String password = args.getString(LoginFragment.PASSWORD);
			boolean isRememberMe = args.getBoolean(LoginFragment.IS_REMEMBER_ME);
			
			mEditTextEmail.setText(email);
			mEditTextPassword.setText(password);
			mCheckBoxRememberMe.setChecked(isRememberMe);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		FragmentActivity activity = getActivity();
		
		// Without this interface on the activity, mCallbacks stays null.
		if (activity instanceof LoginFragmentCallbacks) {
			this.mCallbacks = (LoginFragmentCallbacks)activity;
		}
	}
	
	/**
	 * Checks whether credentials are present.
	 * @return true if both email and password are non-empty
	 */
	private boolean checkCredentials(String email, String password) {
		// check input fields
		List<View> views = new ArrayList<View>();
		
		// Every empty field is collected, so all of them are flagged and shaken together. For
		// example, an empty email with a password of "x" flags and shakes only the email field,
		// and the method returns false.
		if (email.length() == 0) {
			views.add(mEditTextEmail);
			mEditTextEmail.setError(getString(R.string.login_username_password_cannot_be_empty));
		}
		if (password.length() == 0) {
			views.add(mEditTextPassword);
			mEditTextPassword.setError(getString(R.string.login_username_password_cannot_be_empty));
		}
		
		if (views.size() > 0) {
			// there have been some errors
			
			AnimationHelper.shakeViews(mEditTextEmail.getContext(), views.toArray(new View[0]));
			// One toast covers both fields, using the same message as the field errors.
			showToast(mEditTextEmail.getContext(), R.string.login_username_password_cannot_be_empty, Toast.LENGTH_LONG);
			
			return false;
		}
		
		// all credentials OK.
		return true;
	}
	
	public static Fragment newInstance(String email, String password, boolean isRememberMe) {
		Fragment f = new LoginFragment();

		Bundle args = new Bundle();
		args.putString(EMAIL, email);
		args.putString(PASSWORD, password);
		args.putBoolean(IS_REMEMBER_ME, isRememberMe);
		
		f.setArguments(args);
		
		return f;
	}
	
	/**
	 * Reads the live checkbox, so the view must already be created.
	 */
	public boolean isRememberMe() {
		return mCheckBoxRememberMe.isChecked();
	}
	
	/**
	 * Implemented by the host activity to receive the three button actions.
	 */
	public interface LoginFragmentCallbacks {
		
		public void onLoginFragmentCreateAccountClicked(String email);
		public void onLoginFragmentForgotPasswordClicked(String email);
		public void onLoginFragmentLoginClicked(String email, String password, boolean isRememberMe);
	}
}
