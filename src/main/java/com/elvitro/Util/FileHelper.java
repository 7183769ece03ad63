package com.elvitro.Util;

import android.net.Uri;

public class FileHelper {

    /**
     * Called once a file copy has finished, with the Uri of the new file.
     */
    public interface CopyFileCallback {
        void copyCallback(Uri uri);
    }
}
