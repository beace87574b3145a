/*
 * Lets the user record a video with an external camera app as the answer to one interaction step,
 * play it back, add an optional note, and save or delete it. After the layout is inflated and the
 * two buttons are wired, a presenter is fetched from PresenterHolder or newly built and its create
 * is called. The presenter then drives the view through onLoadDocument, setTitle, setObs and
 * setVideo. The presenter's loaded flag is the shared state: both setVideo overloads set it, the
 * delete and replace paths clear it, and saveItem reads it to choose between saving, succeeding
 * without a save, or refusing. fileVideo holds the current file from the moment the recorder is
 * launched until its result is handled.
 */
package com.telretor.foxinteraction.ui.fragments.interaction

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.entities.callbacks.SaveItemCallback
import com.telretor.foxinteraction.entities.system.document.DocumentEntity
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity
import com.telretor.foxinteraction.presenters.video.VideoPresenter
import com.telretor.foxinteraction.presenters.video.VideoPresenterImpl
import com.telretor.foxinteraction.system.extensions.show
import com.telretor.foxinteraction.system.mvp.PresenterHolder
import com.telretor.foxinteraction.system.util.HashUtils
import com.telretor.foxinteraction.system.util.IntentUtils
import com.telretor.foxinteraction.system.util.ZipUtils
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity
import com.telretor.foxinteraction.ui.fragments.bases.BaseInteraction
import com.telretor.foxinteraction.ui.views.VideoView

import java.io.File

class VideoFragment : BaseInteraction(), VideoView {

	companion object {
		/**
		 * Sent with the recording intent in onClickCam and matched in onActivityResult, so that
		 * results for other requests are ignored here.
		 */
		const val INTENT_REQUEST_CODE_VIDEO_CAPTURE = 7
	}

	private var ivVideo: android.widget.VideoView? = null
	private var fabCam: FloatingActionButton? = null
	private var fabDelete: FloatingActionButton? = null
	private var pbVideo: ProgressBar? = null
	private var tvTitle: TextView? = null
	private var tvVideoObs: TextView? = null
	private var edtObs: EditText? = null
	private var presenter: VideoPresenter? = null
	private var textToSpeak: String? = null
	private var flPlaceholder: FrameLayout? = null

	/**
	 * Set just before the recorder is launched, or from a stored document in onLoadDocument; the
	 * result handler plays it and saveItem hands it to the presenter.
	 */
	private var fileVideo: File? = null

