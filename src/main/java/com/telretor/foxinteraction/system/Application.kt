/*
 * Application subclass that builds the Dagger component lazily, applies the stored locale to the
 * base context, and seeds preferences on the first launch only.
 */
package com.telretor.foxinteraction.system

import android.content.Context

import com.telretor.foxinteraction.system.dagger.app.AppComponent
import com.telretor.foxinteraction.system.dagger.app.AppModule
import com.telretor.foxinteraction.system.dagger.app.DaggerAppComponent
import com.telretor.foxinteraction.system.util.LocaleHelper

class Application: android.app.Application () {
    /**
     * Built on first access; setUpDagger in onCreate forces creation, so later reads reuse the
     * same instance.
     */
    val component: AppComponent by lazy {
        DaggerAppComponent.builder()
            .appModule(AppModule(this@Application))
            .build()
    }

    override fun onCreate () {
        super.onCreate()
        setUp()
    }

    override fun attachBaseContext (base: Context?) {
        // Runs before onCreate; the base context is swapped for the one LocaleHelper returns for
        // the language it reads from base.
        super.attachBaseContext(LocaleHelper.onAttach(base!!, LocaleHelper.getLanguage(base)))
    }

    private fun setUp () {
        setUpDagger()

        // A missing "firstAccess" key reads as false, so this branch runs only on the first start.
        if (!Preferences("system", this).getBool("firstAccess")!!) {
            setUpSystem()
            setUpURL()
        }
    }

    private fun setUpSystem () {
        // Once this is stored, the check in setUp reads true, so both seeding steps are skipped on
        // every later start.
        Preferences("system", this).putBool("firstAccess", true)
    }

    private fun setUpURL () {
        Preferences("url", this).putString("gestorfox", Consts.URL.GESTORFOX_DEFAULT)
    }

    private fun setUpDagger () {
        component.inject(this@Application)
    }
}
