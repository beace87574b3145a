/*
 * Robolectric tests that drive the settings screen and the admin-only hidden settings screen with
 * taps, long presses and menu clicks, then check saved preferences, toasts, started intents, a
 * received mail and the database. Most steps go through dialog() and confirm(), which act on the
 * latest alert dialog and then run the main looper so a tap's effects land before the asserts.
 * openHidden() repeats the login-logo path each time and returns a freshly built hidden screen, so
 * a test can reopen it to read the database as it is now. Tests that start a stub server or a
 * GreenMail server keep it in server or mail so tearDown can stop it.
 */
package com.telretor.foxinteraction

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import com.telretor.foxinteraction.stubserver.StubServer
import com.telretor.foxinteraction.system.Consts
import com.telretor.foxinteraction.system.util.PermissionUtils
import com.telretor.foxinteraction.ui.activities.LoginActivity
import com.telretor.foxinteraction.ui.activities.SettingsActivity
import com.telretor.foxinteraction.ui.activities.SettingsHiddenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Paths
import java.time.Duration
import javax.mail.internet.MimeMultipart

/** The settings screen and the hidden settings, reached as a user reaches them. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * The test's application, used to reach shared preferences, the cache and database paths, and
     * to grant permissions.
     */
    private val app = RuntimeEnvironment.getApplication()
    private var server: StubServer? = null
    private var mail: GreenMail? = null

    @After
    fun tearDown() {
        server?.stop()
        mail?.stop()
    }

    /**
     * The cast throws when no alert dialog has been shown, so a missing dialog fails here rather
     * than as a later mismatch.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /** Taps the latest dialog's OK button; the dialog hands the tap on through the main looper. */
    private fun confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the user names the hidden screen lists, one per line, and drops blank lines; a set is
     * returned, so text with an empty line between Ana Souza and Bruno Lima gives just those two
     * names, in any order.
     */
    private fun users(hidden: Activity) =
            hidden.findViewById<TextView>(R.id.tv_application_user).text.lines().filter { it.isNotEmpty() }.toSet()

    /** Long press on the login logo, the admin password, and the screen it opens. */
    private fun openHidden(): SettingsHiddenActivity {
        // setup() takes the login screen through create, start and resume, so its logo is laid out
        // and clickable.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<android.view.View>(R.id.iv_logo).performLongClick()
        dialog().findViewById<EditText>(R.id.edt_pass_settings).setText(Consts.Settings.ADMIN_PASSWORD)
        confirm()
        // The click only records the start; the intent the login screen started is read back and
        // used to build the hidden screen, carrying whatever extras login put in.
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(SettingsHiddenActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SettingsHiddenActivity::class.java, intent).setup().get()
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    fun languageChangeRestartsTheAppInTheOtherLanguage() {
        Field.reset()
        // Under the pt-rBR qualifier the sign-in button first reads in Portuguese, the baseline
        // for the English check at the end.
        assertEquals("Entrar", Robolectric.buildActivity(LoginActivity::class.java).setup().get()
                .findViewById<Button>(R.id.btn_sign_in).text)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Runs tasks posted during setup so the preference fragment is in fl_container before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = settings.fragmentManager.findFragmentById(R.id.fl_container) as PreferenceFragment
        val list = fragment.view!!.findViewById<ListView>(android.R.id.list)
        // Item 0 of the preference list opens the language choice, as the later check on
        // lp_language shows.
        list.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the list of languages is drawn
        // Item 1 of the language dialog stores "en" and brings up the restart alert checked below.
        dialog().listView.performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("en", (fragment.findPreference("lp_language") as ListPreference).value)
        assertEquals(settings.getString(R.string.activity_settings_alert_change_lang_message), Field.alertMessage())
        // Two seconds of looper time let the delayed restart run; the activity it starts must be
        // the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, restart.component!!.className)
        // Building login from the restart intent shows the English text, so the stored language is
        // applied on the next start.
        val login = Robolectric.buildActivity(LoginActivity::class.java, restart).setup().get()
        assertEquals("Sign in", login.findViewById<Button>(R.id.btn_sign_in).text)
    }

    @Test
    fun settingsHoldEveryPreferenceTheAppReadsAndTheStorageBar() {
        Field.reset()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Robolectric's StatFs uses 4096-byte blocks, so 1000 blocks with 250 available give
        // 4,096,000 bytes in total and 750 used blocks, that is 3,072,000 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = settings.fragmentManager.findFragmentById(R.id.fl_container) as PreferenceFragment
        // Each key is passed as the assertion message, so a failure names the missing preference.
        for (key in listOf("lp_language", "sp_max_items_home", "sb_quality_image", "sp_sync_full",
                "sp_suggest_additional_interaction", "sp_suggest_sync_now")) assertNotNull(key, fragment.findPreference(key))
        val list = fragment.view!!.findViewById<ListView>(android.R.id.list)
        // The last row of the preference list is the storage row; getView builds it directly,
        // without laying out the list.
        val storage = list.adapter.getView(list.adapter.count - 1, null, list)
        val bar = storage.findViewById<ProgressBar>(R.id.pb_storage_settings)
        // Max and progress equal the total and used bytes from above divided by 1000: 4096 and
        // 3072.
        assertEquals(4096 to 3072, bar.max to bar.progress)
        // The label divides by 1024 twice: 3,072,000 gives 2.93 and 4,096,000 gives 3.906, shown
        // with one decimal as 2.9 and 3.9 MB.
        assertEquals(" ( 2.9 MB / 3.9 MB ) ", storage.findViewById<TextView>(R.id.tv_storage_settings).text.toString())
    }

    @Test
    fun invalidUrlIsRefusedAndAValidOneIsSavedAndUsedByTheNextLogin() {
        Field.reset()
        server = StubServer.start(0, Paths.get("stubs/server/data.json"))
        val hidden = openHidden()
        assertTrue(hidden.findViewById<TextView>(R.id.tv_application_data).text.contains(BuildConfig.VERSION_NAME))
        val link = hidden.findViewById<EditText>(R.id.edt_link)
        assertEquals(Consts.URL.GESTORFOX_DEFAULT, link.text.toString())
        // Text that is not a URL is refused on back: an error toast appears and the screen stays
        // open.
        link.setText("nao e url")
        hidden.onBackPressed()
        assertEquals(hidden.getString(R.string.activity_settings_invalid_url_error), ShadowToast.getTextOfLatestToast())
        assertFalse(hidden.isFinishing)
        // The stub server's address passes the check but is only saved once the confirmation
        // dialog is accepted, which also finishes the screen.
        link.setText(server!!.baseUrl())
        hidden.onBackPressed()
        confirm()
        assertTrue(hidden.isFinishing)
        assertEquals(server!!.baseUrl(), app.getSharedPreferences("url", 0).getString("gestorfox", null))
        // Login can only finish if its request reaches the stub server at the address just saved,
        // so this checks that the new URL is the one used.
        val login = Field.login("ana@fox.example", "fox123")
        Field.waitFor("the login") { login.isFinishing }
    }

    @Test
    fun supportMailReachesTheReceiverWithTheMessageAndTheDatabase() {
        server = Field.server()
        Field.signInAndSync()
        // GreenMail listens for SMTP on the loopback address; its port is read back after start
        // and written to the mail preferences so the app's send goes there.
        mail = GreenMail(ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)).apply { start() }
        app.getSharedPreferences("mail", 0).edit().putString("host", "127.0.0.1")
                .putInt("port", mail!!.smtp.port).commit()
        // Grants the permissions the app itself lists for sending mail, so the send is not held at
        // a permission check.
        shadowOf(app).grantPermissions(*PermissionUtils.Permissions.sendMail().toTypedArray())
        val hidden = openHidden()
        hidden.findViewById<Button>(R.id.btn_email).performClick()
        dialog().findViewById<EditText>(R.id.edt_message).setText("O sincronismo parou")
        confirm()
        val sent = hidden.getString(R.string.activity_settings_message_send_email_sucess)
        // The send's outcome only shows later as a toast, so the test polls for the success text
        // before reading the mailbox.
        Field.waitFor("the mail's result") { ShadowToast.getTextOfLatestToast() == sent }
        val message = mail!!.receivedMessages.single()
        assertEquals("android@mailer.example", message.allRecipients.single().toString())
        val parts = message.content as MimeMultipart
        assertTrue(parts.getBodyPart(0).content.toString().contains("O sincronismo parou"))
        assertEquals("interaction.sqlite", parts.getBodyPart(1).fileName)
        // An SQLite database file begins with the text SQLite format 3 followed by a zero byte;
        // the first 15 bytes show the attachment is the database itself.
        assertEquals("SQLite format 3", String(parts.getBodyPart(1).inputStream.readBytes(), 0, 15))
    }

    @Test
    fun importingADatabaseFileReplacesTheLocalData() {
        server = Field.server()
        Field.signInAndSync()
        // A copy of the database taken after the first sync, holding only Ana Souza as the later
        // check shows, becomes the file to import.
        val picked = File(app.cacheDir, "picked/interaction.sqlite").apply { parentFile!!.mkdirs() }
        app.getDatabasePath("interaction.sqlite").copyTo(picked)
        // Syncing the second user adds Bruno Lima; this two-user database is kept as bytes for the
        // second import.
        Field.signInAndSync("bruno@fox.example", "fox456")
        val both = app.getDatabasePath("interaction.sqlite").readBytes()
        shadowOf(app).grantPermissions(*PermissionUtils.Permissions.importDB().toTypedArray())
        val hidden = openHidden()
        assertEquals(setOf("Ana Souza", "Bruno Lima"), users(hidden))
        fun import(uri: Uri) {
            // Forgets earlier dialogs so confirm() below acts on the import's own confirmation.
            ShadowAlertDialog.reset()
            shadowOf(hidden).clickMenuItem(R.id.menu_item_import_bd)
            // The menu item starts a file chooser for result; delivering RESULT_OK with the URI is
            // what a pick returns.
            val chooser = shadowOf(hidden).nextStartedActivityForResult
            shadowOf(hidden).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(uri))
            confirm()
            assertEquals(hidden.getString(R.string.dabase_imported_success), ShadowToast.getTextOfLatestToast())
        }
        import(Uri.fromFile(picked))
        // A newly opened hidden screen shows the users left after the import replaced the data.
        assertEquals(setOf("Ana Souza"), users(openHidden()))
        // A document provider's pick: its last segment is an encoded document id, not a file path.
        val document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Finteraction.sqlite")
        // Registers the two-user bytes as the content resolver's stream for that URI, so the
        // import reads them through it.
        shadowOf(app.contentResolver).registerInputStream(document, both.inputStream())
        import(document)
        assertEquals(setOf("Ana Souza", "Bruno Lima"), users(openHidden()))
    }
}
