/*
 * Shows the settings screen by putting a SettingsFragment into the toolbar layout's fl_container
 * and setting the title from a string resource. After the fragment transaction is committed, it
 * gets a SettingsPresenter, either one kept in PresenterHolder with this activity reattached as
 * its view, or a new one built from this activity, and then calls create() on it.
 */
package com.telretor.foxinteraction.ui.activities

import android.os.Bundle

import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.presenters.settings.SettingsPresenter
import com.telretor.foxinteraction.presenters.settings.SettingsPresenterImpl
import com.telretor.foxinteraction.system.mvp.PresenterHolder
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity
import com.telretor.foxinteraction.ui.fragments.SettingsFragment
import com.telretor.foxinteraction.ui.views.SettingsView

class SettingsActivity : ToolbarActivity(), SettingsView {

    private var presenter: SettingsPresenter? = null
    private val TAG: String by lazy { javaClass.simpleName }

    override fun getContentLayout(): Int? {
        return getContentLayoutId()
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.activity_settings_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the framework fragmentManager, and replace drops any fragment already in
        // fl_container, so a recreated activity shows just one SettingsFragment.
        fragmentManager.beginTransaction().replace(R.id.fl_container, SettingsFragment()).commit()
        presenter = createPresenter()
        presenter!!.create()
    }

    private fun createPresenter(): SettingsPresenter {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Criação do presenter")
        presenter = PresenterHolder.getInstance().getPresenter(SettingsPresenter::class.java)

        if (presenter == null) {
            // This activity is passed twice to the constructor; this branch does not put the new
            // presenter into PresenterHolder.
            presenter = SettingsPresenterImpl(this, this)
        } else {
            presenter!!.setView(this)
        }

        return presenter as SettingsPresenter
    }

    protected fun getContentLayoutId(): Int = R.layout.activity_settings
}
