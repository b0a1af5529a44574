// Stand-in for the cocos2d-x engine's activity, which is not rebuilt here: a plain Activity with the
// engine's dialog helper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;

public class Cocos2dxActivity extends Activity {

	public void showDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).show();
	}
}
