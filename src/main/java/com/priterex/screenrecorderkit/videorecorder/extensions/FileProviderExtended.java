package com.priterex.screenrecorderkit.videorecorder.extensions;

import androidx.core.content.FileProvider;

/**
 * This class is used just to extend FileProvider class.
 */
public class FileProviderExtended extends FileProvider {
    // NO-OP
}
