/*
 * Shows a sign-up form for email, password and full name, with the email prefilled from the
 * fragment's arguments. Create account reaches the host only when all three fields are non-empty.
 * Otherwise the empty fields get an error, shake, and a toast appears. Both buttons report to the
 * host through CreateAccountFragmentCallbacks, which the host activity must implement to receive
 * them.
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

/**
 * Fragment showing account creation screen
 */

public class CreateAccountFragment extends BaseFragment {

    // arguments
    private static final String EMAIL = "email";

    // other members
    private CreateAccountFragmentCallbacks mCallbacks;

    // views
    private EditText mEditTextEmail;
    private EditText mEditTextPassword;
    private EditText mEditTextFullName;
    private Button mButtonCreateAccount;
    private Button mButtonAlreadyHaveAccount;

    // creates view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_create_account, container, false);
    }

    // view created
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mEditTextEmail = (EditText)view.findViewById(R.id.editTextEmail);
        mEditTextPassword = (EditText)view.findViewById(R.id.editTextPassword);
        mEditTextFullName = (EditText)view.findViewById(R.id.editTextFullName);
        mButtonCreateAccount = (Button)view.findViewById(R.id.buttonCreateAccount);
        mButtonAlreadyHaveAccount = (Button)view.findViewById(R.id.buttonAlreadyHaveAccount);

        // processing buttons
        mButtonCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = mEditTextEmail.getText().toString();
                final String password = mEditTextPassword.getText().toString();
                final String fullName = mEditTextFullName.getText().toString();

                // The text is read at click time and validated first; the callback fires only when
                // checkCredentials returns true.
                if (checkCredentials(email, password, fullName)) {
                    mCallbacks.onCreateAccountFragmentCreateAccountClicked(email, password, fullName);
                }
            }
        });

        mButtonAlreadyHaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = mEditTextEmail.getText().toString();
                // Passes the typed email along, even when empty, so the host can reuse it on the
                // other screen.
                mCallbacks.onCreateAccountFragmentAlreadyHaveAccountClicked(email);
            }
        });

        // Prefills the email given to newInstance; without arguments the field keeps its layout
        // default.
        Bundle args = getArguments();
        if (args != null) {
            String email = args.getString(EMAIL);
            mEditTextEmail.setText(email);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity parentActivity = getActivity();
        // mCallbacks is set only when the host implements the interface; otherwise it stays null.
        if (parentActivity instanceof CreateAccountFragment.CreateAccountFragmentCallbacks) {
            mCallbacks = (CreateAccountFragment.CreateAccountFragmentCallbacks)parentActivity;
        }
    }

    /**
     * Checks credentials
     * @return true if credentials condition is all right
     */
    private boolean checkCredentials(String email, String password, String fullName) {
        // Collects every empty field instead of stopping at the first, so all of them are marked
        // and shaken together. For example, a filled email with an empty password and name gives a
        // list of two views.
        List<View> editList = new ArrayList<>();

        if (email.length() == 0) {
            editList.add(mEditTextEmail);
            mEditTextEmail.setError(getString(R.string.login_username_password_cannot_be_empty));
        }

        if (password.length() == 0) {
            editList.add(mEditTextPassword);
            mEditTextPassword.setError(getString(R.string.login_username_password_cannot_be_empty));
        }

        if (fullName.length() == 0) {
            editList.add(mEditTextFullName);
            mEditTextFullName.setError(getString(R.string.login_username_password_cannot_be_empty));
        }

        // Any empty field fails the check. The shake animation runs on the collected views, and a
        // single long toast repeats the error.
        if (editList.size() > 0) {
            AnimationHelper.shakeViews(mEditTextEmail.getContext(), editList.toArray(new View[0]));

            showToast(mEditTextEmail.getContext(), R.string.login_username_password_cannot_be_empty, Toast.LENGTH_LONG);
            return false;
        }

        return true;
    }

    /**
     * Creates new instance with prefilled email
     */
    public static Fragment newInstance(String email) {
        Fragment fragment = new CreateAccountFragment();
        Bundle args = new Bundle();
        // Stored in the arguments bundle, which the framework keeps across fragment recreation, so
        // onViewCreated can read it back.
        args.putString(EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callback interface for fragment
     */
    public interface CreateAccountFragmentCallbacks {
        /**
         * Each method carries the current field text at the moment of the click.
         */
        void onCreateAccountFragmentCreateAccountClicked(String email, String password, String fullName);

        void onCreateAccountFragmentAlreadyHaveAccountClicked(String email);
    }

}
