/*
 * Records, plays back and saves an audio answer for one interaction step. A mic tap asks the
 * presenter for a directory, names a new file from a generated hash, and opens the
 * AndroidAudioRecorder screen. The recorder's result, or a stored document, points fileAudio at a
 * file and calls setAudio, which shows the player card and sets the presenter's loaded flag. That
 * flag decides whether the mic records at once or first asks to replace, and whether saveItem
 * passes. Playback builds a MediaPlayer on the first play tap, and the fragment, posted as its own
 * Runnable on threadHandler, copies the position into the seek bar every 50 ms.
 */
package com.telretor.foxinteraction.ui.fragments.interaction

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder
import cafe.adriel.androidaudiorecorder.model.AudioChannel
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate
import cafe.adriel.androidaudiorecorder.model.AudioSource

import com.crashlytics.android.Crashlytics.log
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.entities.callbacks.SaveItemCallback
import com.telretor.foxinteraction.entities.system.document.DocumentEntity
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity
import com.telretor.foxinteraction.presenters.audio.AudioPresenter
import com.telretor.foxinteraction.presenters.audio.AudioPresenterImpl
import com.telretor.foxinteraction.system.extensions.gone
import com.telretor.foxinteraction.system.extensions.show
import com.telretor.foxinteraction.system.mvp.PresenterHolder
import com.telretor.foxinteraction.system.util.HashUtils
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity
import com.telretor.foxinteraction.ui.fragments.bases.BaseInteraction
import com.telretor.foxinteraction.ui.views.AudioView

import java.io.File

/**
 * The fragment is its own completion, prepared, seek bar and Runnable listener, so one instance
 * serves as the target for every registration and removal below.
 */
class AudioFragment : BaseInteraction(), AudioView, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        SeekBar.OnSeekBarChangeListener, Runnable {
    /**
     * Set in onViewCreated; most methods dereference it with !!, so they must not run before the
     * view is created.
     */
    private var presenter: AudioPresenter? = null
    /**
     * Chosen in onClickMic before recording, then replaced by the recorder's returned Uri path or
     * a loaded document's path; it is the file passed to MediaPlayer.create and
     * presenter.setDocument.
     */
    private var fileAudio: File? = null
    /**
     * Because the fragment itself is the posted Runnable, removeCallbacks(this) cancels the whole
     * position refresh loop.
     */
    var threadHandler = Handler()
    /**
     * Built from the title in setTitle, with any observation appended in setObs, and read aloud
     * through initTTS.
     */
    private var textToSpeak: String? = null
    override fun getIntent(): Intent = activity!!.intent

    private var fabAudio: FloatingActionButton? = null
    private var fabPlay: FloatingActionButton? = null
    private var fabDelete: FloatingActionButton? = null
    private var tvTitle: TextView? = null
    private var pbAudio: ProgressBar? = null
    private var sbPlay: SeekBar? = null
    private var edtObs: EditText? = null
    private var tvAudioObs: TextView? = null
    private var cvPlay: CardView? = null

    /**
     * Null until the first play tap, and set back to null by setAudio so the next tap builds a
     * player for the current file.
     */
    var mediaPlayer: MediaPlayer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_audio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // The step starts in the error state and stays there until an audio is set.
        setError(getString(R.string.fragment_please_insert_audio_continue_process))
        log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Iniciando Audio fragment")

