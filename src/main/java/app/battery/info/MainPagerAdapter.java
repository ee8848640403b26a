package app.battery.info;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import zaka.com.amperemeter.R;

/**
 * Supplies two pages: position 0 is BatteryInfoFragment and position 1 is BatteryFragment.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    Context context;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /*
     * Number of pages shown
     */
    @Override
    public int getCount() {
        // Must stay in step with the cases in getPageTitle and getItem. A position above 1 would get a blank title
        // and a null fragment.
        return 2; // 2 Fragments Pages here.
    }

    /*
     * Title of each page
     */
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.info);
            case 1:
                return context.getString(R.string.more);
        }
        // A single space, not an empty string, for any position other than 0 or 1.
        return " ";
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position other than 0 or 1.
        Fragment frag= null;

        switch (position) {
            case 0:
                // First page
                frag = new BatteryInfoFragment();                notifyDataSetChanged();
                break;
            case 1:
                // Second page
                frag = new BatteryFragment();
                notifyDataSetChanged();
                break;
        }


        return frag;

    }
}
