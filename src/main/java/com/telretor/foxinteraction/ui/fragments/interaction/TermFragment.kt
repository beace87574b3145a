/*
 * Shows a term that the user reads and then signs, and requires a saved signature before the step
 * can finish, unless the step is optional. After binding its views, the fragment gets a presenter,
 * reusing a retained one from PresenterHolder or building a new one. It then calls create(), and
 * the presenter fills in the title, notes and term text through the TermView callbacks. A drawn
 * signature goes to the presenter as a rotated bitmap. The reported file path passes through
 * onItemSaved into onLoadDocument, which shows the image and marks the file as loaded. saveItem
 * later reads that flag.
 */
package com.telretor.foxinteraction.ui.fragments.interaction

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.entities.callbacks.SaveItemCallback
import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntity
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity
import com.telretor.foxinteraction.presenters.term.TermPresenter
import com.telretor.foxinteraction.presenters.term.TermPresenterImpl
import com.telretor.foxinteraction.system.extensions.loadImage
import com.telretor.foxinteraction.system.extensions.show
import com.telretor.foxinteraction.system.mvp.PresenterHolder
import com.telretor.foxinteraction.system.util.HtmlUtils
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity
import com.telretor.foxinteraction.ui.customview.SignatureDialog
import com.telretor.foxinteraction.ui.fragments.bases.BaseInteraction
import com.telretor.foxinteraction.ui.views.TermView

import java.io.File

class TermFragment : BaseInteraction(), TermView {

    internal var presenter: TermPresenter? = null
    internal var signatureDialog: SignatureDialog? = null
    /**
     * Set only in onLoadDocument, in the same step that sets the presenter's loaded flag. saveItem
     * relies on that pairing when it dereferences this field.
     */
    private var fileImage: File? = null
    private var tvTermHtml: TextView? = null
    private var tvTermTitle: TextView? = null
    private var tvTermObs: TextView? = null
    private var fabSignature: FloatingActionButton? = null
    private var ivSignature: ImageView? = null
    /**
     * setTitle replaces this text and setObs appends to it with no separator, so the title must be
     * set before the notes.
     */
    private var textToSpeak: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_term, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // The signature-required message is set before any signature exists.
        setError(getString(R.string.fragment_term_please_insert_signature_continue_process))
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Iniciando Term fragment")
        // The presenter must be assigned before any click or save happens, because those paths
        // dereference it with !!.
        presenter = createPresenter()
        presenter!!.create()
    }

    private fun initViews(view: View) {
        tvTermHtml = view.findViewById(R.id.tv_term_html)
        tvTermTitle = view.findViewById(R.id.tv_term_title)
        tvTermObs = view.findViewById(R.id.tv_term_obs)
        fabSignature = view.findViewById(R.id.fab_signature)
        ivSignature = view.findViewById(R.id.iv_signature)

        fabSignature?.setOnClickListener {
            // A new dialog is built on each click. It is kept in a field so that onItemSaved can
            // dismiss it once the file is saved.
            signatureDialog = SignatureDialog(activity)
            signatureDialog!!.setOnDoneListener(SignatureDialog.OnDoneListener { canvasView ->
                showLoadingDialog(getString(R.string.fragment_term_progress_title), getString(R.string.fragment_term_progress_msg), true, false)
                // The canvas is rotated by -90 degrees before the presenter saves it. The
                // presenter reports back through onItemSaved.
                presenter!!.saveSignature(canvasView.getRotatedBitmap(-90f))
            })
            signatureDialog!!.show()
        }
    }

    // Reuse a retained presenter when one exists
    private fun createPresenter(): TermPresenter {
        // The lookup is keyed by the TermPresenter class. A retained presenter is rebound to this
        // fragment with setView; a new one gets the view through its constructor.
        var presenter: TermPresenter? = PresenterHolder.getInstance().getPresenter(TermPresenter::class.java)

        if (presenter != null) {
            presenter.setView(this)
        } else {
            presenter = TermPresenterImpl(this)
        }

        return presenter
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter!!.destroy()
    }

    override fun saveItem(backPressed: Boolean, callback: SaveItemCallback) {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Salvando item")
        // There are four outcomes. No file on a required step gives an error and false. A loaded
        // file that setDocument accepts gives true. A loaded file that setDocument rejects gives
        // an error and false. An optional step with no file gives true.
        if (!presenter!!.fileLoaded() && !isOptional) {
            if (activity != null) {
                setError(getString(R.string.fragment_term_please_insert_signature_continue_process))
                Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Erro para salvar, item sem assinatura")
            }
            callback.onRequestCompleted(false)
        } else if (presenter!!.fileLoaded() && presenter!!.setDocument(fileImage!!.path)) {
            callback.onRequestCompleted(true)
            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Item salvo")
        } else if (presenter!!.fileLoaded()) {
            setError(getString(R.string.fragment_term_error_save_signature))
            callback.onRequestCompleted(false)
            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Erro para salvar assinatura")
        } else {
            callback.onRequestCompleted(true)
        }
    }

    override fun getIntent(): Intent {
        return activity!!.intent
    }

    override fun setTerm(documentEntity: InteractionModelDocumentEntity, term: String?) {
        if (term != null) {
            // The term is parsed twice. The first pass turns escaped entities such as &lt;b&gt;
            // into markup text, and the second renders that markup.
            tvTermHtml?.text = HtmlUtils.fromHtml(HtmlUtils.fromHtml(term).toString())
            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Setando o termo: ${term}")
        }
    }

    override fun onItemSaved(filePath: String?) {
        // With a null or empty path the signature dialog stays open, but the loading dialog is
        // hidden in every case.
        if (filePath != null && filePath != "") {
            onLoadDocument(filePath)
            if (signatureDialog != null && signatureDialog!!.isShowing) {
                signatureDialog!!.dismiss()
            }
        }
        hideLoadingDialog()
    }

    override fun setTitle(title: String) {
        tvTermTitle?.text = title
        textToSpeak = title
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set title: ${title}")
    }

    override fun setObs(obs: String?) {
        if (!obs.isNullOrEmpty()) {
            tvTermObs?.text = obs
            // The notes are appended straight after the title, so "Title" plus "Note" speaks as
            // "TitleNote".
            textToSpeak += obs
            tvTermObs?.show()
            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set obs: ${obs}")
        }
    }

    override fun textToSpeak() {
        initTTS(textToSpeak)
    }

    override fun onLoadDocument(filePath: String?) {
        if (filePath != null && filePath != "") {
            fileImage = File(filePath)
            ivSignature?.loadImage(fileImage!!)
            // saveItem reads this flag to decide whether a signature exists.
            presenter!!.setFileLoaded(true)
            // The step is marked done as soon as a signature image is loaded.
            setDone(true)
            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Load document: $filePath")
        }
    }

    override fun getNextSequence(): InteractionModelQuestionOptionSequenceEntity? {
        return presenter!!.nextSequence
    }

    /**
     * Left empty; setup runs through presenter.create() in onViewCreated.
     */
    override fun create() {

    }

}
