/*
 * Lifecycle that EntertainmentAgent drives: optional setContext, then onEntertainmentCreate, then
 * register and unregister of type-C connections, and destroy once isConnectEmpty returns true.
 */
package com.valnerel.widget.entertainment;

import android.content.Context;

public interface IEntertainment<C> {

	public void onEntertainmentCreate();

	public void onEntertainmentDestroy();

	public boolean isConnectEmpty();

	public boolean isNeedContext();

	public void setContext(Context context);

	public void registerEntertainmentCallback(C entertainmentConnection);

	public void unregisterEntertainmentCallback(C entertainmentConnection);
}
