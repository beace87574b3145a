/*
 * A hidden settings screen that shows connectivity, device, application and user data, lets the
 * user edit a link, send an e-mail with a typed message, and import a database file. The presenter
 * is taken from or stored in PresenterHolder in onCreate before initViews reads from it, and every
 * later action goes through that same reference. Mail and import are gated by permissions: each
 * either runs at once or asks the presenter to request permission, and onRequestPermissionsResult
 * re-enters it. Import runs from the menu through takeFile's chooser to onActivityResult. Sending
 * mail opens a progress dialog that onStateFinished closes.
 */
package com.telretor.foxinteraction.ui.activities

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.presenters.settingshidden.SettingsHiddenPresenter
import com.telretor.foxinteraction.presenters.settingshidden.SettingsHiddenPresenterImpl
import com.telretor.foxinteraction.system.mvp.PresenterHolder
import com.telretor.foxinteraction.system.util.DatabaseUtils
import com.telretor.foxinteraction.system.util.DeviceUtils
import com.telretor.foxinteraction.system.util.PermissionUtils
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity
import com.telretor.foxinteraction.ui.views.SettingsHiddenView

import java.io.File

class SettingsHiddenActivity : ToolbarActivity(), SettingsHiddenView {

    /**
     * Assigned in onCreate and then read with !! everywhere, so no method that uses it may run
     * before onCreate.
     */
    private var hiddenPresenter: SettingsHiddenPresenter? = null
    /**
     * Filled by setProgress and read by dismiss, so dismiss needs a setProgress call before it; a
     * second setProgress replaces the reference to the earlier dialog.
     */
    private var progressDialog: ProgressDialog? = null
    private var path: String? = null

    override fun getContentLayout(): Int? {
        return R.layout.activity_hidden_settings
    }

    override fun getMenuLayout(): Int? = R.menu.menu_settings

    override fun getToolbarTitle(): String {
        return getString(R.string.title_activity_settings)
    }

    /**
     * Each lazy view is looked up on first access, which has to come after the content layout is
     * set; initViews is the first reader.
     */
    private val btnSendMail by lazy {
        findViewById<Button>(R.id.btn_email)
    }

    private val edtLink by lazy {
        findViewById<EditText>(R.id.edt_link)
    }

    private val tvApplicationUser by lazy {
        findViewById<TextView>(R.id.tv_application_user)
    }

    private val tvApplicationData by lazy {
        findViewById<TextView>(R.id.tv_application_data)
    }

    private val tvDeviceData by lazy {
        findViewById<TextView>(R.id.tv_device_data)
    }

    private val tvConnectivityMobileData by lazy {
        findViewById<TextView>(R.id.tv_connectivity_movel_data)
    }

    private val tvConnectivityWifiData by lazy {
        findViewById<TextView>(R.id.tv_connectivity_wifi_data)
    }

    private val parentLayout by lazy {
        findViewById<LinearLayout>(R.id.parent_layout)
    }

