/*
 * Callback receiving the chosen share platform and the url to share.
 */
package com.elredex.webapp.share;

public interface ShareBoardlistener
{
    void onclick(SnsPlatform snsPlatform, String url);
}
