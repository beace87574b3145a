// Stand-in for ZXing's IntentResult: the scanned text and its format from a scanner's result intent.
package com.google.zxing.integration.android;

public final class IntentResult {

    private final String contents;
    private final String formatName;

    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    /** The scanned text, or null if the scan was cancelled or failed. */
    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
