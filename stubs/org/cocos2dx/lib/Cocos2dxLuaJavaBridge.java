// Stand-in for the Cocos2d-x engine's Lua bridge: the engine and the game's Lua scripts are not in
// this build, so a call logs what the script's global function would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		// This only logs and returns 0, whereas the engine's bridge calls the named Lua global
		// function.
		Log.d("Cocos2dxLuaJavaBridge", luaFunctionName + " " + value);
		return 0;
	}
}
