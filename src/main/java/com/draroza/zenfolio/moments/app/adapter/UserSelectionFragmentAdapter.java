/*
 * Pages through the users of a group model, giving each page a user info fragment built from that
 * user's login name and a light or dark theme. setGroupModel stores the model and calls reload,
 * which copies the model's username list and user list and tells the pager the data changed; until
 * then getCount is zero. The page count follows the username list. Where the user list covers a
 * position, it supplies both the login name and the theme, taken from that user's site options.
 */
package com.draroza.zenfolio.moments.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.moments.app.Config;
import com.draroza.zenfolio.moments.app.core.Constants;
import com.draroza.zenfolio.moments.app.core.GroupModel;
import com.draroza.zenfolio.moments.app.fragment.UserInfoViewFragment2;

import java.util.List;

public class UserSelectionFragmentAdapter extends FragmentStatePagerAdapter {
    private List<String> mUsernameList;
    private List<UserWithOptions> mUserList;
    private GroupModel mGroupModel;

    public UserSelectionFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Light is the default. A theme option whose value is neither dark nor light leaves the
        // theme as it is, and when several theme options appear, the last one with a known value
        // wins.
        Config.AppTheme theme = Config.AppTheme.LIGHT;
        String loginName = null;

        if (mUserList != null && mUserList.size() > position) {
            UserWithOptions userWithOptions = mUserList.get(position);
            if (userWithOptions != null) {
                loginName = userWithOptions.getLoginName();
                UserWithOptions.SiteOption[] siteOptions = userWithOptions.getSiteOptions();
                if (siteOptions != null) {
                    for (UserWithOptions.SiteOption siteOption : siteOptions) {
                        if (Constants.SITE_OPTIONS_CLIENT_APP_THEME.equals(siteOption.getName())) {
                            if (Constants.SITE_OPTIONS_DARK.equals(siteOption.getValue())) {
                                theme = Config.AppTheme.DARK;
                            } else if (Constants.SITE_OPTIONS_LIGHT.equals(siteOption.getValue())) {
                                theme = Config.AppTheme.LIGHT;
                            }
                        }
                    }
                }
            }
        } else {
            // Positions beyond the user list fall back to the plain username list, and those pages
            // keep the light theme.
            loginName = mUsernameList.get(position);
        }

        return UserInfoViewFragment2.newInstance(loginName, theme);
    }

    @Override
    public int getCount() {
        return mUsernameList != null ? mUsernameList.size() : 0;
    }

    public void reload() {
        if (mGroupModel != null) {
            mUsernameList = mGroupModel.getUsernameList();
            mUserList = mGroupModel.getUserList();

            notifyDataSetChanged();
        }
    }

    public void setGroupModel(GroupModel model) {
        mGroupModel = model;

        reload();
    }
}
