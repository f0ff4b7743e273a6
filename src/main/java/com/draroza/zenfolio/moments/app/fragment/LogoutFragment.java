/*
 * Shows the logged-in user's full name and email taken from its arguments. A logout button passes
 * the displayed email to the host activity through LogoutFragmentCallbacks, which
 * onActivityCreated picks up when the activity implements it.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draroza.zenfolio.moments.app.R;

public class LogoutFragment extends Fragment {

	private static final String EMAIL = "email";
	private static final String FULL_NAME = "fullName";
	
	private LogoutFragmentCallbacks mCallbacks;
	
	private TextView mTextViewEmail;
	private TextView mTextViewFullName;
	private Button mButtonLogout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_logout, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		mTextViewEmail = (TextView)view.findViewById(R.id.textViewEmail);
		mTextViewFullName = (TextView)view.findViewById(R.id.textViewFullName);
		mButtonLogout = (Button)view.findViewById(R.id.buttonLogout);
		
		mButtonLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The email is read back from the label, which holds the argument value, or empty
				// text when there were no arguments.
				String email = mTextViewEmail.getText().toString();
				
				mCallbacks.onLogoutFragmentLogoutClicked(email);
			}
		});
		
		// get arguments 
		Bundle args = getArguments();
		
		// Arguments are null when the fragment is built with its constructor, leaving the labels
		// at their layout defaults.
		if (args != null) {
			
			String email = args.getString(LogoutFragment.EMAIL);
			String fullName = args.getString(LogoutFragment.FULL_NAME);
			
			// set text fields
			mTextViewEmail.setText(email);
			mTextViewFullName.setText(fullName);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		FragmentActivity activity = getActivity();
		
		// Without this interface on the activity, mCallbacks stays null and a logout click would
		// fail.
		if (activity instanceof LogoutFragmentCallbacks) {
			this.mCallbacks = (LogoutFragmentCallbacks)activity;
		}
	}
	
	/**
	 * Full name comes first and email second, the reverse of the order they are stored in.
	 * Swapping the arguments would swap the two labels and the email sent on logout.
	 */
	public static Fragment newInstance(String fullName, String email) {
		Fragment f = new LogoutFragment();

		Bundle args = new Bundle();
		args.putString(EMAIL, email);
		args.putString(FULL_NAME, fullName);
		f.setArguments(args);
		
		return f;
	}
	
	public interface LogoutFragmentCallbacks {
		
		public void onLogoutFragmentLogoutClicked(String email);
	}
}
