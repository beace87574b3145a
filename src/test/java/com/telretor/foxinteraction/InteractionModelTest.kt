/*
 * Tests the screen that lists interaction models under Robolectric, from Home's FAB through
 * picking a model and typing its identifiers to the toast, alert or started InteractionActivity
 * that follows. openModels signs in, syncs and waits for the rows. pick clears the alert shadow
 * and taps a row, and type fills the dialog that row shows and presses OK. started drains the
 * application's queue of started intents, so each look consumes everything queued before it.
 * serveAForbiddenModel restarts the rule's server on an edited copy of the data file; it must run
 * before openModels so that the sync downloads the third model.
 */
package com.telretor.foxinteraction

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toolbar
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.telretor.foxinteraction.service.SyncService
import com.telretor.foxinteraction.ui.activities.HomeActivity
import com.telretor.foxinteraction.ui.activities.InteractionActivity
import com.telretor.foxinteraction.ui.activities.InteractionModelActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InteractionModelTest {

    /**
     * The rule's server is what the app syncs with and what checks identifiers online;
     * serveAForbiddenModel swaps it for another through this field.
     */
    @get:Rule
    val standIn = Field.StandIn()

    /** Home's FAB opens the model list, as the user starts a new interaction. */
    private fun openModels(count: Int = 2): InteractionModelActivity {
        // Without the sign-in and sync the list has no models, and the row count waited for below
        // is never reached.
        Field.signInAndSync()
        // started consumes the queue up to the intent that opened Home, so the lookup after the
        // FAB click sees only what the click started.
        val home = Robolectric.buildActivity(HomeActivity::class.java, started(HomeActivity::class.java)).setup().get()
        home.findViewById<View>(R.id.fab).performClick()
        val intent = started(InteractionModelActivity::class.java)
        val activity = Robolectric.buildActivity(InteractionModelActivity::class.java, intent).setup().get()
        // The expected count is 2 with the default data and 3 after serveAForbiddenModel adds its
        // model.
        Field.waitFor("the models") { rows(activity).childCount == count }
        return activity
    }

    /** The last screen of that class the app started since the last look; the others are dropped. */
    private fun started(screen: Class<*>): Intent? = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .lastOrNull { it.component?.className == screen.name }

    /** Types the values into the shown identifier dialog and presses OK. */
    private fun type(vararg values: String) {
        // The dialog may appear only after the row's click has been processed, and the non-null
        // assertion on the next line relies on this wait.
        Field.waitFor("the identifier dialog") { Field.shownAlert() != null }
        val dialog = Field.shownAlert()!!
        // The index picks the identifier field, so at most three values fit; a fourth would throw
        // IndexOutOfBoundsException from the list of ids.
        values.forEachIndexed { i, v ->
            val edt = dialog.findViewById<EditText>(listOf(R.id.edt_identifier_1, R.id.edt_identifier_2, R.id.edt_identifier_3)[i])
            // Each character is appended on its own, so the field's text watchers run once per
            // keystroke, as they would when a user types; the masked values asserted later come
            // from this.
            v.forEach { edt.append(it.toString()) }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work that OK posts, so toasts and started intents are in
        // place before the test looks for them.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** The list's rows (the list stand-in holds them in one column). */
    private fun rows(activity: InteractionModelActivity) = activity.findViewById<RecyclerView>(R.id.rv_interaction_model).getChildAt(0) as ViewGroup

    /**
     * The reset comes before the click, so the only alert that Field.shownAlert can then find is
     * the one this row opens.
     */
    private fun pick(activity: InteractionModelActivity, position: Int) {
        ShadowAlertDialog.reset()
        rows(activity).getChildAt(position).performClick()
    }

    @Test
    fun cpfModelRefusesAnInvalidCpfAndADuplicateAndOpensANewOne() {
        val activity = openModels()
        // With the shadow reset, a null after the long press shows that the long press itself
        // opened no dialog.
        ShadowAlertDialog.reset()
        Field.longPress(rows(activity).getChildAt(0))
        assertNull(Field.shownAlert())
        pick(activity, 0)
        // The first value fails the CPF check digits, so it is refused with a toast and no
        // interaction starts.
        type("52998224700", "1234567")
        assertEquals(activity.getString(R.string.activity_interaction_model_typed_value_not_valid), ShadowToast.getTextOfLatestToast())
        assertNull(started(InteractionActivity::class.java))

        pick(activity, 0)
        // Each pair is typed twice: the first dialog takes the values and a second one asks for
        // them again, and the two must match.
        type("52998224725", "1234567")
        type("52998224725", "1234567")
        // The duplicity answer arrives asynchronously, so the test waits for the toast instead of
        // reading it once.
        Field.waitFor("the duplicity answer") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.activity_interaction_model_duplicity) }
        assertNull(started(InteractionActivity::class.java))

        pick(activity, 0)
        type("39053344705", "1234567")
        type("39053344705", "1234567")
        // Accepted by the service: the local fallback would refuse the held code 123-4567.
        assertOpens(10, "390.533.447-05", "123-4567")
    }

    @Test
    fun listShowsTagsAndColourAndSearchFiltersIt() {
        val activity = openModels()
        fun text(row: Int, id: Int) = rows(activity).getChildAt(row).findViewById<TextView>(id).text.toString()
        fun titles() = (0 until rows(activity).childCount).map { text(it, R.id.tv_title) }
        // Each title is the model's description followed by a dotted level code.
        assertEquals(listOf("Visita domiciliar - 1.1.0.0.0", "Vistoria de equipamento - 1.2.0.0.0"), titles())
        assertEquals("Região: Zona Norte", text(0, R.id.tv_tags))
        // The separator's colour is set from the model's colour, and is read back here through its
        // ColorDrawable background.
        assertEquals(Color.parseColor("#2E7D32"), (rows(activity).getChildAt(0).findViewById<View>(R.id.viewSeparator).background as ColorDrawable).color)
        val list = activity.findViewById<RecyclerView>(R.id.rv_interaction_model)
        // Each change of the query loads the list again (opening the search view clears it).
        fun reloads(change: () -> Unit) = list.adapter.let { before -> change(); Field.waitFor("the list") { list.adapter !== before } }
        // The variable is lateinit because it is assigned inside the reloads lambda and used by
        // later reloads.
        lateinit var search: SearchView
        // Expanding the search item clears the query, which reloads the list, so this step is
        // wrapped in reloads as well.
        reloads {
            search = activity.window.decorView.findViewById<Toolbar>(activity.resources.getIdentifier("action_bar", "id", "android"))
                    .menu.findItem(R.id.menu_item_search).apply { expandActionView() }.actionView as SearchView
        }
        // "norte" appears in neither title and matches the first model's tag in another case, so
        // the filter covers tags and ignores case.
        reloads { search.setQuery("norte", false) }
        assertEquals(listOf("Visita domiciliar - 1.1.0.0.0"), titles())
        reloads { search.setQuery("Vistoria", false) }
        assertEquals(listOf("Vistoria de equipamento - 1.2.0.0.0"), titles())
    }

    /** The stand-in with a third model, a copy of model 20 that forbids unplanned interactions. */
    private fun serveAForbiddenModel() {
        // The running server is stopped before a new one is started on the edited data.
        standIn.server.stop()
        val data = JsonParser().parse(File("stubs/server/data.json").readText()).asJsonObject
        val models = data.getAsJsonArray("models")
        // Reparsing model [1]'s text gives a separate copy, so the edits below leave the second
        // model as served.
        models.add(JsonParser().parse(models[1].toString()).asJsonObject.apply {
            // Setting allow_unplanned_interaction to 0 is what makes picking this model show the
            // refusal alert.
            addProperty("id_interacao_modelo", 30); addProperty("niv_2", 3); addProperty("allow_unplanned_interaction", 0)
            // Empty questions, documents and sequences leave the copy with nothing of model 20's
            // content.
            listOf("InteractionModelQuestion", "InteractionModelDocument", "sequences").forEach { add(it, JsonArray()) }
        })
        // The edited data goes to a temporary file that is deleted when the JVM exits, and the new
        // server is kept on the rule.
        standIn.server = Field.serve(File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(data.toString()) }.toPath())
    }

    @Test
    fun refusalsTheLocalCheckOfflineAndAnUncheckedModel() {
        serveAForbiddenModel()
        val activity = openModels(3)
        // Row 2 is the added model, which is refused before any identifier dialog opens.
        pick(activity, 2)
        assertEquals(activity.getString(R.string.unplanned_interaction_not_allowed), Field.alertMessage())
        // Starting SyncService by hand puts a sync in progress, and picking a row during that sync
        // shows default_sync_finish instead of a dialog.
        Robolectric.buildService(SyncService::class.java, Intent()).create().startCommand(0, 1)
        pick(activity, 0)
        assertEquals(activity.getString(R.string.default_sync_finish), Field.alertMessage())
        // The test waits for the sync to end so that the identifier checks that follow run against
        // settled data.
        Field.waitFor("the sync") { !SyncService.isSynchronizing() }

        pick(activity, 0)
        type("39053344705", "9990001")
        type("39053344705", "9990002")
        // When the main value matches and the second code differs, the toast names the field whose
        // confirmation failed.
        assertEquals("Código do imóvel " + activity.getString(R.string.activity_interaction_model_error_confirmation_identifier_value),
                ShadowToast.getTextOfLatestToast())

        // Offline the duplicity check falls back to the downloaded data references.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        pick(activity, 0)
        // The same pair was accepted online earlier in this file, but offline the downloaded
        // references count it as a duplicate.
        type("39053344705", "1234567")
        type("39053344705", "1234567")
        assertEquals(activity.getString(R.string.activity_interaction_model_duplicity), ShadowToast.getTextOfLatestToast())
        assertNull(started(InteractionActivity::class.java))
        pick(activity, 0)
        // A code that is not among the downloaded references passes the offline check, and it
        // opens masked as 999-0001.
        type("39053344705", "9990001")
        type("39053344705", "9990001")
        assertOpens(10, "390.533.447-05", "999-0001")

        // Matrícula: numbers only, repeats allowed, so a planned one's value opens without a check.
        pick(activity, 1)
        // The first value has a letter among its digits; the model then opens with the digits
        // alone and with no second identifier.
        type("88a120")
        type("88120")
        assertOpens(20, "88120", null)
    }

    /**
     * Checks the extras of the next InteractionActivity start; second is null when the model takes
     * no second identifier.
     */
    private fun assertOpens(model: Int, main: String, second: String?) {
        var opened: Intent? = null
        // The intent is saved inside the wait because started consumes the queue and cannot return
        // the same intent twice.
        Field.waitFor("the interaction") { started(InteractionActivity::class.java)?.also { opened = it } != null }
        assertEquals(model, opened!!.getIntExtra("id_interacao_modelo", 0))
        assertEquals(main, opened!!.getStringExtra("identifier_main"))
        assertEquals(second, opened!!.getStringExtra("identifier_2"))
        assertEquals("InteractionModelActivity", opened!!.getStringExtra("activity_origin"))
    }
}
