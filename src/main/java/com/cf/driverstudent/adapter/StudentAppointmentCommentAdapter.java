/*
 * Binds rows of students' comments on a coach from CoachCommentDto items: nickname, avatar, text,
 * star rating, creation time and any attached images. The constructor adds 5dp rounded corners and
 * a default head image for empty or failed avatars to the inherited options. On every bind the
 * comment's images are laid into the row's ll_content container through ImgLayoutManager, and the
 * divider under the final row is hidden.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.CoachCommentDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.ui.ImgLayoutManager;
import com.cf.driverstudent.util.DensityUtil;
import com.cf.driverstudent.util.StrParseUtil;
import com.cf.driverstudent.util.TimeUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * @FileName: com.cf.driverstudent.adapter.StudentAppointmentCommentAdapter.java
 * @Description: 学生对教练预约的评论
 */
public class StudentAppointmentCommentAdapter extends BaseListAdapter{

    public StudentAppointmentCommentAdapter(List list, Context context){
        super(list, context);
        options = builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(5)))
                .showImageForEmptyUri(R.drawable.default_head_image)
                .showImageOnFail(R.drawable.default_head_image).build();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.act_appointment_student_comment_lv_item,null);
        }
        TextView tv_name = ViewHolder.get(view,R.id.tv_name);
        TextView tv_content = ViewHolder.get(view,R.id.tv_content);
        TextView tv_time = ViewHolder.get(view,R.id.tv_time);
        RatingBar rb_score = ViewHolder.get(view, R.id.rb_score);
        View vline = ViewHolder.get(view, R.id.divider);
        LinearLayout ll_content = ViewHolder.get(view,R.id.ll_content);
        ImageView iv_logo = ViewHolder.get(view,R.id.iv_logo);

        CoachCommentDto coachCommentDto= (CoachCommentDto) getItem(i);

        // Runs on every bind, so a recycled row is given this comment's image list instead of the
        // previous one.
        ImgLayoutManager.getManager().layoutImg(ll_content,coachCommentDto.getImgs(),mContext);
        tv_name.setText(coachCommentDto.getNickname());
        ImageLoaderFactory.getImageLoader().displayImage(coachCommentDto.getPicpath(),iv_logo, options);
        tv_content.setText(coachCommentDto.getContent());
        float score = StrParseUtil.parseFloat(coachCommentDto.getScore());
        // Halves the parsed score for the five-star bar, e.g. "7" becomes rating 3.5.
        rb_score.setRating(score / 10f * 5f);
        // The creation time is passed to getCutDown together with the pattern "yyyy-MM-dd
        // HH:mm:ss".
        tv_time.setText(TimeUtil.getCutDown(coachCommentDto.getCreatetime(),"yyyy-MM-dd HH:mm:ss"));

        // The last row's divider is set INVISIBLE, so the row keeps its height.
        vline.setVisibility(i == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
