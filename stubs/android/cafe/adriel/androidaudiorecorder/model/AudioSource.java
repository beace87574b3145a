// Stand-in for the audio recorder library's input choice (only the constant the app uses).
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSource {
    /**
     * The library's enum has more constants.
     */
    MIC
}
