/*
 * Feeds an expandable list with search results grouped by category: each group is an
 * ArticleCategoryDto from mList, and its children are the SearchDto entries in that category's
 * article list. Group rows show the category name, with three known type codes swapped for display
 * labels. Child rows show the result title with the text held in info coloured where it first
 * appears. A tap on the title opens a news, school or instructor screen, chosen by the result's
 * type. getChildView reads info on every bind, so the highlight follows whatever setInfo last
 * stored.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.ArticleCategoryDto;
import com.cf.driverstudent.model.dto.ArticleDto;
import com.cf.driverstudent.model.dto.SchoolDto;
import com.cf.driverstudent.model.dto.SearchDto;
import com.cf.driverstudent.ui.me.PersonMsgComplexActivity;
import com.cf.driverstudent.ui.news.NewsDetailActivity;
import com.cf.driverstudent.ui.school.SchoolDetailActivity;
import com.cf.driverstudent.util.IntentUtil;

import java.util.List;

/**
 * @FileName: com.cf.driverstudent.adapter.SearchAdapter.java
 */
public class SearchAdapter extends BaseExpandableListAdapter{

    /**
     * Every element is cast to ArticleCategoryDto when counted or drawn, and its children are cast
     * to SearchDto, so any other type throws ClassCastException.
     */
    protected List mList;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * Read on each child bind as the text to colour; replaced through setInfo.
     */
    protected String info = "";

    public SearchAdapter(List list, Context context){
        this.mList = list;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Returns the adapter's own list reference, so changes made through it show up in the list
     * after notifyDataSetChanged.
     */
    public List getmList() {
        return mList;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArticleCategoryDto categoryDto = (ArticleCategoryDto) mList.get(groupPosition);
        return categoryDto.getArticleDtos().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArticleCategoryDto categoryDto = (ArticleCategoryDto) mList.get(groupPosition);
        return categoryDto.getArticleDtos().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0; hasStableIds returns false, so the list does not
        // rely on these ids to tell rows apart.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null){
            // A recycled row is reused as is, and its text is overwritten below. A new row is
            // inflated only when none is offered.
            convertView = mLayoutInflater.inflate(
                    R.layout.act_serach_parent_item, null);
        }
        TextView tv_name = ViewHolder.get(convertView,R.id.tv_name);
        ArticleCategoryDto categoryDto = (ArticleCategoryDto) getGroup(groupPosition);
        String name= categoryDto.getName();
        // Only these three codes get a label; any other category name is shown unchanged.
        if(TextUtils.equals(name,"article")){
            name = "新闻";
        }else if(TextUtils.equals(name, "driving_school")){
            name="驾校";
        }else if(TextUtils.equals(name,"instructor")){
            name = "教练";
        }
        tv_name.setText(name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = mLayoutInflater.inflate(
                    R.layout.act_serach_child_item, null);
        }
        TextView tv_name = ViewHolder.get(convertView,R.id.tv_name);

        final SearchDto searchDto = (SearchDto) getChild(groupPosition, childPosition);
        String title = searchDto.getTitle();
        // Only the first occurrence is coloured. For example, title "Driving test tips" with info
        // "test" gives index 8 and a span over characters 8 to 12.
        int index = title.indexOf(info);
        SpannableString spannableString = new SpannableString(title);
        // highlight the searched keyword only when the title contains it
        if (index >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1d90d0")), index, index + info.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tv_name.setText(spannableString);
        // The listener is set again on every bind, so a recycled row always acts on the searchDto
        // captured for its current position rather than an earlier one. Types other than the three
        // handled below do nothing on tap.
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String type = searchDto.getType();
                if(TextUtils.equals(type,"article")){
                    Intent intent = new Intent(mContext,NewsDetailActivity.class);
                    // The detail screen receives a new ArticleDto with id, href and title copied
                    // from the result, and with the parent title used as its subtitle.
                    ArticleDto articleDto = new ArticleDto();
                    articleDto.setId(searchDto.getId());
                    articleDto.setHref(searchDto.getHref());
                    articleDto.setTitle(searchDto.getTitle());
                    articleDto.setSubtitle(searchDto.getParentTitle());
                    intent.putExtra("data",articleDto);
                    IntentUtil.startIntent(mContext,intent);
                }else if(TextUtils.equals(type, "driving_school")){
                    Intent intent = new Intent(mContext, SchoolDetailActivity.class);
                    SchoolDto schoolDto = new SchoolDto();
                    schoolDto.setId(searchDto.getId());
                    schoolDto.setHref(searchDto.getHref());
                    schoolDto.setTitle(searchDto.getTitle());
                    schoolDto.setSubtitle(searchDto.getParentTitle());
                    intent.putExtra("data",schoolDto);
                    IntentUtil.startIntent(mContext, intent);
                }else if(TextUtils.equals(type,"instructor")){
                    // The instructor screen gets only the result id plus OTHER_MSG_TYPE, instead
                    // of a DTO.
                    Intent intent = new Intent(mContext,PersonMsgComplexActivity.class);
                    intent.putExtra("extra_content",searchDto.getId());
                    intent.putExtra("extra_type", PersonMsgComplexActivity.PERSON_MSG_TYPE.OTHER_MSG_TYPE);
                    IntentUtil.startIntent(mContext,intent);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable, so taps are handled by the listener on each row's
        // title view.
        return false;
    }
}
