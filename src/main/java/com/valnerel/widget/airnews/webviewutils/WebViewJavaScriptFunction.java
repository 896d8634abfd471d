/*
 * Single-method callback that hands implementers a string tag when invoked.
 */
package com.valnerel.widget.airnews.webviewutils;

public interface WebViewJavaScriptFunction{
    void onJsFunctionCalled(String tag);
}
