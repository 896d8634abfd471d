/* Stand-in: the app's renamed copy of loopj android-async-http; hands on to the served 1.4.4. */
package com.valnerel.http;

public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
