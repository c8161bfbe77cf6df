/*
 * Main menu screen. On create it reads the stored user id into AppCache, creates the MyDBAdapter
 * that other screens reach as GoggagaActivity.db, shows the app version and starts loading the
 * profile picture. Seven handlers set AppCache.menu to a number from 1 to 7 before starting their
 * screen; the others only start a screen. Static fields (context, me, db, the two handlers,
 * profileBitmap, imgBytes) let static methods run from other screens or threads.
 * onProfileImagePicked shows a picked file and then, on a worker thread, uploadFileBytes posts it
 * as multipart form data and updateImageUrl logs in again and saves the user id and image address;
 * showDialog reports results on the UI thread.
 */
package com.fenneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneno.db.MyDBAdapter;
import com.fenneno.lazylist.ImageLoader;
import com.fenneno.util.AppCache;
import com.fenneno.util.FennenoServer;
import com.fenneno.util.MyInVoice;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class GoggagaActivity extends BaseActivity {
	/**
	 * The same boundary goes into the Content-Type header and between the body parts, so the two
	 * must match.
	 */
	public static final String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
	/**
	 * db is null until this activity's onCreate has run; other screens use it through open and
	 * close pairs.
	 */
	public static MyDBAdapter db=null;
	private TextView mVersion;
/**
 * context is the application context, used by the background image loader; me is the last created
 * instance of this activity, used for dialogs and preferences.
 */
public static Context context;
    private Button barcode_btn;
    private Button invoice_btn;

    static Activity me;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();
        me = this;
        
        
        
        
        // The user id is read from the "fenneno_userid" preferences under the key "userid", with
        // an empty string when none is stored.
        SharedPreferences prefs=getSharedPreferences("fenneno_userid", MODE_PRIVATE);
        AppCache.userId=prefs.getString("userid", "");
        
		setContentView(R.layout.main);
		MyFontHandler.setTextSizeForViewGroup((ViewGroup) this.getWindow()
				.getDecorView().findViewById(android.R.id.content));
		
		
		mVersion = (TextView) findViewById(R.id.txtVersion);
		db=new MyDBAdapter(this);
		
		// If the package lookup fails, the version text keeps its layout value.
		try {
		     String appversion = 
		     getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		     mVersion.setText("v."+appversion);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}

		
		
		 ImageView mImgProfile=(ImageView)findViewById(R.id.imageView_profile);
		
		mImgProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(GoggagaActivity.this,FileExplore.class);
				startActivity(intent);

			}
		});
        
		 // Both handlers are created on the UI thread so background threads can hand results back.
		 // The first shows the bitmap from loadProfileImage; the second shows the bytes read in
		 // onProfileImagePicked.
		 profileImageHandler = new Handler() 
	        {
	        	@Override 
	        	public void handleMessage(Message msg) 
	        	{
	                super.handleMessage(msg);
	           		if(profileBitmap!=null)
	           	    	{
	           			 ImageView mImgProfile=(ImageView)findViewById(R.id.imageView_profile);
	           			mImgProfile.setImageBitmap(profileBitmap);
	           		    }

	   
	        	}
	        };
	        pickedImageHandler = new Handler() 
	        {
	        	@Override 
	        	public void handleMessage(Message msg) 
	        	{
	                super.handleMessage(msg);
	           		if(imgBytes!=null)
	           	    	{
	           			 ImageView mImgProfile=(ImageView)findViewById(R.id.imageView_profile);
	           			mImgProfile.setImageBitmap(BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length));

	           		    }

	   
	        	}
	        };

		// The handlers must exist before this call, because the loading thread signals
		// profileImageHandler.
		loadProfileImage();
    }
    
  
    public void Invoice(View v){
		startActivity(new Intent(this, MyInVoice.class));

    }
    public void Barcode(View v){
		startActivity(new Intent(this, Barcode.class));

    }
    
    public void scan(View v){
    	startActivity(new Intent(this, BarcodeScanActivity.class));
    }
    private static Handler profileImageHandler,pickedImageHandler;
