/*
 * Walks the user through the steps of one interaction, one fragment at a time, with the presenter
 * supplying the steps, the record and the finish flow. onCreate builds InteractionPresenterImpl
 * and calls create; the presenter answers through the InteractionView callbacks, and
 * onLoadFragments receives the steps and shows step 0. Next saves the visible step and moves to a
 * flow destination, the following step or the finish dialog, while back saves and pops the visited
 * stack. The fields current, visited and askFinishAdapter hold the shared navigation state, and
 * onFinishInteraction chooses between suggesting another interaction, suggesting a sync, or
 * neither.
 */
package com.telretor.foxinteraction.ui.activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.entities.callbacks.OnDoneListener
import com.telretor.foxinteraction.entities.callbacks.SaveItemCallback
import com.telretor.foxinteraction.presenters.interaction.InteractionPresenter
import com.telretor.foxinteraction.presenters.interaction.InteractionPresenterImpl
import com.telretor.foxinteraction.system.extensions.fromHtml
import com.telretor.foxinteraction.system.extensions.gone
import com.telretor.foxinteraction.system.extensions.setProgressWithAnimation
import com.telretor.foxinteraction.system.extensions.show
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity
import com.telretor.foxinteraction.ui.adapters.DocumentAndQuestionAdapter
import com.telretor.foxinteraction.ui.fragments.bases.BaseInteraction
import com.telretor.foxinteraction.ui.views.InteractionView

import kotlin.jvm.internal.Ref
import android.app.AlertDialog as FrameworkAlertDialog

/**
 * Runs one interaction: shows its steps one at a time, then asks to finish and offers the next
 * interaction and the sync.
 */
class InteractionActivity : ToolbarActivity(), InteractionView {

    /**
     * Tag for the Crashlytics log lines below.
     */
    val TAG: String = InteractionActivity::class.java.simpleName

    private var presenter: InteractionPresenter? = null
    private var fragments: List<BaseInteraction>? = null
    /**
     * -1 means no step is shown yet: show() then hides nothing, and goNext goes straight to the
     * finish dialog.
     */
    private var current = -1
    // Steps seen before the current one: after a jump the previous step is not current - 1.
    private val visited = ArrayList<Int>()
    // Set while the ask-finish dialog is open, so location fixes refresh its header.
    private var askFinishAdapter: DocumentAndQuestionAdapter? = null

