/*
 * Static bridge between the native game code and the Android host activity: prepare stores the
 * activity once, and every other member reads it, so prepare must run first. Most calls post a
 * Runnable to the UI thread, so the game thread can call them and they run later, in the order
 * they were posted. A purchase request shows a progress dialog and hands the product id to the pay
 * helper; buyRespondse closes that dialog and sends the result code back to native code through
 * onJavaCallback. The storage paths share one cached SD-card probe, and the show methods toggle
 * the ad placeholders that initAd creates.
 */
package com.dalnelia.tplatform;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.game.persue.AppActivity;
import com.game.persue.R;
import com.sdk.pay.IAPPayHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;

import java.io.File;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

/**
 * Holds no instance state; all fields are static and shared by every caller.
 */
public class TPlatformUtils {
	
	private static TPlatformUtils s_TPlatformUtils = null; 
	/**
	 * Set only by prepare and null until then, so any method that reaches it earlier throws
	 * NullPointerException.
	 */
	private static Cocos2dxActivity m_mainActivity = null;

	/**
	 * Created by initAd on the UI thread; the show methods dereference them, so they need initAd's
	 * Runnable to have run first.
	 */
	private static LinearLayout m_layoutAd_320_50 = null;
	private static LinearLayout m_layoutAd_300_250 = null;
	
	private static ImageButton m_btnClose = null;
	
	/**
	 * Created lazily by showProgressDialog and set back to null on dismiss, so each show after a
	 * dismiss builds a fresh dialog.
	 */
	private static ProgressDialog mProgressDialog  = null;
	
	/**
	 * Cache for isSDCardAvailable: the first flag records whether the probe has run, the second
	 * holds its result.
	 */
	private static boolean sdcardAvailabilityDetected;
	private static boolean sdcardAvailable;
	
	/**
	 * Creates the instance on the first call; since every member is static, the instance carries
	 * nothing.
	 */
	public static TPlatformUtils getInstance()
	{
		if(s_TPlatformUtils == null)
		{
			s_TPlatformUtils = new TPlatformUtils();
		}		

		return s_TPlatformUtils;
	}
	
