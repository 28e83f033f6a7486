/*
 * Hosts the chat page. Two child fragments, the conversation list and the contact list, share one
 * container and are switched with show and hide. A third tab opens CircleActivity instead of
 * switching children. tag records the active tab and decides which child onResume refreshes. On
 * first creation both children are added with chat shown; on recreation they are found by tag and
 * the saved tag is restored. updateBadgeNum sets the three badges from the unread chat count and
 * the user's MsgNumDto.
 */
package com.cf.driverstudent.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.chat.ui.ContactListFragment;
import com.cf.driverstudent.chat.ui.ConversationListFragment;
import com.cf.driverstudent.model.dto.MsgNumDto;
import com.cf.driverstudent.ui.template.BaseFragment;
import com.cf.driverstudent.util.CommonUtils;
import com.cf.driverstudent.util.IntentUtil;
import com.easemob.easeui.domain.User;

import java.util.List;

public class CircleFragment extends BaseFragment implements View.OnClickListener {
    private FragmentManager fragmentManager;
    private ConversationListFragment conversationListFragment;
    private ContactListFragment contactListFragment;
    private TextView chatTv;
    private TextView contactTv;
    private TextView circleTv;

    private TextView chatBadgeTv;
    private TextView circleBadgeTv;
    private TextView contactBadgeTv;
    /**
     * Holds "chat", "contact" or "circle". Only the first two name a child fragment.
     */
    private String tag;

    public CircleFragment() {
        super(R.layout.frg_circle);
    }

    @Override
    protected void initView(Bundle instance) {
        leftIv.setVisibility(View.INVISIBLE);
        titleTv.setText("驾培圈");
        fragmentManager = this.getChildFragmentManager();
        chatTv = (TextView) rootView.findViewById(R.id.chatTv);
        contactTv = (TextView) rootView.findViewById(R.id.contactTv);
        circleTv = (TextView) rootView.findViewById(R.id.circleTv);

        chatBadgeTv = (TextView) rootView.findViewById(R.id.chatBadgeTv);
        circleBadgeTv = (TextView) rootView.findViewById(R.id.circleBadgeTv);
        contactBadgeTv = (TextView) rootView.findViewById(R.id.contactBadgeTv);

        chatTv.setOnClickListener(this);
        contactTv.setOnClickListener(this);
        circleTv.setOnClickListener(this);

        // A null bundle means first creation. On recreation the fragment manager already holds
        // both children, so adding them again would create duplicates.
        if (instance == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            conversationListFragment = new ConversationListFragment();
            contactListFragment = new ContactListFragment();
            // Both children are added hidden and the conversation list is then shown in the same
            // transaction, so chat is the only child visible at first.
            transaction.add(R.id.circle_container, conversationListFragment, "chat").hide(conversationListFragment);
            transaction.add(R.id.circle_container, contactListFragment, "contact").hide(contactListFragment);
            transaction.show(conversationListFragment);
            tag = "chat";
            transaction.commit();

        } else {
            conversationListFragment = (ConversationListFragment) fragmentManager.findFragmentByTag("chat");
            contactListFragment = (ContactListFragment) fragmentManager.findFragmentByTag("contact");
            // The saved tag is "chat" or "contact", so findFragmentByTag returns the child to
            // show.
            tag = instance.getString("tag");
            setCurrentFragment(fragmentManager.findFragmentByTag(tag));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The shown child's tag, read back by initView; "circle" names no child.
        outState.putString("tag", contactListFragment.isHidden() ? "chat" : "contact");
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBadgeNum();
        // The value "circle" matches neither branch, so no child is refreshed after returning from
        // the circle screen.
        if (tag.equals("chat")) {
            conversationListFragment.refresh();
        } else if (tag.equals("contact")) {
            contactListFragment.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatTv:
                tag = "chat";
                conversationListFragment.refresh();
                setCurrentFragment(conversationListFragment);
                break;
            case R.id.contactTv:
                tag = "contact";
                contactListFragment.refresh();
                setCurrentFragment(contactListFragment);
                break;
            case R.id.circleTv:
                // Only the tag changes here. The visible child stays as it was, since the circle
                // tab opens a separate activity.
                tag = "circle";
                Intent intent = new Intent(getActivity(),CircleActivity.class);
                IntentUtil.startIntent(getActivity(),intent);
                break;
            default:
                break;
        }
    }


    /**
     * Shows the given fragment and hides every other child fragment in one transaction. A fragment
     * the manager does not hold results in every child being hidden.
     */
    public void setCurrentFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> list = fragmentManager.getFragments();
        for (Fragment temp : list) {
            if (temp == fragment) {
                transaction.show(temp);
            } else {
                transaction.hide(temp);
            }
        }
        transaction.commit();
    }


    /**
     * 提过刷新(新会话)
     */
    public void refreshConversationListFragment() {
        // Badges are updated before the conversation list reloads.
        updateBadgeNum();
        conversationListFragment.refresh();
    }

    /**
     * 更新徽标数字（红点）
     */
    private void updateBadgeNum() {

        //从user里面拿到新消息数据 可以刷新页面了
        User user = ProjectApplication.getUserData();
        // A null msgNumDto is treated as no circle or contact news, and both of those badges are
        // hidden.
        MsgNumDto msgNumDto = user.msgNumDto;
        // The chat badge depends only on this unread total, not on msgNumDto.
        int unreadNum = CommonUtils.getUnreadMsgCountTotal();

        if (unreadNum > 0) {
            chatBadgeTv.setText(unreadNum + "");
            chatBadgeTv.setVisibility(View.VISIBLE);
        } else {
            chatBadgeTv.setVisibility(View.GONE);
        }

        if (msgNumDto == null) {
            circleBadgeTv.setVisibility(View.GONE);
            contactBadgeTv.setVisibility(View.GONE);
        } else {
            // The counts are strings. Empty or "0" hides the badge, and any other value, such as
            // "3", is shown exactly as given.
            if (TextUtils.isEmpty(msgNumDto.newCircleComment) || "0".equals(msgNumDto.newCircleComment)) {
                circleBadgeTv.setVisibility(View.GONE);
            } else {
                circleBadgeTv.setText(msgNumDto.newCircleComment);
                circleBadgeTv.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(msgNumDto.newFriend) || "0".equals(msgNumDto.newFriend)) {
                contactBadgeTv.setVisibility(View.GONE);
            } else {
                contactBadgeTv.setText(msgNumDto.newFriend);
                contactBadgeTv.setVisibility(View.VISIBLE);
            }
        }
    }

}
