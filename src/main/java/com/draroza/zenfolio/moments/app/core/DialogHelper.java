/*
 * Builds and immediately shows Android alert and progress dialogs, so a caller gets an error,
 * info, question, choice or progress prompt with one call. Several resource-id overloads turn ids
 * into strings with Context.getString and hand off to a string overload. Most methods return the
 * shown Dialog so the caller can dismiss it later. showCustomInfoDialog, showCustomQuestionDialog,
 * showCustomMultipleChoiceDialog and showAskForRecommendationsDialog return nothing, and they wrap
 * every visible string with TextUtils.createCustomFontText using the given TypefaceSpan. Button
 * results reach callers either as plain DialogInterface.OnClickListener calls or through the
 * nested OnDialogClickListener and OnDialogMultipleChoiceClickListener callbacks.
 */
package com.draroza.zenfolio.moments.app.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.util.TextUtils;
import com.draroza.zenfolio.moments.app.util.TypefaceSpan;

public class DialogHelper {

    /**
     * Error dialog built from resource ids, with the info icon. Back press and outside taps cannot
     * close it, so OK is the only way out. The optional listener runs first and gets the dialog
     * and the neutral button's which value. The dialog is cancelled after that.
     */
    public static Dialog showErrorDialog(final Context context,
                                         int titleResId, int messageResId, final DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageResId);
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(titleResId);

        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onClick(dialog, id);
                }
                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * The same dialog with no callback, so OK only cancels it.
     */
    public static Dialog showErrorDialog(final Context context,
                                         int titleResId, int messageResId) {
        return showErrorDialog(context, titleResId, messageResId, null);
    }

    /**
     * The string-message form differs from the resource-id form in two ways: it uses the alert
     * icon, and it takes no listener. OK simply cancels.
     */
    public static Dialog showErrorDialog(final Context context,
                                         int titleResId, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(titleResId);

        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Passes a null listener to the resource-id overload, which resolves both strings and then
     * reaches the string version.
     */
    public static Dialog showInfoDialog(final Context context, int titleId, int messageId) {
        return showInfoDialog(context, titleId, messageId, null);
    }

    public static Dialog showInfoDialog(final Context context, String title, String message) {
        return showInfoDialog(context, title, message, null);
    }

    /**
     * Non-cancelable dialog with one button. A null listener is replaced by one that cancels, so
     * OK always has a handler. A supplied listener takes over the OK click and receives
     * DialogInterface.BUTTON_NEUTRAL as which.
     */
    public static Dialog showInfoDialog(final Context context, String title, String message, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(title);

        if (listener == null) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        builder.setNeutralButton(android.R.string.ok, listener);

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Resolves both ids first, so this overload shares the listener handling of the string
     * overload.
     */
    public static Dialog showInfoDialog(final Context context, int titleResId, int messageResId, final DialogInterface.OnClickListener listener) {

        return showInfoDialog(context, context.getString(titleResId), context.getString(messageResId), listener);
    }

    /**
     * Yes/No dialog that only a button can close. Each button closes the dialog first and then
     * calls the listener. With a null listener both buttons just close it. onNeutralClicked is
     * never called from this dialog.
     */
    public static Dialog showQuestionDialog(Context context, String title, String message, final OnDialogClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(title);

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();

                if (listener != null) {
                    listener.onYesClicked();
                }
            }
        });
        // No uses cancel where Yes uses dismiss. No OnCancelListener is set here, so both only
        // close the dialog.
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();

                if (listener != null) {
                    listener.onNoClicked();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Resolves title and message ids to strings and hands off to the string overload.
     */
    public static Dialog showQuestionDialog(Context context, int titleResId, int messageResId, final OnDialogClickListener listener) {

        return showQuestionDialog(context, context.getString(titleResId), context.getString(messageResId), listener);
    }

    /**
     * itemsResId is read as an array resource of item labels. selectedValues sets the starting
     * checks and is updated in place, so its length must equal the item count.
     */
    public static Dialog showMultipleChoiceDialog(Context context, int titleResId, int itemsResId, final boolean[] selectedValues, final OnDialogClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResId);
        // Each toggle is written straight into selectedValues, so when the dialog closes the array
        // holds the final checks. For example, starting from {true,false}, tapping item 1 gives
        // {true,true}. Choosing No does not undo these writes. The dialog is left cancelable, so
        // back press closes it without calling the listener.
        builder.setMultiChoiceItems(itemsResId, selectedValues, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which, boolean isChecked) {
                selectedValues[which] = isChecked;
            }
        });
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();

                if (listener != null) {
                    listener.onYesClicked();
                }
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();

                if (listener != null) {
                    listener.onNoClicked();
                }
            }
        });
        builder.setIcon(R.drawable.zenfolio_icon);

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Works like the resource-array version but takes the labels directly, so options.length must
     * equal selectedValues.length.
     */
    public static Dialog showMultipleChoiceDialog(Context context, int titleResId, CharSequence[] options, final boolean[] selectedValues, final OnDialogClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResId);
        builder.setMultiChoiceItems(options, selectedValues, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which, boolean isChecked) {
                selectedValues[which] = isChecked;
            }
        });
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();

                if (listener != null) {
                    listener.onYesClicked();
                }
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();

                if (listener != null) {
                    listener.onNoClicked();
                }
            }
        });
        builder.setIcon(R.drawable.zenfolio_icon);

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Tappable list built from a string-array resource. The listener's which is the index of the
     * tapped item, and a tap closes the dialog. Back press closes it without calling the listener.
     */
    public static Dialog showOptionsDialog(Context context, int titleId, int arrayId, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setItems(arrayId, listener);
        builder.setIcon(R.drawable.ic_launcher);

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Same list, built from a CharSequence array. which indexes into items.
     */
    public static Dialog showOptionsDialog(Context context, int titleId, CharSequence[] items, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setItems(items, listener);
        builder.setIcon(R.drawable.ic_launcher);

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Rows come from the adapter's views, and which is the adapter position that was tapped.
     */
    public static Dialog showOptionsDialog(Context context, int titleId, ListAdapter adapter, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setAdapter(adapter, listener);
        builder.setIcon(R.drawable.ic_launcher);

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    // The listener receives 0 for positive, 1 for neutral and 2 for negative button
    public Dialog showThreeButtonDialog(final Context context, int titleResId, int messageResId,
                                        int positiveButtonResId, int neutralButtonResId, int negativeButtonResId, final DialogInterface.OnClickListener listener) {

        // Unlike the other helpers this method is not static, so it needs a DialogHelper instance.
        // Every button calls the listener before it dismisses the dialog, and there is no null
        // check, so the listener must be non-null.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageResId);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(titleResId);

        builder.setPositiveButton(positiveButtonResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, 0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeButtonResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, 2);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(neutralButtonResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, 1);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * ProgressDialog.show creates and shows the dialog in one call. When cancelable is true, back
     * press can close it.
     */
    public static Dialog showProgressDialog(Context context,
                                            int titleResId, int messageResId, boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(context, context.getString(titleResId), context.getString(messageResId), indeterminate, cancelable);
    }

    public static Dialog showCustomDialog(final Context context, int layoutId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The layout is inflated with no parent, so the layout_ attributes on its root view are
        // not applied. The returned dialog lets the caller find views inside it and dismiss it.
        View customView = LayoutInflater.from(context).inflate(layoutId, null);
        builder.setView(customView);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * The dialog is created but not shown. Callers set a message through the wrapper and then call
     * show. Back press cannot close it, so the caller must dismiss it.
     */
    public static CustomProgressDialog createCustomProgressDialog(Context context, TypefaceSpan tfs) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        return new CustomProgressDialog(dialog, tfs);
    }

    public static void showCustomInfoDialog(Context context, int messageId, TypefaceSpan tfs) {
        // Start of a chain: the message id becomes a string, then the title is null, the
        // okListener is null and the button label defaults, ending in the full overload.
        showCustomInfoDialog(context, context.getString(messageId), tfs);
    }

    public static void showCustomInfoDialog(Context context, CharSequence message, TypefaceSpan tfs) {
        showCustomInfoDialog(context, null, message, tfs, null);
    }

    public static void showCustomInfoDialog(Context context, CharSequence title, CharSequence message, TypefaceSpan tfs, final DialogInterface.OnClickListener okListener) {
        // Supplies the ok_label string as the button text.
        showCustomInfoDialog(context, title, message, context.getString(R.string.ok_label), tfs, okListener);
    }

    public static void showCustomInfoDialog(Context context, CharSequence title, CharSequence message, CharSequence okButtonLabel, TypefaceSpan tfs, final DialogInterface.OnClickListener okListener) {
        // A null title falls back to app_name. okListener, if present, runs before dismiss and
        // gets the positive button's which value. Nothing is returned, so the caller cannot close
        // this dialog. It stays cancelable, and back press skips okListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(TextUtils.createCustomFontText(tfs, message));
        builder.setTitle(TextUtils.createCustomFontText(tfs, title != null ? title : context.getString(R.string.app_name)));
        builder.setPositiveButton(TextUtils.createCustomFontText(tfs, okButtonLabel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (okListener != null) {
                    okListener.onClick(dialog, which);
                }
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    public static void showCustomQuestionDialog(Context context, int messageId, int yesLabelId, int noLabelId, TypefaceSpan tfs, final OnDialogClickListener listener) {
        // All three ids resolve to non-null strings, so both buttons always appear and the
        // listener must be non-null.
        showCustomQuestionDialog(context, context.getString(messageId), context.getString(yesLabelId), context.getString(noLabelId), tfs, listener);
    }

    /**
     * A null label leaves out that button. The message becomes the title, and no message body is
     * set. The listener is called without a null check, so any dialog with a button needs one.
     */
    public static void showCustomQuestionDialog(Context context, CharSequence message, CharSequence yesLabel, CharSequence noLabel, TypefaceSpan tfs, final OnDialogClickListener listener) {
        // The dialog is cancelable, so back press closes it without calling either listener
        // method.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_launcher);
        if (yesLabel != null) {
            builder.setPositiveButton(TextUtils.createCustomFontText(tfs, yesLabel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.dismiss();
                    listener.onYesClicked();
                }
            });
        }
        if (noLabel != null) {
            builder.setNegativeButton(TextUtils.createCustomFontText(tfs, noLabel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.dismiss();
                    listener.onNoClicked();
                }
            });
        }
        builder.setTitle(TextUtils.createCustomFontText(tfs, message));
        Dialog dialog = builder.create();
        dialog.show();
    }

    public static void showCustomMultipleChoiceDialog(Context context, int messageId, int arrayId, TypefaceSpan tfs, final OnDialogMultipleChoiceClickListener listener) {
        showCustomMultipleChoiceDialog(context, context.getString(messageId), arrayId, tfs, listener);
    }

    public static void showCustomMultipleChoiceDialog(Context context, CharSequence message, int arrayId, TypefaceSpan tfs, final OnDialogMultipleChoiceClickListener listener) {
        // Shows a tap-to-pick list, not checkboxes. A tap closes the dialog and reports the index
        // through onChoice. onCancelClicked is not called from here, and listener must be
        // non-null.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(TextUtils.createCustomFontText(tfs, message));

        // Every label is wrapped with the font span. customLabels keeps the order of the array, so
        // which equals the index of the same entry in the string-array resource.
        String[] labels = context.getResources().getStringArray(arrayId);
        CharSequence[] customLabels = new CharSequence[labels.length];
        for (int i = 0; i < labels.length; i++) {
            customLabels[i] = TextUtils.createCustomFontText(tfs, labels[i]);
        }
        builder.setItems(customLabels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onChoice(which);
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Used by the question, multiple-choice and recommendation dialogs. In this file only
     * showAskForRecommendationsDialog calls onNeutralClicked.
     */
    public interface OnDialogClickListener {

        void onYesClicked();

        void onNoClicked();

        void onNeutralClicked();
    }

    public interface OnDialogMultipleChoiceClickListener {

        /**
         * Receives the index of the tapped entry within the string array.
         */
        void onChoice(int which);

        void onCancelClicked();
    }

    /**
     * Wraps a ProgressDialog so that every message shown carries the font span, while the plain
     * text stays available through getMessage.
     */
    public static final class CustomProgressDialog {

        private final ProgressDialog mDialog;
        private final TypefaceSpan mTypefaceSpan;
        /**
         * The last unstyled message given to setMessage. It is null until the first call.
         */
        private CharSequence mMessage;

        public CustomProgressDialog(ProgressDialog dialog, TypefaceSpan tfs) {
            mDialog = dialog;
            mTypefaceSpan = tfs;
        }

        public void setMessage(CharSequence message) {
            // The styled text goes to the dialog, but the original is stored, so getMessage
            // returns text without the span.
            mDialog.setMessage(TextUtils.createCustomFontText(mTypefaceSpan, message));
            mMessage = message;
        }

        public void setMessage(int resId) {
            // Resolves the id through the wrapped dialog's own context, so no Context has to be
            // kept here.
            setMessage(mDialog.getContext().getString(resId));
        }

        public void show() {
            mDialog.show();
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        public boolean isShowing() {
            return mDialog.isShowing();
        }

        public CharSequence getMessage() {
            return mMessage;
        }
    }

    public static void showAskForRecommendationsDialog(Context context, TypefaceSpan tfs, final OnDialogClickListener onDialogClickListener) {

        // Three-button prompt. Its message and button labels come from the rate_app_* strings, and
        // its title is app_name. Yes dismisses, while No and the neutral button cancel. Each
        // closes the dialog before calling its listener method.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(TextUtils.createCustomFontText(tfs, context.getString(R.string.rate_app_dialog_title_label)));
        // Only the buttons close this dialog. The listener must be non-null for every button.
        builder.setCancelable(false);

        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(TextUtils.createCustomFontText(tfs, context.getString(R.string.app_name)));

        builder.setPositiveButton(TextUtils.createCustomFontText(tfs, context.getString(R.string.rate_app_yes_button_label)), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
                onDialogClickListener.onYesClicked();
            }
        });

        builder.setNegativeButton(TextUtils.createCustomFontText(tfs, context.getString(R.string.rate_app_no_button_label)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                onDialogClickListener.onNoClicked();
            }
        });

        builder.setNeutralButton(TextUtils.createCustomFontText(tfs, context.getString(R.string.rate_app_neutral_button_label)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                onDialogClickListener.onNeutralClicked();
            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
