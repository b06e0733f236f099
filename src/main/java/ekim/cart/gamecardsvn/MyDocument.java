/*
 * Works in three steps: the picker returns a Uri to onActivityResult, which copies it into a local
 * file and enables Upload; uploadFile posts that file on a worker thread; showResult, run back on
 * the UI thread, shows the answer and resets the buttons. The document field links the steps, and
 * totalSize is written on the worker before the progress callbacks divide by it. Pick stays
 * disabled from the start of an upload until showResult, so no new pick can replace document while
 * an upload runs.
 */
package ekim.cart.gamecardsvn;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Upload-document screen. The signed-in user picks a document photo, which is copied under
 * Define.IMAGE_DIRECTORY_NAME and posted as multipart to android/uploadDocument through
 * AndroidMultiPartEntity; the bytes sent show as a percentage and the server's answer below.
 * Without a token the user is sent to Signin.
 */
public class MyDocument extends AppCompatActivity implements View.OnClickListener{
	/**
	 * Ties the chooser's result to onActivityResult; results with other codes are ignored there.
	 */
	private static final int PICK_DOCUMENT = 100;
	private ViewGroup actionBarLayout;
	private ImageView main_menu, imgPreview;
	private TextView cart_count, txtPercentage, message;
	private MenuDrawer md;
	private ActionBarDrawerToggle mDrawerToggle;
	private Button btnPick, btnUpload;
	private ProgressBar progressBar;
	private File document;
	/**
	 * Full length of the multipart body, set on the worker thread before sending and read in the
	 * progress callback.
	 */
	private long totalSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_document);
		Define.CURACT = this;

		actionBarLayout = Utilities.CustomActionBar(this, R.layout.general_action_bar, false);
		main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
		main_menu.setOnClickListener(this);
		cart_count = actionBarLayout.findViewById(R.id.cart_icon);
		cart_count.setOnClickListener(this);

		md = new MenuDrawer(this, savedInstanceState);
		mDrawerToggle = md.getmDrawerToggle();
		// The drawer highlight is 0 when the intent gives no position.
		md.setItemChecked(getIntent().getIntExtra("position", 0));

		btnPick = findViewById(R.id.btnCapturePicture);
		btnUpload = findViewById(R.id.btnUpload);
		imgPreview = findViewById(R.id.imgPreview);
		progressBar = findViewById(R.id.progressBar);
		txtPercentage = findViewById(R.id.txtPercentage);
		message = findViewById(R.id.dsp_message);
		btnPick.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		// Upload stays disabled until a document has been copied in.
		btnUpload.setEnabled(false);

		new DisplayLiveSupport(this).loadLiveSupport();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume because another screen may have set Define.CURACT meanwhile.
		if(Define.CURACT != this) Define.CURACT = this;
		// Uploads belong to an account: without a token the user signs in first.
		if(Utilities.getToken(this).equals("")){
			Intent intent = new Intent(this, Signin.class);
			startActivity(intent);
			// finish removes this screen, so pressing back in Signin does not return here without
			// a token.
			finish();
			return;
		}
		md.CloseDrawer();
		new CartSetup(this).showCartQty(cart_count);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mDrawerToggle.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == main_menu.getId()){
			if(md.isDrawerOpened()){
				md.CloseDrawer();
			}else{
				md.OpenDrawer();
			}
		}else if(v.getId() == cart_count.getId()){
			startActivity(new Intent(this, ViewCart.class));
		}else if(v.getId() == btnPick.getId()){
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(Intent.createChooser(pick, getString(R.string.upload_card_photo)), PICK_DOCUMENT);
		}else if(v.getId() == btnUpload.getId()){
			uploadFile();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled picks, other requests and results without a Uri are ignored and leave the
		// earlier document in place.
		if(requestCode != PICK_DOCUMENT || resultCode != RESULT_OK || data == null || data.getData() == null) return;
		Uri uri = data.getData();
		try{
			// The picked photo is copied to the upload folder, so the upload reads a plain file.
			File folder = new File(Utilities.getExternalPath(this) + File.separator + Define.IMAGE_DIRECTORY_NAME);
			folder.mkdirs();
			// The last path segment is the fallback name; for content Uris the provider's display
			// name replaces it when the query returns a row.
			String name = uri.getLastPathSegment();
			if("content".equals(uri.getScheme())){
				Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
				if(c != null){
					if(c.moveToFirst()) name = c.getString(0);
					c.close();
				}
			}
			// A file of the same name already in the folder is overwritten.
			document = new File(folder, name);
			InputStream in = getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(document);
			byte[] buf = new byte[8192];
			// Copies in 8192-byte chunks until read returns -1; a 20000-byte file takes reads of
			// 8192, 8192 and 3616 bytes.
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			in.close();
			out.close();
			// decodeFile returns null for a file it cannot decode, which clears the preview rather
			// than throwing.
			imgPreview.setImageBitmap(BitmapFactory.decodeFile(document.getPath()));
			message.setText(getString(R.string.you_picked) + " " + document.getName());
			progressBar.setProgress(0);
			txtPercentage.setText("");
			btnUpload.setEnabled(true);
		}catch(Exception e){
			System.out.println("Pick document error: " + e.getMessage());
			document = null;
			btnUpload.setEnabled(false);
		}
	}

	/**
	 * Posts the picked file with the user's token on a thread of its own. AndroidMultiPartEntity
	 * reports the running total of bytes written, shown against the entity's full length.
	 */
	private void uploadFile(){
		// Pick is enabled again in showResult; Upload is enabled again only when the upload did
		// not succeed.
		btnUpload.setEnabled(false);
		btnPick.setEnabled(false);
		message.setText(getString(R.string.upload_to_server));
		// Values are read on the UI thread into finals before the worker starts, so the worker
		// never reads the document field.
		final File file = document;
		final String token = Utilities.getToken(this);
		final String deviceId = Utilities.getDeviceId(this);
		final String hash = Utilities.getHashKey(this);
		new Thread() {
			public void run() {
				String result = "";
				try{
					HttpPost post = new HttpPost(Define.SERVER + "/android/uploadDocument");
					AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// num is the running total, e.g. 51200 of 204800 bytes gives 25;
							// integer division rounds down.
							final int percent = (int) ((num * 100) / totalSize);
							// Views may only change on the UI thread, so each callback posts its
							// update.
							runOnUiThread(new Runnable() {
								public void run() {
									progressBar.setProgress(percent);
									txtPercentage.setText(percent + "%");
								}
							});
						}
					});
					// The file goes in the image part; token, device id, hash, OS release and
					// language follow as UTF-8 text parts.
					entity.addPart("image", new FileBody(file));
					entity.addPart("_token", text(token));
					entity.addPart("_deviceid", text(deviceId));
					entity.addPart("_hashstr", text(hash));
					entity.addPart("_osver", text(android.os.Build.VERSION.RELEASE));
					entity.addPart("_lang", text(Utilities.getLang()));
					// Measured after all parts are added, so the length covers the whole body that
					// progress is shown against.
					totalSize = entity.getContentLength();
					post.setEntity(entity);
					HttpResponse response = new DefaultHttpClient().execute(post);
					// On any failure the result is not JSON, and showResult then asks the user to
					// try again.
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
				}catch(Exception e){
					System.out.println("Upload document error: " + e.getMessage());
				}
				// Copied to a final so the UI runnable can capture it.
				final String answer = result;
				runOnUiThread(new Runnable() {
					public void run() {
						showResult(answer);
					}
				});
			}
		}.start();
	}

	/** A text part; a missing value is sent empty. */
	private static StringBody text(String value) throws UnsupportedEncodingException{
		return new StringBody(value == null ? "" : value, Charset.forName("UTF-8"));
	}

	/** Shows the server's answer: its message on success, its error otherwise. */
	private void showResult(String result){
		btnPick.setEnabled(true);
		try{
			JSONObject jResult = new JSONObject(result);
			// optBoolean gives false when success is missing, so such answers take the error
			// branch.
			if(jResult.optBoolean("success")){
				message.setText(jResult.getString("message"));
				// A successful upload forgets the document, so Upload stays disabled until another
				// pick.
				document = null;
			}else{
				message.setText(jResult.getString("error"));
				btnUpload.setEnabled(true);
			}
		}catch(Exception e){
			// Answers that are not JSON, or that lack the message or error key, land here and
			// allow another try.
			message.setText(getString(R.string.try_again));
			btnUpload.setEnabled(true);
		}
	}
}
