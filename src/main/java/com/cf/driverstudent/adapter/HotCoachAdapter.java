/*
 * Shows one CoachDto per row in a coach list: an avatar with coach mark, the name, the score as
 * text and as stars, the training count and the years of teaching. The two numbers are tinted. A
 * divider separates rows and is dropped after the last one. Options built in the constructor apply
 * to every avatar load.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.CoachDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.util.DensityUtil;
import com.cf.driverstudent.util.StrParseUtil;
import com.cf.driverstudent.widget.CoachImageView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class HotCoachAdapter extends BaseListAdapter {

    public HotCoachAdapter(List mList, Context mContext) {
        super(mList, mContext);
        // Avatars get rounded corners of dip2px(25f), and the default head image shows when the
        // URI is empty or the load fails.
        options = builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(25f)))
                .showImageForEmptyUri(R.drawable.default_head_image)
                .showImageOnFail(R.drawable.default_head_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_hot_coach_lv_item, null);
        }

        TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_score = (TextView) ViewHolder.get(convertView, R.id.tv_score);
        TextView tv_count = (TextView) ViewHolder.get(convertView, R.id.tv_count);
        TextView tv_experience = (TextView) ViewHolder.get(convertView, R.id.tv_experience);
        RatingBar rb_score = (RatingBar) ViewHolder.get(convertView, R.id.rb_score);
        View divider = ViewHolder.get(convertView, R.id.divider);
        CoachImageView iv_logo = (CoachImageView) ViewHolder.get(convertView, R.id.iv_logo);
        CoachDto dto = (CoachDto) getItem(position);
        tv_name.setText(dto.getNickname());
        ImageLoaderFactory.getImageLoader().displayImage(dto.getPicpath(), iv_logo, options);
        // StrParseUtil turns the score string into a float, which is then shown with one decimal,
        // for example 8.6.
        float score = StrParseUtil.parseFloat(dto.getScore());
        tv_score.setText(String.format("%.1f", score));
        // score is out of 10, the rating bar shows 5 stars
        rb_score.setRating(score / 10 * 5);

        SpannableString s = new SpannableString("培训次数  " + dto.getTrainTotal());
        // The label plus two spaces is six characters long. Colouring from index 5 therefore
        // starts at the second space and covers the training count after it.
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#00baf7")), 5, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv_count.setText(s);
        SpannableString s1 = new SpannableString("教龄  " + dto.getYears());
        // This label plus two spaces is four characters long, so colouring from index 3 starts at
        // the second space before the years.
        s1.setSpan(new ForegroundColorSpan(Color.parseColor("#00baf7")), 3, s1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv_experience.setText(s1);
        // GONE on the last row removes the divider and its space, so the list ends without a line.
        divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
