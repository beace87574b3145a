/*
 * Robolectric tests of the app's entry points. The first builds the activity the launcher intent
 * names, collects every text it shows and checks that it is the login screen and shows the version
 * name. The second starts the push message service with a message intent and reads its log lines
 * back from ShadowLog.
 */
package com.telretor.foxinteraction

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telretor.foxinteraction.service.firebase.MessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The app's start: the launcher intent opens the login screen; the push services run. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Walks the view tree depth first; an empty TextView adds its hint in brackets, or [] with no
     * hint, so empty fields still appear in the printed list.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString().ifEmpty { "[${view.hint ?: ""}]" })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Also the README's start command: it prints what the login screen shows. */
    @Test
    fun launcherIntentOpensLoginShowingTheVersion() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        val shown = texts(activity.window.decorView)
        println("${activity.title} (${screen.simpleName}): " + shown.joinToString(" | "))
        assertEquals("LoginActivity", screen.simpleName)
        assertTrue(shown.toString(), shown.any { it.contains(BuildConfig.VERSION_NAME) })
    }

    @Test
    fun pushMessageIsLogged() {
        val message = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.message_id", "m1").putExtra("aviso", "novo modelo")
        Robolectric.buildService(MessagingService::class.java, message).create().startCommand(0, 1)
        val logged = ShadowLog.getLogs().map { it.msg }
        assertTrue(logged.toString(), logged.contains("FCM Message Id: m1"))
        assertTrue(logged.toString(), logged.contains("FCM Data Message: {aviso=novo modelo}"))
    }
}
