/*
 * Binds one list row per article model: a tinted, center-cropped thumbnail loaded with Glide, a
 * title, and, depending on articleType, either the type label and favorite count or an ad or wap
 * label. The seven-argument ArtitleModel constructor always sets articleType to the article value,
 * while the four-argument one takes articleType from the caller.
 */
package com.youdao.hanyu.com.youdao.hanyu.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.glidetansformations.ColorFilterTransformation;

import java.util.ArrayList;

public class FindTabAdapter extends SimpleBaseAdapter<FindTabAdapter.ArtitleModel> {

    private Context mContext;

    public FindTabAdapter(Context context, ArrayList<ArtitleModel> data) {
        super(context, data);
        this.mContext = context;
    }

    @Override
    public int getItemResource(int position) {
        return R.layout.find_article_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder, boolean isInitializeConvertView) {

        TextView artitleTitle = holder.getView(R.id.artitle_title);
        TextView artitleType = holder.getView(R.id.artitle_type);
        TextView artitleCount = holder.getView(R.id.artitle_favorite_count);
        ImageView artitleImg = holder.getView(R.id.artitle_img);

        // The image is resized to 330 by 220 pixels, center-cropped and tinted with the
        // main_find_img_back color through the filter transformation. The placeholder shows until
        // the image loads.
        Glide.with(mContext)
                .load(data.get(position).imgUrl)
                .placeholder(R.drawable.img_find_default)
                .override(330, 220)
                .centerCrop()
                .crossFade()
                .bitmapTransform(new ColorFilterTransformation(mContext, ContextCompat.getColor(mContext, R.color.main_find_img_back)))
                .dontAnimate()
                .into(artitleImg);

        artitleTitle.setText(data.get(position).title);
        artitleType.setText(data.get(position).type);
        // The count is turned into a String first, because TextView.setText with an int would look
        // it up as a string resource id.
        artitleCount.setText(data.get(position).favoriteCount + "");

        // The constant is the receiver of equals, so a null articleType goes to the non-article
        // branch instead of throwing. The branches set visibility both ways because a row's views
        // may still hold the state of an earlier item.
        if (!ArtitleModel.TypeArticle.equals(data.get(position).articleType)) {
            artitleType.setVisibility(View.INVISIBLE);
            artitleCount.setVisibility(View.INVISIBLE);
            holder.getView(R.id.article_favorite_ic).setVisibility(View.INVISIBLE);
            if (ArtitleModel.TypeAds.equals(data.get(position).articleType)) {
                holder.getView(R.id.article_ad_text).setVisibility(View.VISIBLE);
                holder.getView(R.id.article_wap_text).setVisibility(View.INVISIBLE);
            } else if (ArtitleModel.TypeWap.equals(data.get(position).articleType)) {
                holder.getView(R.id.article_wap_text).setVisibility(View.VISIBLE);
                holder.getView(R.id.article_ad_text).setVisibility(View.INVISIBLE);
            }
        } else {
            holder.getView(R.id.article_wap_text).setVisibility(View.INVISIBLE);
            holder.getView(R.id.article_ad_text).setVisibility(View.INVISIBLE);
            artitleType.setVisibility(View.VISIBLE);
            artitleCount.setVisibility(View.VISIBLE);
            holder.getView(R.id.article_favorite_ic).setVisibility(View.VISIBLE);
            holder.getView(R.id.article_ad_text).setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public static class ArtitleModel {
        public String title;
        public String imgUrl;
        public String articleType;
        public String type;
        public String contentUrl;
        public int favoriteCount;
        public int id;
        public int pos;

        public static final String TypeArticle = "article";
        public static final String TypeWap = "wapPage";
        public static final String TypeAds = "Ads";

        public ArtitleModel(String type, String title, String imgUrl, String contentUrl, int favoriteCount, int id, int pos) {
            this.type = type;
            this.title = title;
            this.imgUrl = imgUrl;
            this.contentUrl = contentUrl;
            this.favoriteCount = favoriteCount;
            this.id = id;
            this.pos = pos;
            this.articleType = ArtitleModel.TypeArticle;
        }

        /**
         * Leaves type null and favoriteCount, id and pos at 0. Rows built this way with a
         * non-article articleType hide the type and count views.
         */
        public ArtitleModel(String title, String imgUrl, String contentUrl, String articleType) {
            this.title = title;
            this.imgUrl = imgUrl;
            this.contentUrl = contentUrl;
            this.articleType = articleType;
        }

    }
}
