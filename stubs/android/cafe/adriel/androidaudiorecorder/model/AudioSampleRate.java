// Stand-in for the audio recorder library's sample-rate choice (only the constant the app uses).
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSampleRate {
    /**
     * The library's enum has more constants.
     */
    HZ_8000
}
