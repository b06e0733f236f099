package ekim.cart.gamecardsvn;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The ListView of a SectionListAdapter: while the list scrolls, the header of the section of the
 * topmost row stays drawn over the top of the list.
 */
public class SectionListView extends ListView {
    private View pinnedHeader;

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof SectionListAdapter) || getChildCount() == 0) {
            return;
        }
        SectionListAdapter adapter = (SectionListAdapter) getAdapter();
        String section = adapter.getSection(getFirstVisiblePosition());
        if (section == null) {
            return;
        }
        pinnedHeader = adapter.getHeaderView(section, pinnedHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, width, pinnedHeader.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinnedHeader.draw(canvas);
        canvas.restore();
    }
}
