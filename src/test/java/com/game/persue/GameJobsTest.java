/*
 * Tests drive the bridge the way the native game does: each one starts AppActivity through
 * Robolectric, calls TPlatformUtils statics, then checks the intents, dialogs, toasts,
 * notifications and files that the calls produced. Answers meant for the game are captured by a
 * shadow of the native onJavaCallback, which appends each message to a shared list. Bridge state
 * survives between tests in the sandbox, so startGame clears the fields it depends on before each
 * new activity is built. Billing and push behaviour are set per test through the Billing switch
 * and the PushAgent alias map.
 */
package com.game.persue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import com.channel.billing.Billing;
import com.dalnelia.tplatform.TPlatformUtils;
import com.game.persue.wxapi.WXEntryActivity;
import com.sdk.pay.IAPPayHelper;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test plays the native game: it calls the bridge on the main thread once Android has started
 * AppActivity, and hears the bridge's answers through the shadowed native onJavaCallback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameJobsTest.ShadowNativeGame.class)
public class GameJobsTest {

	/**
	 * Replaces TPlatformUtils.onJavaCallback, which Robolectric would otherwise treat as a native
	 * call, with a recorder, so tests can assert exactly which messages reached the game and in
	 * what order.
	 */
	@Implements(TPlatformUtils.class)
	public static class ShadowNativeGame {
		/**
		 * Static and shared by every test, so startGame clears it; a test that checks a second
		 * answer clears it again first.
		 */
		static final List<String> heard = new ArrayList<String>();

		@Implementation
		protected static void onJavaCallback(String msg) {
			heard.add(msg);
		}
	}

	private AppActivity activity;

