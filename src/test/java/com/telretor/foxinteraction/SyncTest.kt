/*
 * Robolectric tests of the sync job that drive SyncService the way the app starts it, from the
 * sync screen's button or from the end of an interaction, against a server held by the StandIn
 * rule. run() hands the captured start intents to one service instance, joins the threads named
 * SyncService, proves from another thread that the database can still be read, and returns the
 * alert the run ended with. tapSync() and finishVisit() produce those intents from real taps, and
 * a test that needs other server data stops standIn.server and assigns a new one. The checks read
 * the screen's counters and lists, the status texts shown, and what the server received.
 */
package com.telretor.foxinteraction

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.*
import com.telretor.foxinteraction.models.sync.SyncModelImpl
import com.telretor.foxinteraction.service.SyncService
import com.telretor.foxinteraction.ui.activities.*
import com.telretor.foxinteraction.ui.fragments.bases.BaseInteraction
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.*
import java.time.Duration
import java.util.concurrent.*

/** The sync job: SyncService as the app starts it, and the sync screen. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {

    // The annotation targets the getter because JUnit reads rules from public fields or methods,
    // and a Kotlin property's backing field is private.
    @get:Rule
    val standIn = Field.StandIn()

    // With no argument this runs only tasks already due; a count of seconds also moves the main
    // looper's clock forward, running delayed tasks.
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private val app get() = RuntimeEnvironment.getApplication()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    // Gives -1 while the list has no adapter, so waiting for 0 rows only succeeds once an adapter
    // reports an empty list.
    private fun Activity.rows(id: Int) = findViewById<RecyclerView>(id).adapter?.itemCount ?: -1

    private fun syncScreen() = Robolectric.buildActivity(SynchronismActivity::class.java).setup().get()

    /** Delivers the starts to SyncService as Android does and waits for the run's end; the alert it ends with. */
    private fun run(vararg starts: Intent): ShadowAlertDialog {
        ShadowAlertDialog.reset()
        // One service object receives every start, as Android routes repeated starts to the
        // running service; all starts pass flags 0 and start id 1.
        val service = Robolectric.buildService(SyncService::class.java).create()
        starts.forEach { service.withIntent(it).startCommand(0, 1) }
        // Waits for every live thread named SyncService; if none is running, nothing is joined.
        Thread.getAllStackTraces().keys.filter { it.name == "SyncService" }.forEach { it.join() }
        // The run's thread is gone; a transaction it left open would hold the database from here on.
        CompletableFuture.supplyAsync { SyncModelImpl(app).syncStatusInteractions }.get(10, TimeUnit.SECONDS)
        Field.alertMessage()
        return shadowOf(Field.shownAlert())
    }

    private fun tapSync(screen: SynchronismActivity, taps: Int = 1): ShadowAlertDialog {
        // Each tap starts the service once; the started intents are taken off the screen's queue
        // in order and all handed to a single run.
        repeat(taps) { screen.window.decorView.click(R.id.btn_sync) }
        return run(*Array(taps) { shadowOf(screen).nextStartedService })
    }

    @Test
    fun firstSyncFillsHomeAndTheScreenShowsOneRunForTwoStarts() {
        Field.signInAndSync()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Field.waitFor("Home's list") { home.rows(R.id.rv_home) == 2 }

        val screen = syncScreen()
        // The last-sync label must differ from its never-synced form, which fills the date with "
        // - ".
        assertNotEquals(screen.getString(R.string.activity_status_sync_title_date_last_sync, " - "), screen.text(R.id.tv_dt_last_sync))
        assertEquals("0 de 2 sincronizados", screen.text(R.id.tv_total_interactions_to_sync))
        Field.waitFor("the list") { screen.rows(R.id.rv_sync) == 0 }
        // The sync list stays empty until a search; searching Visita shows the two downloaded
        // interactions.
        search(screen, "Visita", 2)

        val shown = ArrayList<String>()
        // Records, in order, every text the status view shows during the run.
        screen.findViewById<TextView>(R.id.tv_status_sync).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { shown += s.toString() }
            override fun beforeTextChanged(s: CharSequence, a: Int, b: Int, c: Int) = Unit
            override fun onTextChanged(s: CharSequence, a: Int, b: Int, c: Int) = Unit
        })
        assertEquals(screen.getString(R.string.sync_finish_success), tapSync(screen, 2).message)
        // Two starts, yet the start message appears once: the second start does not begin a second
        // run.
        assertEquals(1, shown.count { it == screen.getString(R.string.sync_progress_message_init_progress) })
        assertTrue(screen.getString(R.string.sync_progress_get_auth_syncying) in shown)
        // The final status is the run summary: start, end and duration in whole seconds.
        assertTrue(shown.last(), shown.last().matches(Regex("Início: .*\nFim: .*\nDuração: \\d+ s")))
    }

    private fun search(screen: SynchronismActivity, text: String, rows: Int) {
        // The action bar is found by the framework's own id, looked up by name because it is not
        // in the app's R.
        val bar = screen.window.decorView.findViewById<Toolbar>(screen.resources.getIdentifier("action_bar", "id", "android"))
        (bar.menu.findItem(R.id.menu_item_search).apply { expandActionView() }.actionView as SearchView).setQuery(text, false)
        // One second of looper time lets the query's effects run before the list is polled.
        idle(1)
        Field.waitFor("the search") { screen.rows(R.id.rv_sync) == rows }
    }

    @Test
    fun interactionsDownloadedWithNoOriginAreFoundOpenAndAbort() {
        standIn.server.stop()
        // Dropping each "origem": "WEB" entry from the server data makes the downloaded
        // interactions arrive with no origin.
        val data = Files.readString(Paths.get("stubs/server/data.json")).replace("\"origem\": \"WEB\", ", "")
        standIn.server = Field.serve(Files.writeString(Files.createTempFile("data", ".json"), data))
        Field.signInAndSync()
        search(syncScreen(), "Visita", 2)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Field.waitFor("Home's list") { home.rows(R.id.rv_home) == 2 }
        (home.findViewById<RecyclerView>(R.id.rv_home).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        // Tapping the first row's first child starts the interaction screen, which is built from
        // that intent.
        val a = Robolectric.buildActivity(InteractionActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        Field.waitFor("the steps") { a.fragmentManager.fragments.isNotEmpty() }
        // Previous raises an alert whose neutral button aborts the interaction, which must finish
        // the screen.
        a.window.decorView.click(R.id.btn_previous)
        idle()
        Field.shownAlert()!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        Field.waitFor("the abort") { a.isFinishing }
    }

    // Exactly one step must be visible; single() throws on none or several.
    private fun step(a: InteractionActivity) = a.fragmentManager.fragments.filterIsInstance<BaseInteraction>().single { it.isVisible }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private fun next(a: InteractionActivity) = a.window.decorView.click(R.id.btn_next).also { idle() }

    private fun answer(a: InteractionActivity, text: String) {
        val field = step(a).view!!.findViewById<EditText>(R.id.edt_free_answer)
        // The answer field can show up after the step loads, so typing waits until it is visible.
        Field.waitFor("the question") { field.visibility == View.VISIBLE }
        field.setText(text)
        next(a)
    }

    /** Model 10 as a user runs it: four answers, the photo, the signed term; Finish, then "sync now". */
    private fun finishVisit(): Pair<Intent, File> {
        // Model 10 is opened with the activity_origin extra naming the model list screen, as when
        // a user picks it there.
        val a = Robolectric.buildActivity(InteractionActivity::class.java, Intent(app, InteractionActivity::class.java).putExtra("id_interacao_modelo", 10)
                .putExtra("activity_origin", InteractionModelActivity::class.java.simpleName)).setup().get()
        Field.waitFor("the steps") { a.fragmentManager.fragments.isNotEmpty() }
        answer(a, "Maria Silva")
        answer(a, "3")
        answer(a, "52998224725")
        // An alert then asks for the same digits in its identifier field; its OK button accepts
        // them.
        Field.shownAlert()!!.findViewById<EditText>(R.id.edt_identifier).setText("52998224725")
        shownButton()!!.performClick()
        // Polls until the view with that id exists in the visible step: performClick() only gives
        // a non-null Boolean when the view was found, so the click happens once.
        Field.waitFor("the options") { step(a).view!!.findViewById<View>(1041)?.performClick() != null }
        next(a)
        next(a) // the optional question
        val photo = step(a)
        photo.view!!.click(R.id.fab_cam)
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        // The camera button starts a chooser for result; its first initial intent is the capture,
        // whose EXTRA_OUTPUT file URI says where the photo must be written.
        val camera = pick.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent // the capture target
        val file = File(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        // A 32 by 24 JPEG written to that path is the photo the step will take up.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(32, 24, 1), "jpg", file)
        // The result carries no data, because the capture's output is the file itself.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null)
        Field.waitFor("the photo") { photo.isDone }
        next(a)
        val term = step(a)
        term.view!!.click(R.id.fab_signature)
        val signature = ShadowDialog.getLatestDialog().window!!.decorView
        // One touch-down at (5, 5) on the signature view is all that is drawn before confirming.
        signature.findViewById<View>(R.id.v_signature).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5f, 5f, 0))
        signature.click(R.id.btn_signature_confirm)
        Field.waitFor("the signature") { term.isDone }
        next(a)
        // Finish raises a dialog whose positive button completes the interaction and leads to the
        // sync question.
        ShadowDialog.getLatestDialog().window!!.decorView.click(R.id.btn_positive)
        Field.waitFor("the sync question") { shownButton()?.text == a.getString(R.string.activity_interaction_sync_now) }
        shownButton()!!.performClick()
        // Three seconds of looper time let the sync start be issued; run() delivers the returned
        // intent later.
        idle(3)
        return shadowOf(a).nextStartedService to file
    }

    private fun shownButton() = Field.shownAlert()?.getButton(DialogInterface.BUTTON_POSITIVE)

    @Test
    fun interactionFinishedInTheAppIsUploadedAndMarkedSynchronized() {
        Field.signInAndSync()
        val (start, photo) = finishVisit()
        val screen = syncScreen()
        // The finished interaction is the one row waiting to sync, with four answers and two
        // documents not yet sent.
        Field.waitFor("the list") { screen.rows(R.id.rv_sync) == 1 }
        assertEquals("0 de 4 sincronizados", screen.text(R.id.tv_total_question_sync))
        assertEquals("0 de 2 sincronizados", screen.text(R.id.tv_total_document_sync))
        assertEquals(screen.getString(R.string.sync_finish_success), run(start).message)
        val sent = standIn.server.interactions().single()
        // The server's copy carries the interaction's local id and a last-sync date.
        assertEquals(11, sent.get("id_stat_interacao_android").asInt)
        assertNotNull(sent.get("dt_last_sync"))
        // The responses arrive in answer order; the third digits arrive formatted with dots and a
        // dash, and the fourth has a JSON null free answer, read here as null.
        assertEquals(listOf("Maria Silva", "3", "529.982.247-25", null), standIn.server.responses().map {
            it.getAsJsonObject("interactionItemResponse").get("resposta_livre").takeUnless { v -> v.isJsonNull }?.asString
        })
        // The photo's document is matched by the path it was written to, and the file the server
        // stored under its sha256 must hold the same bytes.
        val document = standIn.server.documents().first { it.getAsJsonObject("document").get("caminho_file").asString == photo.path }
        assertArrayEquals(photo.readBytes(), standIn.server.file(document.get("sha256").asString))
    }

    @Test
    fun failedRunShowsTheErrorAndLeavesTheDatabaseUsable() {
        Field.signInAndSync()
        val screen = syncScreen()
        val data = Paths.get("stubs/server/data.json")
        // With the server stopped, the run must end in the error alert.
        standIn.server.stop()
        assertEquals(screen.getString(R.string.sync_error_title), tapSync(screen).title)
        // A stand-in whose sessions are born expired fails the model download inside its transaction.
        standIn.server = Field.serve(Files.writeString(Files.createTempFile("data", ".json"), Files.readString(data).replace("86400", "-1")))
        assertEquals(screen.getString(R.string.sync_error_title), tapSync(screen).title)
        standIn.server.stop()
        standIn.server = Field.serve(data)
        // Back on the original data the run succeeds on the same database the two failed runs
        // used, and the counter reads as after the first sync.
        assertEquals(screen.getString(R.string.sync_finish_success), tapSync(screen).message)
        assertEquals("0 de 2 sincronizados", screen.text(R.id.tv_total_interactions_to_sync))
    }
}
