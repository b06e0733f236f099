package ekim.cart.gamecardsvn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** SKELETON: to be written (issue 6). */
public class SectionListView extends ListView {
    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
