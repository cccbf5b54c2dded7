package com.unity3d.player;

/**
 * The messages UnityMainThread's handler receives (what 2269), see PlayerMessageCallback.
 */
enum PlayerMessage {
    /**
     * Ordinals follow this order, so inserting a value renumbers all after it.
     */
    RESUME,
    PAUSE,
    FOCUS_GAINED,
    FOCUS_LOST,
    SURFACE_ACQUIRED,
    SURFACE_LOST,
    URL_ACTIVATED,
    ORIENTATION_ANGLE_CHANGE,
    NEXT_FRAME,
    QUIT
}
