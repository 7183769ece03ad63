/*
 * Callback that receives the path of a picture once it is saved.
 */
package com.elvitro.Util;

public interface SavePictureInterface {
    public void onSaved(String path);
}
