/*
 * Robolectric tests of the home list against the stub server Field.StandIn starts for each test.
 * The home helper signs in through the login screen, builds Home from the intent the login started
 * and, by default, runs the sync service the login started. reload wraps any action that changes
 * the list and waits until the RecyclerView gets a new adapter, which is how each test knows a
 * load has ended. Menu items are read from the platform action bar and alerts through Field.
 */
package com.telretor.foxinteraction

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.*
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.*
import com.telretor.foxinteraction.models.interaction.InteractionModelImpl
import com.telretor.foxinteraction.service.SyncService
import com.telretor.foxinteraction.ui.activities.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Identifiers of the two interactions the default user's sync lists, in list order, as the
     * first test checks.
     */
    private val CPF = "529.982.247-25"
    private val CPF2 = "111.444.777-35"
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test gets its own stub server, started before it and stopped after it.
     */
    @get:Rule
    val standIn = Field.StandIn()

    /** Signs in, opens the Home the login starts and, unless told not, runs the sync it starts. */
    private fun home(email: String = "ana@fox.example", pw: String = "fox123", sync: Boolean = true) = run {
        val login = Field.login(email, pw)
        // The login finishing is the sign that it accepted the credentials and started both Home
        // and the sync service.
        Field.waitFor("the login") { login.isFinishing }
        val service = shadowOf(login).nextStartedService
        // Home is built from the exact intent the login started, so its extras arrive as they
        // would in the app.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        Field.waitFor("the list") { home.get().list().adapter != null }
        // The sync runs inside reload because the list is replaced when the sync ends; reload then
        // waits for the new adapter after synced returns.
        if (sync) home.get().reload { Robolectric.buildService(SyncService::class.java, service).create().startCommand(0, 1); synced() }
        home
    }

    private fun synced() = Field.waitFor("the sync", 60) { !SyncService.isSynchronizing() }

    /** Does the action, lets a search's delay pass and waits for the list it loads. */
    private fun HomeActivity.reload(action: () -> Unit) {
        // Compared by identity: a load counts as done only once a different adapter object is set.
        val before = list().adapter
        action()
        // Advancing the main looper by one second lets a delayed search query run before the wait
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Field.waitFor("the list") { list().adapter !== before }
    }

    private fun HomeActivity.list() = findViewById<RecyclerView>(R.id.rv_home)
    /**
     * Rows are taken as the children of the list's first child view, not as the list's own
     * children.
     */
    private fun HomeActivity.rows() = (list().getChildAt(0) as ViewGroup).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
    private fun HomeActivity.ids() = rows().map { it.findViewById<TextView>(R.id.tv_identifier).text.toString() }
    /**
     * indexOf gives -1 for an unknown id, so the lookup throws instead of returning a wrong row.
     */
    private fun HomeActivity.row(id: String) = rows()[ids().indexOf(id)]
    /**
     * A hidden TextView gives null, which toString turns into the string "null"; the filter test
     * compares against that.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).takeIf { it.isShown }?.text.toString()
    private fun Activity.text(id: Int) = window.decorView.text(id)
    /**
     * Each call takes the next started intent off the queue, so a null after a click shows the
     * click started nothing.
     */
    private fun HomeActivity.started() = shadowOf(this).nextStartedActivity?.component?.className
    /**
     * Reads the interaction for CPF afresh from storage, so the checks see what the app saved.
     */
    private fun stored() = InteractionModelImpl(app).interactions.first { it.identifierMain == CPF }

    private fun confirm() {
        Field.shownAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The menu sits in the window's platform action bar, found through the android resource id,
     * because ToolbarActivity uses that bar.
     */
    private fun HomeActivity.item(id: Int) =
            window.decorView.findViewById<Toolbar>(resources.getIdentifier("action_bar", "id", "android")).menu.findItem(id)

    /**
     * Calls the activity's menu handler directly, as a tap on the item would.
     */
    private fun HomeActivity.click(id: Int) = onMenuItemSelected(0, item(id))
    private fun HomeActivity.search() = item(R.id.menu_item_search).actionView as SearchView

    private fun HomeActivity.filter(user: Boolean, date: Boolean) = reload {
        click(R.id.menu_item_filter)
        // The filter dialog's two checkboxes are set before confirming; the whole exchange runs
        // inside reload because confirming loads the list again.
        Field.shownAlert()!!.run { findViewById<CheckBox>(R.id.cb_user_planned).isChecked = user; findViewById<CheckBox>(R.id.cb_date_planned).isChecked = date }
        confirm()
    }

    @Test
    fun listFillsWhenASyncEndsAndOpensAnInteractionOutsideASync() {
        val home = home().get()
        assertEquals("Ana Souza", home.text(R.id.tv_user_name))
        assertEquals(listOf(CPF, CPF2), home.ids())
        val shown = listOf(R.id.tv_title, R.id.tv_priority, R.id.tv_date, R.id.tv_address, R.id.tv_identifier_2)
        assertEquals(listOf("Visita domiciliar - 1.1.0.0.0", "1", "Data planejada: 02/06/2025 Data limite: 31/12/2030",
                "Praça da Sé, 10, Sé, São Paulo - SP", "123-4567"), shown.map { home.rows()[0].text(it) })
        synchronized(standIn.server) { // the stand-in holds the sync's requests until the click is answered
            // Start id 2 begins a second sync while the list is on screen, so the row click below
            // arrives during it.
            Robolectric.buildService(SyncService::class.java).create().startCommand(0, 2)
            home.rows()[0].performClick()
            // A click during a sync shows this message instead of opening the interaction, as the
            // null check after the block confirms.
            assertEquals(home.getString(R.string.default_sync_finish), Field.alertMessage())
        }
        assertNull(home.started())
        // Waits for the held sync to end and the list to reload before the long press.
        home.reload { synced() }
        Field.longPress(home.row(CPF))
        assertNull(home.started())
        home.row(CPF).performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(InteractionActivity::class.java.name, opened.component!!.className)
        assertEquals("HomeActivity", opened.getStringExtra("activity_origin"))
        // The default of -1 makes a missing extra fail the comparison with the stored local id.
        assertEquals(stored().idInteractionLocal, opened.getIntExtra("id_interacao_local", -1))
    }

    @Test
    fun searchNarrowsTheListAndTwoLettersRestoreIt() {
        val home = home().get()
        // Expands the search view, as a tap on its icon would.
        home.search().isIconified = false
        home.reload { home.search().setQuery("529", false) }
        assertEquals(listOf(CPF), home.ids())
        val shown = home.rows()[0].findViewById<TextView>(R.id.tv_identifier).text as Spanned
        // The matching part of the identifier is marked with at least one span.
        assertTrue(shown.getSpans(0, shown.length, Any::class.java).isNotEmpty())
        home.reload { home.search().setQuery("52", false) }
        // With a two-letter query, both rows are back.
        assertEquals(2, home.ids().size)
        home.reload { home.search().setQuery("manhã, antes", false) }
        // This text is part of neither identifier, yet it still narrows the list to CPF, so the
        // search also looks at other fields of the interaction.
        assertEquals(listOf(CPF), home.ids())
    }

    @Test
    fun filterIsSavedAndAppliedOnReloadAndTheLimitWarns() {
        val first = home()
        first.get().filter(user = true, date = true)
        // With both filters on, the default user has no rows.
        assertEquals(0, first.get().ids().size)
        first.pause().stop().destroy()
        // Row limit of 2, stored as a string under sp_max_items_home before a new Home is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sp_max_items_home", "2").commit()
        // A Home built without the login intent still loads, and the saved filter applies again,
        // so the list is empty again.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Field.waitFor("the list") { home.list().adapter != null }
        assertEquals(0, home.ids().size)
        // The limit warning is hidden here, so text() gives "null".
        assertEquals("null", home.text(R.id.text_home_query_limit_warning))
        home.filter(user = true, date = false)
        assertEquals(2, home.ids().size)
        // With only the user filter, both rows fit within the limit of 2, and the warning shows
        // that limit.
        assertEquals(home.getString(R.string.activity_home_query_limit_warning, "2"), home.text(R.id.text_home_query_limit_warning))
    }

    @Test
    fun scannedCodeLandsInTheSearch() {
        val controller = home()
        val home = controller.get()
        home.click(R.id.menu_item_barcode)
        // peek leaves the scan request queued; its intent is then used to deliver the result.
        val scan = shadowOf(home).peekNextStartedActivityForResult()
        // Paused and stopped as while the scanner is in front; the result is delivered between
        // restart and resume.
        controller.pause().stop()
        home.reload {
            controller.restart()
            shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", CPF2))
            controller.resume()
        }
        assertTrue(home.search().isShown)
        assertEquals(CPF2, home.search().query.toString())
        // The scanned code is placed in the search and narrows the list to CPF2.
        assertEquals(listOf(CPF2), home.ids())
    }

    @Test
    fun rowOpensTheMapAndReturnMarksTheInteractionAndRemovesIt() {
        val home = home().get()
        // A Maps view intent with coordinates and a label; the resolve info below registers a
        // handler for it, so the app finds an app to open it.
        val maps = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=-23.5505,-46.6333(da Sé)")).setPackage("com.google.android.apps.maps")
        val viewer = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = maps.`package`; name = "Maps" } }
        shadowOf(home.packageManager).addResolveInfoForIntent(maps, viewer)
        home.row(CPF).findViewById<View>(R.id.ll_address).performClick()
        // Tapping the address opens that exact geo URI.
        assertEquals(maps.data, shadowOf(home).nextStartedActivity.data)
        home.row(CPF).findViewById<View>(R.id.btn_return).performClick()
        assertEquals(home.getString(R.string.activity_interaction_devolution_interaction), Field.alertMessage())
        // Confirming the return reloads the list, which then no longer holds CPF.
        home.reload { confirm() }
        assertEquals(listOf(CPF2), home.ids())
        assertEquals(5, stored().idInteractionStatAndroid)
        assertEquals(1, stored().idExecutionUser)
    }

    @Test
    fun withAFixAnAddressWithoutCoordinatesIsStillListedAndTheScreenStopsTheGps() {
        val controller = home("bruno@fox.example", "fox456")
        val home = controller.get()
        val gps = shadowOf(home.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // A GPS fix is set; pausing and resuming makes the screen reload using it.
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -22.9; longitude = -43.2 })
        home.reload { controller.pause().resume() }
        // The second user's one interaction is still listed with a fix, though its address has no
        // coordinates.
        assertEquals(listOf("88120"), home.ids())
        controller.pause().stop().destroy()
        // After destroy, no location listener is left registered.
        assertEquals(emptyList<Any>(), gps.locationUpdateListeners)
    }

    @Test
    fun menusOpenTheirScreensAndAfterLogoutAnotherUsersInteractionAsksFirst() {
        val bruno = home("bruno@fox.example", "fox456")
        val first = bruno.get()
        assertEquals(listOf("88120"), first.ids())
        first.findViewById<View>(R.id.fab).performClick()
        assertEquals(InteractionModelActivity::class.java.name, first.started())
        first.click(R.id.menu_item_status_sync)
        assertEquals(SynchronismActivity::class.java.name, first.started())
        first.click(R.id.menu_item_settings)
        assertEquals(SettingsActivity::class.java.name, first.started())
        first.click(R.id.menu_item_logout)
        assertTrue(first.isFinishing)
        val intent = shadowOf(first).nextStartedActivity
        bruno.pause().stop().destroy()
        // Logout clears the session's user id; -1 is the default when the key is absent.
        assertEquals(-1, app.getSharedPreferences("session", 0).getInt("idUser", -1))
        // The login screen that logout started stays open instead of finishing at once.
        assertFalse(Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get().isFinishing)
        // The default user signs in without a sync, so the second user's interaction is still in
        // storage.
        val home = home(sync = false).get()
        Field.waitFor("the user") { home.text(R.id.tv_user_name) == "Ana Souza" }
        // The default filters hide the second user's interaction; clearing both filters shows it.
        assertEquals(0, home.ids().size)
        home.filter(user = false, date = false)
        home.row("88120").performClick()
        // Opening an interaction planned for another user first asks, naming that user.
        assertEquals(home.getString(R.string.activity_interaction_id_execution_user_planned_not_equals_id_user, "Bruno Lima"), Field.alertMessage())
        assertNull(home.started())
        confirm()
        // Confirming opens the interaction anyway.
        assertEquals(InteractionActivity::class.java.name, home.started())
    }
}
