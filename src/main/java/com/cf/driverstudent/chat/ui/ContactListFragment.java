/*
 * Lists the friends held in DemoHelper's contact list as avatar and name rows. refresh asks
 * DemoHelper to reload them from the server and, once loaded, show rebuilds the adapter's list
 * from the contact map, keeping names that contain the search text; typing in the box runs show
 * again without a reload. setMyFriend must be called before onCreateView, which decides whether to
 * add the header with the friend-request and add-friend entries; setCanSearch works before or
 * after it.
 */
package com.cf.driverstudent.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.BaseListAdapter;
import com.cf.driverstudent.adapter.ViewHolder;
import com.cf.driverstudent.chat.DemoHelper;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.ui.me.PersonMsgComplexActivity;
import com.cf.driverstudent.util.CommonUtils;
import com.easemob.easeui.domain.User;

import java.util.ArrayList;

/**
 * The signed-in user's friends (from the server, through DemoHelper's contact list). A tap opens
 * the friend's profile, a long press offers to delete the friend. Unless it lists "my friends",
 * it starts with the entries to the friend requests and to finding new friends.
 */
public class ContactListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * myFriend true drops the header; canSearch true shows the search box.
     */
    private boolean myFriend, canSearch;
    private ListView list;
    private EditText query;
    private BaseListAdapter<User> adapter;

    public ContactListFragment() {
    }

    /** Set before the fragment is shown: it then lists the friends only. */
    public void setMyFriend(boolean myFriend) {
        this.myFriend = myFriend;
    }

    /** Shows the box that filters the friends by name. */
    public void setCanSearch(boolean canSearch) {
        this.canSearch = canSearch;
        // Before onCreateView only the flag is kept; onCreateView passes it back through here once
        // the box exists.
        if (query != null) {
            query.setVisibility(canSearch ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ease_fragment_contact_list, container, false);
        list = (ListView) root.findViewById(R.id.list);
        query = (EditText) root.findViewById(R.id.query);
        setCanSearch(canSearch);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters the contacts already loaded; no server call.
                show();
            }
        });
        if (!myFriend) {
            View header = inflater.inflate(R.layout.em_contacts_header, list, false);
            header.findViewById(R.id.application_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
                }
            });
            header.findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), AddContactActivity.class));
                }
            });
            // Added before setAdapter, which older ListView versions require, and as not
            // selectable, so the header row takes no item clicks; its two entries have their own
            // click listeners.
            list.addHeaderView(header, null, false);
        }
        // Each row shows the friend's avatar and display name; the rows are refilled only by show.
        adapter = new BaseListAdapter<User>(new ArrayList<User>(), getActivity()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.ease_row_contact, parent, false);
                }
                User user = mList.get(position);
                CommonUtils.imageLoaderHeadWithUrl(user.picpath, (ImageView) ViewHolder.get(convertView, R.id.avatar));
                CommonUtils.setFriendName(user, (TextView) ViewHolder.get(convertView, R.id.name));
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the friends once the host activity exists, because loadContacts is given that
        // activity.
        refresh();
    }

    /** Reloads the friends; does nothing before the view exists. */
    public void refresh() {
        if (list == null) {
            return;
        }
        // show runs after the contact map has been replaced by the server's list.
        DemoHelper.getInstance().loadContacts(getActivity(), new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    /** The friends whose name holds the search text. */
    private void show() {
        String text = query.getText().toString().trim();
        adapter.getData().clear();
        for (User user : DemoHelper.getInstance().getContactList().values()) {
            // An empty search keeps everyone; a user without a nickname is kept only then.
            // contains is case sensitive: "ab" keeps "xaby" but not "AB". Rows follow the map's
            // iteration order.
            if (TextUtils.isEmpty(text) || (user.nickname != null && user.nickname.contains(text))) {
                adapter.getData().add(user);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private User friend(int position) {
        // Goes through the ListView rather than the adapter's list so a header row is counted:
        // with the header, position 1 is the adapter's first friend.
        return (User) list.getItemAtPosition(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PersonMsgComplexActivity.class);
        // Opens the friend's profile by id, as another person's profile.
        intent.putExtra(ProjectApplication.EXTRA_CONTENT, friend(position).getId());
        intent.putExtra(ProjectApplication.EXTRA_TYPE, PersonMsgComplexActivity.PERSON_MSG_TYPE.OTHER_MSG_TYPE);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final User user = friend(position);
        new AlertDialog.Builder(getActivity()).setMessage("删除好友 " + user.nickname + "？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the server confirms the delete, the friends are reloaded from the
                        // server.
                        CommonRemoteFunction.deleteFriend(user.getId(), user.getUsername(), getActivity(), new CommonRemoteFunction.CallBack() {
                            @Override
                            public void successBackWithString(String json) {
                                refresh();
                            }
                        });
                    }
                }).show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