    /**
     * Used as the Crashlytics log tag, and taken from the runtime class name.
     */
    private val TAG by lazy { this.javaClass.simpleName }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created before initViews because initViews reads the user names and the
        // link from it.
        hiddenPresenter = createPresenter()
        hiddenPresenter!!.create()
        initViews()
    }

    /**
     * super is never called, so Back only leaves through finish in changeLink; text such as "abc"
     * is not a valid URL and keeps the user here with a snackbar.
     */
    override fun onBackPressed() {
        if (!URLUtil.isValidUrl(edtLink.text.toString())) {
            showSnackBar(getString(R.string.activity_settings_invalid_url_error), parentLayout)
        } else {
            changeLink()
        }
    }

    /**
     * When the presenter reports that the text differs from what is stored, a confirm dialog
     * appears; Yes saves through setChanges and finishes only if it returns true, and Cancel has
     * no listener, so the screen stays. Unchanged text finishes at once.
     */
    private fun changeLink() {
        if (hiddenPresenter!!.hasChanges(edtLink.text.toString())) {
            showAlert(getString(R.string.default_alert),
                    getString(R.string.activity_settings_save_editions),
                    getString(R.string.default_yes), getString(R.string.default_cancel),
                    DialogInterface.OnClickListener { dialog, which ->
                        if (hiddenPresenter!!.setChanges(edtLink.text.toString())) {
                            finish()
                        } else  {
                            showSnackBar(getString(R.string.default_error_on_save_preferences),
                                    parentLayout)
                        }
                    }, null)
        } else {
            finish()
        }
    }

    /**
     * The presenter is looked up by its interface class so that a recreated activity gets the same
     * instance back; setView then binds it to this activity. Otherwise a new one is built with
     * this activity as context and view and then registered.
     */
    private fun createPresenter(): SettingsHiddenPresenter {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Criação do presenter")
        hiddenPresenter = PresenterHolder.getInstance().getPresenter(SettingsHiddenPresenter::class.java)
        if (hiddenPresenter == null) {
            hiddenPresenter = SettingsHiddenPresenterImpl(this, this)
            PresenterHolder.getInstance().putPresenter(SettingsHiddenPresenter::class.java, hiddenPresenter)
        } else {
            hiddenPresenter!!.setView(this)
        }
        return hiddenPresenter as SettingsHiddenPresenter
    }

    /**
     * Every item is reported as handled, although only the import item does anything.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_import_bd) {
            if (hiddenPresenter!!.isPermissionGranted(PermissionUtils.Permissions.importDB())) {
                takeFile()
            } else {
                hiddenPresenter!!.requestPermission(
                        PermissionUtils.Permissions.importDB(),
                        REQUEST_IMPORT_FILE)
            }
        }
        return true
    }

    /**
     * Reached from the mail button and again after the permission request succeeds, where the
     * permission is checked a second time.
     */
    fun onClickSendEmail() {
        if (hiddenPresenter!!.isPermissionGranted(PermissionUtils.Permissions.sendMail())) {
            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Enviando e-mail")
            emailMessage()
        } else {
            hiddenPresenter!!.requestPermission(PermissionUtils.Permissions.sendMail(), REQUEST_SEND_EMAIL)
        }
    }

    /**
     * A snackbar appears for each denied entry, and success is kept only when no entry is denied.
     * An empty result array leaves success true, so the action runs again and repeats its own
     * check.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_SEND_EMAIL -> {
                var success = true

                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        success = false
                        showSnackBar(getString(R.string.default_permissions_not_granted),
                                parentLayout)
                    }
                }

                if (success) {
                    onClickSendEmail()
                }
            }
            REQUEST_IMPORT_FILE -> {
                var success = true

                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        success = false
                        showSnackBar(getString(R.string.default_permissions_not_granted),
                                parentLayout)
                    }
                }

                if (success) {
                    // Unlike the mail branch, this branch opens the picker directly without
                    // checking the permission again.
                    takeFile()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        hiddenPresenter!!.destroy()
    }

    /**
     * Only NameNotFoundException is caught. If it is thrown, the user name and the mail button
     * listener are skipped. The link field is still filled, because that line is outside the try.
     */
    fun initViews() {

        try {
            tvConnectivityMobileData.text = DeviceUtils.getMobileConnectivity(this)
            tvConnectivityWifiData.text = DeviceUtils.getWifiConnectivity(this)

            tvDeviceData.text = DeviceUtils.getDeviceData(this)
            tvApplicationData.text = DeviceUtils.getApplicationData(this)

            val names = hiddenPresenter!!.names
            // A null name list falls back to a placeholder string.
            tvApplicationUser.text = names ?: getString(R.string.default_no_user_until_moment)

            btnSendMail.setOnClickListener { onClickSendEmail() }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        edtLink.setText(hiddenPresenter!!.getGestorfoxUrl())
    }

    /**
     * Closes the progress dialog, so it assumes setProgress ran before, and shows the message it
     * received.
     */
    override fun onStateFinished(message: String) {
        dismiss()
        showSnackBar(message, parentLayout)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result from the import chooser is handled here; all other results go
        // straight to super.
        if (requestCode == IMPORT_DATABASE_REQUEST && resultCode == RESULT_OK) {
            val uri = data?.data

            // The chooser result is a content URI, and its decoded path is wrapped in a File only
            // so that the last path segment can be read as a file name; nothing is opened here.
            val selectedFile = File(uri?.path.toString())
            val filename = selectedFile.name

            // The match is exact and case-sensitive, so "Interaction.sqlite" is rejected.
            if (filename == "interaction.sqlite") {
                // The picked file is copied through the content resolver into the cache, and that
                // copy's path is kept in a field so that the confirm callback, which runs later,
                // imports the file that was checked.
                path = File(cacheDir, filename).also { copy ->
                    contentResolver.openInputStream(uri!!)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
                }.path
                showAlert(getString(R.string.default_attention),
                        getString(R.string.activity_settings_import_database),
                        getString(R.string.default_ok),
                        getString(R.string.default_cancel),
                        DialogInterface.OnClickListener { dialog, which ->
                            if (DatabaseUtils(this, "interaction.sqlite")
                                            .importDatabase(path)) {
                                showSnackBar(getString(R.string.dabase_imported_success),
                                        parentLayout)
                            } else {
                                showSnackBar(getString(R.string.dabase_imported_error),
                                        parentLayout)
                            }
                        }, null)
            } else {
                // The file name is appended with no separator.
                showSnackBar(getString(R.string.default_please_select)
                        + "interaction.sqlite", parentLayout)
            }
        }

        // super runs for every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Orientation is locked while the dialog shows, and unlockOrientation in dismiss releases it.
     */
    fun setProgress(title: String, message: String) {
        lockOrientation()
        progressDialog = ProgressDialog.show(this, title, message)
    }

    fun dismiss() {
        progressDialog!!.dismiss()
        unlockOrientation()
    }

    private fun takeFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Any type is offered, since pickers name a database file's type in different ways; the
        // file name is checked on return.
        intent.type = "*/*"
        try {
            startActivityForResult(Intent.createChooser(intent,
                    getString(R.string.activity_settings_select_file)), IMPORT_DATABASE_REQUEST)
        } catch (ex: ActivityNotFoundException) {
            showSnackBar(getString(R.string.activity_settings_install_manager_file),
                    parentLayout)
        }
    }

    /**
     * The dialog layout is inflated without a parent. OK shows the progress dialog and passes the
     * typed text to the presenter, while Cancel does nothing.
     */
    private fun emailMessage() {
        val mInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogLayout = mInflater.inflate(R.layout.alert_message_email, null)

        val edtMessage = dialogLayout.findViewById<EditText>(R.id.edt_message)

        showAlert(dialogLayout, getString(R.string.default_attention),
                getString(R.string.view_default_ok), getString(R.string.default_cancel),
                DialogInterface.OnClickListener { dialog, which ->
                    setProgress(getString(R.string.default_wait),
                            getString(R.string.activity_settings_alert_message_email_task))
                    hiddenPresenter!!.sendEmail(edtMessage.text.toString())
                }, null)
    }

    companion object {

        /**
         * Codes 1 and 2 tag permission requests, and 10 tags the chooser result matched in
         * onActivityResult.
         */
        private val REQUEST_SEND_EMAIL = 1
        private val REQUEST_IMPORT_FILE = 2
        private val IMPORT_DATABASE_REQUEST = 10
    }
}
