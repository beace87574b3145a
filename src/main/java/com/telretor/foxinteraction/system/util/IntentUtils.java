package com.telretor.foxinteraction.system.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class IntentUtils {

    /**
     * A chooser between a gallery pick (the result carries the image Uri) and a camera capture
     * written to file (the camera may return no data).
     */
    public static Intent getPickImageIntent(Context context, File file) {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without a file the camera returns only a small thumbnail in the result data.
        if (file != null)
            capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        // The pick intent is the chooser's own target. A null title leaves the system default.
        Intent chooser = Intent.createChooser(pick, null);
        // The camera is offered next to the gallery apps in the same chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        return chooser;
    }

    /**
     * Video capture written to file. The Uri is a file Uri: there is no FileProvider.
     */
    public static Intent getRecordVideoIntent(Context context, File file) {
        // A null file throws here, since Uri.fromFile rejects null, unlike the image chooser.
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
    }
}
