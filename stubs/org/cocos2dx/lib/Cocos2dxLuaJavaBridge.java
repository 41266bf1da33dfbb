package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the cocos2d-x engine's Lua bridge. There is no Lua VM here, so a call is logged
 * under the tag "Lua" as name(argument), which shows what Lua would receive.
 */
public class Cocos2dxLuaJavaBridge {
	public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		// Logs only; the engine runs Lua.
		Log.d("Lua", luaFunctionName + "(" + value + ")");
	}
}
