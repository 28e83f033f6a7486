/*
 * Binds coach rows for a student's appointment list from CoachDto items, showing name, avatar,
 * score, stars, training count and teaching years. The constructor completes the inherited
 * image-options builder so that empty or failed avatars show the default head image. Clicks on the
 * appointment button, and on the add-friend button when the coach is not yet a friend, go through
 * the inherited passClickEvent with the row position.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.CoachDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.util.StrParseUtil;
import com.cf.driverstudent.widget.CoachImageView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * @FileName: com.cf.driverstudent.adapter.StudentAppointmentAdapter.java
 * @Description: 学生预约教练列表adapter
 */
public class StudentAppointmentAdapter extends BaseListAdapter{

    public StudentAppointmentAdapter(List list, Context context){
        super(list, context);
        // Finishes the builder from BaseListAdapter and stores the result in the inherited
        // options, which getView passes to every avatar load.
        options = builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageForEmptyUri(R.drawable.default_head_image)
                .showImageOnFail(R.drawable.default_head_image).build();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null){
            // Inflated only when no recycled row is offered; otherwise every field below
            // overwrites the old row's values.
            view = LayoutInflater.from(mContext).inflate(R.layout.frg_appointment_student_lv_item,null);
        }

        TextView tv_name = ViewHolder.get(view,R.id.tv_name);
        TextView tv_score = ViewHolder.get(view,R.id.tv_score);
        TextView tv_count = ViewHolder.get(view,R.id.tv_count);
        TextView tv_experience = ViewHolder.get(view,R.id.tv_experience);
        TextView tv_appointment = ViewHolder.get(view,R.id.tv_appointment);
        TextView tv_add_friend = ViewHolder.get(view,R.id.tv_add_friend);
        RatingBar rb_score = ViewHolder.get(view,R.id.rb_score);
        View vline= ViewHolder.get(view,R.id.divider);
        CoachImageView iv_logo = ViewHolder.get(view, R.id.iv_logo);

        CoachDto coachDto= (CoachDto) getItem(i);

        tv_name.setText(coachDto.getNickname());
        ImageLoaderFactory.getImageLoader().displayImage(coachDto.getPicpath(), iv_logo, options);
        // The score arrives as a string. It is shown with one decimal and halved for the five-star
        // bar, e.g. "8.6" gives text "8.6" and rating 4.3.
        float score = StrParseUtil.parseFloat(coachDto.getScore());
        tv_score.setText(String.format("%.1f", score));
        rb_score.setRating(score / 10f * 5f);

        SpannableString count = new SpannableString("培训次数  " + coachDto.getTrainTotal());
        // With a total of 12 the text has length 8, so the span 5 to 8 colours the second space
        // and "12".
        count.setSpan(new ForegroundColorSpan(Color.parseColor("#00baf7")),5,count.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv_count.setText(count);

        SpannableString experience = new SpannableString("教龄  " + coachDto.getYears());
        // With 3 years the text has length 5, so the span 3 to 5 colours the second space and "3".
        experience.setSpan(new ForegroundColorSpan(Color.parseColor("#00baf7")),3,experience.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv_experience.setText(experience);

        // Any nonzero is_friend counts as already a friend. The button is then made INVISIBLE,
        // which keeps its space, and its clicks are disabled, because a recycled row may still
        // carry a pass-through from an earlier position.
        boolean isContains = coachDto.getIs_friend()==0?false:true;
        tv_add_friend.setVisibility(isContains?View.INVISIBLE:View.VISIBLE);

        if (isContains){
            disableClick(tv_add_friend);
        }else{
            passClickEvent(tv_add_friend,i);
        }
        passClickEvent(tv_appointment,i);
        // The divider is removed with GONE under the last row only.
        vline.setVisibility(i == getCount() - 1 ? View.GONE : View.VISIBLE);
        return view;
    }
}
