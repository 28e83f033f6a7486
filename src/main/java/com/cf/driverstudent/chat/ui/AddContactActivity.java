/*
 * Screen for finding other users and starting a friend request. Typing in the search field swaps
 * the scan entry for a colored "搜索：<text>" prompt, and tapping that prompt sends the text to a
 * remote user search. A single match opens that user's profile screen directly. Several matches
 * fill the list, and each row's button calls addContact. addContact turns away the current user
 * and existing contacts, then opens AddContactDetailActivity with the chosen user's id. userList
 * is shared between the search callback, which fills it, and the row adapter, which reads it.
 */
package com.cf.driverstudent.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.BaseListAdapter;
import com.cf.driverstudent.adapter.ViewHolder;
import com.cf.driverstudent.chat.DemoHelper;
import com.cf.driverstudent.model.common.Config;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.ui.me.PersonMsgComplexActivity;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.cf.driverstudent.widget.zbar.CaptureActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.domain.User;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AddContactActivity extends BaseActivity implements TextWatcher{
	private EditText editText;
    private TextView scanTv;
    private TextView searchTv;

    /**
     * Set to the search text before the emptiness check, so it can hold an empty string when the
     * dialog is shown.
     */
    private String toAddUsername;
    private ListView lv;
	private BaseAdapter adapter;
	/**
	 * Backing list handed to the adapter. Search results are copied in with clear and addAll so
	 * the adapter keeps the same reference and notifyDataSetChanged shows the new rows.
	 */
	private List<User> userList = new ArrayList<User>();

	public AddContactActivity() {
		super(R.layout.em_activity_add_contact);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		titleTv.setText("添加好友");
        rightTv.setText("查找");

        editText = (EditText) findViewById(R.id.searchEt);
        scanTv = (TextView) findViewById(R.id.scanTv);
        searchTv = (TextView) findViewById(R.id.searchTv);
        // Scanning opens the capture screen in add-friend mode instead of running a text search.
        scanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(AddContactActivity.this, CaptureActivity.class);
                addIntent.putExtra("type", CaptureActivity.TYPE_ADD_FRIEND);
                IntentUtil.startIntent(AddContactActivity.this, addIntent);
            }
        });

        // With this activity as the watcher, every edit runs onTextChanged, which switches between
        // the scan entry, the search prompt and the list.
        editText.addTextChangedListener(this);
		lv = (ListView) findViewById(R.id.lv);
		adapter = new BaseListAdapter<User>(userList, AddContactActivity.this) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Recycled rows reuse the inflated layout, so every field below is set again on
				// each bind.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.em_activity_add_contact_item, null);
				}
                final User user = userList.get(position);

				TextView nameTv = (TextView) ViewHolder.get(convertView, R.id.name);
                ImageView avatarIv = (ImageView) ViewHolder.get(convertView, R.id.avatar);
				Button indicatorBtn = (Button) ViewHolder.get(convertView, R.id.indicator);

                nameTv.setText(user.nickname);
                // The avatar URL is the upload head prefix plus the user's picpath, drawn round
                // with the default head image as placeholder.
                ImageLoaderFactory.getImageLoader().displayImage(Config.UPLOAD_IMAGE_HEAD + user.picpath, avatarIv, ImageLoaderFactory.generateRoundImage(R.drawable.default_head_image, 100));

				// The listener is set again on every bind so a recycled row acts on the user now
				// at this position, not the one it first showed.
				indicatorBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addContact(user);
					}
				});
				return convertView;
			}
		};
		lv.setAdapter(adapter);
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchContact(v);
            }
        });
	}
	
	/**
	 * 查询
	 * @param v
	 */
	public void searchContact(View v) {
        String name = editText.getText().toString();
        String saveText = rightTv.getText().toString();

        // The search runs only when the right-hand title text equals the button_search string
        // resource; otherwise the tap does nothing.
        if (getString(R.string.button_search).equals(saveText)) {
            toAddUsername = name;
            if(TextUtils.isEmpty(name)) {
                new EaseAlertDialog(this, R.string.Please_enter_a_username).show();
                return;
            } else {
                // The query goes out with the current user's id, and the reply is handled
                // asynchronously in the callback below.
                CommonRemoteFunction.searchUserRequest(toAddUsername, ProjectApplication.getUserData().getId(), this, new CommonRemoteFunction.CallBack() {
                    @Override
                    public void successBackWithString(String result) {
                        Gson gson = new Gson();
                        // The reply is parsed as a JSON array of users; an empty or null reply
                        // gives null, which is treated as no match.
                        List<User> tempList = gson.fromJson(result, new TypeToken<List<User>>(){}.getType());
                        if (tempList == null || tempList.size() <= 0 ) {
                            ToastUtil.showToast("没有查到相关用户");
                        } else {
                            // Clearing the field fires onTextChanged, which shows scan and hides
                            // the list. The multi-result branch below therefore has to set
                            // visibility again afterwards.
                            editText.setText("");
                            // One match skips the list: the profile screen gets the user's id as
                            // extra_content and the username as extra_id.
                            if (tempList.size() == 1) {
                                Intent intent = new Intent(AddContactActivity.this, PersonMsgComplexActivity.class);
                                intent.putExtra("extra_content", tempList.get(0).id);
                                intent.putExtra("extra_id", tempList.get(0).username);
                                intent.putExtra("extra_type", PersonMsgComplexActivity.PERSON_MSG_TYPE.OTHER_MSG_TYPE);
                                IntentUtil.startIntent(AddContactActivity.this, intent);
                            } else {
                                lv.setVisibility(View.VISIBLE);
                                scanTv.setVisibility(View.GONE);
                                searchTv.setVisibility(View.GONE);
                                userList.clear();
                                userList.addAll(tempList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

            }
        }
	}
	
	/**
	 * add to contactlist
	 * 
	 * @param user
	 */
	public void addContact(User user){
		// The chat login name is compared with the user's phone, so phone numbers serve as chat
		// usernames here.
		if(EMChatManager.getInstance().getCurrentUser().equals(user.getPhone())){
			new EaseAlertDialog(this, R.string.not_add_myself).show();
			return;
		}
		
		// The contact map is keyed by phone. Existing contacts get one of two dialogs depending on
		// blacklist membership, and both return before any request screen opens.
		if(DemoHelper.getInstance().getContactList().containsKey(user.getPhone())){
		    //let the user know the contact already in your contactlist 
		    if(EMContactManager.getInstance().getBlackListUsernames().contains(user.getPhone())){
		        new EaseAlertDialog(this, R.string.user_already_in_contactlist).show();
                return;
		    }else{
		        new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
                return;
		    }
		}

        // The server-side user id, not the phone, is what the detail screen sends with the friend
        // request.
        Intent intent = new Intent(this, AddContactDetailActivity.class);
        intent.putExtra("extra_content", user.getId());
        IntentUtil.startIntent(intent);
	}

	public void back(View v) {
		finish();
	}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field brings back the scan entry; the results list is hidden in both branches,
        // so typing again dismisses earlier results.
        if (TextUtils.isEmpty(s.toString())) {
            scanTv.setVisibility(View.VISIBLE);
            searchTv.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);
        } else {
            scanTv.setVisibility(View.GONE);
            searchTv.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
            SpannableString spannableString = new SpannableString("搜索：" + s.toString());
            // Characters from index 2 to the end take the t00bab1 color, which covers the typed
            // query after the prompt label.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.t00bab1)), 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchTv.setText(spannableString);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
