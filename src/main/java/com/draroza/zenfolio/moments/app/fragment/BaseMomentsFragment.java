/*
 * Gives moments screens a shared base that forwards title, font, snackbar, sharing and favorites
 * requests to the hosting BaseMomentsActivity. It builds the group options dialog, choosing its
 * item set from the group model's moment lookup for the element and its parents. It also builds
 * the confirmation dialogs that remove moments and then call the subclass's onUpdateView so it can
 * redraw. Options menus from subclasses that call through to onCreateOptionsMenu here are tinted
 * from the theme and set in the custom font.
 */
package com.draroza.zenfolio.moments.app.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.moments.app.activity.BaseMomentsActivity;
import com.draroza.zenfolio.moments.app.core.DialogHelper;
import com.draroza.zenfolio.moments.app.core.GroupModel;
import com.draroza.zenfolio.moments.app.core.MomentsProvider;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for moments fragments
 */
public abstract class BaseMomentsFragment extends Fragment {

    /**
     * Casts the host to BaseMomentsActivity, so a different host throws ClassCastException. Every
     * forwarding method here needs the fragment attached, because getActivity returns null
     * otherwise.
     */
    public BaseMomentsActivity getBaseActivity() {
        return (BaseMomentsActivity)getActivity();
    }

    /**
     * Called after the user confirms a moment deletion in either delete dialog, so subclasses can
     * reload what they show.
     */
    abstract public void onUpdateView() ;

    // shortcut for purpose of substitute original method with similar one from activity
    protected SpannableString createCustomFontText(CharSequence string) {
        return getBaseActivity().createCustomFontText(string);
    }

    // shortcut for purpose of substitute original method with similar one from activity
    protected SpannableString createCustomFontText(int resId) {
        return getBaseActivity().createCustomFontText(resId);
    }

    // shortcut for purpose of substitute original method with similar one from activity
    protected void setActionBarTitle(int resId) {
        getBaseActivity().setActionBarTitle(resId);
    }

    // shortcut for purpose of substitute original method with similar one from activity
    protected void setActionBarTitle(CharSequence text) {
        getBaseActivity().setActionBarTitle(text);
    }

    // shortcut for purpose of substitute original method with similar one from activity
    protected void setActionBarSubtitle(int resId) {
        getBaseActivity().setActionBarSubtitle(resId);
    }

    // shortcut for purpose of substitute original method with similar one from activity
    protected void setActionBarSubtitle(CharSequence text) {
        getBaseActivity().setActionBarSubtitle(text);
    }

