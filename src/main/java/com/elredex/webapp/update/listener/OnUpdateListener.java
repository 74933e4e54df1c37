/*
 * Receives update-check start and result, then download start, integer progress and finish events.
 */
package com.elredex.webapp.update.listener;

import com.elredex.webapp.update.pojo.UpdateInfo;

public interface OnUpdateListener {

    void onStartCheck();

    void onFinishCheck(UpdateInfo newVersion);

    void onStartDownload();

    void onDownloading(int downloadProgress);

    void onFinishDownload();

}
