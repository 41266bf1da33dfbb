/*
 * Static helpers for Lua that set the renderer's frame interval and report whether the active
 * network is Wi-Fi. setContext must store a Context before isWifi is called.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class LuajavaBridge {

    private static Context context;

    public static void setContext(Context context){
        LuajavaBridge.context = context;
    }

    public static void setRanderFps60(){
        Cocos2dxRenderer.setAnimationInterval(1.0/60.0);
    }

    public static void setRanderPvpFps()
    {
    	Cocos2dxRenderer.setAnimationInterval(1.0/38.0);
    }


    //判断当前网络是否是wifi，true==wifi  false==dcn
    public static String isWifi(){
        Log.d("wifi","call isWifi");
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // The result is the string "true" or "false", not a boolean; having no active network
        // gives "false".
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "true";
        }
        return "false";
    }
}
