/*
 * Signs a user in by wiring the email and password fields and the sign-in button to a
 * LoginPresenter, while implementing LoginView so the presenter can report back through the on*
 * callbacks. onCreate gets the presenter, calls create(), requests runtime permissions and then
 * binds listeners; if a permission is refused, the screen closes. A long press on the logo opens a
 * password dialog whose input goes to the presenter, which opens SettingsHiddenActivity through
 * onOpenHiddenMenuSuccess. A successful login starts SyncService and HomeActivity and closes this
 * screen.
 */
package com.telretor.foxinteraction.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.presenters.login.LoginPresenter
import com.telretor.foxinteraction.presenters.login.LoginPresenterImpl
import com.telretor.foxinteraction.service.SyncService
import com.telretor.foxinteraction.system.mvp.PresenterHolder
import com.telretor.foxinteraction.system.util.PermissionUtils
import com.telretor.foxinteraction.ui.activities.bases.BaseActivity
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity
import com.telretor.foxinteraction.ui.views.LoginView

class LoginActivity : BaseActivity(), LoginView {

    private val edtEmail: EditText by lazy { findViewById<EditText>(R.id.edt_email) }
    private val edtPass: EditText by lazy { findViewById<EditText>(R.id.edt_pass) }
    private val tvVersion: TextView by lazy { findViewById<TextView>(R.id.tv_version) }
    private val btnSignIn: Button by lazy { findViewById<Button>(R.id.btn_sign_in) }
    private val ivLogo: ImageView by lazy { findViewById<ImageView>(R.id.iv_logo) }
    /**
     * Null until onCreate assigns it, which is why most calls go through ?. on this field.
     */
    private var presenter: LoginPresenter? = null
    private val TAG: String by lazy { javaClass.simpleName }

    /**
     * Set in onCreate; onRequestPermissionsResult depends on it being set by then, because a null
     * here would make its Boolean cast fail.
     */
    private var permissionUtils: PermissionUtils? = null

    override fun getLayout(): Int? {
        return getLayoutId()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Requisitando permissões")
        // The cast expects a non-null Boolean, so it relies on the request made in onCreate.
        val result = permissionUtils?.onRequestPermissionsResult(requestCode, permissions, grantResults) as Boolean
        if (!result) {
            Toast.makeText(getContext(), getString(R.string.activity_login_error_permission_request), Toast.LENGTH_LONG).show()
            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Permissão recusada")
            // Closing the screen stops the user from logging in without the permissions.
            finish()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        presenter?.create()
        // Asks for the permissions that PermissionUtils.Permissions.process() lists, using request
        // code 3; onRequestPermissionsResult gets the answer.
        permissionUtils = PermissionUtils(getContext()).apply { requestPermission(getPermissionsNeeded(PermissionUtils.Permissions.process()), 3) }
        initView()
    }

    private fun initView() {
        // Any editor action on the password field, such as the keyboard's done key, submits the
        // same way as the button.
        edtPass.setOnEditorActionListener { _, _, _ ->
            presenter?.login(edtEmail.text.toString(), edtPass.text.toString())
            // Returning true consumes the action, so the keyboard does not also run its default
            // handling.
            true
        }
        // A long press on the logo opens the admin password prompt
        ivLogo.setOnLongClickListener {
            openHiddenMenuPopup()
            // Returning false reports the long press as not consumed.
            false
        }
        btnSignIn.setOnClickListener {
            presenter?.login(edtEmail.text.toString(), edtPass.text.toString())
        }
    }

    override fun openHiddenMenuPopup() {
        val dialog = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.alert_settings, null)
        dialog.setView(view)
                .setMessage(getString(R.string.activity_login_set_admin_password))
                .setNegativeButton(getString(R.string.default_cancel), null)
                .setPositiveButton(getString(R.string.default_ok)) { _, _ ->
                    Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Confirmando acesso administrador")
                    // The password is read from the inflated dialog view when OK is pressed; the
                    // presenter answers through onOpenHiddenMenuSuccess.
                    presenter!!.verifySettingsPermission(view.findViewById<EditText>(R.id.edt_pass_settings).text.toString())
                }.show()
    }

    override fun onOpenHiddenMenuSuccess() {
        startActivity(Intent(this, SettingsHiddenActivity::class.java))
    }

    override fun onLoginSuccess() {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Realizando login com sucesso")
        // Sync starts only after a successful login and runs as a service separate from this
        // screen.
        startService(Intent(this, SyncService::class.java))
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing removes the login screen from the back stack, so Back from HomeActivity does
        // not return here.
        finish()
    }

    override fun onError(error: String?) {
        showSimpleAlert(getString(R.string.default_error), error)
    }

    override fun showLoadingDialog(title: String?, msg: String?) {
        // Passes true as the third argument of the base class's three-argument overload.
        super.showLoadingDialog(title, msg, true)
    }

    override fun hideLoadingDialog() {
        super.hideLoadingDialog()
    }

    override fun onLoadUser(user: String?) {
        edtEmail.setText(user)
    }

    override fun onLoadVersion(version: String?) {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Load da versão: " + version)
        // The version is placed into the default_version string resource as a format argument.
        tvVersion.text = getString(R.string.default_version, version)
    }

    /**
     * A presenter kept in PresenterHolder is reused and pointed at this new activity, so its state
     * survives activity recreation; otherwise a new one is built and stored for the next instance.
     */
    private fun createPresenter(): LoginPresenter {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Criação do presenter")
        presenter = PresenterHolder.getInstance().getPresenter(LoginPresenter::class.java)

        if (presenter == null) {
            presenter = LoginPresenterImpl(this)
            PresenterHolder.getInstance().putPresenter(LoginPresenter::class.java, presenter!!)
        } else {
            presenter!!.setView(this)
        }

        return presenter as LoginPresenter
    }

    protected fun getLayoutId(): Int = R.layout.activity_login
}
