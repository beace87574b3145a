// Stand-in for the audio recorder library's channel choice (only the constant the app uses).
package cafe.adriel.androidaudiorecorder.model;

public enum AudioChannel {
    /**
     * The library's enum has more constants.
     */
    STEREO
}
