/*
 * Shows one news entry as a pager page with thumbnail, title, date and plain-text summary, and
 * opens NewsDetailDialog when tapped. newInstance copies the entry's string fields and the layout
 * id into the fragment arguments. onCreate reads them back into fields, and onCreateView draws
 * them. newInstance also sets the static act and flayout, and flayout serves as the layout
 * fallback when the arguments lack one.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.jsoup.Jsoup;

public class NewsItemFragment extends Fragment implements View.OnClickListener {

    private String id;
    private String title;
    private String summary;
    private String text;
    private String datecreated;
    private String thumb;
    private ImageView news_thumb;
    private TextView news_title;
    private TextView news_summary;
    private TextView news_date;
    private LinearLayout news_item;
    /**
     * act and flayout are static, so all instances share them and every newInstance call
     * overwrites them. The page uses its own host activity, and the layout also travels in the
     * arguments, so a page restored after rotation or a process restart has both.
     */
    private static Activity act;
    private static int flayout;

    /**
     * Missing map keys become null arguments. The layout goes both into the arguments and into the
     * shared flayout.
     */
    public static NewsItemFragment newInstance(HashMap<String, String> news, int layout, Activity activity) {
        act = activity;
        NewsItemFragment fragment = new NewsItemFragment();
        Bundle args = new Bundle();
        args.putString("id", news.get("id"));
        args.putString("title", news.get("title"));
        args.putString("summary", news.get("summary"));
        args.putString("text", news.get("text"));
        args.putString("datecreated", news.get("datecreated"));
        args.putString("thumb", news.get("thumb"));
        args.putInt("layout", layout);
        fragment.setArguments(args);
        flayout = layout;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field stays null.
        id = getArguments() != null ? getArguments().getString("id") : null;
        title = getArguments() != null ? getArguments().getString("title") : null;
        summary = getArguments() != null ? getArguments().getString("summary") : null;
        text = getArguments() != null ? getArguments().getString("text") : null;
        datecreated = getArguments() != null ? getArguments().getString("datecreated") : null;
        thumb = getArguments() != null ? getArguments().getString("thumb") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout from the arguments wins; flayout is used only when the arguments are absent
        // or have no layout.
        View rootview = inflater.inflate(getArguments() != null ? getArguments().getInt("layout", flayout) : flayout, container, false);
        // The thumbnail is a square a quarter of the screen width. For example, 1080 px gives 270,
        // requested as /img/<thumb>/270x270?effec=fit.
        int w = Utilities.getSize(getActivity(), "width") * 25 / 100;
        news_thumb = rootview.findViewById(R.id.img_thumb);
        news_thumb.getLayoutParams().height = w;
        news_thumb.getLayoutParams().width = w;
        String rest_url = "/img/" + thumb + "/" + w + "x" + w + "?effec=fit";
        Drawable d = PhotoStream.LoadImageFromWebOperations(Define.SERVER + rest_url);
        news_thumb.setImageDrawable(d);
        news_title = rootview.findViewById(R.id.news_title);
        news_summary = rootview.findViewById(R.id.news_summary);
        news_date = rootview.findViewById(R.id.news_date);
        news_title.setText(title);
        try {
            // A missing date leaves the layout's date text untouched, and a date that fails to
            // parse is only logged.
            if (datecreated != null) {
                SimpleDateFormat currentFormat = new SimpleDateFormat("yyyyy-mm-dd");
                SimpleDateFormat newFormat = new SimpleDateFormat("dd.mm.yyyy");
                Date date = currentFormat.parse(datecreated);
                news_date.setText(newFormat.format(date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Jsoup strips the markup so the preview shows plain text. This local shadows the text
        // field, which still holds the full body for the dialog.
        String text = Jsoup.parse(summary).text();
        news_summary.setText(text);
        news_item = rootview.findViewById(R.id.news_item);
        news_item.setOnClickListener(this);
        return rootview;
    }

    /**
     * Builds the JSON that NewsDetailDialog reads from the stored fields; the date is not passed.
     * The dialog fills the screen and is anchored to the bottom.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == news_item.getId()) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", id);
                obj.put("title", title);
                obj.put("summary", summary);
                obj.put("text", text);
                NewsDetailDialog newsDetail = new NewsDetailDialog(getActivity(), obj.toString());
                newsDetail.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                newsDetail.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                newsDetail.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
