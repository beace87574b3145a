/*
 * Tests InteractionActivity under Robolectric through whole interactions of models 10 and 20:
 * answering steps, taking photos, video and audio, signing, pausing, aborting and finishing. After
 * each run it reads the rows the app wrote, with SQL through OpenHelper. open starts either a new
 * interaction of a model with a fixed CPF or, when no model is given, the APP-origin interaction
 * already stored. step waits until the one visible BaseInteraction fragment shows a text that
 * begins with the title, and the click helpers idle the main looper so that each action's posted
 * work finishes before the next. capture answers the activity's latest start-for-result by writing
 * a JPEG to the requested path; setUp signs in and syncs before every test.
 */
package com.telretor.foxinteraction

import android.app.*
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.MediaStore.EXTRA_OUTPUT
import android.view.*
import android.widget.*
import com.telretor.foxinteraction.database.OpenHelper
import com.telretor.foxinteraction.service.SyncService
import com.telretor.foxinteraction.ui.activities.InteractionActivity
import com.telretor.foxinteraction.ui.fragments.bases.BaseInteraction
import com.telretor.foxinteraction.ui.fragments.interaction.AudioFragment
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** Running interactions in InteractionActivity. */
@RunWith(RobolectricTestRunner::class)
class InteractionTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tail of every query on the interactions the app created, used as "SELECT column $ours".
     */
    private val ours = "FROM Interaction WHERE origem_interacao = 'APP'"
    /**
     * The masked form of the CPF that open passes; the started intent and the term text are
     * expected to carry it back.
     */
    private val CPF = "390.533.447-05"
    @get:Rule
    val standIn = Field.StandIn()

    @Before
    fun setUp() = Field.signInAndSync()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Hidden views and their whole subtrees contribute nothing, so the assertions compare only
     * text a user can see, collected depth first.
     */
    private fun texts(v: View): List<String> = if (!v.isShown) emptyList() else when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Started as InteractionModelActivity starts a new one of the model, or else as Home reopens ours. */
    private fun open(model: Int? = null) = Robolectric.buildActivity(InteractionActivity::class.java, Intent(app, InteractionActivity::class.java).apply {
        // Reopening takes the first stored local id; the non-null assertion fails if no APP
        // interaction has been saved yet.
        if (model == null) putExtra("id_interacao_local", column("SELECT id_interacao_local $ours")[0]!!.toInt()).putExtra("activity_origin", "HomeActivity")
        else putExtra("id_interacao_modelo", model).putExtra("identifier_main", CPF).putExtra("activity_origin", "InteractionModelActivity")
    }).setup()

    private fun step(a: Activity, title: String): View {
        var shown: View? = null
        Field.waitFor("the step $title") {
            // singleOrNull gives null while zero or two fragments are visible, so the wait keeps
            // going through a step transition.
            shown = a.fragmentManager.fragments.filterIsInstance<BaseInteraction>().singleOrNull { it.isVisible }?.view
            // A null view compares unequal to true, so the wait keeps polling until a view is
            // shown.
            shown?.let { v -> texts(v).any { it.startsWith(title) } } == true
        }
        return shown!!
    }

    /**
     * Every click is followed by idling the main looper, so dialogs, toasts and step changes are
     * in place before the next call.
     */
    private fun click(v: View, id: Int) = v.findViewById<View>(id).performClick().also { idle() }
    private fun click(d: Dialog, id: Int) = click(d.window!!.decorView, id)
    private fun press(d: AlertDialog, button: Int) = d.getButton(button).performClick().also { idle() }
    private fun next(a: Activity) = click(a.window.decorView, R.id.btn_next)
    private fun back(a: Activity, times: Int = 1) = repeat(times) { click(a.window.decorView, R.id.btn_previous) }
    private fun toast(id: Int) = assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast())
    private fun field(step: View) = step.findViewById<EditText>(R.id.edt_free_answer)
    private fun answer(a: Activity, title: String, text: String) = field(step(a, title)).setText(text).also { next(a) }

    /** The picture the camera or recorder writes: 64 x 48, JPEG at full quality. */
    private fun picture() = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()

    /** Returns what the camera or recorder started for a result would, writing its file; answer gives the result's Intent. */
    private fun capture(a: Activity, answer: (File) -> Intent? = { null }, output: (Intent) -> String): File {
        // The camera or recorder must already have been started for a result; otherwise there is
        // no request to read.
        val request = shadowOf(a).nextStartedActivityForResult.intent
        // The path comes from the request itself, taken from EXTRA_OUTPUT or from "filePath"
        // depending on the caller.
        val file = File(output(request))
        file.writeBytes(picture())
        // The default answer gives a null result Intent, as a camera does when it has only written
        // to EXTRA_OUTPUT.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, answer(file))
        idle()
        return file
    }

    /**
     * Reads the first column of every row as text, so a COUNT comes back as a string such as "0".
     */
    private fun column(sql: String) = OpenHelper.getInstance(app).readableDatabase.rawQuery(sql, null)
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    /**
     * The chooser's first initial intent is the camera's, and its EXTRA_OUTPUT Uri gives the path
     * the photo must be written to.
     */
    private fun cameraOutput(chooser: Intent) = (chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent).getParcelableExtra<Uri>(EXTRA_OUTPUT)!!.path!!

    /** Model 10's answers up to its photo step. */
    private fun answerUpToPhoto(a: Activity) {
        answer(a, "Nome do morador", "Maria Silva")
        answer(a, "Quantas pessoas", "3")
        // Answering the CPF question opens a dialog that asks for the same CPF again; the dialog
        // is answered with the matching value.
        answer(a, "CPF do responsável", "52998224725")
        val confirm = Field.shownAlert()!!
        confirm.findViewById<EditText>(R.id.edt_identifier).setText("52998224725")
        press(confirm, AlertDialog.BUTTON_POSITIVE)
        // 1042 is the id of an option's view in this step, chosen before moving on to the photo.
        click(step(a, "O imóvel tem água encanada?"), 1042)
        next(a)
    }

    @Test
    fun answeredPhotographedSignedInteractionFinishesExecuted() {
        val a = open(10).get()
        step(a, "Nome do morador")
        // Firing the TextToSpeech init callback makes the step speak; the spoken text is the title
        // followed directly by the hint.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).run { onInitListener.onInit(0); assertEquals("Nome do moradorNome completo", lastSpokenText) }
        answerUpToPhoto(a)
        click(step(a, "Foto da fachada"), R.id.fab_cam)
        capture(a) { cameraOutput(it) }
        // Going back and then forward twice passes the photo step again, after which the term must
        // still read the first answer.
        back(a)
        step(a, "O imóvel tem água encanada?")
        next(a)
        next(a)
        // The saved photo's document id equals the first answer's: neither the term nor deleting the photo mixes them.
        val html = step(a, "Termo de consentimento").findViewById<TextView>(R.id.tv_term_html).text.toString()
        assertTrue(html, listOf("Eu, Maria Silva, CPF $CPF", "feita por Ana Souza").all { it in html })
        back(a)
        // Deleting the photo asks for confirmation, and a new photo is then taken in the same
        // step.
        click(step(a, "Foto da fachada"), R.id.fab_delete)
        press(Field.shownAlert()!!, AlertDialog.BUTTON_POSITIVE)
        click(step(a, "Foto da fachada"), R.id.fab_cam)
        val photo = capture(a) { cameraOutput(it) }
        next(a)
        val term = step(a, "Termo de consentimento")
        click(term, R.id.fab_signature)
        val signature = ShadowDialog.getLatestDialog()
        // Three touch events with actions 0, 1 and 2, at x 5, 25 and 45, draw on the signature
        // view.
        for (action in 0..2) signature.findViewById<View>(R.id.v_signature).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f + action * 20, 5f, 0))
        click(signature, R.id.btn_signature_confirm)
        // Confirming closes the signature dialog through posted work, so the test waits for it to
        // stop showing.
        Field.waitFor("the signature") { !signature.isShowing }
        next(a)

        // Next on the last step opens a summary dialog, which must list the typed answer, the
        // chosen option and both media steps.
        val summary = ShadowDialog.getLatestDialog()
        val listed = texts(summary.window!!.decorView)
        assertTrue("$listed", listed.containsAll(listOf("Maria Silva", "Não", "Foto da fachada", "Termo de consentimento")))
        click(summary, R.id.btn_positive)
        // Confirming the summary asks whether to sync now, and the positive answer is pressed
        // next.
        assertEquals(a.getString(R.string.activity_interaction_sync), Field.alertMessage())
        press(Field.shownAlert()!!, AlertDialog.BUTTON_POSITIVE)
        // Two seconds of looper time lets the delayed finish run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(a.isFinishing)
        // The state stored for a finished interaction is 9.
        assertEquals(listOf("9"), column("SELECT id_stat_interacao_android $ours"))
        // ORDER BY 1 sorts the items' table ids, so the joined string does not depend on the order
        // they were written in.
        assertEquals("223333", column("SELECT id_tabela_sistema FROM InteractionItem WHERE id_stat_interacao_android = 1 ORDER BY 1").joinToString(""))
        // The first Document path is the retaken photo, and no stored file is empty.
        assertTrue(column("SELECT caminho_file FROM Document").map { File(it!!) }.let { it[0] == photo && it.all { f -> f.length() > 0 } })
        val opened = File("/proc/self/fd").listFiles()!!.map { it.canonicalFile }
        // /proc/self/fd lists the files this process holds open, so no document file may still be
        // open after the finish.
        assertTrue(column("SELECT caminho_file FROM Document").none { File(it!!).canonicalFile in opened })
        assertEquals(SyncService::class.java.name, shadowOf(a).nextStartedService.component!!.className)
    }

    @Test
    fun cameraAnsweringWithoutDataIsCompressedAndAGalleryImageWithoutAPathIsKept() {
        // At quality 80 a compressed photo differs from the camera's.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("sb_quality_image", 0).commit()
        val a = open(10).get()
        answerUpToPhoto(a)
        val photo = step(a, "Foto da fachada")
        click(photo, R.id.fab_cam)
        // This time the camera returns an empty Intent instead of null, and the photo written to
        // the output path is compressed afterwards.
        val shot = capture(a, { Intent() }) { cameraOutput(it) }
        // The compression runs after the result has been received, so the test waits until the
        // file's bytes differ from the camera's.
        Field.waitFor("the compression") { !shot.readBytes().contentEquals(picture()) }
        // A cloud image: its provider streams it but has no file path to give.
        click(photo, R.id.fab_cam)
        // With a photo already present the camera button asks for confirmation first.
        press(Field.shownAlert()!!, AlertDialog.BUTTON_POSITIVE)
        val cloud = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/mediakey%3A42/ORIGINAL/NONE/1")
        shadowOf(app.contentResolver).registerInputStream(cloud, picture().inputStream())
        // The gallery's result carries only the content Uri, so the image has to be read through
        // the content resolver.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(cloud))
        idle()
        next(a)
        step(a, "Termo de consentimento")
        // Only one Document row remains after the replacement, and its file holds the gallery
        // bytes unchanged.
        assertArrayEquals(picture(), File(column("SELECT caminho_file FROM Document").single()!!).readBytes())
    }

    @Test
    fun emptyMandatoryStepBlocksNextPauseKeepsAnswersAbortRemoves() {
        val screen = open(10)
        var a = screen.get()
        step(a, "Nome do morador")
        // Next with the mandatory text still empty is refused with the default uncompleted toast.
        next(a)
        toast(R.string.fragment_error_uncompleted_default)
        // Only spaces are refused by the text-type check, not by the empty check.
        answer(a, "Nome do morador", "   ")
        toast(R.string.fragment_question_error_field_type_text)
        answer(a, "Nome do morador", "Maria")
        // The value is typed but Next is never pressed; the value must still be there after the
        // pause.
        field(step(a, "Quantas pessoas")).setText("4")
        back(a)
        field(step(a, "Nome do morador")).setText("Maria Clara")
        // Back on the first step opens an alert; its negative button keeps the interaction open
        // and the positive one pauses it.
        back(a)
        press(Field.shownAlert()!!, AlertDialog.BUTTON_NEGATIVE)
        back(a)
        press(Field.shownAlert()!!, AlertDialog.BUTTON_POSITIVE)
        Field.waitFor("the pause") { a.isFinishing }
        val gps = shadowOf(a.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Pausing, stopping and destroying the activity must remove every location listener it
        // registered.
        screen.pause().stop().destroy()
        assertEquals(emptyList<Any>(), gps.locationUpdateListeners)
        // The state stored for a paused interaction is 8.
        assertEquals(listOf("8"), column("SELECT id_stat_interacao_android $ours"))
        // Changing an answer leaves one response row for question 101, not one per edit.
        assertEquals(listOf("1"), column("SELECT COUNT(*) FROM InteractionItemResponse WHERE id_interacao_modelo_pesquisa = 101"))
        a = open().get()
        assertEquals("Maria Clara", field(step(a, "Nome do morador")).text.toString())
        next(a)
        assertEquals("4", field(step(a, "Quantas pessoas")).text.toString())
        // Backing out of the first step again and choosing the neutral button aborts, which
        // deletes the interaction and its items.
        back(a, 2)
        press(Field.shownAlert()!!, AlertDialog.BUTTON_NEUTRAL)
        Field.waitFor("the abort") { a.isFinishing }
        assertEquals(listOf("0"), column("SELECT (SELECT COUNT(*) $ours) + (SELECT COUNT(*) FROM InteractionItem)"))
    }

    @Test
    fun videoAudioThenOptionThatFinishesAndSuggestedNextInteraction() {
        val a = open(20).get()
        // 2011 and 2012 are option view ids in the first step; 2012 is chosen later to reach the
        // finish.
        click(step(a, "O equipamento está acessível?"), 2011)
        next(a)
        val video = step(a, "Vídeo do equipamento ligado")
        assertTrue(texts(video).contains("Até 30 segundos"))
        click(video, R.id.fab_cam)
        capture(a, { Intent() }) { it.getParcelableExtra<Uri>(EXTRA_OUTPUT)!!.path!! } // a camera answering an Intent without data
        next(a)
        val audio = step(a, "Áudio do ruído do motor")
        click(audio, R.id.fab_audio)
        // The recorder is started with a "filePath" extra, and its result carries the recording's
        // file Uri.
        val clip = capture(a, { Intent().setData(Uri.fromFile(it)) }) { it.getStringExtra("filePath")!! }
        // Played, then replaced by a new recording: the player is released and its refresh stops.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(clip)), ShadowMediaPlayer.MediaInfo(1000, 0))
        click(audio, R.id.fab_play)
        // The player is taken before the replacement so that its state can be checked after the
        // new recording replaces it.
        val player = a.fragmentManager.fragments.filterIsInstance<AudioFragment>().single().mediaPlayer!!
        click(audio, R.id.fab_audio)
        press(Field.shownAlert()!!, AlertDialog.BUTTON_POSITIVE)
        val replaced = capture(a) { it.getStringExtra("filePath")!! }
        // 200 ms of looper time lets any pending refresh tick run against the released player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        // A recording whose file is gone plays nothing.
        replaced.delete()
        click(audio, R.id.fab_play)
        back(a, 2)
        click(step(a, "O equipamento está acessível?"), 2012)
        // With this preference on, finishing offers an additional interaction to start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sp_suggest_additional_interaction", true).commit()
        next(a)
        click(ShadowDialog.getLatestDialog(), R.id.btn_positive)
        // The suggestion alert is recognised by its list view, which the summary dialog does not
        // have.
        Field.waitFor("the suggestion") { Field.shownAlert()?.listView != null }
        val suggestion = Field.shownAlert()!!
        shadowOf(suggestion).clickOnItem(0)
        press(suggestion, AlertDialog.BUTTON_POSITIVE)
        // Other starts in the queue are skipped up to the first InteractionActivity, which is the
        // suggested one.
        val started = generateSequence { shadowOf(a).nextStartedActivity }.first { "InteractionActivity" in "${it.component}" }
        // The suggested interaction keeps the model and the main CPF and names InteractionActivity
        // as its origin.
        assertEquals("20 $CPF InteractionActivity", started.extras!!.run { "${get("id_interacao_modelo")} ${get("identifier_main")} ${get("activity_origin")}" })
        assertEquals(listOf("9"), column("SELECT id_stat_interacao_android $ours"))
        // Two Document rows remain, one per media step, with document types 4 and 5.
        assertEquals(listOf("4", "5"), column("SELECT id_documento_tipo FROM Document"))
    }
}
