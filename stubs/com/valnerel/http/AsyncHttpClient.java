/* Stand-in: the app's renamed copy of loopj android-async-http; hands on to the served 1.4.4. */
package com.valnerel.http;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
