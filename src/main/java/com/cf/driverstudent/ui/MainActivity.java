/*
 * Hosts the four tabs (center, appointment, circle and me), pairing each tab TextView with the
 * fragment slot at the same array index. initView wires the clicks and selects tab 0. Each click
 * runs selectTab, which in one transaction marks only the chosen tab selected, hides every other
 * fragment already made, and adds or shows the chosen one.
 */
package com.cf.driverstudent.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.ui.appointment.StudentAppointmentFragment;
import com.cf.driverstudent.ui.center.CenterFragment;
import com.cf.driverstudent.ui.circle.CircleFragment;
import com.cf.driverstudent.ui.me.MeFragment;
import com.cf.driverstudent.ui.template.BaseActivity;

/**
 * The screen that sign-in opens: the four-tab bar over the tab container. Tabs are switched with
 * hide/show, so each tab's fragment keeps its state; a tab's fragment is made when it is first
 * shown.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private TextView[] tabs;
    /**
     * Slots follow the order of tabs (0 center, 1 appointment, 2 circle, 3 me) and stay null until
     * that tab is first chosen.
     */
    private Fragment[] fragments = new Fragment[4];

    public MainActivity() {
        super(R.layout.act_main, false);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Puts this activity in a static field of ProjectApplication, where other code can reach
        // it.
        ProjectApplication.mainActivity = this;
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_center), (TextView) findViewById(R.id.tv_appoint),
                (TextView) findViewById(R.id.tv_circle), (TextView) findViewById(R.id.tv_me)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        selectTab(0);
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new CenterFragment();
            case 1:
                return new StudentAppointmentFragment();
            case 2:
                return new CircleFragment();
            // Index 3, and any index outside 0 to 2, gives MeFragment.
            default:
                return new MeFragment();
        }
    }

    private void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            // Fragments not yet made have nothing to hide, and the chosen one is skipped so it is
            // not hidden and shown in the same transaction.
            if (i != index && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            transaction.add(R.id.tab_container, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // commit schedules the transaction on the main thread rather than running it at once.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Matching is by identity with the clicked view. Choosing the tab already shown just
            // shows its fragment again.
            if (tabs[i] == v) {
                selectTab(i);
            }
        }
    }
}
