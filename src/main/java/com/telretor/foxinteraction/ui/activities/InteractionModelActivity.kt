/*
 * Shows a searchable list of interaction models and, when one is tapped, asks for up to three
 * identifier values, asks for them again to confirm them, checks for duplicates and then starts
 * InteractionActivity. The presenter comes from PresenterHolder and reports back through the view
 * callbacks: loaded models become a new adapter, and dynamic duplicity results come back
 * asynchronously. Tap handling runs setIdentifierValue, then isValidValue, then
 * identifierValueConfirmation, then either a local existsInteractionByIdentifier check or
 * presenter.checkDynamicDuplicity, and ends in sendIntent. The checkDuplicity fields carry the
 * chosen model and typed values across that asynchronous call. EventBus registration lasts from
 * onStart to onStop, so a SyncDoneEvent reloads the list only while the screen is started.
 */
package com.telretor.foxinteraction.ui.activities

import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar

import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.entities.events.sync.SyncDoneEvent
import com.telretor.foxinteraction.entities.system.interactionmodel.InteractionModelEntity
import com.telretor.foxinteraction.presenters.interactionmodel.InteractionModelPresenter
import com.telretor.foxinteraction.presenters.interactionmodel.InteractionModelPresenterImpl
import com.telretor.foxinteraction.service.SyncService
import com.telretor.foxinteraction.system.Preferences
import com.telretor.foxinteraction.system.extensions.gone
import com.telretor.foxinteraction.system.extensions.show
import com.telretor.foxinteraction.system.mvp.PresenterHolder
import com.telretor.foxinteraction.system.util.MaskUtils
import com.telretor.foxinteraction.system.util.ValidateUtils
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity
import com.telretor.foxinteraction.ui.adapters.InteractionModelAdapter
import com.telretor.foxinteraction.ui.views.InteractionModelView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as the presenter's view, the SearchView listener and the adapter's click listener, so every
 * user action and presenter result arrives at this one object.
 */
class InteractionModelActivity : ToolbarActivity(), InteractionModelView, SearchView.OnQueryTextListener, InteractionModelAdapter.OnClickListener {

