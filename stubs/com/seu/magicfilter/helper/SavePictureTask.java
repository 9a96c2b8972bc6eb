// Stand-in for the GPU filter renderer's picture saving (the renderer is not rebuilt here): only its
// listener, whose onSaved(path) is called once the file is written.
package com.seu.magicfilter.helper;

public class SavePictureTask {
    public interface OnPictureSaveListener {
        void onSaved(String path);
    }
}
