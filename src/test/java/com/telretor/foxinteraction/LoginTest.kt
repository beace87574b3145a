/*
 * Tests LoginActivity's sign-in through Field.login against the rule's server, both online and
 * with the network removed. signsIn waits until the screen either finishes or shows an alert, and
 * on success checks that SyncService and then Home were started. The offline test depends on this
 * order: a first online sign-in must succeed before an offline one can.
 */
package com.telretor.foxinteraction

import android.content.Context
import android.net.ConnectivityManager
import com.telretor.foxinteraction.service.SyncService
import com.telretor.foxinteraction.ui.activities.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val standIn = Field.StandIn()

    private fun signsIn(email: String, password: String): Boolean {
        val activity = Field.login(email, password)
        // A finish means the user was accepted, and an alert means the user was refused; the test
        // waits for either.
        Field.waitFor("the login's answer") { activity.isFinishing || Field.shownAlert() != null }
        if (!activity.isFinishing) return false
        // A successful sign-in starts SyncService first and then HomeActivity.
        assertEquals(SyncService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        return true
    }

    @Test
    fun rightPasswordOpensHomeAndStartsTheSync() {
        assert(signsIn("ana@fox.example", "fox123"))
        // The signed-in user's id is kept in the "session" preferences; -1 would mean nothing was
        // stored.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).getInt("idUser", -1))
        // No request the server received contains the plain password.
        assertFalse(standIn.server.requests().any { "fox123" in it })
    }

    @Test
    fun wrongPasswordShowsTheRefusalAndStays() {
        val activity = Field.login("ana@fox.example", "errada")
        // The server's refusal text is shown unchanged in the alert.
        assertEquals("Senha inválida", Field.alertMessage())
        assertFalse(activity.isFinishing)
        ShadowAlertDialog.reset()
        // An empty e-mail is refused with default_user_not_found.
        Field.login("", "fox123")
        assertEquals(activity.getString(R.string.default_user_not_found), Field.alertMessage())
    }

    @Test
    fun offlineOnlyAUserWhoSignedInBeforeGetsInWithTheSamePassword() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        Field.login("ana@fox.example", "fox123")
        // Without a network and with no earlier sign-in, login is refused with
        // default_no_internet.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_no_internet), Field.alertMessage())
        shadowOf(connectivity).setActiveNetworkInfo(network)
        assert(signsIn("ana@fox.example", "fox123"))
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // The reset makes the next alert the only one, so signsIn sees this attempt's refusal and
        // not the earlier one.
        ShadowAlertDialog.reset()
        assertFalse(signsIn("ana@fox.example", "outra"))
        // Offline, the password used in the last online sign-in is accepted, while a different one
        // is refused.
        assert(signsIn("ana@fox.example", "fox123"))
        // No interaction reached the server during these sign-ins.
        assertNull(standIn.server.interactions().firstOrNull())
    }
}
