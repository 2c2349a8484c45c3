/*
 * Maps pager positions 0, 1 and 2 to new instances of three setting fragments.
 */
package ixvitia.daba.settingPage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The setting pages, in the same order as SettingPage's tabs: change password, profile, user
 * service.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                return new SettingPageChangePass();
            case 1:
                return new SettingPageProfile();
            case 2:
                return new SettingPageUserService();
        }
        // Positions outside 0..2 yield null; getCount keeps the pager within that range.
        return null;
    }

    @Override
    public int getCount() {
        // This must stay equal to the number of cases in getItem.
        return 3;
    }
}
