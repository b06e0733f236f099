/*
 * Feeds news entries to a ViewPager, one NewsItemFragment per entry, and draws page indicator dots
 * in an optional LinearLayout. setDot attaches the dot container and builds one dot per page with
 * the first one focused. After that, calling setPagerDot with number 0 moves the focus to the
 * selected page.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.List;

public class NewsItemPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fixed at construction, so entries added to or removed from the list later do not change the
     * page count.
     */
    private final int mSize;
    private List<HashMap> NewsList;
    private Context context;
    private LinearLayout slider_dot = null;

    public NewsItemPagerAdapter(Context context, FragmentManager fm, List<HashMap> newsList) {
        super(fm);
        this.context = context;
        mSize = newsList.size();
        NewsList = newsList;

    }

    public void setDot(LinearLayout dot) {
        this.slider_dot = dot;
        this.setPagerDot(this.getCount(), 0);
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a fresh fragment on each request. The context must be an Activity for the cast.
        return NewsItemFragment.newInstance(NewsList.get(position), R.layout.news_item_fragment, (Activity) context);
    }

    /**
     * Only two call shapes do anything. A positive number with selected 0 rebuilds that many dots
     * with the first focused. Number 0 restyles the existing dots; for example, (0, 2) over four
     * dots focuses the third. A positive number with a nonzero selected changes nothing.
     */
    public void setPagerDot(int number, int selected) {
        if (slider_dot != null) {
            LinearLayout.LayoutParams dot_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 2 on the left and 2 on the right.
            dot_params.setMargins(2, 0, 2, 0);
            try {
                if (number > 0 && selected == 0) {
                    if (slider_dot.getChildCount() > 0) {
                        slider_dot.removeAllViews();
                    }
                    for (int i = 0; i < number; i++) {
                        ImageView img = new ImageView(context);
                        img.setLayoutParams(dot_params);
                        if (i == 0) {
                            img.setImageResource(R.drawable.dot_focus);
                        } else {
                            img.setImageResource(R.drawable.dot_blank);
                        }
                        slider_dot.addView(img);
                    }
                } else if (number == 0) {
                    for (int i = 0; i < slider_dot.getChildCount(); i++) {
                        ImageView img = (ImageView) slider_dot.getChildAt(i);
                        img.setLayoutParams(dot_params);
                        if (i == selected) {
                            img.setImageResource(R.drawable.dot_focus);
                        } else {
                            img.setImageResource(R.drawable.dot_blank);
                        }
                    }
                }
            } catch (Exception e) {
                // Errors, such as a child that is not an ImageView, are printed to standard output
                // rather than thrown, leaving whatever dots were already updated.
                System.out.println("setPagerDot error: " + e.getMessage());
            }
        }
    }
}