	/**
	 * Reads the host activity's intent; the !! throws if the fragment is not attached.
	 */
	override fun getIntent(): Intent {
		return activity!!.intent
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
	Bundle?): View
	{
		return inflater.inflate(R.layout.fragment_video, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		initViews(view)
		// Shown before the presenter runs because at this point no video has been loaded.
		setError(getString(R.string.fragment_please_insert_video_continue_process))

		Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Iniciando Video fragment")

		// The view callbacks such as setVideo dereference presenter with !!, so it is assigned
		// before create is called.
		presenter = createPresenter()
		presenter!!.create()
	}

	private fun initViews(view: View){
		ivVideo = view.findViewById(R.id.iv_video)
		fabCam = view.findViewById(R.id.fab_cam)
		fabDelete = view.findViewById(R.id.fab_delete)
		tvTitle = view.findViewById(R.id.tv_title)
		tvVideoObs = view.findViewById(R.id.tv_video_obs)
		flPlaceholder = view.findViewById(R.id.fl_placeholder)
		pbVideo = view.findViewById(R.id.pb_video)

		fabDelete?.setOnClickListener (object: View.OnClickListener {
			override fun onClick(view: View) {
				this@VideoFragment.onClickDelete()
			}
		})
		fabCam?.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				this@VideoFragment.onClickCam()
			}
		})

		edtObs = view.findViewById(R.id.edt_obs)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun saveItem(backPressed: Boolean, callback: SaveItemCallback) {
		// A required item with no loaded video is refused. When presenter is null, fileLoaded() ==
		// false is false, so this branch is not taken.
		if (presenter?.fileLoaded() == false && !isOptional) {
			if (activity != null) {
				setError(getString(R.string.fragment_please_insert_video_continue_process))
				Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Erro para salvar, item sem video")
			}
			callback.onRequestCompleted(false)
			return
		}

		if (presenter?.fileLoaded() == true){
			// A blank note is stored as null rather than as an empty string, while a note such as
			// "abc" is passed unchanged along with the current file.
			if (presenter?.setDocument(if (edtObs?.text.toString().isEmpty()) null
					                        else edtObs?.text.toString(),
							fileVideo
					)!!
			){
				callback.onRequestCompleted(true)
				Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Item salvo")
			} else {
				setError(getString(R.string.fragment_error_save_video))
				callback.onRequestCompleted(false)
				Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Erro para salvar video")
			}
		} else {
			// Reached by an optional item with no video, which reports success without writing
			// anything.
			callback.onRequestCompleted(true)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Activity result do video")

		if (requestCode == INTENT_REQUEST_CODE_VIDEO_CAPTURE) {
			Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Código correto")
			// The progress bar stays visible until setVideo hides it on success, or until the
			// cancel branch below hides it.
			pbVideo?.visibility = View.VISIBLE

			if (resultCode == Activity.RESULT_OK) {
				Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Result Ok")
				setBackground(null)
				// Some camera apps return no data, or an Intent without a Uri, when an output file
				// was supplied, so the video is taken from fileVideo, which onClickCam set before
				// launching.
				if(data?.data == null){
					fabDelete?.visibility = View.VISIBLE
					setVideo(fileVideo?.absolutePath)
					setDone(true)

					Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set video")
				} else {
					val uri = data.data

					fabDelete?.visibility = View.VISIBLE
					setVideo(fileVideo?.absolutePath)

					// A zip copy is written beside the returned file by swapping ".mp4" for
					// ".zip", so /x/ab12.mp4 gives /x/ab12.zip.
					ZipUtils.zip(uri.path, uri.path.replace(".mp4", ".zip"))

					setDone(true)

					Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set video")
				}

			} else {
				Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Result Nok")
				// On cancel or failure the grey placeholder comes back and playback controls are
				// removed, so the view shows the empty state again.
				setBackground(ContextCompat.getDrawable(context!!, R.color.md_grey_50))

				ivVideo?.setMediaController(null)
				pbVideo?.visibility = View.GONE
				setDone(false)

				if (!isOptional)
					setError(getString(R.string.fragment_please_insert_video_continue_process))

			}
		}
	}

	/**
	 * On API 16 and up, a non-null drawable also puts the placeholder drawable on the frame, and
	 * null clears both, which is the state used while a video is showing. Below API 16 nothing
	 * changes.
	 */
	@Suppress("DEPRECATION")
	fun setBackground(drawable: Drawable?) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ivVideo?.background = drawable

			if (drawable != null)
				flPlaceholder?.background = ContextCompat.getDrawable(context!!, R.drawable.placeholder)
			else
				flPlaceholder?.background = null
		}
	}

	/**
	 * With a video already loaded, confirming the dialog resets the view and deletes the stored
	 * document, then calls this method again. That second call sees fileLoaded false and goes
	 * straight to recording, so the recursion stops after one level.
	 */
	fun onClickCam() {
		Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Clique na camera")
		if (presenter!!.fileLoaded()) {
			showConfirmationDialog(
					getString(R.string.default_attention),
					getString(R.string.fragment_change_current_video),
					getString(R.string.default_yes),
					getString(R.string.default_cancel),
					DialogInterface.OnClickListener { _, _ ->
						Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Deseja trocar video atual")
						setDone(false)
						presenter!!.setFileLoaded(false)
						setBackground(ContextCompat.getDrawable(context!!, R.color.md_grey_50))
						presenter!!.deleteDocument()

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							ivVideo?.background = null

						fabDelete?.visibility = View.GONE

						onClickCam()
					},
					null
			)
		} else {
			Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Gravar video")
			val path = presenter!!.createPath()
			// The name is a HashUtils hash plus ".mp4", placed in the presenter's directory.
			// fileVideo must be assigned before launch because the result handler reads it.
			val fileName = HashUtils.generateHash(activity!!) + ".mp4"
			fileVideo = File(path, fileName)

			val videoIntent = IntentUtils.getRecordVideoIntent(context!!, fileVideo!!)
			startActivityForResult(videoIntent, INTENT_REQUEST_CODE_VIDEO_CAPTURE)
		}
	}

	/**
	 * Returns the view to its empty state after confirmation. Unlike the replace path in
	 * onClickCam, it does not start a new recording.
	 */
	fun onClickDelete() {
		showConfirmationDialog(
				getString(R.string.default_attention),
				getString(R.string.fragment_delete_document),
				getString(R.string.default_yes),
				getString(R.string.default_cancel),
				DialogInterface.OnClickListener { _, _ ->
					Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Excluir video")
					setDone(false)
					pbVideo?.visibility = View.VISIBLE
					presenter!!.setFileLoaded(false)
					presenter!!.deleteDocument()

					ivVideo?.setMediaController(null)
					setBackground(ContextCompat.getDrawable(context!!, R.color.md_grey_50))

					pbVideo?.visibility = View.GONE
					fabDelete?.visibility = View.GONE
				},
				null
		)
	}

	override fun onLoadDocument(entity: DocumentEntity) {
		// The note is restored even when there is no video. The video is restored only for a
		// non-null, non-empty filePath.
		edtObs?.setText(entity.obs)

		if (entity.filePath != null && entity.filePath != "") {
			setBackground(null)
			setVideo(entity.filePath!!)
			fabDelete?.visibility = View.VISIBLE
			setDone(true)
			fileVideo = File(entity.filePath)

			Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Load Document: $entity")
		}
	}

	/**
	 * Each call builds a fresh MediaController anchored to the video view. Marking the presenter
	 * as loaded is what saveItem and onClickCam later check.
	 */
	override fun setVideo(videoPath: String?) {
		val controller = MediaController(context!!)

		Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Setando video tipo path")

		controller.setAnchorView(ivVideo)
		ivVideo?.setMediaController(controller)
		ivVideo?.setVideoPath(videoPath)
		ivVideo?.requestFocus()
		pbVideo?.visibility = View.GONE

		presenter!!.setFileLoaded(true)
	}

	override fun setVideo(uriVideo: Uri) {
		Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Setando video tipo uri")
		val controller = MediaController(context!!)
		controller.setAnchorView(ivVideo)
		ivVideo?.setMediaController(controller)
		ivVideo?.setVideoURI(uriVideo)
		ivVideo?.requestFocus()
		pbVideo?.visibility = View.GONE

		presenter!!.setFileLoaded(true)
	}

	/**
	 * Reuses a presenter kept in PresenterHolder and rebinds it to this fragment; otherwise a new
	 * one is built around this view.
	 */
	private fun createPresenter(): VideoPresenter {
		var presenter: VideoPresenter?

		val holder = PresenterHolder.getInstance()
		presenter = holder.getPresenter(VideoPresenter::class.java)

		if (presenter != null)
			presenter.setView(this)
		else
			presenter = VideoPresenterImpl(this)

		return presenter
	}

	override fun create() {}

	override fun setTitle(title: String) {
		tvTitle?.text = title
		textToSpeak = title
		Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set title: $title")
	}

	override fun setObs(obs: String?) {
		if (obs != null && obs.isNotEmpty()) {
			tvVideoObs?.text = obs
			tvVideoObs?.show()
			// The note is appended with no separator, so the title "Step" and the note "Film" are
			// spoken as "StepFilm".
			textToSpeak = textToSpeak + obs
			Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set obs: $obs")
		}
	}

	override fun textToSpeak() {
		// Hands the combined title and note text to the base class's initTTS.
		initTTS(textToSpeak)
	}

	override fun getNextSequence(): InteractionModelQuestionOptionSequenceEntity? {
		// Returns whatever sequence the presenter exposes, which may be null.
		return presenter!!.nextSequence
	}
}
