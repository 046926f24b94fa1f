package com.welvolin.tools;

/**
 * Static, so every caller in the process shares this one value.
 */
public class JavaInterface {
    /** Show type the Cocos2d-x side is running (2 = video); -1 while none. */
    public static int Cocos2dxShowtype = -1;
}