    /**
     * Lazy, so the lookup runs on first use, when the content view exists, not at construction.
     */
    private val tvHeader: TextView by lazy { findViewById<TextView>(R.id.tv_interaction_header) }
    private val progressBar: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pb_interaction) }

    override fun getContentLayout(): Int? = R.layout.activity_interaction

    override fun getToolbarTitle(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // A recreated screen reopens its record instead of creating another; old steps are dropped.
        savedInstanceState?.getInt("id_interacao_local", -1)?.takeIf { it > 0 }?.let {
            // A missing or non-positive saved id leaves the intent as it came; otherwise the id is
            // written back so the intent carries the same record.
            intent.putExtra("id_interacao_local", it).putExtra("activity_origin", HomeActivity::class.java.simpleName)
        }
        // Null stops the framework from restoring the previous step fragments; the fresh list
        // comes through onLoadFragments.
        super.onCreate(null)
        lockOrientation()
        findViewById<Button>(R.id.btn_next).setOnClickListener { goNext() }
        findViewById<Button>(R.id.btn_previous).setOnClickListener { onBackPressed() }
        presenter = InteractionPresenterImpl(this)
        presenter!!.create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only when there is a local id; onCreate reads it back.
        presenter?.interaction?.idInteractionLocal?.let { outState.putInt("id_interacao_local", it) }
    }

    override fun onResume() {
        super.onResume()
        presenter?.requestProviderEnable()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }

    override fun onLoadFragments(baseInteractionFragments: List<BaseInteraction>) {
        fragments = baseInteractionFragments
        // Each step takes 100 units of the bar, so five steps give a max of 500.
        progressBar.max = baseInteractionFragments.size * 100
        // An empty list shows nothing and leaves current at -1, yet the presenter is still told
        // the interaction started.
        if (baseInteractionFragments.isNotEmpty()) show(0)
        presenter?.startedInteraction()
    }

    /** Hides the current step and shows the one at position, adding it on its first visit. */
    private fun show(position: Int) {
        val list = fragments ?: return
        val transaction = fragmentManager.beginTransaction()
        // Hiding instead of removing keeps each step's entered state, and a step is added to the
        // container only once.
        if (current >= 0) transaction.hide(list[current])
        if (list[position].isAdded) transaction.show(list[position]) else transaction.add(R.id.fl_interaction_step, list[position])
        // Committing with state loss allows a switch after onSaveInstanceState, and executing at
        // once makes the step visible before current and the bar change.
        transaction.commitAllowingStateLoss()
        fragmentManager.executePendingTransactions()
        current = position
        updateProgressBar(position)
    }

    /** Saves the current step and goes where its answer leads: a step, the next one, or the finish. */
    fun goNext() {
        val list = fragments ?: return
        // With no current step, as after an empty list, Next opens the finish dialog directly.
        val fragment = list.getOrNull(current) ?: return askFinish()
        fragment.saveItem(false, SaveItemCallback { success ->
            if (!success || !(fragment.isDone || fragment.isOptional)) {
                // Reached on a failed save or on a required step that is not done: the step's
                // error, if any, is shown and the step stays.
                fragment.error?.let { showSnackBar(it, fragment.view) }
                return@SaveItemCallback
            }
            val sequence = fragment.nextSequence
            // The destination is compared with each step's sequence and the first equal one is
            // taken; no destination or no match gives -1.
            val target = sequence?.sequenceFlowDestiny?.let { destiny -> list.indexOfFirst { it.sequence == destiny } } ?: -1
            when {
                // A finish flag wins over a destination. For example, at step 2 of 5 with a
                // destination equal to step 4's sequence, step 4 opens and 2 is pushed on visited;
                // on the last step with no flow, the finish dialog opens.
                sequence?.finishInteraction == 1 -> askFinish()
                target >= 0 -> moveTo(target)
                current + 1 < list.size -> moveTo(current + 1)
                else -> askFinish()
            }
        })
    }

    private fun moveTo(position: Int) {
        // Pushed before show() changes current, so back returns here.
        visited.add(current)
        show(position)
    }

    /** Back saves the step without confirmations and returns to the step seen before it, or on the first step asks to pause or abort. */
    override fun onBackPressed() {
        val fragment = fragments?.getOrNull(current)
        when {
            // Before the steps load, back behaves as usual.
            fragments == null -> super.onBackPressed()
            fragment == null -> askPauseOrAbort()
            else -> fragment.saveItem(true, SaveItemCallback {
                // The callback ignores the outcome of the save. The path 0, 1, 4 leaves visited as
                // [0, 1]: back from 4 shows 1, then 0, then the pause-or-abort question.
                if (visited.isEmpty()) askPauseOrAbort() else show(visited.removeAt(visited.lastIndex))
            })
        }
    }

    private fun askPauseOrAbort() {
        // Pause and Abort are left to the presenter; Cancel only closes the dialog.
        FrameworkAlertDialog.Builder(this)
                .setTitle(getString(R.string.default_attention))
                .setMessage(getString(R.string.ui_pause_or_abort))
                .setPositiveButton(getString(R.string.ui_pause)) { _, _ -> presenter?.pauseInteraction() }
                .setNeutralButton(getString(R.string.ui_abort)) { _, _ -> presenter?.abortInteraction() }
                .setNegativeButton(getString(R.string.default_cancel), null)
                .show()
    }

    /** Lists the answers with the location; Finish closes the interaction. */
    private fun askFinish() {
        val view = layoutInflater.inflate(R.layout.dialog_ask_finish, null)
        val recyclerView by lazy(AskFinishRecyclerView(view))
        val btnPositive by lazy(AskFinishPositiveButton(view))
        val btnNegative by lazy(AskFinishNegativeButton(view))
        // Built from the presenter's questions, record and last fix as they are when the dialog
        // opens.
        val adapter = DocumentAndQuestionAdapter(presenter!!.documentAndQuestion, presenter!!.interaction, presenter!!.location)
        setLayoutManager(recyclerView)
        recyclerView.adapter = adapter
        // Kept so that onLocationChanged can refresh the header while the dialog is up; both
        // buttons clear it, and the dialog cannot be cancelled any other way.
        askFinishAdapter = adapter
        val dialog = FrameworkAlertDialog.Builder(this).setTitle(getString(R.string.ui_ask_finish_title))
                .setView(view).setCancelable(false).show()
        btnNegative.setOnClickListener {
            askFinishAdapter = null
            dialog.dismiss()
        }
        btnPositive.setOnClickListener {
            askFinishAdapter = null
            dialog.dismiss()
            presenter?.finishInteraction()
        }
    }

    /** The presenter passes (suggest another interaction, suggest syncing now). */
    override fun onFinishInteraction(suggestAdditional: Boolean, suggestSync: Boolean) {
        // No suggestion, or no models, gives an empty list, which leads to the sync branch or the
        // final branch below.
        val models = if (suggestAdditional) presenter!!.interactionModels.orEmpty() else emptyList()
        when {
            models.isNotEmpty() -> {
                // A null description shows as an empty item.
                val descriptions = ArrayList(models.map { it.des.orEmpty() })
                // A mutable holder shared by the list listener and the Yes button; the -1 below
                // starts with no item checked.
                val selected = Ref.ObjectRef<String?>()
                FrameworkAlertDialog.Builder(this)
                        .setTitle(getString(R.string.ui_suggest_additional_interaction))
                        .setSingleChoiceItems(descriptions.toTypedArray(), -1, InteractionModelClickListener(selected, descriptions))
                        .setPositiveButton(getString(R.string.default_yes)) { dialog, which ->
                            val model = models.firstOrNull { it.des.orEmpty() == selected.element }
                            // Models are matched by text, so with equal descriptions the first
                            // model wins; no match falls back to the sync suggestion with the same
                            // dialog.
                            if (model != null) startNextInteraction(model.id)
                            else SuggestSyncClickListener(this, suggestSync).onClick(dialog, which)
                        }
                        .setNegativeButton(getString(R.string.ui_no), SuggestSyncClickListener(this, suggestSync))
                        .setCancelable(false)
                        .show()
            }
            // The B listeners serve an accepted suggestion that found no model to offer.
            suggestSync -> FrameworkAlertDialog.Builder(this)
                    .setTitle(getString(R.string.default_attention))
                    .setMessage(getString(R.string.activity_interaction_sync))
                    .setPositiveButton(getString(R.string.activity_interaction_sync_now),
                            if (suggestAdditional) FinishWithSyncClickListenerB(this) else FinishWithSyncClickListener(this))
                    .setNegativeButton(getString(R.string.activity_interaction_sync_later),
                            if (suggestAdditional) FinishWithoutSyncClickListenerB(this) else FinishWithoutSyncClickListener(this))
                    .setCancelable(false)
                    .show()
            else -> SuggestSyncClickListener(this, false).onClick(null, 0)
        }
    }

    /** Starts the chosen model for the same identifiers and closes this one. */
    private fun startNextInteraction(idInteractionModel: Int?) {
        // The new screen gets the model id, or -1 when it is null, and the same three identifiers;
        // finish() keeps back from returning to the closed interaction.
        val interaction = presenter!!.interaction
        Crashlytics.log(MEDIUM_PRIORITY, TAG, "Interação finalizada e início de nova interação")
        startActivity(Intent(this, InteractionActivity::class.java)
                .putExtra("id_interacao_modelo", idInteractionModel ?: -1)
                .putExtra("identifier_main", interaction.identifierMain)
                .putExtra("identifier_2", interaction.identifier2)
                .putExtra("identifier_3", interaction.identifier3)
                .putExtra("activity_origin", InteractionActivity::class.java.simpleName))
        finish()
    }

    /** A title-only notice that the caller dismisses. */
    fun showAlertSimple(title: String): AlertDialog =
            AlertDialog.Builder(this).setTitle(title).setCancelable(false).show()

    override fun onError(msg: String?) = showSimpleAlert(msg)

    override fun onError(msg: String?, onDone: OnDoneListener?) {
        // Not cancelable, so only OK, which carries onDone, closes it.
        FrameworkAlertDialog.Builder(this).setMessage(msg).setCancelable(false)
                .setPositiveButton(getString(R.string.view_default_ok), OnErrorClickListener(onDone)).show()
    }

    override fun onLoadHeader(headerName: String?) {
        // A null or empty header hides the view instead of leaving a blank line.
        if (headerName.isNullOrEmpty()) tvHeader.gone() else {
            tvHeader.text = headerName.fromHtml()
            tvHeader.show()
        }
    }

    override fun onLoadToolbarTitle(title: String?) {
        setTitle(title)
    }

    /** The drawable is null when the model has none. */
    override fun onLoadToolbarIcon(drawable: Drawable?, iconPath: String?) {
        // With no drawable or no action bar, the toolbar is left as it is.
        if (drawable != null) actionBar?.run {
            setIcon(drawable)
            setDisplayShowHomeEnabled(true)
        }
    }

    override fun updateProgressBar(position: Int) {
        progressBar.setProgressWithAnimation(position + 1)
    }

    override fun updateProgressBar(position: Int, maxSize: Int) {
        // Used when the step count changes: the max is rescaled before the bar is redrawn.
        progressBar.max = maxSize * 100
        updateProgressBar(position)
    }

    override fun onLocationChanged(location: Location) {
        // Ignored unless the finish dialog is open.
        askFinishAdapter?.updateHeader(location)
    }

    /**
     * Pause and abort both only close the screen.
     */
    override fun onPauseInteraction() = finish()

    override fun onAbortInteraction() = finish()

    override fun onStartedInteraction() {
        Crashlytics.log(MEDIUM_PRIORITY, TAG, "Interação iniciada")
    }
}
