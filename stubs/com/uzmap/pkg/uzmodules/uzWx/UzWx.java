/*
 * Stand-in for the APICloud engine's WeChat module (part of the engine, not rebuilt here): holds
 * the page's listener for mini-program launches.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {

    /** The page's listener for messages from a mini-program; null until one is set. */
    public static UZModuleContext miniToApp;
}