        // Views are bound first, so any call the presenter makes back into setTitle, setObs or
        // onLoadDocument finds them set.
        presenter = createPresenter()
        presenter!!.create()
    }

    private fun initViews(view: View) {
        fabAudio = view.findViewById(R.id.fab_audio)
        fabPlay = view.findViewById(R.id.fab_play)
        fabDelete = view.findViewById(R.id.fab_delete)
        tvTitle = view.findViewById(R.id.tv_title)
        pbAudio = view.findViewById(R.id.pb_audio)
        sbPlay = view.findViewById(R.id.sb_play)

        fabAudio?.setOnClickListener { onClickMic() }
        fabPlay?.setOnClickListener { onClickPlay() }
        // Only the positive button deletes; cancel passes no listener.
        fabDelete?.setOnClickListener { showConfirmationDialog(getString(R.string.default_attention),
                getString(R.string.fragment_delete_document_audio),
                getString(R.string.default_yes),
                getString(R.string.default_cancel),
                DialogInterface.OnClickListener {dialogInterface, i -> onClickDelete() },
                null) }

        edtObs = view.findViewById(R.id.edt_obs)
        tvAudioObs = view.findViewById(R.id.tv_audio_obs)
        cvPlay = view.findViewById(R.id.cv_play)

        sbPlay?.setOnSeekBarChangeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops audio that is still playing when the fragment goes away, and releases the player.
        if (mediaPlayer != null) {
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
                sbPlay?.progress = 0
            }
            mediaPlayer?.release()
        }
        
        // Removing the refresh stops run from reading a released player after the fragment is
        // gone.
        threadHandler.removeCallbacks(this)
    }

    override fun saveItem(backPressed: Boolean, callback: SaveItemCallback) {
        // Three outcomes: a required step with no file fails, a loaded file is saved through
        // setDocument, and an optional step with no file completes as true.
        if (presenter != null && !presenter!!.fileLoaded() && !isOptional) {
            activity?.let {
                setError(getString(R.string.fragment_please_insert_audio_continue_process))
                log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Erro para salvar, item sem audio")
            }

            callback.onRequestCompleted(false)
            return
        }

        if (presenter != null && presenter!!.fileLoaded()) {
            val obs = edtObs?.text.toString()

            // An empty observation is stored as null rather than an empty string.
            if (presenter!!.setDocument(if (obs.isEmpty()) null else obs, fileAudio)) {
                callback.onRequestCompleted(true)
                log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Item salvo")
            } else {
                setError(getString(R.string.fragment_error_save_audio))
                callback.onRequestCompleted(false)
                log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Erro para salvar audio")
            }
        } else {
            callback.onRequestCompleted(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Activity result do audio")

        // 8 is the same request code passed to setRequestCode in onClickMic, so only the
        // recorder's result is handled here.
        if (requestCode == 8) {
            log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Código correto")
            if (resultCode == Activity.RESULT_OK) {
                log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Result Ok")
                // With no data, fileAudio keeps the path chosen in onClickMic, where the recorder
                // was told to write.
                if (data == null) {
                    setAudio()
                    setDone(true)
                } else {
                    val uri = data.data

                    if (uri != null) {
                        fileAudio = File(uri.path)
                    }

                    setAudio()
                    setDone(true)
                }

                log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set audio")
            } else {
                log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Result Nok")
                // A cancelled or failed recording leaves the step not done, and shows the error
                // only when the step is required.
                setDone(false)

                if (!isOptional) {
                    setError(getString(R.string.fragment_please_insert_audio_continue_process))
                }
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only drags by the user seek; the updates written by run arrive with fromUser false, so
        // they do not loop back into seekTo.
        if (fromUser && mediaPlayer !== null) {
            mediaPlayer?.seekTo(seekBar.progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    override fun create() {}

    override fun onPrepared(mediaPlayer: MediaPlayer) {}

    private fun onClickMic() {
        // With an audio already loaded, confirming deletes it first; onClickDelete clears the
        // loaded flag, so the recursive onClickMic call reaches the recording branch.
        if (presenter!!.fileLoaded()) {
            showConfirmationDialog(getString(R.string.default_attention),
                    getString(R.string.fragment_change_current_audio),
                    getString(R.string.default_yes),
                    getString(R.string.default_cancel),
                    DialogInterface.OnClickListener { dialogInterface, position ->
                        setDone(false)

                        onClickDelete()
                        onClickMic()
                    }, null)
        } else {
            val directory = presenter!!.createPath()
            // A fresh hash per recording gives each take its own file in the presenter's
            // directory.
            val fileName = "${HashUtils.generateHash(activity)}.mp3"

            fileAudio = File(directory, fileName)

            // Auto start is off, so the user starts recording on the recorder screen; its result
            // returns through onActivityResult.
            AndroidAudioRecorder.with(this)
                    .setFilePath(fileAudio?.path)
                    .setColor(ContextCompat.getColor(context!!, R.color.md_blue_A100))
                    .setRequestCode(8)
                    .setSource(AudioSource.MIC)
                    .setChannel(AudioChannel.STEREO)
                    .setSampleRate(AudioSampleRate.HZ_8000)
                    .setAutoStart(false)
                    .setKeepDisplayOn(true)
                    .recordFromFragment()
        }
    }

    /**
     * Clears the loaded flag before asking the presenter to delete, then hides the card and delete
     * button and resets the play icon.
     */
    fun onClickDelete() {
        log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Excluir audio")

        setDone(false)
        presenter!!.setFileLoaded(false)

        presenter!!.deleteDocument()

        cvPlay?.gone()
        fabDelete?.gone()

        fabPlay?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_play_arrow_white_24dp))

        if (mediaPlayer != null && mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
    }

    fun onClickPlay() {
        log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Executar audio")

        if (mediaPlayer != null) {
            // An existing player toggles between pause and resume, with the icon showing the
            // action the next tap performs.
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer?.pause()

                fabPlay?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_play_arrow_white_24dp))
            } else {
                mediaPlayer?.start()

                fabPlay?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_pause_white_24dp))
            }
        } else {
            // A missing or unreadable file gives no player, and the tap does nothing.
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(fileAudio)) ?: return
            // Duration and currentPosition are both in milliseconds, so the bar's range matches
            // what run writes; a 3000 ms clip gives a max of 3000.
            sbPlay?.max = mediaPlayer?.duration!!
            mediaPlayer?.start()
            // After completion, a later start on the same player plays again from the beginning.
            mediaPlayer?.setOnCompletionListener(this)
            // Starts a refresh that repeats every 50 ms until removed in setAudio or onDestroy; it
            // is posted only when a player is created, and pause or resume reuses that loop.
            threadHandler.postDelayed(this, 50)

            fabPlay?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_pause_white_24dp))
        }
    }

    /**
     * Reposts itself every 50 ms, so a 3 s clip gets about 60 bar updates while it plays.
     */
    override fun run() {
        val mediaPlayer = this.mediaPlayer
        sbPlay?.progress = mediaPlayer!!.currentPosition
        threadHandler.postDelayed(this, 50)
    }

    /**
     * Playback ended: the icon and bar reset, but the player is kept for the next tap.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        fabPlay?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_play_arrow_white_24dp))
        sbPlay?.progress = 0
    }

    override fun onLoadDocument(entity: DocumentEntity) {
        edtObs?.setText(entity.obs)

        val filePath = entity.filePath

        // A document with a null or empty path only restores the observation text and leaves the
        // step not done.
        if (filePath != null && filePath != "") {
            fileAudio = File(filePath)

            setAudio()
            setDone(true)
            log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Load Document: ${entity.toString()}")
        }
    }

    /**
     * Called both after recording and after loading a document; the card and delete button appear
     * only once a file is attached.
     */
    override fun setAudio() {
        presenter!!.setFileLoaded(true)

        cvPlay?.show()
        fabDelete?.show()

        // Releasing and dropping the old player makes the next play tap build a new MediaPlayer
        // from the current file, so a replaced recording is not played from the previous one. Its
        // position refresh stops with it; the next play starts a new one.
        mediaPlayer?.release()
        mediaPlayer = null
        threadHandler.removeCallbacks(this)
        log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set audio")
    }

    private fun createPresenter(): AudioPresenter {
        // A presenter kept by PresenterHolder is reused and rebound to this view; otherwise a new
        // one is built for it.
        val presenter: AudioPresenter? = PresenterHolder.getInstance().getPresenter<AudioPresenter>(AudioPresenter::class.java)

        return if (presenter != null) {
            presenter.setView(this)
            presenter
        } else AudioPresenterImpl(this)

    }

    override fun setTitle(title: String) {
        tvTitle?.text = title
        textToSpeak = title

        log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set title: " + title)
    }

    override fun setObs(obs: String?) {
        if (!obs.isNullOrEmpty()) {
            tvAudioObs?.text = obs
            tvAudioObs?.show()

            // The observation is appended directly after the title, with no separator.
            textToSpeak += obs

            log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set obs: " + obs)
        }
    }

    override fun textToSpeak() {
        initTTS(textToSpeak)
    }

    /**
     * The choice of the next sequence is left entirely to the presenter.
     */
    override fun getNextSequence(): InteractionModelQuestionOptionSequenceEntity? {
        return presenter!!.getNextSequence()
    }

}