static Bitmap profileBitmap;
    /**
     * Loads the profile image off the UI thread and then signals profileImageHandler. A placeholder
     * image address is used when none is stored.
     */
    public static void loadProfileImage() {
    
    	Thread thread = new Thread() { 
        	public void run() { 
        		
        		// The stored address is used, or the server's placeholder image when the "image"
        		// key is absent. The value is also kept in AppCache.profileImage, which
        		// updateImageUrl later writes back.
        		AppCache.profileImage = context.getSharedPreferences("fenneno_userid", MODE_PRIVATE).getString("image", FennenoServer.SERVER_BASE_URL + "Images/ProfileImages/noimage.png");
        		
    			 profileBitmap= new ImageLoader(context).getBitmap(AppCache.profileImage);
    			 Log.i("GOGA", profileBitmap+" : "+AppCache.profileImage);
    			 // The message is sent only after profileBitmap is assigned, so the UI-thread
    			 // handler sees the new bitmap. A null bitmap leaves the current image unchanged.
    			 profileImageHandler.sendEmptyMessage(0);
        	
    			  
   				
        	}
        };
        thread.start();
    }
    
	public void personalExpenseHandler(View v){
		AppCache.menu=1;
		startActivity(new Intent(this, PersonalExpenseActivity.class));
	}
	
	public void futureExpenseHandler(View v){
		AppCache.menu=2;
	    startActivity(new Intent(this, FutureExpenseActivity.class));
	}
	
	public void businessExpenseHandler(View v){
		AppCache.menu=3;
		startActivity(new Intent(this, BusinessExpenseActivity.class));
	}
	
	public void personalRevenueHandler(View v){
		AppCache.menu=4;
		startActivity(new Intent(this, PersonalRevenueActivity.class));
	}
	
	public void futureRevenueHandler(View v){
		AppCache.menu=5;
		startActivity(new Intent(this, FutureRevenueActivity.class));
	}
	
	public void businessRevenueHandler(View v){
		AppCache.menu=6;
		Intent intent=new Intent(this,BusinessRevenueActivity.class);
		intent.putExtra("isMain", true);
		startActivity(intent);
	}
	
	public void friendsHandler(View v){
		AppCache.menu=7;
		startActivity(new Intent(this, FriendsTabsActivity.class));
	}
	public void clientsHandler(View v){
		startActivity(new Intent(this, ClientsActivity.class));
	}
	
	public void invoiceHandler(View v){
		startActivity(new Intent(this, invoiceActivity.class));
	}
	public void prospectsHandler(View v){
		// vector starts empty, so a failing query leads to the "sync first" toast instead of a
		// crash.
		Vector vector=new Vector();
		db.open();
		try {
			vector=db.getProspects();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		if(vector.size()>0){
			startActivity(new Intent(this, ProspectsActivity.class));
		}else{
			Toast.makeText(this, "No prospect found , sync first.", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public void synchronizeHandler(View v){

		startActivity(new Intent(this, SynchronizeScreenActivity.class));
	}
	public void chatHandler(View v){
		startActivity(new Intent(this, ChatActivity.class));
	}
	
	public void companyDetails(View v){
		startActivity(new Intent(this, CompanyDetailsActivity.class));
	}
	
	public void showDashboard(View v){
		startActivity(new Intent(this, DashboardActivity.class));
	}
	
	/**
	 * imgBytes holds the last picked file's bytes for pickedImageHandler to decode on the UI
	 * thread.
	 */
	static byte imgBytes[];
	/**
	 * Shows the picked file at once through pickedImageHandler, then uploads it and refreshes the
	 * stored user data on a background thread. A file that cannot be read is reported in a dialog.
	 */
	public static void onProfileImagePicked(final String fname,String fPath){
		try {
			FileInputStream in = new FileInputStream(fPath);
			final byte[] buffer = new byte[ in.available() ];
			in.read(buffer, 0, in.available());
			in.close();
			imgBytes=buffer;
			// The picked image is shown before the upload starts; the same buffer is then
			// uploaded.
			pickedImageHandler.sendEmptyMessage(0);			
			
			Thread thread = new Thread() { 
	        	public void run() { 
	        		// Both calls run one after another on the same thread. uploadFileBytes catches
	        		// its own errors, so updateImageUrl runs even when the upload fails.
	        		uploadFileBytes(fname,buffer);
	        		updateImageUrl();
	        	}
	        };
	        thread.start();
	        
			
	}catch (Exception e) {
		showDialog(e.toString());
	}
}

	public static void uploadFileBytes(String fName, byte[] buffer)
	{
		try {
			HttpURLConnection conn = (HttpURLConnection) getUrlConnection(FennenoServer.SERVER_BASE_URL + "PostUser.aspx");
			OutputStream req_os = conn.getOutputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The body is built fully in memory and written in one go. It has a user_id text part
			// with AppCache.userId and a "mifoto" part carrying fName as filename and the raw
			// bytes as image/png, and it ends with the boundary followed by "--".
			bos.write("\r\n--".concat(boundary).concat("\r\n").getBytes());
			bos.write("Content-Disposition: form-data; name=\"user_id\"\r\n".getBytes());
			bos.write("Content-Type: text/html\r\n\r\n".getBytes());
			bos.write(AppCache.userId.getBytes());
			
			bos.write("\r\n--".concat(boundary).concat("\r\n").getBytes());
			bos.write("Content-Disposition: form-data; name=\"mifoto\"; filename=\"".concat(fName).concat("\"\r\n").getBytes());
			bos.write("Content-Type: image/png\r\n\r\n".getBytes());
			bos.write(buffer);
			bos.write("\r\n--".concat(boundary).concat("--\r\n").getBytes());
			req_os.write(bos.toByteArray());
			req_os.close();
			

			// Each response byte is turned into one char. A reply containing "success" anywhere
			// shows the fixed message; any other reply is shown as it is.
			InputStream is = conn.getInputStream();
			StringBuffer sb = new StringBuffer();
			int ch;
			while (-1 != (ch= is.read())) {
				sb.append((char) ch);
			}
			is.close();
			conn.disconnect();
			String response = sb.toString();
			if(response.indexOf("success")!=-1){
				showDialog("Profile image is updated successfully.");
			}else{
				showDialog(response);
			}
			
		} catch (Exception e) {
			Log.i("GOGA",e.toString());
			showDialog(e.toString());
		}
	}
/**
 * Returns a POST connection with input and output enabled, caching off and the multipart content
 * type that uses the same boundary as the body.
 */
private static URLConnection getUrlConnection(String url)throws Exception
{
	
	URL req_url = new URL(url);
	HttpURLConnection req_conn = (HttpURLConnection) req_url.openConnection();
	req_conn.setUseCaches(false);
	req_conn.setDoInput(true);  
	req_conn.setDoOutput(true);
	req_conn.setRequestMethod("POST");  
	req_conn.setRequestProperty("Connection", "Keep-Alive");   
	req_conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=".concat(boundary));
	return req_conn;
}
    /**
     * Safe to call from any thread: it logs the message and posts the dialog to me's UI thread, so
     * me must already be set.
     */
    public static void showDialog( final String msg){
    	Log.i("GOGA",msg);
    	me.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
    	    	AlertDialog.Builder builder=new AlertDialog.Builder(me);
    	        builder.setIcon(R.drawable.alert_dialog_icon);
    	        builder.setMessage(msg);
    	        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					
    				}
    			});
    			AlertDialog ad=builder.create();
    			ad.show();
			}
		});
    }
    
    /**
     * Logs in again with the credentials the sync screen saved and stores the returned user id
     * together with AppCache.profileImage. Failures are only logged.
     */
    public static void updateImageUrl(){
    	// loadCredentials fills AppCache.credentials from the database before it is read. The
    	// login result is stored as the user id, and the image address saved is the one AppCache
    	// held when the picture was loaded.
    	try {
    		db.open();
    		db.loadCredentials();
    		db.close();
    		String username=AppCache.credentials.getUsername();
    		String password=AppCache.credentials.getPassword(); 
    		FennenoServer server=new FennenoServer();
    		String user_id=server.login(username, password);
    		
    		SharedPreferences prefs=me.getSharedPreferences("fenneno_userid", MODE_PRIVATE);
            SharedPreferences.Editor editor=prefs.edit();
            editor.putString("userid", user_id);
            editor.putString("image", AppCache.profileImage);
            editor.commit();

		} catch (Exception e) {
			Log.i("GOGA", e.toString());
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
    /**
     * Every menu item opens the preferences screen, whichever item was chosen.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	Intent i=new Intent(this, MyPrefActivity.class);
        startActivity(i);
    	return true;
    }

    

	 public void onBackPressed() {
	    		super.onBackPressed();
	    		finish();
	    	}

}
