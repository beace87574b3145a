// Stand-in for the audio recorder library's builder: starts AudioRecorderActivity for a result from a fragment.
package cafe.adriel.androidaudiorecorder;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaRecorder;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

public class AndroidAudioRecorder {

    private final Fragment fragment;
    private String filePath;
    private int color;
    private int requestCode;
    private int source = MediaRecorder.AudioSource.MIC;
    private int channels = 1;
    private int sampleRate = 44100;
    private boolean autoStart;
    private boolean keepDisplayOn;

    private AndroidAudioRecorder(Fragment fragment) {
        this.fragment = fragment;
    }

    public static AndroidAudioRecorder with(Fragment fragment) {
        return new AndroidAudioRecorder(fragment);
    }

    public AndroidAudioRecorder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public AndroidAudioRecorder setColor(int color) {
        this.color = color;
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AndroidAudioRecorder setSource(AudioSource source) {
        switch (source) {
            case MIC:
                this.source = MediaRecorder.AudioSource.MIC;
                break;
        }
        return this;
    }

    public AndroidAudioRecorder setChannel(AudioChannel channel) {
        switch (channel) {
            case STEREO:
                this.channels = 2;
                break;
        }
        return this;
    }

    public AndroidAudioRecorder setSampleRate(AudioSampleRate sampleRate) {
        switch (sampleRate) {
            case HZ_8000:
                this.sampleRate = 8000;
                break;
        }
        return this;
    }

    public AndroidAudioRecorder setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public AndroidAudioRecorder setKeepDisplayOn(boolean keepDisplayOn) {
        this.keepDisplayOn = keepDisplayOn;
        return this;
    }

    /** The fragment's onActivityResult gets requestCode, and RESULT_OK with the file Uri as data. */
    public void recordFromFragment() {
        Intent intent = new Intent(fragment.getActivity(), AudioRecorderActivity.class)
                .putExtra(AudioRecorderActivity.EXTRA_FILE_PATH, filePath)
                .putExtra(AudioRecorderActivity.EXTRA_COLOR, color)
                .putExtra(AudioRecorderActivity.EXTRA_SOURCE, source)
                .putExtra(AudioRecorderActivity.EXTRA_CHANNELS, channels)
                .putExtra(AudioRecorderActivity.EXTRA_SAMPLE_RATE, sampleRate)
                .putExtra(AudioRecorderActivity.EXTRA_AUTO_START, autoStart)
                .putExtra(AudioRecorderActivity.EXTRA_KEEP_DISPLAY_ON, keepDisplayOn);
        fragment.startActivityForResult(intent, requestCode);
    }
}
