/*
 * Gives a guide pager that appears endless by reporting a huge page count and mapping each page
 * onto a small, reused list of views. Each time a page is built, its view has its three images set
 * again from an image set chosen by the view's index. There can be fewer image sets than views, in
 * which case the sets repeat.
 */
package me.thisone.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.DraweeView;

import java.util.List;

import me.thisone.app.R;

public class GuideInfiniteViewPagerAdapter extends PagerAdapter {
    private static final String TAG = ArticleViewPagerAdapter.class.getSimpleName();
    private Context context;
    private List<GuideImage> imageList;
    /**
     * These views are reused: every page that maps to the same index returns the same View object.
     */
    private List<View> viewList;

    public GuideInfiniteViewPagerAdapter(Context context, List<View> viewList, List<GuideImage> imageList) {
        this.context = context;
        this.viewList = viewList;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        // The count is effectively unbounded, so the user can keep swiping in either direction
        // from a middle start.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The second modulo keeps the index non-negative. For 3 views, position 7 gives (1+3)%3 =
        // 1, and position -1 gives (-1+3)%3 = 2.
        int realPosition = (position % viewList.size() + viewList.size()) % viewList.size();
        View view = viewList.get(realPosition);
        // With 4 views and 2 image sets, views 0 and 2 use set 0, and views 1 and 3 use set 1.
        int imagePos = realPosition % imageList.size();
        setViewImage(view, imageList.get(imagePos));
        container.addView(view);
        return view;
    }

    private void setViewImage(View view, GuideImage guideImage) {
        // Each view must contain all three of these ids, and each must be a DraweeView, or the
        // cast or the calls below fail.
        DraweeView bgView = (DraweeView) view.findViewById(R.id.ivGuideBg);
        DraweeView picLeft = (DraweeView) view.findViewById(R.id.ivGuideLeft);
        DraweeView picRight = (DraweeView) view.findViewById(R.id.ivGuideRight);

        bgView.setImageResource(guideImage.getResBg());
        picLeft.setImageResource(guideImage.getResLeft());
        picRight.setImageResource(guideImage.getResRight());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Holds three image resource ids: a background, a left picture and a right picture.
     */
    public static class GuideImage {
        private int resBg;
        private int resLeft;
        private int resRight;

        public GuideImage(int resBg, int resLeft, int resRight) {
            this.resBg = resBg;
            this.resLeft = resLeft;
            this.resRight = resRight;
        }

        public int getResBg() {
            return resBg;
        }

        public void setResBg(int resBg) {
            this.resBg = resBg;
        }

        public int getResLeft() {
            return resLeft;
        }

        public void setResLeft(int resLeft) {
            this.resLeft = resLeft;
        }

        public int getResRight() {
            return resRight;
        }

        public void setResRight(int resRight) {
            this.resRight = resRight;
        }
    }
}
