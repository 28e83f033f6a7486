package com.cf.driverstudent.util;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.common.Config;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.domain.User;

public class CommonUtils {

    /** Unread chat messages of the signed-in user. */
    public static int getUnreadMsgCountTotal() {
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }

    /**
     * Shows a user's picture: a URL as it is, an uploaded name from the upload folder, and the
     * default head for none.
     */
    public static void imageLoaderHeadWithUrl(String url, ImageView iv) {
        String uri = null;
        if (!TextUtils.isEmpty(url)) {
            uri = url.startsWith("http") ? url : Config.UPLOAD_IMAGE_HEAD + (url.contains("uploads") ? "" : "/uploads/") + url;
        }
        ImageLoaderFactory.getImageLoader().displayImage(uri, iv,
                ImageLoaderFactory.generateRoundImage(R.drawable.default_head_image, 100));
    }

    /** The user's nickname, or the user name when there is none. */
    public static void setFriendName(User user, TextView tv) {
        tv.setText(TextUtils.isEmpty(user.nickname) ? user.username : user.nickname);
    }
}
