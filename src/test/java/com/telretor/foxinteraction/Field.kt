package com.telretor.foxinteraction

import android.app.AlertDialog
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.telretor.foxinteraction.database.OpenHelper
import com.telretor.foxinteraction.service.SyncService
import com.telretor.foxinteraction.stubserver.StubServer
import com.telretor.foxinteraction.system.mvp.PresenterHolder
import com.telretor.foxinteraction.ui.activities.LoginActivity
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/**
 * What the job tests share: a fresh app state, the web service stand-in the app is pointed at as a
 * user points it (the server URL setting), and waiting for the app's background work.
 */
object Field {

    /** Drops the process-wide singletons that a new test's app must not inherit. */
    fun reset() {
        // Nulls the static instance so this test's app opens its own database instead of reusing
        // the previous test's helper.
        OpenHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Presenters cached by an earlier test would otherwise still refer to that test's
        // activities.
        PresenterHolder::class.java.getDeclaredField("presenters").apply { isAccessible = true }
                .let { (it.get(PresenterHolder.getInstance()) as MutableMap<*, *>).clear() }
    }

    /** Starts the stand-in with its data file and points the app at it, in a fresh app state. */
    fun server(): StubServer {
        reset()
        // The path is relative to the directory the tests run from.
        return serve(Paths.get("stubs/server/data.json"))
    }

    /** Starts a stand-in on that data file and points the app at it. */
    fun serve(data: Path): StubServer {
        // Port 0 takes a free port; baseUrl() reports the one actually chosen.
        val server = StubServer.start(0, data)
        // commit() writes synchronously, so the app reads this URL the moment anything starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("url", 0).edit()
                .putString("gestorfox", server.baseUrl()).commit()
        return server
    }

    /** Each test's stand-in: started (see server()) before the test, stopped after it. */
    class StandIn : ExternalResource() {
        lateinit var server: StubServer
        override fun before() { server = server() }
        /**
         * ExternalResource calls this even when the test fails, so no server stays bound between
         * tests.
         */
        override fun after() = server.stop()
    }

    /** Runs the main looper until the condition holds: the app's RxJava work runs on real threads. */
    fun waitFor(what: String, seconds: Int = 30, condition: () -> Boolean) {
        // The deadline is in milliseconds: the default 30 seconds gives 30000.
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, so results that background threads post
            // reach the UI before the condition is checked. The sleep gives those threads time to
            // run.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** A finger held on the view past the long-press time, then lifted. */
    fun longPress(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Advances the paused looper clock by 1 s, past the long-press timeout. The UP event is
        // stamped at 1000 ms to match.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The login screen, started and with the e-mail and password typed and sent. */
    fun login(email: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edt_email).setText(email)
        activity.findViewById<EditText>(R.id.edt_pass).setText(password)
        activity.findViewById<android.view.View>(R.id.btn_sign_in).performClick()
        return activity
    }

    /** Signs in as a user does and runs the sync that login starts, to its end. */
    fun signInAndSync(email: String = "ana@fox.example", password: String = "fox123") {
        val login = login(email, password)
        // The login screen finishes only after a successful sign-in.
        waitFor("the login") { login.isFinishing }
        // The started service is only recorded, not run, so the test builds and starts it by hand.
        val sync = shadowOf(login).nextStartedService
        Robolectric.buildService(SyncService::class.java, sync).create().startCommand(0, 1)
        waitFor("the sync", 60) { !SyncService.isSynchronizing() }
    }

    /** The alert the screen shows last, unless it is gone or a loading dialog. */
    fun shownAlert(): AlertDialog? = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)
            ?.takeIf { it.isShowing && it !is android.app.ProgressDialog }

    /** The message of the alert the screen shows last, once it shows. */
    fun alertMessage(): String {
        waitFor("an alert") { shownAlert() != null }
        // Looked up again after the wait, because the alert may have changed while waiting.
        return shadowOf(shownAlert()).message.toString()
    }
}
