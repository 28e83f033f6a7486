/*
 * Lists news articles from the server by category, paged through the base list activity, and fills
 * three headline text views at the top. The radio group picks the category id sent as "cid";
 * changing it resets pageIndex and reloads. request builds each page query for postList, and the
 * JSON reply reaches callSuccess. getTop runs once at start with a fixed headline query and its
 * own callback. Tapping a headline or a list row opens NewsDetailActivity with the ArticleDto in
 * the "data" extra.
 */
package com.cf.driverstudent.ui.news;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.NewsAdapter;
import com.cf.driverstudent.model.dto.ArticleDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.Json2ObjUtil;
import com.cf.driverstudent.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class NewsActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.rg)
    RadioGroup rg;
    @ViewInject(id = R.id.tv_news1)
    TextView tv_news1;
    @ViewInject(id = R.id.tv_news2)
    TextView tv_news2;
    @ViewInject(id = R.id.tv_news3)
    TextView tv_news3;

    /**
     * Headline views in display order; getTop fills slot i from the i-th returned article.
     */
    private TextView[] tvs_news;
    /**
     * Category id sent with each list request. It starts at "4", the value the rb_test_room button
     * also selects.
     */
    private String cid = "4";

    public NewsActivity() {
        super(R.layout.act_news_list);
    }

    @Override
    public void initViews() {
        titleTv.setText("驾培新闻");
        tvs_news = new TextView[]{tv_news1, tv_news2, tv_news3};
        adapter = new NewsAdapter(new ArrayList<>(), this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // Maps the checked button to a category id: rb_test_room gives "4", rb_info gives
                // "1", and any other button gives "3".
                if (checkId == R.id.rb_test_room) {
                    cid = "4";
                } else if (checkId == R.id.rb_info) {
                    cid = "1";
                } else {
                    cid = "3";
                }
                // another category starts at its first page
                pageIndex = 1;
                request(true);
            }
        });
        // The list load and the headline load are separate requests, so their replies may arrive
        // in either order.
        request(true);
        getTop();
    }

    @Override
    public void getDatas() {

    }


    @Override
    protected void request(boolean isShow) {
        AjaxParams params = new AjaxParams();
        params.put("cid", cid);
        params.put("page", String.valueOf(pageIndex));
        // Page size is fixed at 10 articles per request.
        params.put("limit", String.valueOf(10));
        LogUtil.d(params.toString());
        postList(params, FinalHttpFactory.GET_NEWS, isShow);
    }

    private void getClzz() {
        AjaxParams params = new AjaxParams();
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_CLASS, params, new ProjectAjaxCallBack("",
                this, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

            }
        });
    }

    private void getTop() {
        AjaxParams params = new AjaxParams();
        // Headlines always use cid "1" with the "headlines" flag "1", whatever category is
        // selected in the radio group.
        params.put("cid", "1");
        params.put("headlines", "1");
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_NEWS, params, new ProjectAjaxCallBack("",
                this, false) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                // The headline views change only if the reply passes the status check and its
                // "data" parses to a non-null list.
                if (NetUtil.getStatus(jsonObject)) {
                    String data = jsonObject.optString("data");
                    final ArrayList<ArticleDto> articleDtos = Json2ObjUtil.json2Obj(data, new
                            TypeToken<ArrayList<ArticleDto>>() {
                            }.getType());
                    if (articleDtos != null) {
                        int maxSize = 3;
                        // Capped at the three headline views: 5 articles fill all three, while 2
                        // articles leave the third view as it was.
                        int size = Math.min(maxSize, articleDtos.size());
                        for (int i = 0; i < size; i++) {
                            // Final so that the click listener below can capture this article.
                            final ArticleDto dto = articleDtos.get(i);
                            TextView tv = tvs_news[i];
                            tv.setText(dto.getTitle());
                            int id;
                            // The icon comes from the article's own cid: "3" and "2" each have a
                            // logo, and any other value gets the exam logo.
                            if ("3".equals(dto.getCid())) {
                                id = R.drawable.frg_center_news_item_skill_logo;
                            } else if ("2".equals(dto.getCid())) {
                                id = R.drawable.frg_center_news_item_info_logo;
                            } else {
                                id = R.drawable.frg_center_news_item_exam_logo;
                            }
                            Drawable drawable = getResources().getDrawable(id);
                            // setCompoundDrawables draws nothing without bounds, so the drawable
                            // is sized to its intrinsic dimensions before it is placed left of the
                            // title.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            tv.setCompoundDrawables(drawable, null, null, null);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
                                    intent.putExtra("data", dto);
                                    IntentUtil.startIntent(NewsActivity.this, intent);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void callSuccess(JSONObject o) {
        // Parses the list reply into ArticleDto items through setData. The Gson type token carries
        // the generic list type, which is otherwise erased at runtime.
        setData(o, new TypeToken<ArrayList<ArticleDto>>() {
        }.getType());
    }

    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions include any list header views, so these are subtracted to get the adapter
        // index; with one header, row 1 maps to item 0.
        ArticleDto dto = (ArticleDto) adapter.getItem(position - lv.getHeaderViewsCount());
        Intent intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("data", dto);
        IntentUtil.startIntent(this, intent);
    }
}
