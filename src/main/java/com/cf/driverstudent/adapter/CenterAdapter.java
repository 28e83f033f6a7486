/*
 * Recycler adapter for a home screen whose data list holds one list per section: banners, schools,
 * news, coaches and videos. getItemViewType returns the position itself, so the index of each
 * entry picks its holder in onCreateViewHolder, and the entries must sit at indexes 0 to 4 in that
 * order. Each holder casts its entry to the matching DTO list in setData and fills a fixed number
 * of slots. Taps open detail or list screens through IntentUtil, while video taps hand the file to
 * an external player.
 */
package com.cf.driverstudent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.ArticleDto;
import com.cf.driverstudent.model.dto.BannerDto;
import com.cf.driverstudent.model.dto.CoachDto;
import com.cf.driverstudent.model.dto.SchoolDto;
import com.cf.driverstudent.model.dto.VideoDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.ui.me.PersonMsgComplexActivity;
import com.cf.driverstudent.ui.news.NewsActivity;
import com.cf.driverstudent.ui.news.NewsDetailActivity;
import com.cf.driverstudent.ui.school.HotCoachListActivity;
import com.cf.driverstudent.ui.school.SchoolDetailActivity;
import com.cf.driverstudent.ui.school.SchoolListActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.widget.BannerPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CenterAdapter extends RecyclerView.Adapter<CenterAdapter.ItemViewHolder> {

	/**
	 * Image options for school, coach and video pictures: placeholders for empty or failed URLs,
	 * memory caching, and decoding with an integer sample size.
	 */
	private DisplayImageOptions options;
	private Context mContext;
	private List data;

	enum ViewType {
		HEADER_ITEM,
		SCHOOL_ITEM,
		NEWS_ITEM,
		COACH_ITEM,
		VIDEO_ITEM,
	}

	public CenterAdapter(List data, Context mContext) {
		this.data = data;
		this.mContext = mContext;
		//配置options
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_image_square)
				.showImageOnFail(R.drawable.default_image_rect)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	@Override
	public int getItemViewType(int position) {
		// View type equals position, so every row gets its own type and holders are never shared
		// between sections; the order of the data list alone decides each row's layout.
		return position;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ItemViewHolder holder = null;
		// Cases 0 to 4 match positions 0 to 4; schools and coaches share one layout, and
		// CoachViewHolder overwrites the titles for coaches.
		switch (viewType) {
			case 0:
				View itemView = LayoutInflater.from(mContext)
						.inflate(R.layout.frg_center_rv_header, parent, false);
				holder = new HeaderViewHolder(itemView);
				break;
			case 1:
				itemView = LayoutInflater.from(mContext).inflate(R.layout.frg_center_rv_pic_item, parent, false);
				holder = new SchoolViewHolder(itemView);
				break;
			case 2:
				itemView = LayoutInflater.from(mContext).inflate(R.layout.frg_center_rv_news_item, parent, false);
				holder = new NewsViewHolder(itemView);
				break;
			case 3:
				itemView = LayoutInflater.from(mContext).inflate(R.layout.frg_center_rv_pic_item, parent, false);
				holder = new CoachViewHolder(itemView);
				break;
			case 4:
				itemView = LayoutInflater.from(mContext).inflate(R.layout.frg_center_rv_video_item, parent, false);
				holder = new VideoViewHolder(itemView);
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		// Each holder reads data.get(position) itself and casts it to its own list type.
		holder.setData(position);
	}

	public List getData() {
		return data;
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	/**
	 * Base holder keeping the item root so subclasses can look up children in field initializers
	 * and in setData.
	 */
	abstract class ItemViewHolder extends RecyclerView.ViewHolder {
		protected View rootView;

		public ItemViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
		}

		public abstract void setData(int position);
	}

	class HeaderViewHolder extends ItemViewHolder {

		/**
		 * Field initializers run after super(itemView) has set rootView, so these lookups see the
		 * inflated header.
		 */
		private BannerPager bannerPager = (BannerPager) rootView.findViewById(R.id.bp);
		private LinearLayout ll_indicator = (LinearLayout) rootView.findViewById(R.id.ll_indicator);
		/**
		 * The banner adapter starts with an empty list that setData refills, and it is attached to
		 * the pager once in the constructor.
		 */
		private BannerAdapter adapter = new BannerAdapter(new ArrayList(), mContext);

		public HeaderViewHolder(View itemView) {
			super(itemView);
			bannerPager.setAdapter(adapter);
		}

		@Override
		public void setData(int position) {
			ArrayList<BannerDto> bannerDtos = (ArrayList<BannerDto>) data.get(position);
			// Contents are replaced in place rather than by building a new adapter, so the pager
			// keeps the same adapter and only redraws.
			adapter.getData().clear();
			adapter.getData().addAll(bannerDtos);
			adapter.notifyDataSetChanged();
			// Casts mContext to Activity, so this adapter must be built with an Activity context;
			// the indicator is sized from the banner count.
			bannerPager.setOvalLayout((Activity) mContext, ll_indicator, bannerDtos.size(), R.drawable.banner_dot_selector);
		}
	}

	class SchoolViewHolder extends ItemViewHolder {

		public SchoolViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void setData(int position) {
			LinearLayout ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
			// Cleared first because the holder can be rebound, and without it slots would pile up
			// on every bind.
			ll_content.removeAllViews();
			final ArrayList<SchoolDto> schoolDtos = (ArrayList<SchoolDto>) data.get(position);
			int maxSize = Math.min(schoolDtos.size(), 3);
			// Always adds three slots; with fewer schools the spare slots stay blank and have no
			// click, e.g. 2 schools leave slot 3 empty.
			for (int i = 0; i < 3; i++) {
				View small_item = LayoutInflater.from(mContext).inflate(R.layout.frg_center_small_item, ll_content, false);
				ImageView iv_logo = (ImageView) small_item.findViewById(R.id.iv_pic);
				TextView tv_name = (TextView) small_item.findViewById(R.id.tv_name);
				ll_content.addView(small_item);
				if (i < maxSize) {
					final SchoolDto schoolDto = schoolDtos.get(i);
					ImageLoaderFactory.getImageLoader().displayImage(schoolDto.getPicpath(), iv_logo, options);
					tv_name.setText(schoolDto.getTitle());
					// Only the logo is clickable; it opens the school detail screen with the whole
					// SchoolDto as the "data" extra.
					iv_logo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, SchoolDetailActivity.class);
							intent.putExtra("data", schoolDto);
							IntentUtil.startIntent(mContext, intent);
						}
					});
				}
			}
			// A tap on the section header opens the full school list; the listener is attached
			// again on every bind.
			RelativeLayout rl_title = (RelativeLayout) itemView.findViewById(R.id.rl_title);
			rl_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtil.startIntent(mContext, SchoolListActivity.class);
				}
			});
		}
	}

	class CoachViewHolder extends ItemViewHolder {

		public CoachViewHolder(View itemView) {
			super(itemView);
			// Titles are set once in the constructor because coaches reuse the school item layout,
			// and they do not change between binds.
			TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
			tv_title.setText("今日推荐热门教练");
			TextView tv_subtitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
			tv_subtitle.setText("精心挑选人气教练");
			RelativeLayout rl_title = (RelativeLayout) itemView.findViewById(R.id.rl_title);
			rl_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtil.startIntent(mContext, HotCoachListActivity.class);
				}
			});
		}

		@Override
		public void setData(int position) {
			final ArrayList<CoachDto> coachDtos = (ArrayList<CoachDto>) data.get(position);
			LinearLayout ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
			ll_content.removeAllViews();
			// Same three-slot scheme as schools, with an extra info line showing the coach's
			// driving school.
			int maxSize = Math.min(coachDtos.size(), 3);
			for (int i = 0; i < 3; i++) {
				View small_item = LayoutInflater.from(mContext).inflate(R.layout.frg_center_small_item, ll_content, false);
				ImageView iv_logo = (ImageView) small_item.findViewById(R.id.iv_pic);
				TextView tv_name = (TextView) small_item.findViewById(R.id.tv_name);
				TextView tv_info = (TextView) small_item.findViewById(R.id.tv_info);
				ll_content.addView(small_item);
				if (i < maxSize) {
					final CoachDto coachDto = coachDtos.get(i);
					ImageLoaderFactory.getImageLoader().displayImage(coachDto.getPicpath(), iv_logo, options);
					tv_name.setText(coachDto.getNickname());
					tv_info.setText(coachDto.getDrivingSchool());
					iv_logo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, PersonMsgComplexActivity.class);
							// The keys equal ProjectApplication.EXTRA_CONTENT and EXTRA_TYPE; the
							// profile screen gets the coach id and the OTHER_MSG_TYPE mode.
							intent.putExtra("extra_content", coachDto.getId());
							intent.putExtra("extra_type", PersonMsgComplexActivity.PERSON_MSG_TYPE.OTHER_MSG_TYPE);
							IntentUtil.startIntent(mContext, intent);
						}
					});
				}
			}
		}
	}

	class NewsViewHolder extends ItemViewHolder {

		/**
		 * Three fixed slots addressed by id; index i of both arrays belongs to the same article.
		 */
		private int[] ivIds = {R.id.iv_news1, R.id.iv_news2, R.id.iv_news3};
		private int[] tvNameIds = {R.id.tv_news1, R.id.tv_news2, R.id.tv_news3};

		public NewsViewHolder(View itemView) {
			super(itemView);
			RelativeLayout rl_title = (RelativeLayout) itemView.findViewById(R.id.rl_title);
			rl_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtil.startIntent(mContext, NewsActivity.class);
				}
			});
		}

		@Override
		public void setData(int position) {
			ArrayList<ArticleDto> articleDtos = (ArrayList<ArticleDto>) data.get(position);
			// Only the first min(size, 3) slots are bound; with fewer articles, the later slots
			// keep whatever they showed before.
			int maxSize = Math.min(articleDtos.size(), ivIds.length);
			for (int i = 0; i < maxSize; i++) {
				ImageView iv_logo = (ImageView) itemView.findViewById(ivIds[i]);
				TextView tv_name = (TextView) itemView.findViewById(tvNameIds[i]);
				final ArticleDto articleDto = articleDtos.get(i);
				tv_name.setText(articleDto.getTitle());
				// Category id "3" picks the skill icon, "2" the info icon, and anything else, null
				// included, the exam icon.
				if ("3".equals(articleDto.getCid())) {
					//技能
					iv_logo.setImageResource(R.drawable.frg_center_news_item_skill_logo);
				}else if ("2".equals(articleDto.getCid())) {
					iv_logo.setImageResource(R.drawable.frg_center_news_item_info_logo);
				}else {
					//考试
					iv_logo.setImageResource(R.drawable.frg_center_news_item_exam_logo);
				}
				tv_name.setText(articleDto.getTitle());

				// Tapping the title, not the icon, opens the article detail with the ArticleDto as
				// the "data" extra.
				tv_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, NewsDetailActivity.class);
						intent.putExtra("data", articleDto);
						IntentUtil.startIntent(mContext, intent);
					}
				});
			}
		}
	}

	class VideoViewHolder extends ItemViewHolder {

		/**
		 * Two fixed video slots; their pictures load with the shared options.
		 */
		private int[] ivIds = {R.id.iv_video1, R.id.iv_video2};
		private int[] tvNameIds = {R.id.tv_video1, R.id.tv_video2};

		public VideoViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void setData(int position) {
			ArrayList<VideoDto> videoDtos = (ArrayList<VideoDto>) data.get(position);
			int maxSize = Math.min(videoDtos.size(), ivIds.length);
			for (int i = 0; i < maxSize; i++) {
				ImageView iv_logo = (ImageView) itemView.findViewById(ivIds[i]);
				TextView tv_name = (TextView) itemView.findViewById(tvNameIds[i]);
				final VideoDto videoDto = videoDtos.get(i);
				ImageLoaderFactory.getImageLoader().displayImage(videoDto.getPicpath(),iv_logo, options);
				tv_name.setText(videoDto.getTitle());
				iv_logo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hands the video URL to any app registered for video/mp4 through an
						// implicit ACTION_VIEW intent, started directly from mContext rather than
						// through IntentUtil.
						Intent it = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(videoDto.getVideopath());
						it.setDataAndType(uri, "video/mp4");
						mContext.startActivity(it);
					}
				});
			}
		}
	}

}
