/*
 * Public class with no fields, methods or state.
 */
package com.valnerel.widget.airnews.webviewutils;

public class X5WebViewDataBase {
}
