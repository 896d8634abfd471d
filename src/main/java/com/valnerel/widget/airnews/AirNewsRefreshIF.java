/*
 * Lets callers request a refresh, a first load or more items, each tagged by flag.
 */
package com.valnerel.widget.airnews;

public interface AirNewsRefreshIF {
    public void doRefresh(int requestFlag);

    public void doInit(int requestFlag);

    public void doLoadMore(int needLoadCount, int requestFlag);
}
