// Stand-in for ZXing's IntentIntegrator: asks a barcode scanner app for a scan with the SCAN intent and reads its result.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;
    public static final Collection<String> ALL_CODE_TYPES = Collections.unmodifiableList(Arrays.asList(
            "UPC_A", "UPC_E", "EAN_8", "EAN_13", "RSS_14", "RSS_EXPANDED", "CODE_39", "CODE_93",
            "CODE_128", "ITF", "CODABAR", "QR_CODE", "DATA_MATRIX", "PDF_417", "AZTEC", "MAXICODE"));

    private final Activity activity;
    private final Fragment fragment;
    private final Intent intent = new Intent("com.google.zxing.client.android.SCAN")
            .addCategory(Intent.CATEGORY_DEFAULT);

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    /**
     * Takes a framework android.app.Fragment, whereas the library's forSupportFragment takes the
     * Support Library's Fragment.
     */
    private IntentIntegrator(Fragment fragment) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;
    }

    /** The result comes back to the fragment's onActivityResult. */
    public static IntentIntegrator forSupportFragment(Fragment fragment) {
        return new IntentIntegrator(fragment);
    }

    /** Extra "SCAN_FORMATS": the names joined by commas. */
    public IntentIntegrator setDesiredBarcodeFormats(Collection<String> formats) {
        StringBuilder sb = new StringBuilder();
        for (String format : formats) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(format);
        }
        intent.putExtra("SCAN_FORMATS", sb.toString());
        return this;
    }

    public IntentIntegrator setPrompt(String prompt) {
        intent.putExtra("PROMPT_MESSAGE", prompt);
        return this;
    }

    public IntentIntegrator setCameraId(int cameraId) {
        intent.putExtra("SCAN_CAMERA_ID", cameraId);
        return this;
    }

    public IntentIntegrator setBeepEnabled(boolean enabled) {
        intent.putExtra("BEEP_ENABLED", enabled);
        return this;
    }

    public IntentIntegrator setBarcodeImageEnabled(boolean enabled) {
        intent.putExtra("BARCODE_IMAGE_ENABLED", enabled);
        return this;
    }

    /** Starts the scanner for REQUEST_CODE; without a scanner app a toast says so. */
    public void initiateScan() {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE);
            } else {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Nenhum leitor de código de barras instalado", Toast.LENGTH_LONG).show();
        }
    }

    /** Null for other request codes; else the "SCAN_RESULT" / "SCAN_RESULT_FORMAT" extras (null on cancel). */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // Only the text and format are read here, whereas the library's result also carries
            // the raw bytes, orientation and error-correction level.
            return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
        }
        return new IntentResult(null, null);
    }
}
