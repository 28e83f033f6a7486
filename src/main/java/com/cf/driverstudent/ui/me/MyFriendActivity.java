/*
 * Hosts ContactListFragment as a searchable friend list. On first creation it adds the fragment
 * under the tag "contact". When the activity is recreated, the fragment manager has already
 * restored the fragment. It is then found again by that tag, given the friend flag again, and
 * brought to the front through setCurrentFragment, which shows it and hides every other fragment
 * in the manager.
 */
package com.cf.driverstudent.ui.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cf.driverstudent.R;
import com.cf.driverstudent.chat.ui.ContactListFragment;
import com.cf.driverstudent.ui.template.BaseActivity;

import java.util.List;

public class MyFriendActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private ContactListFragment contactListFragment;
    private String tag;

    public MyFriendActivity() {
        super(R.layout.act_my_friend);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleTv.setText("我的好友");

        fragmentManager = getSupportFragmentManager();
        contactListFragment = new ContactListFragment();

        // A null state means first creation; after recreation the manager restores the fragment
        // itself, so adding it again would leave two copies.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            contactListFragment = new ContactListFragment();
            contactListFragment.setMyFriend(true);
            // The tag "contact" is the key the restore branch uses to find this fragment again.
            fragmentTransaction.add(R.id.container, contactListFragment,
                    "contact").show(contactListFragment);
            fragmentTransaction.commit();
        } else {
            contactListFragment = (ContactListFragment) fragmentManager
                    .findFragmentByTag("contact");
            // The flag is set again on the restored instance.
            contactListFragment.setMyFriend(true);
            // Nothing is saved under a key: the one fragment is the one added under "contact".
            tag = "contact";
            setCurrentFragment(fragmentManager.findFragmentByTag(tag));
        }

        // Applied in both branches, so the restored instance is searchable as well.
        contactListFragment.setCanSearch(true);
    }

    /**
     * A single transaction shows the given fragment and hides every other fragment in the manager;
     * matching is by object identity.
     */
    public void setCurrentFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        List<Fragment> list = fragmentManager.getFragments();
        for (Fragment temp : list) {
            if (temp == fragment) {
                fragmentTransaction.show(temp);
            } else {
                fragmentTransaction.hide(temp);
            }
        }
        fragmentTransaction.commit();
    }
}