    /**
     * Resolved on first use, so it must not be read before the layout containing
     * rv_interaction_model has been set as content.
     */
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_interaction_model) }
    private val progressBar: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pb) }
    private val TAG: String by lazy { javaClass.simpleName }
    private var presenter: InteractionModelPresenter? = null
    /**
     * Holds the last query longer than two characters, or an empty string otherwise, and is handed
     * to each new adapter in onLoadInteractionModels.
     */
    private var searchText = ""
    val preferences = Preferences("session", this)

    /**
     * These four fields are written just before presenter.checkDynamicDuplicity is called and read
     * in its success and error callbacks, because those callbacks receive no model or identifiers
     * of their own.
     */
    private var checkDuplicityInteractionModel: InteractionModelEntity? = null
    private var checkDuplicityIdentifier: String? = null
    private var checkDuplicityIdentifier2: String? = null
    private var checkDuplicityIdentifier3: String? = null

    override fun getToolbarTitle(): String = getString(R.string.activity_interaction_model_title)

    override fun getContentLayout(): Int? = contentLayoutRes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is assigned before create() is called, so create() runs on whichever
        // instance createPresenter returned, whether reused or new.
        presenter = createPresenter()
        presenter!!.create()
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop; EventBus throws if the same
        // subscriber registers twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // The layout manager is applied again on every resume, not only once at creation.
        setLayoutManager(recyclerView)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe call because the presenter may never have been assigned if creation failed.
        presenter?.destroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_interaction_model, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager?

        val myActionMenuItem = menu!!.findItem(R.id.menu_item_search)
        with(myActionMenuItem) {
            val searchView: SearchView = (this.actionView as SearchView?)!!
            // componentName links the searchable configuration to this activity.
            searchView.setSearchableInfo(searchManager!!.getSearchableInfo(componentName))
            searchView.queryHint = getString(R.string.activity_interaction_model_description_searchview_hint)
            // Routes both query change and submit events to the handlers below.
            searchView.setOnQueryTextListener(this@InteractionModelActivity)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Queries longer than two characters filter by tags; for example "ab" reloads the full list,
     * while "abc" calls loadInteractionModelsByTags("abc"). Returning false leaves the
     * SearchView's default handling in place.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        if (newText!!.length > 2) {
            searchText = newText
            presenter!!.loadInteractionModelsByTags(newText)
        } else {
            searchText = ""
            presenter!!.loadInteractionModels()
        }
        return false
    }

    /**
     * Behaves the same as onQueryTextChange, so submitting a short query also resets the list to
     * all models.
     */
    override fun onQueryTextSubmit(newText: String?): Boolean {
        if (newText!!.length > 2) {
            searchText = newText
            presenter!!.loadInteractionModelsByTags(newText)
        } else {
            searchText = ""
            presenter!!.loadInteractionModels()
        }
        return false
    }

    /**
     * A model with allow_unplanned_interaction equal to 0 is refused. A null value, from either
     * the field or the item, is not 0 and passes on. A sync in progress also blocks the tap, and
     * only when neither applies does identifier entry begin.
     */
    override fun onItemClick(data: InteractionModelEntity?) {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Click no item")
        val allowUnplannedInteraction = data?.allow_unplanned_interaction
        if (allowUnplannedInteraction == 0) {
            showSimpleAlert(getString(R.string.unplanned_interaction_not_allowed))
        } else {
            if (SyncService.isSynchronizing()) {
                showSimpleAlert(getString(R.string.default_sync_finish))
            } else {
                setIdentifierValue(data)
            }
        }
    }

    /**
     * Long clicks are accepted from the adapter but do nothing.
     */
    override fun onLongItemClick(data: InteractionModelEntity?) {
    }

    /**
     * Each load builds a fresh adapter rather than updating the old one, and passes the current
     * searchText to it.
     */
    override fun onLoadInteractionModels(data: MutableList<InteractionModelEntity>?) {
        recyclerView.adapter = InteractionModelAdapter(data!!, this, searchText)
    }

    /**
     * When the main identifier field id is 0, the model needs no identifiers and the interaction
     * starts with only the model id. Otherwise a dialog view is built, with the main field always
     * set up.
     */
    private fun setIdentifierValue(data: InteractionModelEntity?) {
        val idIdentifierFieldMain = data!!.idSystemTableIdentifierFieldMain
        if (idIdentifierFieldMain == null || idIdentifierFieldMain != 0) {
            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Colocando valores identificadores")
            val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater.inflate(R.layout.alert_identifiers_values, null)

            val edtIdentifierMain = view.findViewById<EditText>(R.id.edt_identifier_1)
            val edtIdentifier2 = view.findViewById<EditText>(R.id.edt_identifier_2)
            val edtIdentifier3 = view.findViewById<EditText>(R.id.edt_identifier_3)

            val tilIdentifierMain = view.findViewById<TextInputLayout>(R.id.til_identifier_1)
            val tilIdentifier2 = view.findViewById<TextInputLayout>(R.id.til_identifier_2)
            val tilIdentifier3 = view.findViewById<TextInputLayout>(R.id.til_identifier_3)

            // The field description from the model becomes the visible label of the input.
            tilIdentifierMain?.hint = data.desSystemTableIdentifierFieldMain

            // The field id decides the keyboard type, mask and length limit of the input.
            setTypeInputFieldIdentifierValue(data.idSystemTableIdentifierFieldMain!!, edtIdentifierMain!!)

            val idIdentifierField2 = data.idSystemTableIdentifierField2
            // The second and third inputs are made visible only when their field id is not 0, so a
            // model with one identifier shows a single input.
            if (idIdentifierField2 == null || idIdentifierField2 != 0) {
                tilIdentifier2?.visibility = View.VISIBLE
                tilIdentifier2?.hint = data.desSystemTableIdentifierField2
                setTypeInputFieldIdentifierValue(idIdentifierField2!!, edtIdentifier2!!)
            }

            val idIdentifierField3 = data.idSystemTableIdentifierField3
            if (idIdentifierField3 == null || idIdentifierField3 != 0) {
                tilIdentifier3?.visibility = View.VISIBLE
                tilIdentifier3?.hint = data.desSystemTableIdentifierField3
                setTypeInputFieldIdentifierValue(idIdentifierField3!!, edtIdentifier3!!)
            }

            // On OK, an invalid entry only shows a snackbar. A valid entry moves on to the
            // confirmation dialog, which reuses this same view.
            showAlertKeyBoarShow(
                    view,
                    getString(R.string.activity_interaction_model_insert_identifier_value),
                    getString(R.string.view_default_ok),
                    getString(R.string.default_cancel),
                    DialogInterface.OnClickListener { _, _ ->
                        if (!isValidValue(edtIdentifierMain.text.toString(),
                                        edtIdentifier2?.text.toString(),
                                        edtIdentifier3?.text.toString(),
                                        data)) {
                            showSnackBar(getString(R.string.activity_interaction_model_typed_value_not_valid), recyclerView)
                        } else {
                            identifierValueConfirmation(edtIdentifierMain.text.toString(),
                                    edtIdentifier2?.text.toString(),
                                    edtIdentifier3?.text.toString(), view, data)
                        }
                    },
                    null)

        } else {
            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Não colocando valores identificadores")
            sendIntent(data.id!!)
        }
    }

    /**
     * Asks the user to type the same values again into the cleared view and compares each
     * configured field with the first entry. The descriptions of mismatched fields are joined with
     * ", ". For example, if fields 2 and 3 differ, the snackbar reads "<desc2>, <desc3>" followed
     * by a space and the error text.
     */
    private fun identifierValueConfirmation(identifier: String, identifier2: String, identifier3: String, view: View, data: InteractionModelEntity) {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Confirmando valores identificadores")
        val edtIdentifierMain = view.findViewById<EditText>(R.id.edt_identifier_1)
        val edtIdentifier2 = view.findViewById<EditText>(R.id.edt_identifier_2)
        val edtIdentifier3 = view.findViewById<EditText>(R.id.edt_identifier_3)

        // The view must leave the first dialog before it can be placed in a second one, because an
        // Android View can only have one parent and adding it again would throw.
        cleanView(view)

        showAlertKeyBoarShow(
                view,
                getString(R.string.activity_interaction_model_insert_identifier_value_confirmation),
                getString(R.string.view_default_ok),
                getString(R.string.default_cancel),
                DialogInterface.OnClickListener { _, _ ->
                    val stringBuilder = StringBuilder()

                    // Only fields whose id is greater than 0 take part in the comparison.
                    if (data.idSystemTableIdentifierFieldMain!! > 0) {
                        if (identifier != edtIdentifierMain?.text.toString()) {
                            stringBuilder.append(data.desSystemTableIdentifierFieldMain)
                        }
                    }

                    if (data.idSystemTableIdentifierField2!! > 0) {
                        if (identifier2 != edtIdentifier2?.text.toString()) {
                            if (stringBuilder.isEmpty()) {
                                stringBuilder.append(data.desSystemTableIdentifierField2)
                            } else {
                                stringBuilder.append(", ").append(data.desSystemTableIdentifierField2)
                            }
                        }
                    }

                    if (data.idSystemTableIdentifierField3!! > 0) {
                        if (identifier3 != edtIdentifier3?.text.toString()) {
                            if (stringBuilder.isEmpty()) {
                                stringBuilder.append(data.desSystemTableIdentifierField3)
                            } else {
                                stringBuilder.append(", ").append(data.desSystemTableIdentifierField3)
                            }
                        }
                    }

                    // An empty builder means every compared field matched the first entry.
                    if (stringBuilder.toString().isEmpty()) {
                        // A duplicity status of 1 lets the interaction start without checking for duplicates
                        if (data.idSystemTableIdentifierFieldMain!! > 0 && data.duplicityStatMain == 1) {
                            sendIntent(data.id!!, identifier, identifier2, identifier3)
                        } else if (data.idSystemTableIdentifierField2!! > 0 && data.duplicityStat2 == 1) {
                            sendIntent(data.id!!, identifier, identifier2, identifier3)
                        } else if (data.idSystemTableIdentifierField3!! > 0 && data.duplicityStat3 == 1) {
                            sendIntent(data.id!!, identifier, identifier2, identifier3)
                        } else {
                            // A positive idFunctionCheckDuplicity sends the check to the presenter
                            // and waits for a callback, with the progress bar shown until then.
                            // Otherwise existing interactions are looked up locally using
                            // upper-cased values.
                            if (data.idFunctionCheckDuplicity != null && data.idFunctionCheckDuplicity!! > 0) {
                                progressBar.show()
                                checkDuplicityInteractionModel = data
                                checkDuplicityIdentifier = identifier
                                checkDuplicityIdentifier2 = identifier2
                                checkDuplicityIdentifier3 = identifier3
                                presenter?.checkDynamicDuplicity(data.idFunctionCheckDuplicity as Int, identifier, identifier2, identifier3)
                            }else {
                                // Identifiers are upper-cased before the lookup, but the values
                                // passed to sendIntent keep the case the user typed.
                                if (!existsInteractionByIdentifier(data, identifier.toUpperCase(), identifier2.toUpperCase(), identifier3.toUpperCase())) {
                                    sendIntent(data.id!!, identifier, identifier2, identifier3)
                                } else {
                                    showSnackBar(getString(R.string.activity_interaction_model_duplicity), recyclerView)
                                }
                            }
                        }
                    } else {
                        // The mismatch message lists the differing fields first and then the
                        // generic confirmation error text.
                        stringBuilder.append(" ").append(getString(R.string.activity_interaction_model_error_confirmation_identifier_value))
                        showSnackBar(stringBuilder.toString(), recyclerView)
                    }
                },
                null)
    }

    /**
     * Detaches the view from its current parent, which is the first dialog, and empties all three
     * inputs so the second entry starts blank. The cast assumes the view already has a parent.
     */
    private fun cleanView(view: View) {
        val viewParent = view.parent as ViewGroup
        viewParent.removeView(view)
        view.findViewById<EditText>(R.id.edt_identifier_1).setText("")
        view.findViewById<EditText>(R.id.edt_identifier_2).setText("")
        view.findViewById<EditText>(R.id.edt_identifier_3).setText("")
    }

    /**
     * Hides the progress bar and, when the check allows the values, starts the interaction with
     * the identifiers saved before the asynchronous call.
     */
    override fun onCheckDynamicDuplicitySuccess(allowed: Boolean) {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Check duplicidade com sucesso")
        progressBar.gone()
        if (allowed) {
            sendIntent(checkDuplicityInteractionModel?.id!!,
                    checkDuplicityIdentifier, checkDuplicityIdentifier2, checkDuplicityIdentifier3)
        } else {
            showSnackBar(getString(R.string.activity_interaction_model_duplicity), recyclerView)
        }
    }

    /**
     * On error, the error text is ignored and the same local duplicate lookup used when no check
     * function is configured is run instead, on the saved upper-cased values.
     */
    override fun onCheckDynamicDuplicityError(error: String?) {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Check duplicidade com erro")
        progressBar.gone()
        if (!existsInteractionByIdentifier(checkDuplicityInteractionModel!!,
                checkDuplicityIdentifier?.toUpperCase()!!,
                checkDuplicityIdentifier2?.toUpperCase()!!,
                checkDuplicityIdentifier3?.toUpperCase()!!)) {
            sendIntent(checkDuplicityInteractionModel?.id!!,
                checkDuplicityIdentifier, checkDuplicityIdentifier2, checkDuplicityIdentifier3)
        } else {
            showSnackBar(getString(R.string.activity_interaction_model_duplicity), recyclerView)
        }
    }

    /**
     * Field ids other than the three listed leave the EditText with its default input type and no
     * mask.
     */
    private fun setTypeInputFieldIdentifierValue(idTypeField: Int?, edtIdentifier: EditText) {
        when (idTypeField) {
            // Numeric field
            1337 -> {
                edtIdentifier.inputType = InputType.TYPE_CLASS_NUMBER
            }
            // CPF field
            1874 -> {
                // The mask "###.###.###-##" has eleven digits and three separators, which is why
                // the length filter below is 14.
                edtIdentifier.addTextChangedListener(MaskUtils.mask("###.###.###-##", edtIdentifier))
                edtIdentifier.inputType = InputType.TYPE_CLASS_NUMBER
                edtIdentifier.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(14))
            }
            // Field masked as ###-####
            4215 -> {
                // The mask "###-####" has seven digits and one dash, which matches the limit of 8.
                edtIdentifier.addTextChangedListener(MaskUtils.mask("###-####", edtIdentifier, true))
                edtIdentifier.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
            }
        }
    }

    /**
     * Every configured field, meaning one whose id is not 0, must be non-empty, or the method
     * returns false at once. Fields of type 1874 are also unmasked and checked with isValidCPF,
     * and these results are combined with AND. For example, a valid main value with an empty
     * required second field returns false.
     */
    private fun isValidValue(identifier: String, identifier2: String, identifier3: String, entity: InteractionModelEntity): Boolean {
        var isValid = true
        val identifierFieldMain = entity.idSystemTableIdentifierFieldMain
        if (identifierFieldMain == null || identifierFieldMain != 0) {
            if (TextUtils.isEmpty(identifier)) {
                return false
            } else {
                if (entity.idSystemTableIdentifierFieldMain!! == 1874) {
                    isValid = ValidateUtils.ValidationDocument.isValidCPF(MaskUtils.unmask(identifier))
                }
            }
        }

        val identifierField2 = entity.idSystemTableIdentifierField2
        if (identifierField2 == null || identifierField2 != 0) {
            if (TextUtils.isEmpty(identifier2)) {
                return false
            } else {
                if (entity.idSystemTableIdentifierField2!! == 1874) {
                    isValid = isValid && ValidateUtils.ValidationDocument.isValidCPF(MaskUtils.unmask(identifier2))
                }
            }
        }

        val identifierField3 = entity.idSystemTableIdentifierField3
        if (identifierField3 == null || identifierField3 != 0) {
            if (TextUtils.isEmpty(identifier3)) {
                return false
            } else {
                if (entity.idSystemTableIdentifierField3!! == 1874) {
                    isValid = isValid && ValidateUtils.ValidationDocument.isValidCPF(MaskUtils.unmask(identifier3))
                }
            }
        }
        return isValid
    }

    /**
     * Each non-empty identifier whose duplicity status is 0 is looked up through the presenter,
     * and any hit makes the result true. A later miss never clears an earlier hit, so a match on
     * field 3 alone still counts as a duplicate.
     */
    private fun existsInteractionByIdentifier(data: InteractionModelEntity, identifier1: String, identifier2: String, identifier3: String): Boolean {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Checando se tem interação por identificador")
        var hasIdentifier = false
        if (!TextUtils.isEmpty(identifier1) && data.duplicityStatMain!! == 0) {
            hasIdentifier = presenter!!.existsInteractionByMainIdentifier(data.id as Int, identifier1)
        }

        if (!TextUtils.isEmpty(identifier2) && data.duplicityStat2!! == 0) {
            if (presenter!!.existsInteractionBySecondIdentifier(data.id as Int, identifier2)) {
                hasIdentifier = true
            }
        }

        if (!TextUtils.isEmpty(identifier3) && data.duplicityStat3!! == 0) {
            if (presenter!!.existsInteractionByThirdIdentifier(data.id as Int, identifier3)) {
                hasIdentifier = true
            }
        }

        return hasIdentifier
    }

    /**
     * Identifier extras are added only when they are non-empty. The model id and the origin
     * activity's simple name are always added.
     */
    private fun sendIntent(idInteractionModel: Int, identifier: String? = null, identifier2: String? = null, identifier3: String? = null) {
        val interactionActivity = Intent(this, InteractionActivity::class.java)
        if (!identifier.isNullOrEmpty()) {
            interactionActivity.putExtra("identifier_main", identifier)
        }
        if (!identifier2.isNullOrEmpty()) {
            interactionActivity.putExtra("identifier_2", identifier2)
        }
        if (!identifier3.isNullOrEmpty()) {
            interactionActivity.putExtra("identifier_3", identifier3)
        }
        interactionActivity.putExtra("id_interacao_modelo", idInteractionModel)
        interactionActivity.putExtra("activity_origin", InteractionModelActivity::class.java.simpleName)

        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Iniciando interação")

        startActivity(interactionActivity)
    }

    /**
     * After a sync finishes, the unfiltered list is reloaded, while the adapter still receives
     * whatever searchText currently holds.
     */
    @Subscribe
    fun onSyncDone(event: SyncDoneEvent) {
        presenter?.loadInteractionModels()
    }

    /**
     * The presenter is kept in PresenterHolder under the InteractionModelPresenter class. A later
     * instance of this activity gets the same presenter back and only rebinds itself as its view,
     * and a new one is created and stored only when none is held.
     */
    private fun createPresenter(): InteractionModelPresenter {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Criação do presenter")
        presenter = PresenterHolder.getInstance().getPresenter(InteractionModelPresenter::class.java)

        if (presenter == null) {
            presenter = InteractionModelPresenterImpl(this)
            PresenterHolder.getInstance().putPresenter(InteractionModelPresenter::class.java, presenter)
        } else {
            presenter!!.setView(this)
        }

        return presenter as InteractionModelPresenter
    }

    /**
     * Supplies the layout that getContentLayout returns to the base activity.
     */
    @get:LayoutRes
    protected val contentLayoutRes: Int
        get() = R.layout.activity_interaction_model
}
