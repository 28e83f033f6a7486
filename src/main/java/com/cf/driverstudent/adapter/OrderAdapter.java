/*
 * Fills an order list row from an OrderDto and picks one of two row layouts from the logged-in
 * user's group rather than from the row. Both layouts share the avatar, name, subject, rating,
 * date, price and payment-state views. The student layout adds pay and comment buttons, and their
 * click handling is switched on or off for each order. A status string equal to "2" marks an order
 * as paid or commented, and those two flags set both the labels and the selected state of several
 * views.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.OrderDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.util.StrParseUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class OrderAdapter extends BaseListAdapter {
    public OrderAdapter(List mList, Context mContext) {
        super(mList, mContext);
        options = builder.showImageForEmptyUri(R.drawable.default_image_rect)
                .showImageOnFail(R.drawable.default_image_rect)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types give the list separate recycling pools, so a recycled convertView always
        // carries the layout chosen for its type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the current user, not on the position. A group_id of "2" gives
        // type 0 and the coach layout; any other value gives type 1 and the student layout. Every
        // row in one list therefore has the same type.
        String group_id = ProjectApplication.getUserData().group_id;
        return TextUtils.equals("2", group_id) ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        int resId = viewType == 0 ? R.layout.act_coach_order_lv_item : R.layout.act_student_order_lv_item;

        if (convertView == null) {
            // A non-null convertView is reused as it is; the declared type count keeps it matching
            // resId.
            convertView = LayoutInflater.from(mContext).inflate(resId, null);
        }

        TextView tv_class = ViewHolder.get(convertView, R.id.tv_class);
        TextView tv_state = ViewHolder.get(convertView, R.id.tv_state);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_score = ViewHolder.get(convertView, R.id.tv_score);
        TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
        TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
        RatingBar rb_score = ViewHolder.get(convertView, R.id.rb_score);
        ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_logo);

        OrderDto dto = (OrderDto) getItem(position);

        ImageLoaderFactory.getImageLoader()
                .displayImage(dto.getUserpicpath(),
                        iv_logo,
                        options);

        tv_name.setText(dto.getNickname());

        boolean isCommented = TextUtils.equals("2", dto.getCommentStatus());
        boolean isPaid = TextUtils.equals("2", dto.getPayStatus());

        // The subject number from StrParseUtil.getNUM is shown after the Chinese word for
        // "subject".
        tv_class.setText("科目" + StrParseUtil.getNUM(dto.getSubject()));
        rb_score.setRating(StrParseUtil.parseFloat(dto.getScore()));
        tv_score.setText(dto.getScore());
        tv_date.setText(dto.getCreatetime());

        SpannableString spannableString = new SpannableString("实付金额  " + dto.getPrice());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#00baf7"));
        // The colour span runs from index 5 to the end of the string. With price "120" the text
        // has 9 characters, so indices 5 through 8 are coloured, which covers the appended price.
        spannableString.setSpan(span, 5, spannableString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv_price.setText(spannableString);

        // The selected state of the rating views follows isCommented.
        rb_score.setSelected(isCommented);
        tv_score.setSelected(isCommented);

        // A paid order shows the paid label unselected; an unpaid order shows the unpaid label
        // selected.
        if (isPaid) {
            tv_state.setText("已付款");
            tv_state.setSelected(false);
        } else {
            tv_state.setText("未付款");
            tv_state.setSelected(true);
        }

        // Only the student layout has the pay and comment buttons, so they are looked up just for
        // type 1.
        if (viewType == 1) {
            TextView tv_pay = ViewHolder.get(convertView, R.id.tv_pay);
            TextView tv_comment = ViewHolder.get(convertView, R.id.tv_comment);

            // Each button is selected while its action is still open, and only then is its click
            // forwarded with the row position; otherwise disableClick is applied.
            tv_pay.setSelected(!isPaid);
            tv_comment.setSelected(!isCommented);

            if (!isPaid) {
                passClickEvent(tv_pay, position);
            } else {
                disableClick(tv_pay);
            }

            if (!isCommented) {
                passClickEvent(tv_comment, position);
            } else {
                disableClick(tv_comment);
            }
        }

        return convertView;
    }
}