	/**
	 * setup() runs create, start and resume, so AppActivity.onCreate has already called prepare
	 * and init before any test body starts.
	 */
	@Before
	public void startGame() throws Exception {
		// The sandbox keeps the bridge's statics between tests; prepare() keeps only the first activity.
		setStatic(TPlatformUtils.class, "m_mainActivity", null);
		// Cleared so that no test inherits the detection flag left by an earlier one; the storage
		// test expects isSDCardAvailable to be false at its start.
		setStatic(TPlatformUtils.class, "sdcardAvailabilityDetected", false);
		ShadowNativeGame.heard.clear();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Reads a private static field by reflection; field.get(null) works only because the field is
	 * static.
	 */
	static Object getStatic(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/**
	 * Writes a private static field, letting tests reset or force bridge state that has no setter.
	 */
	static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * The push agent is a process-wide singleton, so a later getInstance call must return the same
	 * object that onCreate stored.
	 */
	@Test
	public void startPreparesBridgePayHelperAndPushAgent() throws Exception {
		assertSame(activity, getStatic(TPlatformUtils.class, "m_mainActivity"));
		assertSame(activity, getStatic(IAPPayHelper.class, "s_context"));
		assertSame(PushAgent.getInstance(activity), AppActivity.mPushAgent);
	}

	/**
	 * Without activity checking, Robolectric records any started intent, so the market link is
	 * visible in the recorded intents.
	 */
	@Test
	public void rateOpensStorePageOrDialogWithoutStore() {
		TPlatformUtils.gotoRate("com.game.persue");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.game.persue", intent.getDataString());

		// From here on, starting an intent that no activity resolves fails, which is what drives
		// gotoRate into its dialog branch.
		shadowOf(activity.getApplication()).checkActivities(true);
		TPlatformUtils.gotoRate("com.game.persue");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您没有安装手机助手，请检查设备！", shadowOf(dialog).getMessage());
	}

	/**
	 * Platforms 0, 1 and 2 map to the three targets in order; 3 is outside the table and must
	 * start nothing.
	 */
	@Test
	public void shareSendsImageToEachTargetAndNothingForOtherPlatforms() {
		String path = activity.getCacheDir() + "/shot.png";
		String[] targets = {"com.tencent.mm/.ui.tools.ShareImgUI", "com.tencent.mm/.ui.tools.ShareToTimeLineUI",
				"com.tencent.mobileqq/.activity.JumpActivity"};
		for (int platform = 0; platform < targets.length; platform++) {
			TPlatformUtils.shareMsg("title", path, platform);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(targets[platform], intent.getComponent().flattenToShortString());
			assertEquals(Intent.ACTION_SEND, intent.getAction());
			assertEquals("image/*", intent.getType());
			assertEquals(Uri.fromFile(new File(path)), intent.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		TPlatformUtils.shareMsg("title", path, 3);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With activity checking on, the QQ target is not installed, so platform 2 now shows the
		// missing-app dialog instead of starting anything.
		shadowOf(activity.getApplication()).checkActivities(true);
		TPlatformUtils.shareMsg("title", path, 2);
		assertEquals("您没有安装该应用，请检查设备！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Returned paths end with a separator, so callers can append file names directly, for example
	 * cache dir plus "/" plus "shot.png".
	 */
	@Test
	public void storagePathsUseInternalDirsUnlessSdProbeSucceeded() throws Exception {
		assertFalse(TPlatformUtils.isSDCardAvailable());
		assertEquals(activity.getCacheDir().getAbsolutePath() + "/", TPlatformUtils.getExternalCachePath());
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", TPlatformUtils.getExternalPath());
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", TPlatformUtils.getExternalStoragePath());

		// Forcing the availability flag switches all three paths to external storage; the backup
		// path is also created as a directory.
		setStatic(TPlatformUtils.class, "sdcardAvailable", true);
		assertEquals(activity.getExternalCacheDir().getAbsolutePath() + "/", TPlatformUtils.getExternalCachePath());
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath() + "/", TPlatformUtils.getExternalPath());
		File backup = new File(Environment.getExternalStorageDirectory(), "ice4game/com.game.persueBak");
		assertEquals(backup.getPath() + "/", TPlatformUtils.getExternalStoragePath());
		assertTrue(backup.isDirectory());
	}

	@Test
	public void appFactsComeFromManifest() {
		assertEquals("1", TPlatformUtils.getAppVersionCode());
		assertEquals("1.0", TPlatformUtils.getAppVersionName());
		assertEquals("placeholder-app-key", TPlatformUtils.getUmengAppKeyString());
		assertEquals("白包", TPlatformUtils.getProjectName());
	}

	/**
	 * Each container responds only to its own show call, so turning the banner off leaves the
	 * 300x250 box visible.
	 */
	@Test
	public void adContainersFollowTheirOwnShowCalls() throws Exception {
		TPlatformUtils.initAd("key");
		View banner = (View) getStatic(TPlatformUtils.class, "m_layoutAd_320_50");
		View box = (View) getStatic(TPlatformUtils.class, "m_layoutAd_300_250");
		assertSame(activity.findViewById(android.R.id.content), banner.getParent());
		assertEquals(View.GONE, banner.getVisibility());

		TPlatformUtils.show_320_50_Ad(true);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(View.GONE, box.getVisibility());
		TPlatformUtils.show_300_250_Ad(true);
		TPlatformUtils.show_320_50_Ad(false);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.VISIBLE, box.getVisibility());
	}

	/**
	 * Billing.lastCode shows which billing code the product id was mapped to; pay returns PAID, so
	 * the game hears "0".
	 */
	@Test
	public void paidItemIsAnsweredWithZeroAndSuccessToast() {
		Billing.setWillPay(true);
		TPlatformUtils.requestIAPPurchase("com.zqb.jump.13.coin.1.99", "u1", "u2");
		assertEquals("30001012042304", Billing.lastCode);
		assertPurchaseAnswered("0", "成功购买 初夏-落执");
	}

	/**
	 * Unpaid and unknown items get the same answer: Billing.UNPAID (1) as a string, plus the
	 * failure toast.
	 */
	@Test
	public void unpaidOrUnknownItemIsAnsweredAsFailure() {
		Billing.setWillPay(false);
		TPlatformUtils.requestIAPPurchase("com.zqb.jump.3.gift", "u1", "u2");
		assertEquals("30001012042308", Billing.lastCode);
		assertPurchaseAnswered(String.valueOf(Billing.UNPAID), "购买商品失败");

		// Cleared so the second purchase's answer is checked on its own rather than appended to
		// the first.
		ShadowNativeGame.heard.clear();
		Billing.setWillPay(true);
		TPlatformUtils.requestIAPPurchase("com.zqb.jump.99.unknown", "u1", "u2");
		// The previous call left lastCode non-null, so null here shows that pay was reached with a
		// null code, which Billing never treats as paid.
		assertNull(Billing.lastCode);
		assertPurchaseAnswered(String.valueOf(Billing.UNPAID), "购买商品失败");
	}

	/**
	 * The progress dialog must have been shown and then dismissed, and the game must hear exactly
	 * one code, for example ["0"].
	 */
	private void assertPurchaseAnswered(String code, String toast) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertFalse(dialog.isShowing());
		assertEquals(List.of(code), ShadowNativeGame.heard);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitFinishesActivityAndEndsProcessWithZero() {
		final List<Integer> exitStatus = new ArrayList<Integer>();
		SecurityManager previous = System.getSecurityManager();
		// checkPermission allows everything, so restoring the previous manager in finally still
		// works; checkExit records the status and throws, so System.exit cannot end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus.add(status);
				throw new SecurityException("exit trapped");
			}
		});
		try {
			TPlatformUtils.exitGame();
			// Reached only if exitGame returns without calling System.exit.
			fail("process not ended");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(previous);
		}
		// The activity must be finishing before exit is attempted, and the only exit status
		// recorded must be 0.
		assertTrue(activity.isFinishing());
		assertEquals(List.of(0), exitStatus);
	}

	@Test
	public void openUrlStartsStockBrowserOrElseAnyBrowserOnThePage() throws Exception {
		// With only a third-party browser able to view http, openUrl must fall back to an implicit
		// intent with no component set.
		shadowOf(activity.getApplication()).checkActivities(true);
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		ComponentName otherBrowser = new ComponentName("org.other.browser", "org.other.browser.Main");
		packages.addActivityIfNotPresent(otherBrowser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		packages.addIntentFilterForActivity(otherBrowser, web);
		TPlatformUtils.openUrl("http://localhost/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/news", intent.getDataString());
		assertNull(intent.getComponent());

		// Once the stock browser resolves the page too, openUrl targets it explicitly by
		// component.
		ComponentName stockBrowser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		packages.addActivityIfNotPresent(stockBrowser);
		packages.addIntentFilterForActivity(stockBrowser, web);
		TPlatformUtils.openUrl("http://localhost/news");
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://localhost/news", intent.getDataString());
		assertEquals("com.android.browser/.BrowserActivity", intent.getComponent().flattenToShortString());
	}

	@Test
	public void localNotificationPostsTitleAtNowPlusTimeout() {
		// The bounds allow for the time the call takes: if now is 1000 and the call runs at 1005,
		// when is 61005, which is at least now plus 60000 and at most the second clock reading
		// plus 60000.
		long now = System.currentTimeMillis();
		TPlatformUtils.localNotification("Come back", 60000);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("Persue", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(notification.when - now >= 60000 && notification.when - System.currentTimeMillis() <= 60000);
	}

	/**
	 * Aliases are always registered under the type "QQ", so the test looks them up in that set.
	 */
	@Test
	public void pushAliasIsAddedAndRemovedAsQQ() {
		TPlatformUtils.addPushAlias("player7");
		assertTrue(AppActivity.mPushAgent.aliases.get("QQ").contains("player7"));
		TPlatformUtils.removeAlias("player7");
		assertFalse(AppActivity.mPushAgent.aliases.get("QQ").contains("player7"));
	}

	/**
	 * Any message from the chat app relaunches AppActivity; a toast appears only when the media
	 * object is a WXAppExtendObject, and its text is extInfo.
	 */
	@Test
	public void chatAppEntryLaunchesGameAndToastsOnlyAppExtendInfo() {
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		entry.onGetMessageFromWXReq(new WXMediaMessage());
		Intent launch = shadowOf(entry).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = new Object();
		entry.onShowMessageFromWXReq(msg);
		// A plain Object media must produce no toast at all, not an empty one.
		assertNull(ShadowToast.getLatestToast());
		WXAppExtendObject appExtend = new WXAppExtendObject();
		appExtend.extInfo = "level=3";
		msg.mediaObject = appExtend;
		entry.onShowMessageFromWXReq(msg);
		assertEquals("level=3", ShadowToast.getTextOfLatestToast());
	}
}
