/*
 * On creation, hands the activity to LuajavaBridge and SdkUtils and starts binding the billing
 * service through a new IabHelper.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.util.IabHelper;

public class AppActivity extends Cocos2dxActivity {
	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LuajavaBridge.setContext(this);
		mHelper = new IabHelper(this);
		SdkUtils.setActivity(this);
	}
}
