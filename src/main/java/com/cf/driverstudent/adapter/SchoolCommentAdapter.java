/*
 * Lists school comments, each with the author's avatar and name, a text body and any attached
 * pictures laid out in ll_content. Rows are recycled, so getView first cancels pending loads and
 * removes the previous row's pictures, using the URI list stored as ll_content's tag.
 * setImgContent then rebuilds the pictures and stores a fresh list. Every image URI is Config.DNS
 * followed by a path from the DTO, and tapping a picture opens ScanPhotoActivity at that picture's
 * index.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.common.Config;
import com.cf.driverstudent.model.dto.SchoolCommentDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.ui.me.photo.ScanPhotoActivity;
import com.cf.driverstudent.util.DensityUtil;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SchoolCommentAdapter extends BaseListAdapter {

    public SchoolCommentAdapter(List mList, Context mContext) {
        super(mList, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_school_comment_lv_item, null);
        }

        ImageView iv_user = ViewHolder.get(convertView, R.id.iv_user);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        RatingBar rb = ViewHolder.get(convertView, R.id.rb);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        LinearLayout ll_content = ViewHolder.get(convertView, R.id.ll_content);
        View divider = ViewHolder.get(convertView, R.id.divider);

        SchoolCommentDto dto = (SchoolCommentDto) getItem(position);

        // The avatar path comes from getUserPic, which returns an empty string when the comment
        // has no user, leaving Config.DNS alone as the URI.
        ImageLoaderFactory.getImageLoader()
                .displayImage(Config.DNS + getUserPic(dto),
                        iv_user);
        tv_name.setText(getUserName(dto));
        // The divider is hidden only under the last row.
        divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        tv_content.setText(dto.content);
        // Clearing must come before setImgContent; otherwise a recycled view would add the new
        // pictures after the previous row's pictures, which may still be loading.
        clearDisplayTask(ll_content);
        setImgContent(ll_content, dto.picpath);

        return convertView;
    }

    /**
     * Picks a layout from the picture count. Exactly four gives two rows of two, exactly one gives
     * a single full-width image 250dp tall, and any other count gives rows of three. So five
     * pictures make rows of three and two, and an empty list adds no rows but still sets an empty
     * tag. Thumbnails are 80dp squares with a 5dp right margin, and each row has a 5dp top margin.
     * A null list leaves the container and its tag untouched. The list must be an ArrayList at
     * runtime because setEvent casts it.
     */
    private void setImgContent(LinearLayout tb_img_content, List<String> strings) {
        if (strings != null) {
            ArrayList<String> uris = new ArrayList<>();

            if (strings.size() == 4) {
                for (int i = 0; i < strings.size(); i = i + 2) {
                    LinearLayout tableRow = new LinearLayout(mContext);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = DensityUtil.dip2px(5);
                    tableRow.setLayoutParams(layoutParams);
                    tableRow.setOrientation(LinearLayout.HORIZONTAL);

                    for (int j = i; j < i + 2 && (j < strings.size()); j++) {
                        ImageView iv = new ImageView(mContext);
                        int length = DensityUtil.dip2px(80);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(length, length);
                        params.rightMargin = DensityUtil.dip2px(5);
                        iv.setLayoutParams(params);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        String uri = Config.DNS + strings.get(j);

                        ImageLoaderFactory.getImageLoader()
                                .displayImage(uri,
                                        iv);
                        // The tag lets clearDisplayTask find this view again with findViewWithTag.
                        iv.setTag(uri);
                        uris.add(uri);
                        tableRow.addView(iv);
                        // setEvent receives the raw paths without the Config.DNS prefix, plus this
                        // picture's index in the whole list.
                        setEvent(iv, (ArrayList) strings, j);
                    }
                    tb_img_content.addView(tableRow);
                }
            } else if (strings.size() == 1) {
                ImageView iv = new ImageView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(250));
                params.topMargin = DensityUtil.dip2px(5);
                iv.setLayoutParams(params);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                String uri = Config.DNS + strings.get(0);

                ImageLoaderFactory.getImageLoader()
                        .displayImage(uri,
                                iv);
                iv.setTag(uri);
                uris.add(uri);
                tb_img_content.addView(iv);
                setEvent(iv, (ArrayList) strings, 0);
            } else {
                for (int i = 0; i < strings.size(); i = i + 3) {
                    LinearLayout tableRow = new LinearLayout(mContext);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = DensityUtil.dip2px(5);
                    tableRow.setLayoutParams(layoutParams);
                    tableRow.setOrientation(LinearLayout.HORIZONTAL);

                    for (int j = i; j < i + 3 && (j < strings.size()); j++) {
                        ImageView iv = new ImageView(mContext);
                        int length = DensityUtil.dip2px(80);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(length, length);
                        params.rightMargin = DensityUtil.dip2px(5);
                        iv.setLayoutParams(params);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        String uri = Config.DNS + strings.get(j);
                        iv.setTag(uri);
                        uris.add(uri);
                        ImageLoaderFactory.getImageLoader()
                                .displayImage(uri,
                                        iv);
                        tableRow.addView(iv);
                        setEvent(iv, (ArrayList) strings, j);
                    }
                    tb_img_content.addView(tableRow);
                }
            }
            // The collected URIs become the container's tag, read by the next clearDisplayTask on
            // this view.
            tb_img_content.setTag(uris);
        }
    }

    private void setEvent(ImageView iv, final ArrayList data, final int index) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending image loads are stopped before the photo viewer starts with the path
                // list under "data" and the tapped position under "index".
                ImageLoaderFactory.getImageLoader().stop();
                Intent intent = new Intent(mContext, ScanPhotoActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("index", index);
                IntentUtil.startIntent(mContext, intent);
            }
        });
    }

    /**
     * Does nothing on a container with no URI tag, such as a freshly inflated one. Otherwise it
     * cancels the loader's task for each tagged image still in the container and removes all child
     * views. The tag itself stays until setImgContent replaces it.
     */
    private void clearDisplayTask(LinearLayout ll_content) {
        if (ll_content != null) {
            ArrayList<String> uris = (ArrayList<String>) ll_content.getTag();
            if (uris != null) {
                for (String uri : uris) {
                    ImageView iv = (ImageView) ll_content.findViewWithTag(uri);
                    if (iv != null) {
                        ImageLoaderFactory.getImageLoader().cancelDisplayTask(iv);
                        LogUtil.d("cancel!!");
                    }
                }
                ll_content.removeAllViews();
            }
        }
    }

    /**
     * Both helpers return an empty string when the DTO or its user is null.
     */
    private String getUserName(SchoolCommentDto dto) {
        return dto != null && dto.user != null ? dto.user.nickname : "";
    }

    private String getUserPic(SchoolCommentDto dto) {
        return dto != null && dto.user != null ? dto.user.picpath : "";
    }
}
