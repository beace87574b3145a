/*
 * Screen that shows sync progress for interactions, questions and documents, lists per-interaction
 * sync status with a debounced search, and starts SyncService from a button. The presenter is
 * fetched from PresenterHolder or created and stored there, and it calls back into this view with
 * loaded data. Sync start, progress, completion and connectivity events come through EventBus only
 * between onStart and onStop. onResume re-reads the service's running flag so the progress widgets
 * match a sync that ran while the screen was not listening.
 */
package com.telretor.foxinteraction.ui.activities

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.entities.events.ProgressUpdateEvent
import com.telretor.foxinteraction.entities.events.sync.InternetUnavailableEvent
import com.telretor.foxinteraction.entities.events.sync.SyncDoneEvent
import com.telretor.foxinteraction.entities.events.sync.SyncStartEvent
import com.telretor.foxinteraction.entities.system.interactionsyncstatus.InteractionSyncStatusEntity
import com.telretor.foxinteraction.entities.system.syncstatus.SyncStatusEntity
import com.telretor.foxinteraction.presenters.sync.SyncPresenter
import com.telretor.foxinteraction.presenters.sync.SyncPresenterImpl
import com.telretor.foxinteraction.service.SyncService
import com.telretor.foxinteraction.system.Preferences
import com.telretor.foxinteraction.system.extensions.gone
import com.telretor.foxinteraction.system.extensions.hide
import com.telretor.foxinteraction.system.extensions.show
import com.telretor.foxinteraction.system.mvp.PresenterHolder
import com.telretor.foxinteraction.system.util.DateUtils
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity
import com.telretor.foxinteraction.ui.adapters.SyncAdapter
import com.telretor.foxinteraction.ui.views.SyncView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SynchronismActivity : ToolbarActivity(), SyncView,
        SyncAdapter.OnClickListener, SearchView.OnQueryTextListener {

    /**
     * Returning false lets SearchView do its default submit handling; filtering is driven only by
     * onQueryTextChange.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun getContentLayout(): Int? {
        return R.layout.activity_synchronism
    }

    override fun getMenuLayout(): Int? {
        return R.menu.menu_sync_status
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.activity_status_sync_title)
    }

    /**
     * Assigned in onCreate before initViews runs, and the later non-null assertions rely on that
     * order.
     */
    private var presenter: SyncPresenter? = null

    private val btnSync: Button by lazy { findViewById<Button>(R.id.btn_sync) }
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_sync) }
    private val tvLastDate: TextView by lazy { findViewById<TextView>(R.id.tv_dt_last_sync) }
    private val tvStatusSync: TextView by lazy { findViewById<TextView>(R.id.tv_status_sync) }

    //progressbars
    private val pbInteractions: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pb_interactions_sync) }
    private val pbQuestion: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pb_questions_sync) }
    private val pbDocument: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pb_documents_sync) }
    private val pbSync: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pb_sync) }


    //TextViews
    private val tvTotalInteraction: TextView by lazy { findViewById<TextView>(R.id.tv_total_interactions_to_sync) }
    private val tvTotalQuestion: TextView by lazy { findViewById<TextView>(R.id.tv_total_question_sync) }
    private val tvTotalDocument: TextView by lazy { findViewById<TextView>(R.id.tv_total_document_sync) }

    /**
     * Used only to debounce search; onDestroy clears it so a pending search cannot reach the
     * presenter after it is destroyed.
     */
    private val handler = Handler()

    /**
     * Term passed to each new SyncAdapter. It stays empty when the query has two characters or
     * fewer.
     */
    private var searchText = ""

    private val TAG: String by lazy { javaClass.simpleName }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Must run before initViews, because initViews calls updateSyncs, which dereferences the
        // presenter.
        this.presenter = createPresenter()
        this.presenter!!.create()

        initViews()

    }

    override fun onDestroy() {
        super.onDestroy()
        Crashlytics.log(MEDIUM_PRIORITY, TAG, "Destroy do sincronismo")

        this.presenter!!.destroy()
        handler.removeCallbacksAndMessages(null)

    }

    private fun initViews() {

        this.setLayoutManager(this.recyclerView)

        // Starts hidden; checkSync in onResume shows it again if the service is already running.
        pbSync.hide()

        tvStatusSync.gone()

        // The click only starts the service. Progress and results come back later as EventBus
        // events.
        btnSync.setOnClickListener {
            Crashlytics.log(MEDIUM_PRIORITY, TAG, "Iniciando sincronismo clicando no botão")
            val intent = Intent(this, SyncService::class.java)
            startService(intent)
        }

        updateSyncs()

        updateDateLastSync()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        super.onCreateOptionsMenu(menu)

        val searchManager = this.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val menuItem = menu.findItem(R.id.menu_item_search)
        val searchView = menuItem.actionView as SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.componentName))
        searchView.setOnQueryTextListener(this)

        return true
    }

    /**
     * Each keystroke cancels every pending callback and schedules a new one 500 ms later, so only
     * the last text typed within that window triggers a load. Quickly typing "abc" gives one
     * search for "abc". Reducing the text to "ab" resets searchText and reloads the unfiltered
     * list.
     */
    override fun onQueryTextChange(newText: String): Boolean {

        this.handler.removeCallbacksAndMessages(null)

        this.handler.postDelayed({
            if (newText.length > 2) {
                this.searchText = newText
                this.presenter!!.loadInteractionsSyncStatusBySearch(newText)
            } else {
                this.searchText = ""
                this.presenter!!.loadInteractionsSyncStatus()
            }

        }, 500)

        return true

    }

    /**
     * Replaces the whole adapter on each load, so the list always reflects the latest data and the
     * search term that was current when it arrived.
     */
    override fun onLoadInteractionSyncStatus(data: List<InteractionSyncStatusEntity>) {
        this.recyclerView.adapter = SyncAdapter(data, this, this.searchText)
    }

    override fun onItemClick(data: InteractionSyncStatusEntity) {
        Log.d(TAG, data.toString())
    }

    override fun onLongItemClick(data: InteractionSyncStatusEntity) {
        Log.d(TAG, data.toString())
    }

    /**
     * Registered only while visible, so events posted while stopped are not delivered here.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {

        super.onResume()

        this.checkSync()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {


        return super.onOptionsItemSelected(item)
    }

    /**
     * The sync progress views are shown on the UI thread, because the event may be posted from the
     * service's thread.
     */
    @Subscribe
    fun onSyncStart(event: SyncStartEvent) {

        runOnUiThread {

            Crashlytics.log(MEDIUM_PRIORITY, TAG, "Iniciando evento do sincronismo")

            pbSync.show()
            tvStatusSync.show()

            tvStatusSync.text = getString(R.string.sync_progress_message_init_progress)

        }

    }

    /**
     * Shows the progress text carried by the event in the status label, overwriting the previous
     * message.
     */
    @Subscribe
    fun onSyncUpdate(event: ProgressUpdateEvent) {

        runOnUiThread {

            Crashlytics.log(MEDIUM_PRIORITY, TAG, "Update do evento de sincronismo")

            tvStatusSync.text = event.progress

        }

    }

    /**
     * Refreshes the list, the three counters and the last-sync date. It then either shows a
     * success alert with timing details or an error dialog containing errorResult.
     */
    @Subscribe
    fun onSyncDone(event: SyncDoneEvent) {

        this.presenter?.loadInteractionsSyncStatus()
        this.updateSyncs()
        this.updateDateLastSync()

        pbSync.hide()

        if (event.isResult) {

            Crashlytics.log(MEDIUM_PRIORITY, TAG, "Resultado positivo do sincronismo")

            showSimpleAlert(getString(R.string.sync_finish_success))

            // The start and end timestamps are formatted as dd/MM/yyyy HH:mm:ss, and syncTime is
            // inserted as its string form.
            tvStatusSync.text = getString(R.string.activity_status_sync_time_to_sync,
                    DateUtils.dateToString(event.syncStarted, "dd/MM/yyyy HH:mm:ss"),
                    DateUtils.dateToString(event.syncEnded, "dd/MM/yyyy HH:mm:ss"),
                    event.syncTime.toString())

        } else {

            Crashlytics.log(MEDIUM_PRIORITY, TAG, "Resultado negativo do sincronismo")

            tvStatusSync.hide()

            // The error text comes straight from the event, and the dialog is built without
            // buttons.
            AlertDialog.Builder(this)
                    .setTitle(getString(R.string.sync_error_title))
                    .setMessage(event.errorResult)
                    .show()
        }
    }

    @Subscribe
    fun onInternetUnavailable(event: InternetUnavailableEvent) {
        // Only shows an alert; the progress widgets are left as they are.
        showSimpleAlert(getString(R.string.default_no_internet))
    }

    //Verifica se o serviço está em execução
    private fun checkSync() {

        // Reads the service's static running flag, so the widgets can be set even when no event
        // was received.
        if (SyncService.isSynchronizing()) {

            pbSync.show()
            tvStatusSync.show()

        } else {
            pbSync.hide()
            tvStatusSync.gone()
        }
    }

    /**
     * Reuses a stored presenter so it survives recreation of the activity, rebinding it to this
     * instance with setView. When none is stored, one is created with this activity as its view
     * and registered for later reuse.
     */
    private fun createPresenter(): SyncPresenter {

        Crashlytics.log(MEDIUM_PRIORITY, TAG, "Criação do presenter")

        this.presenter = PresenterHolder.getInstance().getPresenter(SyncPresenter::class.java)

        if (this.presenter == null) {

            val synchPresenter = SyncPresenterImpl(this)

            this.presenter = synchPresenter

            PresenterHolder.getInstance().putPresenter(SyncPresenter::class.java, synchPresenter)

        } else {

            this.presenter!!.setView(this)

        }

        return this.presenter!!

    }

    /**
     * Each of the three bars gets max set to total and progress set to synchronized, which must be
     * non-null. The label is then formatted with synchronized and total. For example, total 10 and
     * synchronized 4 leave the bar at 4 of 10, with 4 and 10 passed to the string.
     */
    override fun updateSyncs() {

        val interactionsStatus: SyncStatusEntity = this.presenter?.getInteractionsStatus()!!

        this.pbInteractions.max = interactionsStatus.total
        this.pbInteractions.progress = interactionsStatus.synchronized!!

        this.tvTotalInteraction.text = getString(R.string.activity_status_sync_status, interactionsStatus.synchronized, interactionsStatus.total)

        val questionStatus: SyncStatusEntity = this.presenter?.getQuestionStatus()!!

        this.pbQuestion.max = questionStatus.total
        this.pbQuestion.progress = questionStatus.synchronized!!

        this.tvTotalQuestion.text = getString(R.string.activity_status_sync_status, questionStatus.synchronized, questionStatus.total)

        val documentsStatus: SyncStatusEntity = this.presenter?.getDocumentsStatus()!!

        this.pbDocument.max = documentsStatus.total
        this.pbDocument.progress = documentsStatus.synchronized!!

        this.tvTotalDocument.text = getString(R.string.activity_status_sync_status, documentsStatus.synchronized, documentsStatus.total)


    }

    /**
     * Reads dt_last_sync from the "system" preferences. If no date has been stored yet, it falls
     * back to " - ", which is inserted into the title string.
     */
    fun updateDateLastSync() {

        val lastSync = Preferences("system", this).getString("dt_last_sync", " - ")

        this.tvLastDate.text = getString(R.string.activity_status_sync_title_date_last_sync, lastSync)

    }

}
