/*
 * Builds image views for a list of picture paths inside a LinearLayout and starts their loads
 * through the shared image loader. A later call on the same container first looks up the old views
 * by the URIs stored in its tag and cancels their loads, then rebuilds. The single instance from
 * getManager has no fields, so callers share no state between calls.
 */
package com.cf.driverstudent.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cf.driverstudent.model.common.Config;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.ui.me.photo.ScanPhotoActivity;
import com.cf.driverstudent.util.DensityUtil;
import com.cf.driverstudent.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a list of pictures out in a container, as SchoolCommentAdapter does: exactly 4 make a 2x2
 * grid, exactly 1 fills the width at 250dp, any other count goes in rows of 3. The container is
 * emptied first (its earlier loads cancelled) and tagged with the ArrayList of URIs, each picture
 * with its URI. A path that is not a URL is loaded from Config.DNS.
 */
public class ImgLayoutManager {
    private static ImgLayoutManager manager = new ImgLayoutManager();

    public static ImgLayoutManager getManager() {
        return manager;
    }

    /**
     * Same as the four-argument form with clickable false, so the pictures show but taps do
     * nothing.
     */
    public void layoutImg(LinearLayout container, List<String> paths, Context context) {
        layoutImg(container, paths, context, false);
    }

    /**
     * With clickable set, a tap on a picture opens ScanPhotoActivity on all of them at its index.
     */
    public void layoutImg(LinearLayout container, List<String> paths, Context context, boolean clickable) {
        clear(container);
        if (paths == null || paths.isEmpty()) {
            return;
        }
        ArrayList<String> uris = new ArrayList<>();
        // Row width: exactly 4 pictures give 2 per row, any other count gives 3; for example 5
        // pictures make a row of 3 and a row of 2. A single picture never uses rows.
        int perRow = paths.size() == 4 ? 2 : 3;
        LinearLayout row = null;
        for (int i = 0; i < paths.size(); i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params;
            // A single picture gets full width and 250dp height with a top margin; any other count
            // makes 80dp squares spaced by a right margin.
            if (paths.size() == 1) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(250));
                params.topMargin = DensityUtil.dip2px(5);
            } else {
                params = new LinearLayout.LayoutParams(DensityUtil.dip2px(80), DensityUtil.dip2px(80));
                params.rightMargin = DensityUtil.dip2px(5);
            }
            iv.setLayoutParams(params);
            String path = paths.get(i);
            // A path starting with "http" is used as it is, and any other path gets Config.DNS
            // prepended. The result is both the view's tag, which clear uses to find the view, and
            // an entry of the list stored on the container.
            String uri = path.startsWith("http") ? path : Config.DNS + path;
            iv.setTag(uri);
            uris.add(uri);
            ImageLoaderFactory.getImageLoader().displayImage(uri, iv);
            if (clickable) {
                // Each picture gets its own copy of the raw paths, not the resolved URIs, so the
                // viewer receives the list as the caller gave it.
                setEvent(iv, new ArrayList<>(paths), i, context);
            }
            if (paths.size() == 1) {
                container.addView(iv);
            } else {
                // A row starts at every index that is a multiple of perRow, and index 0 always
                // opens the first one, so row is never null when a picture is added.
                if (i % perRow == 0) {
                    row = new LinearLayout(context);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowParams.topMargin = DensityUtil.dip2px(5);
                    row.setLayoutParams(rowParams);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    container.addView(row);
                }
                row.addView(iv);
            }
        }
        // The tag is set last, so the next call's clear sees exactly the URIs of these views.
        container.setTag(uris);
    }

    private void setEvent(ImageView iv, final ArrayList<String> data, final int index, final Context context) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLoaderFactory.getImageLoader().stop();
                Intent intent = new Intent(context, ScanPhotoActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("index", index);
                IntentUtil.startIntent(context, intent);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void clear(LinearLayout container) {
        Object tag = container.getTag();
        if (tag instanceof ArrayList) {
            for (String uri : (ArrayList<String>) tag) {
                // findViewWithTag searches the whole tree under the container, so pictures nested
                // inside rows are found too.
                View iv = container.findViewWithTag(uri);
                if (iv instanceof ImageView) {
                    ImageLoaderFactory.getImageLoader().cancelDisplayTask((ImageView) iv);
                }
            }
        }
        // Views are removed only after the cancels, because findViewWithTag needs them still
        // attached.
        container.removeAllViews();
    }
}