	/**
	 * Adds the two ad containers over the game's view, gone until shown. No ad service is in this
	 * build, so each is a plain solid placeholder.
	 */
	public static void initAd( String UmengAppKey )
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The 320x50 bar sits at the bottom centre, and the 300x250 box sits in the middle
				// of the screen.
				m_layoutAd_320_50 = addAdLayout(320, 50, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Color.DKGRAY);
				m_layoutAd_300_250 = addAdLayout(300, 250, Gravity.CENTER, Color.GRAY);
			}
		});
	}

	private static LinearLayout addAdLayout(int widthDp, int heightDp, int gravity, int color)
	{
		// Sizes are in dp and are converted to pixels by the screen density, with the int cast
		// truncating: at density 1.5, 320x50 dp becomes 480x75 px, and at 1.33 the 50 dp height
		// gives 66 px.
		float density = m_mainActivity.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(m_mainActivity);
		layout.setBackgroundColor(color);
		// Starts GONE, so nothing shows until a show method makes it VISIBLE.
		layout.setVisibility(View.GONE);
		// addContentView layers the view over the existing content instead of replacing it, and
		// the FrameLayout params carry the gravity.
		m_mainActivity.addContentView(layout, new FrameLayout.LayoutParams((int) (widthDp * density), (int) (heightDp * density), gravity));
		return layout;
	}

    public static void gotoRate( final String pkgName )
    {

    	m_mainActivity.runOnUiThread(new Runnable() {
    		public void run() {
                try {
                    // Opens the store listing through the market scheme; if no app handles it,
                    // startActivity throws and the catch shows the dialog instead.
                    Uri marketUri = Uri.parse("market://details?id="+pkgName);
                    Intent marketJumpIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                    m_mainActivity.startActivity(marketJumpIntent);
                }
                catch (Exception e) {
                	m_mainActivity.showDialog("", "您没有安装手机助手，请检查设备！");
                }
    		}
    	});
    }

    public static void shareToWxFriend( String imagePath ){
        // Targets one activity of the messenger app by explicit component, so no chooser appears;
        // if that app is missing, startActivity throws ActivityNotFoundException, which shareMsg
        // catches.
        Intent shareIntent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
        shareIntent.setComponent(comp);
        shareIntent.setAction(Intent.ACTION_SEND);

        File file = new File( imagePath );

        // The file Uri is built from the raw path; nothing here checks that the file exists.
        Uri uri = Uri.fromFile(file);

        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM,uri);

        m_mainActivity.startActivity(shareIntent);
    }

    public static void shareToTimeLine( String imagePath )
    {
        Intent intent = new Intent();
        // Same intent as shareToWxFriend, but aimed at the timeline screen of the same app.
        ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);

        File file = new File( imagePath );

        Uri uri = Uri.fromFile(file);

        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM,uri);

        m_mainActivity.startActivity(intent);
    }

    public static void shareToQQFriend( String imagePath )
    {
        Intent intent = new Intent();
        // Same pattern, aimed at the other messenger's jump activity.
        ComponentName comp = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);

        File file = new File( imagePath );

        Uri uri = Uri.fromFile(file);

        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM,uri);

        m_mainActivity.startActivity(intent);
    }

    /**
     * platform 0 shares to friend, 1 to timeline, 2 to the other messenger. Any other value does
     * nothing. imagePath is the image file's path. If that app isn't installed, a dialog is shown.
     */
    public static void shareMsg(final String activityTitle, final String imagePath, final int platform) {
    	TPlatformUtils.m_mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Only ActivityNotFoundException is caught; any other exception from the share
                // helpers propagates out of the Runnable.
                try {
                    if (platform == 0) {
                        shareToWxFriend(imagePath);
                    } else if (platform == 1) {
                        shareToTimeLine(imagePath);
                    }else if( platform == 2 ){
                        shareToQQFriend(imagePath);
                    }
                }
                catch (ActivityNotFoundException e) {
                	m_mainActivity.showDialog("", "您没有安装该应用，请检查设备！");
                }
            }
        });
    }
    
	/**
	 * Returns a cache directory path ending in '/': the app's external cache when the probe finds
	 * the SD card writable, otherwise the internal cache.
	 */
	public static String getExternalCachePath() {
    	String retPath;
    	if (TPlatformUtils.isSDCardAvailable()) { 
    		File myDir = m_mainActivity.getExternalCacheDir();
    		retPath = myDir.getAbsolutePath() + "/";
    	} else {
    		File myDir = m_mainActivity.getCacheDir();
    		retPath = myDir.getAbsolutePath() + "/";
    	}
	    return retPath;  
	}
	
	/**
	 * Works like getExternalCachePath but for the app's files directory, again ending in '/'.
	 */
	public static String getExternalPath() {
    	String retPath;
    	if (TPlatformUtils.isSDCardAvailable()) { 
    		File myDir = m_mainActivity.getExternalFilesDir(null);
    		retPath = myDir.getAbsolutePath() + "/";
    	} else {
    		File myDir = m_mainActivity.getFilesDir();
    		retPath = myDir.getAbsolutePath() + "/";
    	}
	    return retPath;  
	}

	public static String getExternalStoragePath() {
    	String externalDir  = "";
        String fullExternalDir = "";
    	if (TPlatformUtils.isSDCardAvailable()) {
            // Builds a folder on external storage from the package name plus "Bak", creating it if
            // absent; for example, package com.example.app gives
            // <storage>/ice4game/com.example.appBak/.
            externalDir = Environment.getExternalStorageDirectory() + "/ice4game/" + m_mainActivity.getApplicationInfo().packageName + "Bak/";
            File externalFile = new File(externalDir);
            if (!externalFile.exists()) {
                externalFile.mkdirs();
            }
            fullExternalDir = externalDir;
        } else {
            // Without a usable SD card this falls back to the internal files directory, the same
            // path getExternalPath returns in that case.
            fullExternalDir = m_mainActivity.getFilesDir().getAbsolutePath() + "/";
        }

        return fullExternalDir;
	}

    /**
     * Returns versionCode as a decimal string, or null if the package lookup throws.
     */
    public static String getAppVersionCode() {
        String versionCode = null;

        try {
            String packageName = m_mainActivity.getPackageName();
            PackageInfo packInfo = m_mainActivity.getPackageManager().getPackageInfo(packageName,0);
            versionCode = String.valueOf(packInfo.versionCode);
            Log.d("jump", "getAppVersionCode = " + versionCode);
        } catch (Exception e) {
            versionCode = null;
        }
        return versionCode;
    }

    /**
     * Returns the manifest versionName, or null if the lookup throws; the platform may also leave
     * versionName itself null.
     */
    public static String getAppVersionName() {
        String versionName = null;

        try {
            String packageName = m_mainActivity.getPackageName();
            PackageInfo packInfo = m_mainActivity.getPackageManager().getPackageInfo(packageName,0);
            versionName = packInfo.versionName;
            Log.d("jump", "getAppVersionName = " + versionName);
        } catch (Exception e) {
            versionName = null;
        }
        return versionName;
    }
    
    public static String getProjectName() {
        return "白包";
    }
    
	/**
	 * true makes the bottom bar VISIBLE; false sets it GONE, so it takes no layout space.
	 */
	public static void show_320_50_Ad(final boolean boolValue ) {
    	m_mainActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			if (boolValue) {
    				m_layoutAd_320_50.setVisibility(View.VISIBLE);
    			} else {
    				m_layoutAd_320_50.setVisibility(View.GONE);
    			}
    		}
    	});
	}
	
	/**
	 * Same toggle for the centred 300x250 box.
	 */
	public static void show_300_250_Ad(final boolean boolValue ) {
		m_mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (boolValue) {
					m_layoutAd_300_250.setVisibility(View.VISIBLE);
				} else {
					m_layoutAd_300_250.setVisibility(View.GONE);
				}
			}
		});
	}

	
	private static void showProgressDialog() {
		m_mainActivity.runOnUiThread(new Runnable() {
			 public void run() {  
				 // Reuses one dialog across calls, and the isShowing check keeps repeated purchase
				 // requests from showing it twice.
				 if (mProgressDialog == null) {
			        	mProgressDialog = new ProgressDialog(m_mainActivity);
			        	mProgressDialog.setIndeterminate(true);
			        	mProgressDialog.setMessage("请稍候.....");
				 }
		        if (!mProgressDialog.isShowing()) {
		        	mProgressDialog.show();
		        }
		    }  
		});
	}
	
	public static void dismissProgressDialog() {
		m_mainActivity.runOnUiThread(new Runnable() {
			 public void run() {  
		        // Dismissing also nulls the field, so the next showProgressDialog builds a new
		        // dialog; with no dialog showing, this call does nothing.
		        if (mProgressDialog != null && mProgressDialog.isShowing()) {
		        	mProgressDialog.dismiss();
		        	mProgressDialog = null;
		        }
		    }  
		});
	}
	
	/**
	 * Implemented in the native library; it receives the string passed to onResponseToCpp.
	 */
	private static native void onJavaCallback( String msg );

	public static void onResponseToCpp( final String msg ) 
	{
		// The native callback is posted to the UI thread, so it runs after any UI work already
		// queued, not synchronously with the caller.
		m_mainActivity.runOnUiThread(new Runnable() {
			public void run() 
			{
                onJavaCallback( msg );
            }
        });
	}
	
	/**
	 * Purchase result hook: the code goes to native code as a decimal string (3 becomes "3");
	 * error_code 0 shows the success toast, and any other value shows the failure toast.
	 */
	public static void buyRespondse(int error_code) {
		Log.d("iap", "buyRespondse error_code = " +  error_code);
		dismissProgressDialog();
		onResponseToCpp(String.valueOf(error_code));
		Log.d("iap", "buyRespondse end");

		if (error_code == 0) {
			Toast.makeText(m_mainActivity, "成功购买 初夏-落执", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(m_mainActivity, "购买商品失败", Toast.LENGTH_LONG).show();
		}
	}
	
	private static void willExitGame()
	{
		// finish closes the activity, then System.exit(0) ends the whole process, so nothing after
		// this runs.
		m_mainActivity.finish();
		System.exit(0);
	}
	
	public static void exitGame()
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			public void run()
			{
				Log.i("Jump", "exitGame");
				willExitGame();
			}
		});
		
	}

	/**
	 * Prefers the stock browser's component; where that isn't installed, any browser opens the link.
	 */
	public static void openUrl(final String url)
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				if (m_mainActivity.getPackageManager().resolveActivity(intent, 0) == null)
					intent.setComponent(null);
				m_mainActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Reads the UMENG_APPKEY meta-data from the manifest; returns null if anything throws,
	 * including when the application has no meta-data bundle.
	 */
	public static String getUmengAppKeyString() {
		String return_value = null;
		try {
			PackageManager pm = m_mainActivity.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo( m_mainActivity.getPackageName(), PackageManager.GET_META_DATA);
			String str_value = appInfo.metaData.getString("UMENG_APPKEY");
			Log.d("umeng", " UMENG_APPKEY == " + str_value);
			return_value = str_value;
		} catch (Exception e) {
			return_value = null;
		}
		return return_value;
	}
	
	public static boolean isSDCardAvailable() {
        // The probe runs only on the first call; later calls return the cached result unless
        // detectSDCardAvailability is called again directly.
        if (!sdcardAvailabilityDetected) {
        	sdcardAvailable = detectSDCardAvailability();
        	sdcardAvailabilityDetected = true;
        }
        return sdcardAvailable;
    }
	
	public static synchronized boolean detectSDCardAvailability() {
        boolean createOK = false;
        try {
            // Tests writability by creating a file under /sdcard named from the current time in
            // milliseconds, then deleting it; createNewFile returning false or throwing both count
            // as unavailable.
            String fileName = "/sdcard/" + (new Date()).getTime() + ".test";
            File filePath = new File(fileName);
            createOK = filePath.createNewFile();
            filePath.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
        	// The finally block also updates the cache, so a direct call refreshes what
        	// isSDCardAvailable returns.
        	sdcardAvailabilityDetected = true;
		    sdcardAvailable = createOK;
		}

        return createOK;
    }
	
	public static void localNotification(final String title,final int timeout)
	{
    	
    	m_mainActivity.runOnUiThread(new Runnable() {
	        public void run() {

	    		NotificationManager notiManager=(NotificationManager)m_mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
	    		String appName = m_mainActivity.getResources().getString(R.string.app_name);
	    		// timeout is added to the current time in milliseconds and only sets the time
	    		// shown on the notification; the notification is posted at once.
	    		long when = System.currentTimeMillis() + timeout;
	    		Notification notification = new Notification.Builder(m_mainActivity).setSmallIcon(R.drawable.icon)
	    				.setContentTitle(appName).setContentText(title).setWhen(when).build();
	    		// With the fixed id 0, each new notification replaces the previous one.
	    		notiManager.notify(0, notification);
	        }   
	    });
	}

    public static void requestIAPPurchase(final String identifier, final String userInfo1, final String userInfo2)
    {
    	m_mainActivity.runOnUiThread(new Runnable() {
    		public void run()
    		{
				Log.i("IAP", "requestIAPPurchase identifier = " + identifier + ", userInfo1 = " + userInfo1 + ", userInfo2 = " + userInfo2);
				// Shows the waiting dialog before handing off to the pay helper; buyRespondse
				// dismisses it when the result arrives.
				showProgressDialog();
				IAPPayHelper.getInstance().pay(identifier);
    		}
    	});
    }

	public static void addPushAlias( final String aliasName )
    {
    	m_mainActivity.runOnUiThread(new Runnable() {
			public void run() {

	            // Uses the push agent that the main activity keeps in a static field, with alias
	            // type "QQ"; every exception is printed and swallowed, so a failed alias change is
	            // not reported to the caller.
	            PushAgent mPushAgent = AppActivity.mPushAgent;
	            try {
					mPushAgent.addAlias(aliasName, "QQ");
				} catch (k.e e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	});
    }

	public static void removeAlias( final String aliasName )
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			public void run() {

				PushAgent mPushAgent = AppActivity.mPushAgent;
				try {
					// Mirrors addPushAlias, removing the alias under the same type.
					mPushAgent.removeAlias( aliasName, "QQ" );
				} catch (k.e e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
    public static void prepare(Cocos2dxActivity mainActivity)
    {
    	// Keeps only the first activity passed; later calls, even with a different activity, are
    	// ignored.
    	if (m_mainActivity == null) {
    		m_mainActivity = mainActivity;
    	}
    }  
    
}