    /**
     * Applies custom font to menu items and their submenu items
     */
    protected void applyFont(Menu menu) {
        // Walks the top-level items. For each item with a non-empty submenu it restyles the
        // submenu's items first and then the item itself. Only one submenu level is visited, since
        // applyFont(MenuItem) does not recurse.
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); ++j) {
                    applyFont(subMenu.getItem(j));
                }
            }
            applyFont(item);
        }
    }

    protected void applyFont(MenuItem item) {
        // Replaces the title with the host activity's custom-font version of the same text.
        item.setTitle(createCustomFontText(item.getTitle()));
    }

    /**
     * Show options for group
     * @param groupElement
     */
    protected void showGroupOptions(final GroupElement groupElement) {
        // Does nothing when the fragment is not attached, since the dialog needs the host activity
        // and its application.
        if (isAdded()) {
            final GroupModel groupModel = getBaseActivity().getMyApplication().getGroupModel();
            // A positive id means the element itself is already a moment; zero or a negative value
            // is read as not in moments.
            final long momentId = groupModel.getMomentForGroup(groupElement.getId());
            final boolean isInMoments = momentId > 0;

            // check parent
            boolean isMomentParent = false;
            // Parents are checked only when the element is not a moment itself. Only Group and
            // PhotoSet carry parent ids; other element types leave parentIds null and
            // isMomentParent false.
            if (!isInMoments) {
                long[] parentIds = null;
                if (groupElement instanceof Group) {
                    parentIds = ((Group)groupElement).getParentGroups();
                } else if (groupElement instanceof PhotoSet) {
                    parentIds = ((PhotoSet)groupElement).getParentGroups();
                }

                if (parentIds != null && parentIds.length > 0) {
                    // Stops at the first parent that maps to a positive moment id, since one such
                    // parent is enough.
                    for (long parentId : parentIds) {
                        final long parentMomentId = groupModel.getMomentForGroup(parentId);
                        if (parentMomentId > 0) {
                            isMomentParent = true;
                            break;
                        }
                    }
                }
            }

            // Picks the item set. For example, momentId 12 picks the 2nd set. momentId 0 with a
            // parent mapped to moment 7 picks the 3rd set. No match anywhere picks the default
            // set. onChoice below maps indices 0 to 3 the same way whichever set is shown.
            final int itemsArrayId = isInMoments ?
                    R.array.group_options_2nd_items
                    : isMomentParent ? R.array.group_options_3rd_items
                    : R.array.group_options_items;

            DialogHelper.showCustomMultipleChoiceDialog(getActivity(), R.string.group_options_label,
                    itemsArrayId,
                    getBaseActivity().getTypefaceSpan(),
                    new DialogHelper.OnDialogMultipleChoiceClickListener() {
                @Override
                public void onChoice(int which) {
                    switch (which) {
                        case 0: // information
                            getBaseActivity().showGroupInfoActivity(groupElement.getId());
                            break;

                        case 1: // share
                            getBaseActivity().shareGroupElement(groupElement);
                            break;

                        case 2: // refresh group
                            getBaseActivity().refreshGroup(groupElement);
                            break;

                        case 3: // add to moments / remove from moments
                            // isInMoments and momentId are captured when the dialog opens. Index 3
                            // therefore removes that moment after a second confirmation, or
                            // otherwise hands the element to the activity to add.
                            if (isInMoments) {
                                List<Long> momentIds = new ArrayList<>();
                                momentIds.add(momentId);
                                askAndDeleteMoments(momentIds);
                            } else {
                                getBaseActivity().addAskToMoments(groupElement);
                            }
                            break;
                    }
                }

                @Override
                public void onCancelClicked() {
                    // nothing is called in that case
                }
            });
        }
    }

    /**
     * Asks and deletes moment
     * @param moment
     */
    protected void askAndDeleteMoment(final MomentsProvider.MomentObject moment) {
        // The confirmation text is a format string filled with the group's display name from
        // FormatUtils.
        final String message = String.format(getString(R.string.do_you_really_want_to_delete_this_moment_),
                FormatUtils.getZenfolioObjectName(getActivity(), moment.getGroup()));
        DialogHelper.showCustomQuestionDialog(getActivity(), message,
                getString(R.string.yes_label),
                getString(R.string.no_label),
                getBaseActivity().getTypefaceSpan(),
                new DialogHelper.OnDialogClickListener() {
            @Override
            public void onYesClicked() {
                // Removes the moment by its id and then lets the subclass redraw. No and the
                // neutral button leave everything unchanged.
                getBaseActivity().removeFromMoments(moment.getMoment().getId());
                onUpdateView();
            }

            @Override
            public void onNeutralClicked() {
                // nothing is called in that case
            }

            @Override
            public void onNoClicked() {
                // nothing is called in that case
            }
        });

    }

    /**
     * Asks and removes inserted moment ids
     * @param momentIds
     */
    protected void askAndDeleteMoments(final List<Long> momentIds) {
        // Unlike askAndDeleteMoment, this uses a fixed message without a name, so it fits any
        // number of ids.
        DialogHelper.showCustomQuestionDialog(getActivity(), R.string.do_you_really_want_to_delete_this_moment,
                R.string.yes_label, R.string.no_label,
                getBaseActivity().getTypefaceSpan(),
                new DialogHelper.OnDialogClickListener() {
            @Override
            public void onYesClicked() {
                // Each id is removed separately, and the view is updated once after the loop. An
                // empty list only triggers the update.
                for (long momentId : momentIds) {
                    getBaseActivity().removeFromMoments(momentId);
                }
                onUpdateView();
            }

            @Override
            public void onNeutralClicked() {
                // nothing is called in that case
            }

            @Override
            public void onNoClicked() {
                // nothing is called in that case
            }
        });
    }

    /**
     * Creates and shows share activity
     */
    public void showShareFavoritesToPhotographerActivity(String clientEmail, String photographerLogin, String photographerName, long setId) {
        getBaseActivity().showShareFavoritesToPhotographerActivity(clientEmail, photographerLogin, photographerName, setId);
    }

    /**
     * Creates and shows share activity
     */
    public void showShareFavoritesToFriendActivity(String clientEmail, String photographerLogin, long setId) {
        getBaseActivity().showShareFavoritesToFriendActivity(clientEmail, photographerLogin, setId);
    }

    /**
     * Shows favorites activity
     */
    protected void showFavoritesActivity() {
        getBaseActivity().showFavoritesActivity();
    }

    /**
     * Handles error code
     * @param error
     */
    protected void handleErrorCode(ErrorCode error) {
        // Only an unauthenticated error is acted on: it opens the auth screen for the current
        // photographer, with null as the second argument. Every other code is ignored.
        if (error == ErrorCode.E_NOTAUTHENTICATED) { // user needs authentication
            final String photographerName = getBaseActivity().getMyApplication().getConfig().getCurrentPhotographerName();
            getBaseActivity().showAuthActivity(photographerName, null);
        }
    }

    /**
     * Sets favorites photos to parent activity
     * @param photosToBeAdded
     */
    public void setFavoritePhotos(List<Photo> photosToBeAdded, List<Photo> photosToBeRemoved) {
        getBaseActivity().setFavoritePhotos(photosToBeAdded, photosToBeRemoved);
    }

    // pass a message to host activity
    protected void showSnackBar(CharSequence message, int duration) {
        getBaseActivity().showSnackBar(message, duration);
    }

    protected void showToast(Context context, int resId, int duration) {
        // Builds the toast text from the string resource through the host's custom font, so the
        // host must be attached when this runs.
        Toast.makeText(context, createCustomFontText(getString(resId)), duration).show();
    }

    // changes fragment tint colors according to theme
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without an attached activity there is no theme to read, so the menu is left untouched.
        if (getActivity() != null) {
            Resources.Theme theme = getActivity().getTheme();

            for (int i = 0; i < menu.size(); ++i) {
                final MenuItem item = menu.getItem(i);
                Drawable drawable = item.getIcon();
                if (drawable != null) {
                    // mutate gives this item its own drawable state, so the color filter and alpha
                    // do not spill onto other users of the same icon resource.
                    drawable.mutate();
                    final TypedValue typedValue = new TypedValue();
                    // The theme's tint_color attribute is resolved with references followed, so
                    // typedValue.data holds the final color. SRC_ATOP paints that color over the
                    // icon's opaque pixels.
                    theme.resolveAttribute(R.attr.tint_color, typedValue, true);
                    drawable.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_ATOP);
                    // An alpha of 224 out of 255 leaves the icon about 88 percent opaque.
                    drawable.setAlpha(224);
                }
            }

            // Fonts are applied after tinting, to the top-level items and to items one submenu
            // level down.
            applyFont(menu);
        }
    }
}
