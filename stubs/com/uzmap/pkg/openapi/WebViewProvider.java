/*
 * Stand-in for the APICloud engine's WebViewProvider (the engine is a host program, not rebuilt
 * here): the page that a native call comes from.
 */
package com.uzmap.pkg.openapi;

public interface WebViewProvider {
}
