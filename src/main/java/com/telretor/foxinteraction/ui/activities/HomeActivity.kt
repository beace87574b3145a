/*
 * Shows the home list of interactions with model and lets the user search, filter, scan a barcode,
 * open an interaction, return one or navigate to its planned address. On create the activity gets
 * a HomePresenter, asks it to load interactions on each resume, and gets results back through the
 * HomeView callbacks, which hide the progress bar and rebuild the adapter. Text searches are
 * delayed through a shared Handler, and a scanned barcode is written into the SearchView so it
 * follows the same search path. While started, the activity listens on EventBus for the end of a
 * sync and reloads the list after a successful one.
 */
package com.telretor.foxinteraction.ui.activities

import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.google.zxing.integration.android.IntentIntegrator
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.entities.events.sync.SyncDoneEvent
import com.telretor.foxinteraction.entities.system.interactionwithmodel.InteractionWithModelEntity
import com.telretor.foxinteraction.presenters.home.HomePresenter
import com.telretor.foxinteraction.presenters.home.HomePresenterImpl
import com.telretor.foxinteraction.service.SyncService
import com.telretor.foxinteraction.system.Preferences
import com.telretor.foxinteraction.system.extensions.gone
import com.telretor.foxinteraction.system.extensions.show
import com.telretor.foxinteraction.system.mvp.PresenterHolder
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity
import com.telretor.foxinteraction.ui.adapters.InteractionWithModelAdapter
import com.telretor.foxinteraction.ui.views.HomeView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HomeActivity : ToolbarActivity(), HomeView, InteractionWithModelAdapter.OnClickListener, SearchView.OnQueryTextListener {

    private var presenter: HomePresenter? = null
    /**
     * Set by onActivityResult when a scan produced text, so that the onResume that follows skips
     * the full reload and leaves the scan-driven search in place; onResume clears it again each
     * time.
     */
    private var resultsLoadedFromActivityResult: Boolean = false
    private val textHomeQueryLimitWarning: TextView by lazy { findViewById<TextView>(R.id.text_home_query_limit_warning) }
    private val tvUserName: TextView by lazy { findViewById<TextView>(R.id.tv_user_name) }
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_home) }
    private val fab: FloatingActionButton by lazy { findViewById<FloatingActionButton>(R.id.fab) }
    private val pbHome: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pb_home) }
    /**
     * Holds the single pending delayed search; every query change clears it and posts a new one,
     * and onDestroy clears it so no search runs after the activity is gone.
     */
    private val handler: Handler = Handler()
    /**
     * Stores the two filter checkboxes from the filter dialog under the keys filter_user and
     * filter_date.
     */
    private val settingsPreferences = Preferences("settings", this)
    /**
     * Last search text of more than two characters, or empty once the search is cleared; it is
     * handed to each new adapter built in onLoadInteractionsWithModel.
     */
    private var searchText: String = ""
    private val TAG: String by lazy { javaClass.simpleName }

    /**
     * Set only when the options menu is created, so it can still be null when a scan result
     * arrives; every use goes through a safe call.
     */
    private var searchView: SearchView? = null

    override fun getContentLayout(): Int? = contentLayoutId()

    override fun getMenuLayout(): Int? = menuLayoutId()

    override fun getToolbarTitle(): String = getString(R.string.activity_home_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before initViews and before onResume, which dereference it with
        // !!.
        presenter = createPresenter()
        presenter!!.create()

        initViews()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun initViews() {
        super.setLayoutManager(recyclerView)

        fab.bringToFront()
        fab.setOnClickListener {
            Crashlytics.log(MEDIUM_PRIORITY, TAG, "Click FAB, inicia InteractionModel")
            startActivity(Intent(this, InteractionModelActivity::class.java))
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means SyncDoneEvent is only received while
        // the activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        presenter?.requestProviderEnable()
        // Verificar se existe onActivityResult pendente antes de carregar a lista
        if (!resultsLoadedFromActivityResult) {
            pbHome.show()
            presenter!!.loadInteractions()
        }
        // Reseta a variavel ao terminar o ciclo
        resultsLoadedFromActivityResult = false
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter!!.destroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = menu.findItem(R.id.menu_item_search).actionView as SearchView
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView?.setQueryHint(getString(R.string.activity_home_description_searchview_hint))
        searchView?.setOnQueryTextListener(this)

        return true
    }

    /**
     * Every branch falls through to the superclass result at the end, so the return value never
     * depends on which item was handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_logout) {
            // The screen is finished and the session disabled before LoginActivity is started, so
            // going back from login does not return to this list.
            finish()
            presenter!!.disableSession()

            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)

        } else if (item.itemId == R.id.menu_item_status_sync) {
            Crashlytics.log(MEDIUM_PRIORITY, TAG, "Click menu do sincronismo")

            val intent = Intent(this, SynchronismActivity::class.java)
            startActivity(intent)

        } else if (item.itemId == R.id.menu_item_filter) {
            Crashlytics.log(MEDIUM_PRIORITY, TAG, "Click menu de filtro")

            // Alert de filtro
            val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.alert_filter, null)

            val cbIdUserExecutionPlanned = view.findViewById(R.id.cb_user_planned) as CheckBox
            // Defaults apply when nothing was saved yet: the user filter starts checked and the
            // date filter starts unchecked.
            cbIdUserExecutionPlanned.isChecked = settingsPreferences.getBool("filter_user", true)!!
            val cbDatePlanned = view.findViewById(R.id.cb_date_planned) as CheckBox
            cbDatePlanned.isChecked = settingsPreferences.getBool("filter_date", false)!!

            showAlert(view, getString(R.string.activity_home_menu_filter),
                    getString(R.string.default_apply), getString(R.string.default_cancel), DialogInterface.OnClickListener { dialog, which ->
                settingsPreferences.putBool("filter_user", cbIdUserExecutionPlanned.isChecked)
                settingsPreferences.putBool("filter_date", cbDatePlanned.isChecked)

                pbHome.show()
                presenter!!.loadInteractions()
            }, null)

        } else if (item.itemId == R.id.menu_item_settings) {
            Crashlytics.log(MEDIUM_PRIORITY, TAG, "Click menu de configuração")

            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }else if (item.itemId == R.id.menu_item_barcode ) {
            Crashlytics.log(MEDIUM_PRIORITY, TAG, "Click menu barcode")

            // The scan result comes back through onActivityResult, where IntentIntegrator parses
            // it.
            val zxingIntegrator = IntentIntegrator(this)
            zxingIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
            zxingIntegrator.setPrompt(getString(R.string.fragment_question_scanner_name))
            zxingIntegrator.setCameraId(0)
            zxingIntegrator.setBeepEnabled(true)
            zxingIntegrator.setBarcodeImageEnabled(false)

            zxingIntegrator.initiateScan()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextChange(query: String): Boolean {
        // Typing and submitting share one delayed path, so each keystroke restarts the one-second
        // wait.
        return onQueryTextSubmit(query)
    }

    override fun onQueryTextSubmit(newText: String): Boolean {
        // Atrasar a busca
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            // Text of three or more characters searches; shorter text, including an empty box,
            // clears searchText and reloads the whole list, so going from abc to ab brings back
            // the full list.
            if (newText.length > 2) {
                searchText = newText
                pbHome.show()
                presenter!!.loadInteractionsBySearch(newText)
                Log.d(TAG, "searching $newText")
            } else {
                // Fazer a pesquisa vazia para limpar a busca anterior
                searchText = ""
                Log.d(TAG, "searching empty")
                pbHome.show()
                presenter!!.loadInteractions()
            }
        }, 1000)
        // Returning false leaves the SearchView to perform its own default action as well.
        return false
    }

    override fun onLoadInteractionWithModel(interactionWithModelEntity: InteractionWithModelEntity) {
        pbHome.gone()
    }

    override fun onLoadInteractionsWithModel(data: MutableList<InteractionWithModelEntity>) {
        pbHome.gone()
        // A new adapter is built on every load rather than updating the old one.
        recyclerView.adapter = InteractionWithModelAdapter(data, this, searchText)
        val maxItemsHome = PreferenceManager.getDefaultSharedPreferences(context).getString("sp_max_items_home", "100")
        // The warning appears only when the item count exactly equals the configured maximum,
        // compared as strings; with the default "100", 100 items show it and 99 hide it.
        if (data.size.toString() == maxItemsHome) {
            textHomeQueryLimitWarning.text = String.format(getString(R.string.activity_home_query_limit_warning), maxItemsHome)
            textHomeQueryLimitWarning.visibility = View.VISIBLE
        } else {
            textHomeQueryLimitWarning.visibility = View.GONE
        }
    }

    override fun onLoadUserName(des: String) {
        tvUserName.text = des
    }

    override fun onClickDevolutionInteraction(data: InteractionWithModelEntity) {
        Crashlytics.log(MEDIUM_PRIORITY, TAG, "Click na Devolução da interação")

        showAlert(getString(R.string.default_attention), getString(R.string.activity_interaction_devolution_interaction),
                getString(R.string.view_default_ok), getString(R.string.default_cancel), DialogInterface.OnClickListener { dialog, which ->
            Crashlytics.log(MEDIUM_PRIORITY, TAG, "Devolução da interação: " + data.toString())
            // Only the interaction's local id is passed on, and only after the user confirms the
            // dialog.
            presenter?.setDevolution(data.idInteractionLocal)
        }, null)

    }

    override fun onLongItemClick(data: InteractionWithModelEntity) {}

    override fun onItemClick(data: InteractionWithModelEntity) {
        Crashlytics.log(MEDIUM_PRIORITY, TAG, "Click no item")

        // Opening an interaction is blocked while a sync is running.
        if (SyncService.isSynchronizing()) {
            showSimpleAlert(getString(R.string.default_sync_finish))
        } else {
            val intent = Intent(this, InteractionActivity::class.java)
            intent.putExtra("id_interacao_local", data.idInteractionLocal)
            intent.putExtra("activity_origin", HomeActivity::class.java.simpleName)

            val preferences = Preferences("session", context)

            // Verifica se o id do usuário planejado é diferente do user logado
            if (data.idUserExecutionPlanned > 0 && data.idUserExecutionPlanned != preferences.getInt("idUser", -1)) {
                showAlert(getString(R.string.default_attention),
                        getString(R.string.activity_interaction_id_execution_user_planned_not_equals_id_user, data.userExecutionPlanned),
                        getString(R.string.view_default_ok),
                        getString(R.string.default_cancel),
                        DialogInterface.OnClickListener { dialog, which ->
                            Crashlytics.log(HIGH_PRIORITY, TAG, "Click no item: " + data.toString())
                            startActivity(intent)
                        },
                        null)
            } else {
                Crashlytics.log(HIGH_PRIORITY, TAG, "Click no item: " + data.toString())
                startActivity(intent)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

        // Returns null for request codes that were not started by IntentIntegrator; contents stays
        // null when the scan was cancelled.
        val scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)

        if (scanningResult != null && scanningResult.contents != null) {
            resultsLoadedFromActivityResult = true
            Log.d(TAG, "scanResult = " + scanningResult.contents)
            Log.d(TAG, "resultsLoadedFromActivityResult = " + resultsLoadedFromActivityResult)
            val scanResult = scanningResult.contents
            // The SearchView is expanded before setQuery so the scanned text is visible;
            // submitting it sends it through onQueryTextSubmit and its one-second delay like typed
            // text.
            searchView?.isIconified = false
            searchView?.show()
            searchView?.setQuery(scanResult,true);
            searchView?.clearFocus();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }



    override fun onNavigateClick(data: InteractionWithModelEntity) {
        Crashlytics.log(MEDIUM_PRIORITY, TAG, "Click no mapa de navegação")

        val geoUri = StringBuilder()
        // Nothing happens when there is no planned address.
        if (data.addressPlanned != null) {
            geoUri.append("geo:0,0?q=")

            // With coordinates the query is lat,lng(label), for example geo:0,0?q=-23.5,-46.6(Main
            // St), where the label is the address or a default string; without coordinates the
            // street parts are joined into a free-text query.
            if (data.addressPlanned?.latitude != null && data.addressPlanned?.longitude != null) {
                geoUri.append(data.addressPlanned?.latitude)
                geoUri.append(",")
                geoUri.append(data.addressPlanned?.longitude)
                geoUri.append("(")

                if (data.addressPlanned?.address != null) {
                    geoUri.append(data.addressPlanned?.address)
                } else {
                    geoUri.append(getString(R.string.default_address_planned))
                }

                geoUri.append(")")
            } else {
                geoUri.append(data.addressPlanned?.streetType)
                geoUri.append(" ")
                geoUri.append(data.addressPlanned?.address)
                geoUri.append(", ")
                geoUri.append(data.addressPlanned?.number)
                geoUri.append(" - ")
                geoUri.append(data.addressPlanned?.city)
                geoUri.append(" - ")
                geoUri.append(data.addressPlanned?.state)
            }
            val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(geoUri.toString()))
            // The intent is tied to one maps package and started only when that package can
            // resolve it, so without that app the click does nothing.
            mapIntent.setPackage("com.google.android.apps.maps")
            if (mapIntent.resolveActivity(packageManager) != null) {
                startActivity(mapIntent)
            }
        }
    }

    /**
     * EventBus
     */

    @Subscribe
    fun onSyncDone(event: SyncDoneEvent) {
        Crashlytics.log(MEDIUM_PRIORITY, TAG, "Fim do sincronismo: " + event.isResult + " - " + event.toString())
        // The progress bar is hidden first and shown again only on success, when the list is read
        // again.
        pbHome.gone()
        if (event.isResult) {
            pbHome.show()
            // Ler as interações novamente do BD após o fim do sincronismo
            presenter!!.loadInteractions()
        } else {
            // On failure the error text from the event is shown and the current list is kept.
            showSimpleAlert(event.errorResult)
        }
    }

    /**
     * Cria o Presenter
     *
     * @return HomePresenter
     */
    private fun createPresenter(): HomePresenter {
        Crashlytics.log(MEDIUM_PRIORITY, TAG, "Criação do presenter")

        // A presenter kept in PresenterHolder is reused and only rebound to this view, so it can
        // outlive a recreation of the activity; otherwise a new one is created and stored for the
        // next time.
        presenter = PresenterHolder.getInstance().getPresenter(HomePresenter::class.java)
        if (presenter == null) {
            presenter = HomePresenterImpl(this)
            PresenterHolder.getInstance().putPresenter(HomePresenter::class.java, presenter)
        } else {
            presenter!!.setView(this)
        }

        // The field is assigned here as well as returned, so the assignment in onCreate sets the
        // same object again.
        return presenter as HomePresenter
    }

    protected fun contentLayoutId(): Int {
        return R.layout.activity_home
    }

    protected fun menuLayoutId(): Int {
        return R.menu.menu_home
    }
}
