/*
 * Lists practical-answer images as thumbnails with details text. When a thumbnail is tapped, it
 * first calls the ShowImage callback and then opens a full-screen dialog that pages through every
 * image in the same list. The RecyclerView rows and the dialog's inner ViewPagerAdapter read the
 * same item_list, so a tapped position maps directly to the first page shown. Glide loads each
 * multimediaSrc into both the thumbnails and the zoomable pager views, and falls back to
 * placeholder resources while loading or on failure.
 */
package com.cyvivia.projects.testit.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jsibbold.zoomage.ZoomageView;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.utils.PracticalChildItems;
import com.cyvivia.projects.testit.utils.ShowImage;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class PracticalImagesAdapter extends RecyclerView.Adapter<PracticalImagesAdapter.HolderItems> {

    private List<PracticalChildItems> item_list;
    private Activity mContext;
    private ShowImage showImage;


    public class HolderItems extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView item_file;
        TextView item_details;

        public HolderItems(View v) {
            super(v);
            item_file = v.findViewById(R.id.item_file);
            item_details = v.findViewById(R.id.item_details);
        }
    }

    public PracticalImagesAdapter(ShowImage showImage, Activity mContext, List<PracticalChildItems> item_list) {
        this.mContext = mContext;
        this.item_list = item_list;
        this.showImage = showImage;
    }

    @NonNull
    @Override
    public HolderItems onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_practical_answer, parent, false);
        return new HolderItems(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderItems holder, final int position) {

        PracticalChildItems itemList = item_list.get(position);
        // The default options set the place_holder mipmap both while loading and on error, so a
        // failing or missing multimediaSrc still leaves an image in the row.
        Glide.with(mContext)
                .applyDefaultRequestOptions(new RequestOptions()
                .placeholder(R.mipmap.place_holder)
                .error(R.mipmap.place_holder))
                .load(itemList.multimediaSrc)
                .into(holder.item_file);
        holder.item_details.setText(itemList.details);

        holder.item_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage.show();
                // position is final and captured at bind time, so the dialog opens on the tapped
                // image.
                fullImageDialog(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return item_list.size();
    }

    /**
     * Builds and shows a cancelable full-screen dialog whose ViewPager starts at the given index,
     * with a CircleIndicator bound to the pager so its dots track the current page.
     */
    private void fullImageDialog(int position) {
        final Dialog dialog = new Dialog(mContext, R.style.AlertDialogFullScreenTheme);
        dialog.setContentView(R.layout.custom_dialog_full_image);
        // The dialog's progress view is hidden straight away, because each page loads its own
        // image through Glide.
        dialog.findViewById(R.id.progressFullScreen).setVisibility(View.GONE);
        ViewPager viewPager = dialog.findViewById(R.id.viewpagerFullScreen);
        viewPager.setAdapter(new ViewPagerAdapter(position));
        // setCurrentItem comes after setAdapter so the pager knows the page exists. For example,
        // position 3 opens on the fourth image.
        viewPager.setCurrentItem(position);
        CircleIndicator circleIndicator = dialog.findViewById(R.id.indicatorFullScreen);
        circleIndicator.setDrawingCacheBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        // The indicator is bound after the pager has its adapter, so it can size its dots from
        // getCount.
        circleIndicator.setViewPager(viewPager);
        dialog.setCancelable(true);
        dialog.show();
        // The window layout is set after show(), which makes the dialog window fill the screen in
        // both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * Pages over the whole item_list, one page per entry, each built from the pager_item layout
     * when the ViewPager asks for it.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        int position;

        ViewPagerAdapter(int position) {
            this.position = position;
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getCount() {
            return item_list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key: instantiateItem returns the inflated view itself, so an
            // identity comparison matches a view to its object.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root; the view is attached to the container further down
            // instead.
            View itemView = inflater.inflate(R.layout.pager_item, null);

            ZoomageView zoomageView = itemView.findViewById(R.id.imgPager);
            TextView textView = itemView.findViewById(R.id.detailsPager);

            // FIT_CENTER shows the whole image scaled inside the view before any zoom is applied.
            zoomageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Log.e("image" + position, "" + item_list.get(position).multimediaSrc);
            textView.setText(item_list.get(position).details);
            // An exception thrown while setting up the Glide request is logged, and the page is
            // still added, just without a loaded image.
            try {

                Glide.with(mContext)
                        .load(item_list.get(position).multimediaSrc)
                        .apply(RequestOptions.placeholderOf(R.mipmap.ic_app).error(R.mipmap.ic_app))
                        .into(zoomageView);
            } catch (Exception e) {
                Log.e("Exception", ":" + e);
                e.printStackTrace();
            }

            // The page is added to the container and also returned as the key, which
            // isViewFromObject relies on.
            container.addView(itemView, 0);
            return itemView;

        }

        /**
         * Removes the page view that instantiateItem added; the cast expects the container to be
         * the ViewPager.
         */
        @Override
        public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }
}
