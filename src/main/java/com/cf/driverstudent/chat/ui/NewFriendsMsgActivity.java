/*
 * Lists incoming friend requests fetched from the server and lets the user accept or refuse each
 * one. The first load parses the reply into userList and builds the adapter on it. Accept and
 * refuse send state code "1" or "3" with the row's uid and id, then set that state locally and
 * redraw. Tapping a row that is still pending opens the requester's profile for a result. A
 * RESULT_OK return refetches the list into the same userList instance, so the existing adapter
 * picks up the new rows.
 */
package com.cf.driverstudent.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.ui.me.PersonMsgComplexActivity;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.CommonUtils;
import com.cf.driverstudent.util.ToastUtil;
import com.easemob.easeui.domain.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 申请与通知
 */
public class NewFriendsMsgActivity extends BaseActivity {
	private ListView listView;
	/**
	 * ArrayAdapter uses this list directly, so clearing and refilling it in onActivityResult
	 * changes what the adapter shows.
	 */
	private List<User> userList;
    private NewFriendsMsgAdapter adapter;

	public NewFriendsMsgActivity() {
		super(R.layout.em_activity_new_friends_msg);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		titleTv.setText("新的朋友");
		listView = (ListView) findViewById(R.id.list);
        CommonRemoteFunction.getApplyFriend(this, new CommonRemoteFunction.CallBack() {
            @Override
            public void successBackWithString(String result) {
                Gson gson = new Gson();
                // A reply that parses to null leaves no adapter attached and only shows a toast.
                userList = gson.fromJson(result, new TypeToken<List<User>>(){}.getType());
                if (userList == null) {
                    ToastUtil.showToast("暂无信息");
                } else {
                    // getView is overridden and inflates its own row layout, so the resource id
                    // passed here is not used for row layout in the shown code.
                    adapter = new NewFriendsMsgAdapter(NewFriendsMsgActivity.this, 1, userList);
                    listView.setAdapter(adapter);
                }
            }
        });
	}

	public void back(View view) {
		finish();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any child screen started for a result that returns
        // RESULT_OK triggers a reload.
        if (resultCode == RESULT_OK) {
            CommonRemoteFunction.getApplyFriend(this, new CommonRemoteFunction.CallBack() {
                @Override
                public void successBackWithString(String result) {
                    Gson gson = new Gson();
                    userList.clear();
                    List<User> tempList = gson.fromJson(result, new TypeToken<List<User>>(){}.getType());
                    // A reply with no entries parses to null and leaves the list empty.
                    if (tempList != null) {
                        userList.addAll(tempList);
                    }

                    // The adapter and list built by the first load are reused here instead of
                    // being replaced.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * 新的朋友---适配器
     *
     */
	private class NewFriendsMsgAdapter extends ArrayAdapter<User> {
		private Context context;

		public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<User> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are looked up once per inflated row and cached in the tag holder for later
			// binds.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,R.layout.em_row_invite_msg, null);
				holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
				holder.reason = (TextView) convertView.findViewById(R.id.message);
				holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.agreeBtn = (Button) convertView.findViewById(R.id.agreeBtn);
                holder.disAgreeBtn = (Button) convertView.findViewById(R.id.disAgreeBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getItem reads from userList, the list passed to the constructor.
			final User user = getItem(position);

            CommonUtils.imageLoaderHeadWithUrl(user.picpath, holder.avator);
            CommonUtils.setFriendName(user, holder.name);
			holder.reason.setText(user.msg);
			holder.agreeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    acceptInvitation(user);
				}
			});
			holder.disAgreeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    refuseInvitation(user);
				}
			});

            // Users whose group_id is "2" get the coach logo to the right of their name; other
            // rows clear it so recycled rows don't keep the logo.
            if ("2".equals(user.group_id)) {
                Drawable drawable = getResources().getDrawable(R.drawable.common_coach_logo);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.name.setCompoundDrawables(null, null, drawable, null);
            } else {
                holder.name.setCompoundDrawables(null, null, null, null);
            }
            // State "1" is accepted and "3" is refused, matching the codes sent in
            // acceptInvitation and refuseInvitation. Both show static text and disable both buttons.
            if ("1".equals(user.state)) {
                holder.agreeBtn.setBackgroundDrawable(null);
                holder.agreeBtn.setTextColor(getResources().getColor(R.color.t00baf7));
                holder.agreeBtn.setText("已接受");
                // This has to come after the setOnClickListener calls above, because setting a
                // click listener makes a view clickable again.
                holder.agreeBtn.setClickable(false);
                holder.disAgreeBtn.setClickable(false);
            } else if ("3".equals(user.state)) {
                holder.agreeBtn.setBackgroundDrawable(null);
                holder.agreeBtn.setTextColor(getResources().getColor(R.color.t00baf7));
                holder.agreeBtn.setText("已拒绝");
                holder.agreeBtn.setClickable(false);
                holder.disAgreeBtn.setClickable(false);
            } else {
                // Pending rows get the normal button look back, because a recycled row may still
                // carry the accepted or refused look.
                holder.agreeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.frg_appointment_student_btn_bg));
                holder.agreeBtn.setTextColor(getResources().getColor(R.color.white));
                holder.agreeBtn.setText("接受");
                holder.agreeBtn.setClickable(true);
                holder.disAgreeBtn.setClickable(true);
            }
			convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only pending requests open the profile; uid goes as extra_content and id as
                    // extra_id, the same pair sent when confirming.
                    if (!"1".equals(user.state) && !"3".equals(user.state)) {
                        Intent intent = new Intent(NewFriendsMsgActivity.this, PersonMsgComplexActivity.class);
                        intent.putExtra("extra_content", user.uid);
                        intent.putExtra("extra_id", user.id);
                        intent.putExtra("extra_type", PersonMsgComplexActivity.PERSON_MSG_TYPE.NEW_FRIENDS_TYPE);
                        // When this returns, onActivityResult reloads the list on RESULT_OK.
                        startActivityForResult(intent, 1002);
                    }
                }
			});
			return convertView;
		}

        /**
         * Caches the row's child views so getView skips findViewById on recycled rows.
         */
        private class ViewHolder {
			ImageView avator;
			TextView name;
			TextView reason;
            Button agreeBtn;
            Button disAgreeBtn;
		}

        /**
         * 同意好友请求
         *
         */
        private void acceptInvitation(final User user) {
            // On success the row's state changes in memory and the list redraws without another
            // fetch; adapter is the activity's field, which holds this same adapter instance.
            CommonRemoteFunction.confirmFriendsRequest("1", user.uid, user.id, context, new CommonRemoteFunction.CallBack() {
                @Override
                public void successBackWithString(String result) {
                    user.state = "1";
                    adapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * 拒绝好友请求
         */
        private void refuseInvitation(final User user) {
            // Mirrors acceptInvitation with code "3", so the redrawn row shows the refused text
            // and its buttons stop responding.
            CommonRemoteFunction.confirmFriendsRequest("3", user.uid, user.id, context, new CommonRemoteFunction.CallBack() {
                @Override
                public void successBackWithString(String result) {
                    user.state = "3";
                    adapter.notifyDataSetChanged();
                }
            });
        }

	}


}
