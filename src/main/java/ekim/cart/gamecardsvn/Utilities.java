/*
 * Static helpers for an Android shopping app: hashing, number formatting, screen and storage
 * measurements, reading form fields, action bar and dialog setup, and a small JSON cache kept as
 * text files. The cache files are token.txt for the signed-in user, general.txt for key-value logs
 * and categories.txt for per-language category lists. They all live under getExternalPath plus
 * Define.CACHE_LOG_FOLDER and are read and rewritten whole through DocFile, with an empty string
 * meaning no data. getUserInfo, setUserInfo and _setUserInfo only work after a login has written
 * token.txt, and logOut empties that file to end the session. getHashKey passes the result of
 * getDeviceId into encryptPassword.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utilities {
    /**
     * Mã hóa chuỗi bằng SHA-1
     */
    public static String encryptPassword(String password)
    {
        // Stays empty if the digest or the encoding is unavailable, so callers get "" instead of
        // an exception. On success the result is always 40 lowercase hex characters, because SHA-1
        // yields 20 bytes.
        String sha1 = "";
        try
        {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            // Hashing the UTF-8 bytes keeps the result independent of the platform's default
            // charset.
            crypt.update(password.getBytes("UTF-8"));
            sha1 = byteToHex(crypt.digest());
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return sha1;
    }

    /**
     * convert chuỗi sha-1 sang dạng Hex
     */
    private static String byteToHex(final byte[] hash)
    {
        Formatter formatter = new Formatter();
        for (byte b : hash)
        {
            // Java formats a negative byte with %x as its unsigned value, so -1 becomes "ff" and
            // every byte gives exactly two digits.
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    /**
     * Định dạng kiểu số
     */
    public static String NumberFormat(double f, String pattern)
    {
        // The default pattern gives a grouped number with two decimals, for example 1234.5 as
        // "1,234.50" where the locale groups with commas.
        if(pattern == null) pattern = "%1$,.2f";
        return String.format(pattern, f);
    }

    public static String NumberVNFormat(double f, String pattern, boolean round) {
        if(pattern == null) pattern = "%1$,.2f";
        // Commas from the format are swapped for dots. With the default pattern and round set,
        // 1234.5 rounds to 1235 and prints as "1.235.00"; without round it prints as "1.234.50".
        if(round)
            return String.format(pattern, (double)Math.round(f)).replace(",", ".");
        else
            return String.format(pattern, f).replace(",", ".");
    }

    /**
     * Thiết lập navigation bar cho các trang sản phẩm và danngj mục sản phẩm
     */
    public static ViewGroup CustomActionBar(final AppCompatActivity act, int layout_id, boolean default_home)
    {
        LayoutInflater inflater = act.getLayoutInflater();

        // Inflated with no parent so it can be handed to setCustomView below with its own layout
        // params.
        ViewGroup action_ViewGroup = (ViewGroup) inflater.inflate(layout_id, null);

        // Any failure here, such as the activity having no support action bar, is only printed,
        // and the inflated view is still returned.
        try {
            ActionBar actionBar = act.getSupportActionBar();

            // Hiển thị background cho action bar
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
            actionBar.setBackgroundDrawable(colorDrawable);

            // Ẩn hết các hiệu ứng được dựng sẵn
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(null);

            // Set actionbar mặc định
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM , ActionBar.DISPLAY_SHOW_CUSTOM);

            // Action bar được set với các thiết lập bên trên
            actionBar.setCustomView(action_ViewGroup, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

            // The layout passed in must contain R.id.action_bar_logo; tapping it starts Home on
            // top of the current activity.
            ImageView logo = action_ViewGroup.findViewById(R.id.action_bar_logo);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(act, Home.class);
                    act.startActivity(myIntent);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return action_ViewGroup;
    }

    // Push notification popup message
    public static void displayMessage(Context context, String message) {
        // Only receivers registered for this action string get the message, which travels in the
        // "message" extra.
        Intent intent = new Intent("ekim.cart.gamecardsvn.DISPLAY_PUSH");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    /**
     * Lấy kích thước chiều cao và rộng của màn hình (tính theo pixel)
     */
    public static String getScreenDimension(boolean isDiagonalMode, Context context)
    {
        String dimension = "";

        // original - get right height and width
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (!isDiagonalMode)
        {
            // The deprecated getHeight and getWidth give the display size in pixels, and the
            // string lists height first, e.g. "1920x1080".
            Display display = wm.getDefaultDisplay();
            //noinspection deprecation
            int height = display.getHeight();
            //noinspection deprecation
            int width = display.getWidth();
            dimension = Integer.toString(height) + "x" + Integer.toString(width);
        }
        else
        {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // Each side is converted to inches by dividing its pixels by that axis's dpi. For 1080
            // px at 400 xdpi and 1920 px at 400 ydpi this gives 2.7 and 4.8 inches, and the square
            // root of 7.29 + 23.04 is about 5.51 inches.
            double x = Math.pow(dm.widthPixels/dm.xdpi,2);
            double y = Math.pow(dm.heightPixels/dm.ydpi,2);
            double screenInches = Math.sqrt(x+y);

            dimension = Double.toString(screenInches);
        }

        return dimension;
    }

    // Lấy kích thước chiều cao hoặc chiều rộng
    public static int getSize(Activity act, String type) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        // Any type other than "height", including null, returns the width.
        return ("height".equals(type))?screenHeight:screenWidth;
    }

    // Convert Dp To Pixel
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // At the 160 dpi baseline one dp equals one pixel. At densityDpi 480 the factor is 3, so
        // 16 dp becomes 48 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    // Convert Pixels To Dp
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The inverse of convertDpToPixel: at densityDpi 480, 48 px becomes 16 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Lấy giá trị người dùng nhập vào các form
     */
    public static String getFormValue(View field, boolean _encoded)
    {
        String value = "";

        try
        {
            // EditText is a subclass of TextView, so it is tested first to be matched; both
            // branches read the text the same way.
            if(field instanceof EditText)
            {
                value = ((EditText) field).getText().toString();
            }
            else if(field instanceof TextView)
            {
                value = ((TextView) field).getText().toString();
            }
            else if(field instanceof Spinner) {
                // A spinner with no selection makes getSelectedItem return null. The resulting
                // exception is caught below, and "" is returned.
                value = ((Spinner) field).getSelectedItem().toString();
            }

            // Empty values are never URL-encoded. Other values are encoded as UTF-8 for use in
            // query strings, e.g. "a b" becomes "a+b".
            if(_encoded && value.length() > 0)
            {
                value = URLEncoder.encode(value, "UTF-8");
            }
        }
        catch (Exception e)
        {
            // Errors are printed, and whatever value was read so far, usually "", is returned.
            System.out.println("getFormValue in utilString error: " + e.getMessage());
        }

        return value;
    }

    /**
     * Lấy token dg nhập từ file lưu trong thư mục log
     */
    public static String getToken(Context context)
    {
        String token = "";

        String docPath = Utilities.getExternalPath(context);

        // The same file is used by getUserInfo and logOut; DocFile gets the name, the folder, the
        // mode "both" and the context.
        DocFile docFile = new DocFile("token.txt", docPath + File.separator + Define.CACHE_LOG_FOLDER, "both", context);
        String content = docFile.readFile();

        // An empty file means no stored user. A file without a "token" key, or with bad JSON, also
        // leaves the result "".
        if(!content.equals(""))
        {
            try {
                JSONObject data = new JSONObject(content.trim());
                token = data.getString("token");
            }
            catch (Exception e){

            }
        }

        return token;
    }

    /**
     * Lấy các thông tin của người dùng
     */
    public static  String[] getUserInfo(Context context)
    {
        // Stays null when token.txt is empty, which callers can treat as signed out.
        String[] userInfo = null;

        String docPath = Utilities.getExternalPath(context);

        //token.txt file
        DocFile docFile = new DocFile("token.txt", docPath + File.separator + Define.CACHE_LOG_FOLDER, "both", context);
        String content = docFile.readFile();

        if(!content.equals(""))
        {
            try {
                JSONObject data = new JSONObject(content.trim());
                // The order is fixed: token, firstname, lastname, email, mobile, balance, ip, cc,
                // class, spent. Only "mobile" may be absent, and then becomes ""; any other
                // missing key throws.
                userInfo = new String[]{
                        data.getString("token"),
                        data.getString("firstname"),
                        data.getString("lastname"),
                        data.getString("email"),
                        (data.has("mobile"))?data.getString("mobile"):"",
                        data.getString("balance"),
                        data.getString("ip"),
                        data.getString("cc"),
                        data.getString("class"),
                        data.getString("spent")
                };

            }
            catch (Exception e)
            {
                // On bad or incomplete data the file is emptied, so this call returns null and
                // later reads see no user.
                docFile.writeFile("",0);
            }
        }

        return userInfo;
    }

    /**
     * Cập nhật lại dữ liệu người dùng
     */
    public static void setUserInfo(Context context, String key, String value)
    {
        String docPath = Utilities.getExternalPath(context);

        DocFile docFile = new DocFile("token.txt", docPath + File.separator + Define.CACHE_LOG_FOLDER, "both", context);
        String content = docFile.readFile();
        JSONObject data;

        try {
            // Nothing is written when token.txt is empty, so this only updates a user stored by a
            // login and never creates one.
            if(!content.equals("")) {
                data = new JSONObject(content.trim());
                data.put(key, value);
                // The whole object is rewritten with the new key, replacing any earlier value for
                // it.
                docFile.writeFile(data.toString(), 0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cập nhật lại dữ liệu người dùng
     */
    public static void _setUserInfo(Context context, JSONObject values)
    {
        String docPath = Utilities.getExternalPath(context);

        DocFile docFile = new DocFile("token.txt", docPath + File.separator + Define.CACHE_LOG_FOLDER, "both", context);
        String content = docFile.readFile();
        JSONObject data;

        try {
            if(!content.equals("")) {
                data = new JSONObject(content.trim());

                // Each key in values overwrites or adds the same key in the stored object, with
                // the value read through getString.
                if(values.length() > 0)
                {
                    Iterator<String> keys = values.keys();
                    while( keys.hasNext() ){
                        String key = keys.next();
                        data.put(key, values.getString(key));
                    }
                }

                // Written even when values is empty, which just rewrites the existing content.
                docFile.writeFile(data.toString(), 0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tạo các file log dữ liệu để lưu vào bộ nhớ thiết bị
     */
    public static void setGeneralLog(Context context, String value, String key)
    {
        // The argument order is value, then key. Unlike the user-info setters, this creates the
        // general.txt content when the file is empty.
        try
        {
            String docPath = Utilities.getExternalPath(context);

            DocFile docFile = new DocFile("general.txt", docPath + File.separator + Define.CACHE_LOG_FOLDER, "both", context);
            String content = docFile.readFile();
            JSONObject data;

            if(content.equals(""))
            {
                data = new JSONObject();
                data.put(key, value);

                docFile.writeFile(data.toString(), 0);
            }
            else
            {
                // Existing entries are kept, and only the given key is replaced.
                data = new JSONObject(content);
                data.put(key, value);

                docFile.writeFile(data.toString(), 0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lấy dữ liệu từ file log
     */
    public static String getGeneralLog(Context context, String key)
    {
        String logData = "";
        try
        {
            String docPath = Utilities.getExternalPath(context);

            DocFile docFile = new DocFile("general.txt", docPath + File.separator + Define.CACHE_LOG_FOLDER, "both", context);
            String content = docFile.readFile();
            JSONObject data;

            if(!content.equals(""))
            {
                data = new JSONObject(content.trim());

                // An empty key returns the whole stored object as a JSON string; an unknown key
                // returns "".
                if(key.equals("")) {
                    logData = data.toString();
                }
                else if(data.has(key))
                {
                    logData = data.get(key).toString();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return logData;
    }

    /**
     * Đếm số lượng dữ liệu chưa đọc
     */
    public static String countLatestNews(Context c)
    {
        String unreadCount = "";
        try {
            // The "news" entry is read as a JSON object holding a "list" array of all items and a
            // "read" array of items already opened.
            String newsLog = Utilities.getGeneralLog(c, "news");

            if (!newsLog.equals("")) {
                JSONObject data = new JSONObject(newsLog);
                JSONArray news = data.getJSONArray("list");
                JSONArray readNews = data.getJSONArray("read");

                // Starts from the total and subtracts one for each match found in the read list.
                // For list [a, b, c] and read [b] the count is 2, and the result is " (2)".
                int diff = news.length(); // unread notifications

                for (int i = 0; i < news.length(); i++) {
                    for (int j = 0; j < readNews.length(); j++) {
                        if (news.get(i).equals(readNews.get(j))) {
                            diff--;
                        }
                    }
                }

                // Zero or fewer unread items give "", so the result can be appended to a label
                // directly.
                if (diff > 0) {
                    unreadCount = " (" + Integer.toString(diff) + ")";
                }
                else {
                    unreadCount = "";
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return unreadCount;
    }

    /*
        -- Danh muc san pham --
     */
    /**
     * Lưu giữ danh mục sản phẩm lại file log để cho lần truy cập sau
     */
    public static void storageCategories(Context c, String categories)
    {
        try {
            // Categories are stored per language key, "EN" or "VN", in one JSON object such as
            // {"EN": [...], "VN": [...]}.
            String lang = Utilities.getLang();
            String docPath = Utilities.getExternalPath(c);

            DocFile docFile = new DocFile("categories.txt", docPath + File.separator + Define.CACHE_LOG_FOLDER, "both", c);

            String content = docFile.readFile();
            JSONObject data;

            if (content.equals(""))
            {
                // The categories text must be a JSON array literal, since it is spliced into the
                // object text as is.
                data = new JSONObject("{\"" + lang + "\":" + categories + "}");
                docFile.writeFile(data.toString(), 0);
            }
            else
            {
                data = new JSONObject(content);
                // An existing language entry is never replaced here. Fresh data only lands after
                // getCategories empties the file once it is seven days old.
                if(!data.has(lang))
                {
                    data.put(lang, new JSONArray(categories));
                    docFile.writeFile(data.toString(), 0);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lấy dữ liệu danh mục sản phẩm từ file log
     */
    public static JSONArray getCategories(Context c)
    {
        String lang = Utilities.getLang();
        String docPath = Utilities.getExternalPath(c);

        DocFile docFile = new DocFile("categories.txt", docPath + File.separator + Define.CACHE_LOG_FOLDER, "both", c);
        JSONArray categories = null;
        int c_exp = 0;

        long lastModified = docFile.getFile().lastModified();
        long diffInMillisec = System.currentTimeMillis() - lastModified;
        // The division is done in long arithmetic before conversion, so the age counts whole days:
        // 6 days 23 hours gives 6, and 7 days gives 7.
        double diffDays = diffInMillisec / (24 * 60 * 60 * 1000);

        // A cache seven or more days old is emptied and marked by c_exp. This call then returns
        // null, and the categories have to be stored again.
        if(diffDays >= 7)
        {
            docFile.writeFile("", 0);
            c_exp++;
        }

        Log.d("File last modified @ : ", Double.toString(diffDays));

        String content = docFile.readFile();
        JSONObject data;
        if(!content.equals("") && c_exp == 0)
        {
            try
            {
                data = new JSONObject(content.trim());
                // Null is also returned when the current language has no entry yet.
                if(data.has(lang))
                    categories = data.getJSONArray(lang);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return categories;
    }

    /**
     * Đăng xuất hệ thống
     */
    public static void logOut(final Activity act)
    {
        new AlertDialog.Builder(act)
                .setTitle(act.getResources().getString(R.string.confirm_logout_title))
                .setMessage(act.getResources().getString(R.string.confirm_logout_message))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try
                        {
                            // Sign-out runs in this order: clear the pending order id in cart
                            // history, empty token.txt, clear the in-memory cache, then open
                            // Signin.
                            CartSetup mCartSetup = new CartSetup(act);
                            int porder_id = Integer.parseInt(mCartSetup.getCartHistory("PORDID"));
                            // The stored id is cleared only when it parses to a positive number.
                            if(porder_id > 0) {
                                mCartSetup.setCartHistory("PORDID", "", true);
                            }

                            String docPath = Utilities.getExternalPath(act);

                            DocFile docFile = new DocFile("token.txt", docPath + File.separator + Define.CACHE_LOG_FOLDER, "both", act.getApplicationContext());
                            // Emptying token.txt is what makes getToken and getUserInfo report no
                            // user afterwards.
                            docFile.writeFile("", 0);

                            //Clear in-memory cache
                            Define.CACHEDATA.clear();

                            Intent myIntent = new Intent(act, Signin.class);
                            // If a Signin activity already exists in the task, CLEAR_TOP closes
                            // the activities above it instead of stacking another one.
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            act.startActivity(myIntent);
                        }
                        catch (Exception e) {
                            // A failure at any step skips the steps after it and is only logged.
                            Log.d("Logout", "Logout process error");
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Thông báo lỗi kết nối không thể truy cập
     */
    public static void noInternetConnection(final Activity act)
    {
        // The activity must have an R.id.content_frame FrameLayout; the warning layout is inflated
        // into it as an extra child.
        FrameLayout warning_content_wrapper = act.findViewById(R.id.content_frame);

        View layout = View.inflate(act, R.layout.no_internet_connection, warning_content_wrapper);
        LinearLayout reload = layout.findViewById(R.id.account_information);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recreating the activity reruns its setup, which is how the reload tap retries.
                act.recreate();
            }
        });

    }

    /**
     * Lấy kích cỡ bộ nhớ điện thoại(disk)
     */
    public static long getFreeMemory() {
        // Both figures describe the data partition and are returned in whole mebibytes. For
        // 1,000,000 free blocks of 4096 bytes the result is 4,096,000,000 / 1024 / 1024 = 3906.
        StatFs statFs = new StatFs( Environment.getDataDirectory().getPath() );
        long blockSize = statFs.getBlockSize();
        long freeBlocks = statFs.getAvailableBlocks();
        // The multiplication uses long values, so large partitions do not overflow int.
        return (freeBlocks * blockSize) / 1024 / 1024;
    }

    public static long getTotalMemory() {
        StatFs statFs = new StatFs( Environment.getDataDirectory().getPath() );
        long blockSize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();
        return (totalBlocks * blockSize) / 1024 / 1024;
    }

    /**
     * Lấy mã imei của device, nếu thiết bị ko sử dụng mã IMEI thì trả về giá trị mã android_id
     */
    public static String getDeviceId(Activity act)
    {
        String deviceId = "";

        try {
            TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
            // The telephony id is only read below API level 23. From that level on, or when the id
            // is null or empty, ANDROID_ID is used instead.
            if(tm != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                deviceId = tm.getDeviceId();
            }
            if(deviceId == null || deviceId.length() == 0)
                deviceId = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (SecurityException e) {
            e.printStackTrace();
            // A missing permission yields "" instead of an exception.
            deviceId = "";
        }

        return deviceId;
    }

    /**
     * Lấy mã key từ mã imei thiết bị và key bí mật
     */
    public static String getHashKey(Activity act)
    {
        String deviceId = Utilities.getDeviceId(act);
        if(deviceId == null)
            return "";

        // The device id followed by Define.SECREAT_KEY is hashed, giving a 40-character hex key
        // that stays the same for that device.
        return Utilities.encryptPassword(deviceId + Define.SECREAT_KEY);
    }

    /**
     * Lấy một nửa chiều dài màn hình
     */
    public static int getLongest(Activity act)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        // Returns half of the longer screen side in pixels, e.g. 960 for a 1080 x 1920 screen in
        // either orientation.
        return (screenHeight > screenWidth)?(screenHeight/2):(screenWidth/2);
    }

    public static void listPaymethodClick(final Activity act, final JSONObject PaymentData, final Object[] dataFields, final double DiscountCost)
    {
        // dataFields[0] must be the LinearLayout that opens the picker. On each tap, the whole
        // array, the payment data and the discount are passed to a new PaymentMethodDialog.
        final LinearLayout paymentmethod = (LinearLayout) dataFields[0];
        paymentmethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentMethodDialog dialog = new PaymentMethodDialog(act, PaymentData, dataFields, DiscountCost);
                dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                // FILL_PARENT on both axes makes the dialog fill the screen.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                dialog.show();
            }
        });
    }

    public static void displayWarning(Activity act, String warning)
    {
        FrameLayout warning_content_wrapper = act.findViewById(R.id.content_frame);

        // Each call appends another data_not_found layout to content_frame; hideWarning removes
        // such views.
        View layout = View.inflate(act, R.layout.data_not_found, warning_content_wrapper);
        TextView w_text = layout.findViewById(R.id.item_not_found);
        w_text.setText(warning);
    }

    /**
     * Gỡ bỏ các warning
     */
    public static void hideWarning(Activity act)
    {
        FrameLayout warning_content_wrapper = act.findViewById(R.id.content_frame);
        int child_count = warning_content_wrapper.getChildCount();
        // Only acts when the frame holds exactly three children, and always keeps child 0.
        if(child_count == 3)
        {
            // Index 2 is removed before index 1 so that index 1 still points at the same view
            // after the first removal.
            warning_content_wrapper.removeViewAt(2);
            warning_content_wrapper.removeViewAt(1);
        }
    }

    public static void getKeyHashed(Activity act)
    {
        try {
            PackageInfo info = act.getPackageManager().getPackageInfo(
                    "ekim.cart.gamecardsvn",
                    PackageManager.GET_SIGNATURES);
            String docPath = Utilities.getExternalPath(act);
            for (Signature signature : info.signatures) {
                // "SHA" names SHA-1. Each signing certificate's digest is Base64-encoded, logged
                // and written to keyhashed.txt.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a trailing line break to the text.
                String KeyHashed = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", KeyHashed);
                DocFile docFile = new DocFile("keyhashed.txt", docPath + File.separator + Define.CACHE_LOG_FOLDER, "both", act);
                docFile._writeFile(KeyHashed, 0);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            System.out.println("Name Not found: " + e1.getMessage());
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Algorithm err: " + e.getMessage());
        }
    }

    public static String getLang()
    {
        String lang = Locale.getDefault().getLanguage().toUpperCase();
        // Any language other than English maps to "VN", so "fr" also gives "VN".
        lang = (lang.equals("EN"))?lang:"VN";
        return lang;
    }

    public static Drawable getRatingStar(Context c, double number)
    {
        // Whole numbers get their full-star image, and values in between get the half step above.
        // For example, 0.7 gives star0_5, 2 gives star2 and 2.3 gives star2_5; anything above 5
        // falls through to null.
        if(number < 1)
        {
            return c.getResources().getDrawable(R.drawable.star0_5);
        }
        else if(number == 1)
        {
            return c.getResources().getDrawable(R.drawable.star1);
        }
        else if(number < 2)
        {
            return c.getResources().getDrawable(R.drawable.star1_5);
        }
        else if(number == 2)
        {
            return c.getResources().getDrawable(R.drawable.star2);
        }
        else if(number < 3)
        {
            return c.getResources().getDrawable(R.drawable.star2_5);
        }
        else if(number == 3)
        {
            return c.getResources().getDrawable(R.drawable.star3);
        }
        else if(number < 4)
        {
            return c.getResources().getDrawable(R.drawable.star3_5);
        }
        else if(number == 4)
        {
            return c.getResources().getDrawable(R.drawable.star4);
        }
        else if(number < 5)
        {
            return c.getResources().getDrawable(R.drawable.star4_5);
        }
        else if(number == 5)
        {
            return c.getResources().getDrawable(R.drawable.star5);
        }

        return null;
    }

    public static void showMessage(final Activity act, final String title, final String description, final String button_text, final MessageCallBack delegate)
    {
        // The dialog is centred, wraps its content and gets a transparent window background, so
        // only its own layout shows; delegate is handed to MessageDialog.
        MessageDialog dialog = new MessageDialog(act, title, description, button_text, delegate);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        Window window = dialog.getWindow();
        int windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(windowWidth, windowHeight);
        dialog.show();
    }

    public static String utf8Decode(String input)
    {
        String decoded = "";
        try
        {
            byte[] inputBytes = input.getBytes("UTF-8");
            decoded = new String(inputBytes, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return decoded;
    }

    public static String getAppVer(Context c)
    {
        String v = "";
        try
        {
            // Reads the app's own version name; returns "" if the package lookup fails.
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            v = pInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return v;
    }

    public static void hideKeyboard(Activity act)
    {
        // Sets the window's soft input mode so that any keyboard is hidden whenever this window
        // gains focus.
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static Drawable getDrawableFromAssets(Context c, String file_folder)
    {
        InputStream is = null;
        try
        {
            // The path is relative to the app's assets folder, e.g. "images/logo.png". A null path
            // or an unreadable asset returns null.
            if (file_folder != null)
            {
                is = c.getAssets().open(file_folder);
                if(is == null) return null;

                return Drawable.createFromStream(is, null);
            }
            else return null;
        } catch (IOException err)
        {
            err.printStackTrace();
            return null;
        }
        finally {
            // The stream is closed in finally after the drawable has been decoded, on both success
            // and failure.
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getExternalPath(Context c){
        // From API level 29 the cache lives in the app's own Downloads folder on external storage;
        // below that, in its internal files directory. Every DocFile path in this class starts
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return c.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
        }

        return c.getFilesDir().getAbsolutePath();
    }
}
