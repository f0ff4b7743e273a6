/*
 * Dialog that tells whether a group element's access has expired, or when it will expire, and
 * offers an email button and a cancel button. The title and heading both name the element through
 * FormatUtils. A missing expiry date closes the dialog at once.
 */
package com.draroza.zenfolio.moments.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.core.DialogHelper;
import com.draroza.zenfolio.moments.app.util.TextUtils;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.Date;

public class GroupExpiredDialog extends BaseDialog {
	private final DialogHelper.OnDialogClickListener mListener;
	private final GroupElement mGroupElement;
	private Button mButtonCancel;
	private Button mButtonEmail;
	private TextView mTextViewHeading;

	public GroupExpiredDialog(Context context, GroupElement groupElement, DialogHelper.OnDialogClickListener listener) {
		super(context);
		mListener = listener;
		mGroupElement = groupElement;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group_expired);
		setTitle(TextUtils.createCustomFontText(mTypefaceSpan, String.format(getContext().getString(R.string._s_expiration), FormatUtils.getZenfolioObjectName(getContext(), mGroupElement))));

		mButtonCancel = (Button) findViewById(R.id.buttonCancel);
		mButtonEmail = (Button) findViewById(R.id.buttonEmail);
		mTextViewHeading = (TextView) findViewById(R.id.textViewHeading);

		// The element must carry an access descriptor; without an expiry date the dialog cancels
		// itself and skips wiring the buttons.
		DateTime expiresOn = mGroupElement.getAccessDescriptor().getExpiresOn();
		if (expiresOn == null) {
			cancel();
			return;
		}

		// Milliseconds until expiry: an expiry one hour past gives -3,600,000, which selects the
		// expired text; zero counts as expired too.
		long expiresAfter = expiresOn.getValue().getTime() - new Date().getTime();
		String heading;
		if (expiresAfter <= 0L) {
			heading = String.format(getContext().getString(R.string.group_gallery_is_expired), FormatUtils.getZenfolioObjectName(getContext(), mGroupElement));
		} else {
			heading = String.format(getContext().getString(R.string.group_gallery_expires_in_), FormatUtils.getZenfolioObjectName(getContext(), mGroupElement), FormatUtils.formatDate(expiresOn.getValue()));
		}

		mTextViewHeading.setText(heading);

		mButtonEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes first with dismiss, so an OnCancelListener is not triggered, then reports
				// yes.
				dismiss();
				mListener.onYesClicked();
			}
		});

		mButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel() fires any OnCancelListener before the listener hears no.
				cancel();
				mListener.onNoClicked();
			}
		});
	}
}
