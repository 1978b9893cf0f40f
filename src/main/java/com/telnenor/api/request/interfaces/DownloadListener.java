/*
 * Callbacks that report a download's progress and its finished file.
 */
package com.telnenor.api.request.interfaces;

import java.io.File;

public interface DownloadListener {
    public void progress(int tag,long current,long total);
    public void finishDownload(File file, boolean earlyFinished);
}
