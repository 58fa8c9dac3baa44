/*
 * Receives either the picked image file or an error message, which may be empty.
 */
package com.zaldalor.picturepick;

import java.io.File;

public interface PickCallback {
    void onSuccess(File file);

    void onError(String error);
}
