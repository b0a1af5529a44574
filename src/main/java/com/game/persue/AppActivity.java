package com.game.persue;

import android.os.Bundle;

import com.channel.billing.Billing;
import com.dalnelia.tplatform.TPlatformUtils;
import com.sdk.pay.IAPPayHelper;
import com.umeng.message.PushAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's start: prepares the native bridge, the pay helper and the push agent.
 */
public class AppActivity extends Cocos2dxActivity {

	public static PushAgent mPushAgent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TPlatformUtils.prepare(this);
		IAPPayHelper.getInstance().init(this);
		mPushAgent = PushAgent.getInstance(this);
	}

	/**
	 * Hands the billing code to the channel's billing and its answer code back to the game.
	 */
	public void payItem(String code) {
		TPlatformUtils.buyRespondse(Billing.pay(code));
	}
}
