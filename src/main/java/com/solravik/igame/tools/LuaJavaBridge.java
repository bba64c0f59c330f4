package com.solravik.igame.tools;

/**
 * Calls into the game's Lua scripts. Implemented by the game's native library, which the Unity
 * player loads. Functions are named by the handler the script passed to Java; a handler kept
 * across calls is retained first and released when no longer needed.
 */
public class LuaJavaBridge
{
    /** Returns 0 when the retained function was called, -1 when no function has that handler. */
    public static native int callLuaFunction(int luaFunctionId, String param0, String param1, String param2, String param3, String param4, String param5);

    public static native int callLuaGlobalFunction(String functionName, String param0, String param1, String param2, String param3, String param4, String param5);

    /** Returns the handler's retain count after the call. */
    public static native int retainLuaFunction(int luaFunctionId);

    /** Returns the handler's retain count after the call; at 0 the handler is gone. */
    public static native int releaseLuaFunction(int luaFunctionId);
}
