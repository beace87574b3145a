/*
 * Activity helpers: a private typed view lookup and a relaunch of the app through its own launch
 * intent.
 */
package com.telretor.foxinteraction.system.extensions

import android.app.Activity
import android.content.Intent
import android.view.View

private fun <T: View> Activity.find(id: Int): T = findViewById<T>(id)


/**
 * Reinicia la aplicación
 */
fun Activity.restartApp(){
    val packageManager = baseContext.packageManager
    val intent = packageManager.getLaunchIntentForPackage(baseContext.packageName)
    // Clearing the task while starting a new one drops the current activity stack, so the launcher
    // activity starts fresh.
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
    this.startActivity(intent)
}
