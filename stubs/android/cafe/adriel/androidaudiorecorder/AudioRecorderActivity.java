// Stand-in for the audio recorder library's screen: records the microphone into the given file (MPEG-4/AAC) and returns its Uri.
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

/**
 * Content: a vertical LinearLayout holding the record/stop toggle ("Gravar" / "Parar") and the
 * done button ("Concluir"). Done answers RESULT_OK with Uri.fromFile(filePath) as data if a
 * recording was completed, otherwise RESULT_CANCELED; Back answers RESULT_CANCELED. Leaving the
 * screen (onPause) ends a running recording.
 */
public class AudioRecorderActivity extends Activity implements View.OnClickListener {

    static final String EXTRA_FILE_PATH = "filePath";
    static final String EXTRA_COLOR = "color";
    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_CHANNELS = "channels";
    static final String EXTRA_SAMPLE_RATE = "sampleRate";
    static final String EXTRA_AUTO_START = "autoStart";
    static final String EXTRA_KEEP_DISPLAY_ON = "keepDisplayOn";
    private static final String STATE_RECORDED = "recorded";
    private static final String TAG = "AudioRecorderActivity";

    private String filePath;
    private MediaRecorder recorder;
    private boolean recorded;
    private Button recordButton;
    private Button doneButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        filePath = intent.getStringExtra(EXTRA_FILE_PATH);
        recorded = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RECORDED);
        if (intent.getBooleanExtra(EXTRA_KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setResult(RESULT_CANCELED);

        // This screen has only two buttons on a coloured background, whereas the library's screen
        // also has a visualizer, a timer and play and restart controls.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int color = intent.getIntExtra(EXTRA_COLOR, 0);
        if (color != 0) {
            root.setBackgroundColor(color);
        }
        recordButton = new Button(this);
        recordButton.setText("Gravar");
        recordButton.setOnClickListener(this);
        doneButton = new Button(this);
        doneButton.setText("Concluir");
        doneButton.setOnClickListener(this);
        root.addView(recordButton);
        root.addView(doneButton);
        setContentView(root);

        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_AUTO_START, false)) {
            startRecording();
        }
    }

    public void onClick(View view) {
        if (view == recordButton) {
            if (recorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        } else if (view == doneButton) {
            stopRecording();
            if (recorded) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(filePath))));
            }
            finish();
        }
    }

    protected void onPause() {
        super.onPause();
        stopRecording();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RECORDED, recorded);
    }

    private void startRecording() {
        Intent intent = getIntent();
        MediaRecorder r = new MediaRecorder();
        try {
            File parent = new File(filePath).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            r.setAudioSource(intent.getIntExtra(EXTRA_SOURCE, MediaRecorder.AudioSource.MIC));
            // Writes MPEG-4/AAC whatever the file name, whereas the library records WAV.
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setAudioChannels(intent.getIntExtra(EXTRA_CHANNELS, 1));
            r.setAudioSamplingRate(intent.getIntExtra(EXTRA_SAMPLE_RATE, 44100));
            r.setOutputFile(filePath);
            r.prepare();
            r.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not start recording to " + filePath, e);
            r.release();
            return;
        }
        recorder = r;
        recorded = false;
        recordButton.setText("Parar");
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            recorded = true;
        } catch (RuntimeException e) {
            // stop() throws when nothing usable was recorded; the partial file is useless
            Log.e(TAG, "Recording failed", e);
            recorded = false;
            new File(filePath).delete();
        }
        recorder.release();
        recorder = null;
        recordButton.setText("Gravar");
    }
}
