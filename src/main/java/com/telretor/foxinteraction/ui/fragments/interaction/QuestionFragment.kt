/*
 * Shows one question of an interaction, builds the answer widgets for its mode (free text, single
 * choice or multiple choice), checks typed input as it changes, saves answers through the
 * presenter and picks the next sequence step. onViewCreated runs initViews before it creates the
 * presenter. As a result, the text watcher, scan button and picker already exist when the
 * QuestionView callbacks onQuestionLoaded and onResponseLoaded configure the field and restore
 * earlier answers. Text, radio and checkbox listeners keep the inherited isDone and error
 * properties up to date, while saveItem and getNextSequence read the widgets' current state when
 * they are called. Each option widget uses its option id as its view id, so a checked view maps
 * straight back to an option. Barcode scans and the date-time picker write into the free-answer
 * field, or into the confirmation dialog's field when isConfirmation is set.
 */
package com.telretor.foxinteraction.ui.fragments.interaction

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.google.zxing.integration.android.IntentIntegrator
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_CELPHONE
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_CEP
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_CODE
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_CPF
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_DATE
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_DATETIME
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_DATE_MAJOR
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_DECIMAL_1
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_DECIMAL_2
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_DECIMAL_3
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_EMAIL
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_MONEY
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_NUMBER
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_TELEPHONE
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_TEXT
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.FIELD_TYPE_TEXT_UPPERCASE
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.MODE_MANUAL
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.MODE_MULTISELECTION
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable.MODE_SELECTION
import com.telretor.foxinteraction.entities.callbacks.SaveItemCallback
import com.telretor.foxinteraction.entities.system.interactionitemresponse.InteractionItemResponseEntity
import com.telretor.foxinteraction.entities.system.interactionmodelquestion.InteractionModelQuestionEntity
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoption.InteractionModelQuestionOptionEntity
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity
import com.telretor.foxinteraction.presenters.question.QuestionPresenter
import com.telretor.foxinteraction.presenters.question.QuestionPresenterImpl
import com.telretor.foxinteraction.system.extensions.show
import com.telretor.foxinteraction.system.util.MaskUtils
import com.telretor.foxinteraction.system.util.ValidateUtils
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity
import com.telretor.foxinteraction.ui.fragments.bases.BaseInteraction
import com.telretor.foxinteraction.ui.views.QuestionView

import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Fragment that implements QuestionView on top of BaseInteraction. BaseInteraction supplies
 * isDone, error, goNext, initTTS, showSnackBar and showAlertKeyBoarShow, which this class uses but
 * does not define.
 */
class QuestionFragment : BaseInteraction(), QuestionView {

    /**
     * Atributos
     */
    private var presenter: QuestionPresenter? = null
    /**
     * Tag used for every Crashlytics log line written by this fragment.
     */
    private val TAG: String = QuestionFragment::class.java.simpleName
    /**
     * View references are nullable and are filled only in initViews, which is why every use goes
     * through a safe call.
     */
    private var tvQuestion: TextView? = null
    private var tvQuestionObs: TextView? = null
    private var actvAnswer: AutoCompleteTextView? = null
    private var edtFreeAnswer: EditText? = null
    private var rgAnswer: RadioGroup? = null
    private var llQuestionContent: LinearLayout? = null
    /**
     * Scan button for the main field. onQuestionLoaded shows it only for FIELD_TYPE_CODE
     * questions.
     */
    private var btnCode: ImageButton? = null
    /**
     * Opens dateTimeDialogFragment. onQuestionLoaded shows it only for FIELD_TYPE_DATETIME
     * questions.
     */
    private var btnDatetimePicker: ImageButton? = null
    /**
     * Assigned in initViews. The button listener set up just before the assignment reads it only
     * on a click, which cannot happen until initViews has finished.
     */
    private lateinit var dateTimeDialogFragment: SwitchDateTimeDialogFragment
    private val MAX_DAYS_AGO = 1
    /**
     * Decides where onActivityResult puts a scan result: false means edtFreeAnswer, true means the
     * confirmation field edtMessage. Each scan button sets it just before it starts a scan.
     */
    private var isConfirmation: Boolean = false
    /**
     * Input field of the confirmation dialog that the most recent MODE_MANUAL saveItem inflated.
     * It stays null until the first such call.
     */
    private var edtMessage: EditText? = null

    /**
     * Created View Lifecycle
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and listeners must exist before the presenter is created and started, because the
        // presenter's callbacks write straight into these views.
        initViews(view)
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Iniciando Question fragment")
        presenter = createPresenter()
        // Starts the presenter. The non-null assertion holds because the presenter was assigned on
        // the line above.
        presenter!!.create()
    }

    /**
     * QuestionView create hook. This fragment has nothing to do here, since setup happens in
     * onViewCreated.
     */
    override fun create() {
        //Vazia
    }

    /**
     * Hands the presenter the hosting activity's intent.
     */
    override fun getIntent(): Intent {
        return activity.intent
    }

    /**
     * Painters
     */
    private fun initViews(view: View) {

        //Inicia os botões
        btnCode = view.findViewById(R.id.btn_code)
        // Clearing isConfirmation sends the scan result into the main answer field instead of the
        // confirmation field.
        btnCode?.setOnClickListener {
            isConfirmation = false
            scannerCode()
        }

        btnDatetimePicker = view.findViewById(R.id.btn_datetime_picker)
        // Also clears isConfirmation, so a scan left pending from a confirmation dialog cannot
        // redirect later results.
        btnDatetimePicker?.setOnClickListener {
            isConfirmation = false
            dateTimeDialogFragment.show(fragmentManager, "dialog_time")
        }

        //Inicia o seletor de datas
        dateTimeDialogFragment = SwitchDateTimeDialogFragment.newInstance(
                "Selecionar data e horário",
                "OK",
                "Cancelar"
        )

        //Configura 24hrs
        dateTimeDialogFragment.set24HoursMode(true)
        // Only the positive button matters. The chosen moment goes into the answer field as
        // day/month/year and 24-hour hours:minutes, which is the same pattern onQuestionLoaded
        // uses to pre-fill it.
        dateTimeDialogFragment.setOnButtonClickListener(object : SwitchDateTimeDialogFragment.OnButtonClickListener {
            override fun onPositiveButtonClick(date: Date) {
                // Setting the text also fires the TextWatcher below. For date-time questions, that
                // watcher's else branch marks the answer as done once the text is non-empty.
                edtFreeAnswer?.setText(SimpleDateFormat("dd/MM/yyyy HH:mm").format(date))
            }

            override fun onNegativeButtonClick(date: Date) {
                // vazio
            }
        })

        tvQuestion = view.findViewById(R.id.tv_question)
        tvQuestionObs = view.findViewById(R.id.tv_question_obs)
        actvAnswer = view.findViewById(R.id.actv_answer)
        edtFreeAnswer = view.findViewById(R.id.edt_free_answer)
        rgAnswer = view.findViewById(R.id.rg_answer)
        llQuestionContent = view.findViewById(R.id.ll_question_content)

        // Any editor action, whether the IME action button or a hardware enter, calls goNext.
        // Returning true consumes the event so the default action does not also run.
        edtFreeAnswer?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                goNext()
                return true
            }
        })
        // Re-checks the answer on every keystroke and keeps isDone and error in line with the
        // text. Masks and formatters attached in onQuestionLoaded also edit the text, and those
        // edits pass through here too.
        edtFreeAnswer?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //vazia
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // vazio
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Does nothing until the presenter exists and returns a question whose field type
                // is non-null. The branch is chosen by that field type.
                presenter?.getInteractionModelQuestionEntity()?.idTypeFieldResponse?.let { typeField ->
                    when (typeField) {
                        // texto e numerico
                        FIELD_TYPE_TEXT, FIELD_TYPE_NUMBER, FIELD_TYPE_CODE, FIELD_TYPE_TEXT_UPPERCASE -> {
                            // isBlank treats text made only of whitespace as unanswered. On the
                            // valid branch the earlier error text is left in place and only isDone
                            // changes.
                            if (edtFreeAnswer?.text.toString().isBlank()) {
                                isDone = false
                                error = getString(R.string.fragment_question_error_field_type_text)
                            } else {
                                isDone = true
                            }
                        }
                        //Type Date
                        FIELD_TYPE_DATE -> {

                            // Date input is trimmed but keeps its mask separators when passed to
                            // the validator.
                            val value = edtFreeAnswer?.text.toString().trim()

                            isDone = ValidateUtils.isValidDate(value)
                            if (!isDone) error = getString(R.string.fragment_question_error_field_type_date)

                        }
                        //Type Date Major
                        FIELD_TYPE_DATE_MAJOR -> {

                            // Same flow as the date branch, but with the major-date validator and
                            // its own error text.
                            val value = edtFreeAnswer?.text.toString().trim()

                            isDone = ValidateUtils.isValidMajorDate(value)
                            if (!isDone) error = getString(R.string.fragment_question_error_field_type_date_major)
                        }
                        //Type CEP
                        FIELD_TYPE_CEP -> {

                            val value = edtFreeAnswer?.text.toString().trim()

                            isDone = ValidateUtils.isValidCEP(value)
                            if (!isDone) error = getString(R.string.fragment_question_error_field_type_cep)
                        }
                        //Type telefone
                        FIELD_TYPE_TELEPHONE -> {

                            // Mask characters are removed before validation, so the validator sees
                            // only the raw characters. The length argument is 10 here and 11 for
                            // the cellphone branch.
                            val value = MaskUtils.unmask(edtFreeAnswer?.text.toString().trim())

                            isDone = ValidateUtils.isValidNumberPhone(value, 10)
                            if (!isDone) error = getString(R.string.fragment_question_error_field_type_telephone)
                        }
                        //Type celular
                        FIELD_TYPE_CELPHONE -> {

                            val value = MaskUtils.unmask(edtFreeAnswer?.text.toString().trim())

                            isDone = ValidateUtils.isValidNumberPhone(value, 11)
                            if (!isDone) error = getString(R.string.fragment_question_error_field_type_celphone)
                        }
                        //Type CPF
                        FIELD_TYPE_CPF -> {

                            val value = MaskUtils.unmask(edtFreeAnswer?.text.toString().trim())

                            // The CPF check gets the unmasked value, while the text field itself
                            // keeps the mask.
                            isDone = ValidateUtils.ValidationDocument.isValidCPF(value)
                            if (!isDone) error = getString(R.string.fragment_question_error_field_type_cpf)
                        }
                        //Type Money
                        FIELD_TYPE_MONEY -> {

                            val value = MaskUtils.unmask(edtFreeAnswer?.text.toString().trim())

                            // Money is validated on the unmasked text produced by the currency
                            // watcher attached in onQuestionLoaded.
                            isDone = ValidateUtils.isValidMoney(value)
                            if (!isDone) error = getString(R.string.fragment_question_error_field_type_money)
                        }
                        //Type Email
                        FIELD_TYPE_EMAIL -> {

                            val value = edtFreeAnswer?.text.toString().trim()


                            isDone = ValidateUtils.isValidEmail(value)
                            if (!isDone) error = getString(R.string.fragment_question_error_field_type_email)
                        }
                        else -> {
                            // Reached by FIELD_TYPE_DECIMAL_1, _2, _3, FIELD_TYPE_DATETIME and any
                            // unlisted type. It uses isEmpty rather than isBlank, so text made
                            // only of spaces counts as answered here, unlike in the text branch.
                            isDone = !TextUtils.isEmpty(edtFreeAnswer?.text.toString())
                            if (!isDone) error = getString(R.string.fragment_error_uncompleted_default)
                        }
                    }
                }
            }

        })
    }

    /**
     * ACTIONS
     */
    @SuppressLint("InflateParams")
    override fun saveItem(isBackPressed: Boolean, callback: SaveItemCallback) {
        // Collects one response per checked checkbox. Only the MODE_MULTISELECTION branch fills
        // it.
        val listResponts = ArrayList<InteractionItemResponseEntity>()
        val response = InteractionItemResponseEntity()

        // The trimmed value drives the per-type checks and becomes freeAnswer. onConfirmResponse
        // later compares the untrimmed text instead.
        val value = edtFreeAnswer?.text.toString().trim()

        // Branches on the question's classification mode. Every mode branch reports through
        // callback and returns, so the final callback at the end runs only when there is no
        // question, no mode or an unknown mode.
        presenter?.getInteractionModelQuestionEntity()?.let {
            it.idModeClassification?.let { typeOption ->
                when (typeOption) {
                    //Tipo manual
                    MODE_MANUAL -> {
                        // Needs a context to inflate the confirmation layout and a field type to
                        // choose validation and masks. If either is missing, this block is
                        // skipped.
                        context?.let { c ->
                            it.idTypeFieldResponse?.let { typeField ->
                                val layoutInflaterAndroid = c.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                // A fresh confirmation view is inflated on every save, so the
                                // masks added below attach to a new field each time and never pile
                                // up on the same one.
                                val mView = layoutInflaterAndroid.inflate(R.layout.alert_confirmation_question_value, null)
                                edtMessage = mView.findViewById(R.id.edt_identifier)
                                val btnCodeConfirmation: ImageButton = mView.findViewById(R.id.btn_code_confirmation)

                                // Copies the main field's keyboard type and input filters,
                                // including length limits and all-caps, so the confirmation field
                                // accepts the same kind of input.
                                edtMessage?.inputType = edtFreeAnswer!!.inputType
                                edtMessage?.filters = edtFreeAnswer?.filters

                                // Each branch sets freeAnswer to the trimmed value when it passes
                                // the type's check and to null otherwise. Masked branches also
                                // give the confirmation field the same pattern as the main field,
                                // so the exact string comparison in onConfirmResponse compares
                                // text formatted the same way.
                                when (typeField) {
                                    //numerico
                                    FIELD_TYPE_NUMBER -> {
                                        // Number answers are checked only for emptiness. An empty
                                        // field becomes null, which the save steps below treat as
                                        // nothing to store.
                                        response.freeAnswer = if (TextUtils.isEmpty(value)) null else value
                                    }
                                    //date
                                    FIELD_TYPE_DATE -> {
                                        response.freeAnswer = if (ValidateUtils.isValidDate(value)) {
                                            value
                                        } else {
                                            null
                                        }
                                        // Same date pattern as the main field, so a re-typed date
                                        // formats identically to the original.
                                        edtMessage?.addTextChangedListener(MaskUtils.mask("##/##/####", edtMessage!!))
                                    }
                                    //date maior idade
                                    FIELD_TYPE_DATE_MAJOR -> {
                                        response.freeAnswer = if (ValidateUtils.isValidMajorDate(value)) {
                                            value
                                        } else {
                                            null
                                        }

                                        edtMessage?.addTextChangedListener(MaskUtils.mask("##/##/####", edtMessage!!))
                                    }
                                    //CEP
                                    FIELD_TYPE_CEP -> {
                                        response.freeAnswer = if (ValidateUtils.isValidCEP(value)) {
                                            value
                                        } else {
                                            null
                                        }
                                        edtMessage?.addTextChangedListener(MaskUtils.mask("##.###-###", edtMessage!!))
                                    }
                                    //Telefone
                                    FIELD_TYPE_TELEPHONE -> {
                                        // Validation uses the unmasked digits, but the stored
                                        // freeAnswer is the masked text the user sees.
                                        val rawNumberPhone = MaskUtils.unmask(value)

                                        response.freeAnswer = if (ValidateUtils.isValidNumberPhone(rawNumberPhone, 10)) {
                                            value
                                        } else {
                                            null
                                        }
                                        // Same telephone mask as the main field, so confirmation
                                        // input is formatted the same way as the original.
                                        edtMessage?.addTextChangedListener(MaskUtils.mask("(##)####-####", edtMessage!!))
                                    }
                                    //Celular
                                    FIELD_TYPE_CELPHONE -> {
                                        val rawNumberPhone = MaskUtils.unmask(value)

                                        response.freeAnswer = if (ValidateUtils.isValidNumberPhone(rawNumberPhone, 11)) {
                                            value
                                        } else {
                                            null
                                        }
                                        edtMessage?.addTextChangedListener(MaskUtils.mask("(##)#####-####", edtMessage!!))
                                    }
                                    //Email
                                    FIELD_TYPE_EMAIL -> {
                                        // The email branch adds no mask to the confirmation field.
                                        // It relies only on the input type and filters copied
                                        // above.
                                        response.freeAnswer = if (ValidateUtils.isValidEmail(value)) {
                                            value
                                        } else {
                                            null
                                        }
                                    }
                                    //CPF
                                    FIELD_TYPE_CPF -> {
                                        // The CPF is checked unmasked, but the answer keeps its
                                        // punctuation. The confirmation field gets the same mask.
                                        val rawCPF = MaskUtils.unmask(value)
                                        response.freeAnswer = if (ValidateUtils.ValidationDocument.isValidCPF(rawCPF)) {
                                            value
                                        } else {
                                            null
                                        }
                                        edtMessage?.addTextChangedListener(MaskUtils.mask("###.###.###-##", edtMessage!!))
                                    }
                                    //Money
                                    FIELD_TYPE_MONEY -> {
                                        val rawMoney = MaskUtils.unmask(value)
                                        // Money is checked on the unmasked value but stored as the
                                        // formatted currency text. The confirmation field gets the
                                        // same currency watcher, so both texts format alike.
                                        response.freeAnswer = if (ValidateUtils.isValidMoney(rawMoney)) {
                                            value
                                        } else {
                                            null
                                        }
                                        edtMessage?.addTextChangedListener(MaskUtils.CurrencyFormatWatcher(edtMessage!!, NumberFormat.getCurrencyInstance(), DecimalFormatSymbols()))
                                    }
                                    //Decimal
                                    FIELD_TYPE_DECIMAL_1 -> {
                                        response.freeAnswer = if (TextUtils.isEmpty(value)) null else value
                                        // The decimal watchers differ only by their last argument
                                        // (1, 2 or 3), matching the watcher each type receives in
                                        // onQuestionLoaded.
                                        edtMessage?.addTextChangedListener(MaskUtils.DecimalFormatWatcher(edtMessage!!, DecimalFormatSymbols(), 1))
                                    }
                                    //Decimal
                                    FIELD_TYPE_DECIMAL_2 -> {
                                        response.freeAnswer = if (TextUtils.isEmpty(value)) null else value
                                        edtMessage?.addTextChangedListener(MaskUtils.DecimalFormatWatcher(edtMessage!!, DecimalFormatSymbols(), 2))
                                    }
                                    //Decimal
                                    FIELD_TYPE_DECIMAL_3 -> {
                                        response.freeAnswer = if (TextUtils.isEmpty(value)) null else value
                                        edtMessage?.addTextChangedListener(MaskUtils.DecimalFormatWatcher(edtMessage!!, DecimalFormatSymbols(), 3))
                                    }
                                    //Text
                                    FIELD_TYPE_TEXT, FIELD_TYPE_TEXT_UPPERCASE -> {
                                        response.freeAnswer = if (TextUtils.isEmpty(value)) null else value
                                    }
                                    //Scanner
                                    FIELD_TYPE_CODE -> {
                                        // Code answers may come from a scanner, so the dialog
                                        // shows its own scan button.
                                        response.freeAnswer = if (TextUtils.isEmpty(value)) null else value
                                        btnCodeConfirmation.show()
                                        btnCodeConfirmation.setOnClickListener {
                                            // Routes the next scan result into the confirmation
                                            // field instead of the main answer.
                                            isConfirmation = true
                                            scannerCode()
                                        }
                                    }
                                    //DATE E HORA
                                    FIELD_TYPE_DATETIME -> response.freeAnswer = if (TextUtils.isEmpty(value)) null else value
                                }


                                // Debug log of the value to be stored, or an empty string when it
                                // is null.
                                Log.d("QuestionFragment.kt", response.freeAnswer ?: "")

                                // Confirmation is asked for only when the user is moving forward,
                                // the question's validateResponse is set and non-zero, and the
                                // field has text. In any other case the response is saved directly
                                // in the else branch.
                                if (!isBackPressed && it.validateResponse != null && it.validateResponse != 0 && edtFreeAnswer?.text.toString() != "") {
                                    // The original answer is hidden while the dialog is open, so
                                    // the value must be typed again rather than read off the
                                    // screen. Cancel and onConfirmResponse both make it visible
                                    // again.
                                    edtFreeAnswer?.visibility = View.INVISIBLE
                                    val dialog = showAlertKeyBoarShow(mView, getString(R.string.fragment_question_message_validation_question),
                                            getString(R.string.view_default_ok),
                                            getString(R.string.default_cancel),
                                            DialogInterface.OnClickListener { _, _ ->

                                                onConfirmResponse(callback, edtMessage!!, response)
                                                Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Confirmando o valor")
                                            },
                                            DialogInterface.OnClickListener { _, _ ->
                                                callback.onRequestCompleted(false)
                                                edtFreeAnswer?.visibility = View.VISIBLE
                                            })
                                    // Pressing the keyboard action in the confirmation field
                                    // confirms just like the OK button, then closes the dialog by
                                    // hand.
                                    edtMessage?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                                        override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                                            onConfirmResponse(callback, edtMessage!!, response)
                                            dialog.dismiss()
                                            return true
                                        }
                                    })

                                } else {
                                    // A null freeAnswer, meaning the field was empty or failed its
                                    // type check, is reported as success without calling the
                                    // presenter. Otherwise the result is whatever setResponse
                                    // returns.
                                    var resultResponse = true
                                    if (response.freeAnswer != null) {
                                        resultResponse = presenter!!.setResponse(response)
                                    }
                                    callback.onRequestCompleted(resultResponse)
                                }
                            }
                        }
                        // Returning here keeps the default success callback at the end of the
                        // method from also running.
                        return
                    }
                    //Seleção única
                    MODE_SELECTION -> {

                        // RadioGroup reports -1 when nothing is checked. Any other id is an option
                        // id, because createElement gives each radio button its option id.
                        if (rgAnswer?.checkedRadioButtonId != -1) {
                            response.idInteractionModelQuestionOption = rgAnswer?.checkedRadioButtonId
                        } else {
                            response.idInteractionModelQuestionOption = null
                        }

                        // With no selection nothing is saved and the callback still gets true.
                        // Otherwise it gets the result of setResponse.
                        var resultResponse = true
                        if (response.idInteractionModelQuestionOption != null) {
                            resultResponse = presenter!!.setResponse(response)
                        }
                        callback.onRequestCompleted(resultResponse)
                        return
                    }
                    //Multiseleção
                    MODE_MULTISELECTION -> {


                        // Each option's checkbox is found by using the option id as its view id.
                        // If the lookup or cast fails, for example because the view is gone, the
                        // exception is caught, that option is skipped and the loop continues.
                        it.interactionModelQuestionOption!!.forEach {
                            try {
                                val checkBox = view?.findViewById<View>(it.idInteractionModelQuestionOption!!) as CheckBox
                                if (checkBox.isChecked) {
                                    val responseMulti = InteractionItemResponseEntity()
                                    responseMulti.idInteractionModelQuestionOption = it.idInteractionModelQuestionOption
                                    listResponts.add(responseMulti)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        var resultResponse = true
                        // All checked options are saved together in one setResponse call. If none
                        // is checked nothing is saved and success is reported.
                        if (!listResponts.isEmpty()) {
                            resultResponse = presenter!!.setResponse(listResponts)
                        }
                        callback.onRequestCompleted(resultResponse)
                        return
                    }
                    else -> {}
                }
            }
        }

        // Reached when there is no question, its mode is null or the mode matches none of the
        // three branches.
        callback.onRequestCompleted(true)
    }

    /**
     * Valida se o usuário confirmou
     */
    private fun onConfirmResponse(callback: SaveItemCallback, edtValidation: EditText, response: InteractionItemResponseEntity) {
        // Untrimmed text is compared with the confirmation text, so stray spaces make the two
        // differ. For example, "123 " and "123" count as different.
        val value = edtFreeAnswer?.text.toString()

        if (value == edtValidation.text.toString()) {

            // On a match the response built in saveItem is stored unless its freeAnswer is null,
            // in which case success is reported with nothing stored.
            val resultResponse = if (response.freeAnswer != null) {
                presenter!!.setResponse(response)
            } else {
                true
            }
            callback.onRequestCompleted(resultResponse)
        } else {

            // On a mismatch the error text is set, a snackbar shows it, and the save is reported
            // as failed so the user stays on this question.
            error = getString(R.string.fragment_question_error_validation_question)
            showSnackBar(getString(R.string.fragment_question_error_validation_question), view)

            callback.onRequestCompleted(false)

            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Valores diferentes na confirmação da resposta")
        }

        // Runs on both outcomes and undoes the hiding done in saveItem before the dialog opened.
        edtFreeAnswer?.visibility = View.VISIBLE
    }

    /**
     * Scanner
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // parseActivityResult returns null for results that are not scanner results. Those are
        // handed on to super unchanged.
        val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (scanResult != null) {
            // Null contents means the scan was cancelled or failed, which the else branch reports
            // with a toast.
            if (scanResult.contents != null) {
                // The text written to the field comes from the result intent's SCAN_RESULT extra,
                // not from scanResult.contents.
                val resultScanner = data?.getStringExtra("SCAN_RESULT")

                when (isConfirmation) {
                    false -> {
                        // Setting the main field runs the TextWatcher, so a scanned code
                        // immediately updates isDone.
                        edtFreeAnswer?.setText(resultScanner)
                        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Recebendo valor do Scanner: $resultScanner")
                    }
                    else -> {
                        // Fills the confirmation field of the open dialog. edtMessage is the field
                        // from the latest saveItem call.
                        edtMessage?.setText(resultScanner)
                        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Recebendo valor de confirmação do Scanner: $resultScanner")
                    }
                }


            } else {
                Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Scanner Cancelado")
                Toast.makeText(context, getString(R.string.default_canceled_or_fail_scanner), Toast.LENGTH_LONG).show()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Starting the scan through forSupportFragment sends the result back to this fragment's
     * onActivityResult. isConfirmation must already be set by the caller.
     */
    private fun scannerCode() {
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Scanner Code")

        // Accepts every barcode format, uses camera 0, beeps on success and does not return an
        // image of the barcode.
        IntentIntegrator.forSupportFragment(this)
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setPrompt(getString(R.string.fragment_question_scanner_name))
                .setCameraId(0)
                .setBeepEnabled(true)
                .setBarcodeImageEnabled(false)
                .initiateScan()
    }

    /**
     * PRESENTER ACTIONS
     */
    override fun onQuestionLoaded(entity: InteractionModelQuestionEntity?) {
        // A null question, or one without a classification mode, leaves the screen as inflated.
        entity?.let {
            if (it.idModeClassification != null) {

                Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Load Question: $entity")

                // The spoken text is the description with the observation appended directly and no
                // separator. For example, "Idade?" and "Em anos" become "Idade?Em anos".
                var questionText = it.des
                tvQuestion?.text = it.des

                if (!it.obs.isNullOrEmpty()) {
                    tvQuestionObs?.text = it.obs
                    questionText += it.obs
                    tvQuestionObs?.show()
                }
                initTTS(questionText)
                // Default error shown while the question is unanswered. The selection modes
                // replace it with their own message below.
                error = getString(R.string.fragment_error_uncompleted_default)

                // Sets up only the widgets for the question's mode. The others keep their
                // visibility from the layout.
                when (it.idModeClassification) {
                //Tipo manual
                    MODE_MANUAL -> {
                        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Tipo manual")
                        edtFreeAnswer?.visibility = View.VISIBLE

                        // Each field type sets the keyboard type and may add a formatting watcher
                        // and a length filter. Assigning filters replaces any earlier array rather
                        // than adding to it. saveItem copies the resulting input type and filters
                        // onto the confirmation field.
                        it.idTypeFieldResponse?.let { typeResponse ->
                            when (typeResponse) {
                                //Numeric
                                FIELD_TYPE_NUMBER -> {
                                    edtFreeAnswer?.inputType = InputType.TYPE_CLASS_NUMBER
                                }
                            //Moeda
                                FIELD_TYPE_MONEY -> {
                                    edtFreeAnswer?.inputType = InputType.TYPE_CLASS_NUMBER
                                    // The currency watcher rewrites the text as it is typed, and
                                    // each rewrite is checked again by the validation watcher from
                                    // initViews.
                                    edtFreeAnswer?.addTextChangedListener(MaskUtils.CurrencyFormatWatcher(edtFreeAnswer!!, NumberFormat.getCurrencyInstance(), DecimalFormatSymbols()))
                                }
                            //Decimal
                                FIELD_TYPE_DECIMAL_1 -> {
                                    // Decimal fields allow a sign and a decimal point. The last
                                    // argument of DecimalFormatWatcher (1, 2 or 3) is the only
                                    // difference between the three branches.
                                    edtFreeAnswer?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                                    edtFreeAnswer?.addTextChangedListener(MaskUtils.DecimalFormatWatcher(edtFreeAnswer!!, DecimalFormatSymbols(), 1))
                                }
                            //Decimal
                                FIELD_TYPE_DECIMAL_2 -> {
                                    edtFreeAnswer?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                                    edtFreeAnswer?.addTextChangedListener(MaskUtils.DecimalFormatWatcher(edtFreeAnswer!!, DecimalFormatSymbols(), 2))
                                }
                            //Decimal
                                FIELD_TYPE_DECIMAL_3 -> {
                                    edtFreeAnswer?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                                    edtFreeAnswer?.addTextChangedListener(MaskUtils.DecimalFormatWatcher(edtFreeAnswer!!, DecimalFormatSymbols(), 3))
                                }
                            //date
                                FIELD_TYPE_DATE -> {
                                    edtFreeAnswer?.inputType = InputType.TYPE_CLASS_DATETIME
                                    edtFreeAnswer?.addTextChangedListener(MaskUtils.mask("##/##/####", edtFreeAnswer!!))
                                    // Limit of 10, which equals the character count of the mask
                                    // "##/##/####".
                                    edtFreeAnswer?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
                                }
                            //date maior idade
                                FIELD_TYPE_DATE_MAJOR -> {
                                    edtFreeAnswer?.inputType = InputType.TYPE_CLASS_DATETIME
                                    edtFreeAnswer?.addTextChangedListener(MaskUtils.mask("##/##/####", edtFreeAnswer!!))
                                    edtFreeAnswer?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
                                }
                            //CEP
                                FIELD_TYPE_CEP -> {
                                    edtFreeAnswer?.inputType = InputType.TYPE_CLASS_NUMBER
                                    edtFreeAnswer?.addTextChangedListener(MaskUtils.mask("##.###-###", edtFreeAnswer!!))
                                    // Limit of 10, which equals the character count of the mask
                                    // "##.###-###".
                                    edtFreeAnswer?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
                                }
                            //Telefone
                                FIELD_TYPE_TELEPHONE -> {
                                    edtFreeAnswer?.inputType = InputType.TYPE_CLASS_NUMBER
                                    edtFreeAnswer?.addTextChangedListener(MaskUtils.mask("(##)####-####", edtFreeAnswer!!))
                                    // Limit of 13, which equals the character count of
                                    // "(##)####-####".
                                    edtFreeAnswer?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(13))
                                }
                            //Celular
                                FIELD_TYPE_CELPHONE -> {
                                    edtFreeAnswer?.inputType = InputType.TYPE_CLASS_NUMBER
                                    edtFreeAnswer?.addTextChangedListener(MaskUtils.mask("(##)#####-####", edtFreeAnswer!!))
                                    // Limit of 14, which equals the character count of
                                    // "(##)#####-####". The CPF mask "###.###.###-##" below is
                                    // also 14 characters long.
                                    edtFreeAnswer?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(14))
                                }
                            //cpf
                                FIELD_TYPE_CPF -> {
                                    edtFreeAnswer?.inputType = InputType.TYPE_CLASS_NUMBER
                                    edtFreeAnswer?.addTextChangedListener(MaskUtils.mask("###.###.###-##", edtFreeAnswer!!))
                                    edtFreeAnswer?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(14))
                                }
                            //Text
                                FIELD_TYPE_TEXT_UPPERCASE -> {
                                    edtFreeAnswer?.inputType = InputType.TYPE_CLASS_TEXT or
                                            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                                            InputType.TYPE_TEXT_VARIATION_FILTER

                                    // The filter array holds only AllCaps, so upper-case text has
                                    // no length limit.
                                    edtFreeAnswer?.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
                                }
                            //Scanner
                                FIELD_TYPE_CODE -> {
                                    // Code questions keep normal text input and add the scan
                                    // button, whose result fills this field.
                                    btnCode?.show()
                                }
                            //Data e hora
                                FIELD_TYPE_DATETIME -> {
                                    btnDatetimePicker?.show()
                                    // Pre-fills the current moment in the same pattern as the
                                    // picker. Because the TextWatcher is already registered, this
                                    // can mark the answer as done before the user does anything.
                                    edtFreeAnswer?.setText(SimpleDateFormat("dd/MM/yyyy HH:mm").format(Date()))
                                }
                                else -> {}
                            }
                        }

                    }
                //Seleção única
                    MODE_SELECTION -> {
                        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Tipo seleção unica")
                        error = getString(R.string.activity_interaction_select_at_least_one_option)
                        rgAnswer?.visibility = View.VISIBLE
                        // Any checked change sets isDone. Nothing here resets it to false, since
                        // the user cannot uncheck a radio button inside a group.
                        rgAnswer?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                                isDone = true
                            }
                        })

                        // Adds one radio button per option, with the option id as its view id.
                        // saveItem, onResponseLoaded and getNextSequence all rely on that id.
                        it.interactionModelQuestionOption?.forEach {
                            rgAnswer?.addView(createElement(RadioButton::class.java.name, it))
                        }

                    }
                //Multiseleção
                    MODE_MULTISELECTION -> {
                        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Tipo multiseleção")
                        error = getString(R.string.activity_interaction_select_at_least_one_option)
                        // Each checkbox gets its own listener, and all of them are added to
                        // llQuestionContent rather than to the radio group.
                        it.interactionModelQuestionOption?.forEach { option ->
                            val mView = createElement(CheckBox::class.java.name, option)

                            (mView as CheckBox).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                                override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {

                                    // Checking any box is enough to mark the question as done.
                                    if (checked) {
                                        isDone = true
                                    } else {
                                        // After an uncheck, all the question's options are scanned
                                        // by view id, and the scan stops at the first box still
                                        // checked. The outer `it` is the question entity, because
                                        // forEach names its element option.
                                        var countCheck = false
                                        run loop@{
                                            it.interactionModelQuestionOption!!.forEach {
                                                it.idInteractionModelQuestionOption?.let {
                                                    val checkBox = view?.findViewById<View>(it) as CheckBox
                                                    if (checkBox.isChecked) {
                                                        countCheck = true
                                                        return@loop
                                                    }
                                                }
                                            }
                                        }

                                        // isDone stays true only if at least one box remains
                                        // checked.
                                        isDone = countCheck

                                        if (!countCheck) {
                                            // When the last box is unchecked, the presenter is
                                            // asked to delete the question's saved responses, so
                                            // stale choices are not kept.
                                            presenter?.delResponses()
                                        }

                                    }
                                }
                            })

                            llQuestionContent?.addView(mView)
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores saved answers into widgets that onQuestionLoaded must already have created, because
     * the lookups use option ids as view ids. An empty list changes nothing.
     */
    override fun onResponseLoaded(entities: List<InteractionItemResponseEntity>) {
        if (entities.isNotEmpty()) {
            presenter!!.getInteractionModelQuestionEntity().let {
                when (it.idModeClassification) {
                //Tipo manual
                    MODE_MANUAL -> edtFreeAnswer?.setText(entities[0].freeAnswer)
                //Tipo unico
                    MODE_SELECTION -> rgAnswer?.check(entities[0].idInteractionModelQuestionOption!!)
                //Multiseleção
                    MODE_MULTISELECTION -> {
                        // Checks each saved option's box. Unknown ids or failed casts are caught
                        // and skipped, and each check fires that box's listener.
                        entities.forEach {
                            try {
                                val checkBox = view?.findViewById<View>(it.idInteractionModelQuestionOption!!) as CheckBox
                                checkBox.isChecked = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Picks the next step from the current answer: the chosen option for single selection, the sum
     * of option weights for multi-selection, or the question's sequenceFlow for manual entry. It
     * returns null when nothing applies.
     */
    override fun getNextSequence(): InteractionModelQuestionOptionSequenceEntity? {
        presenter?.getInteractionModelQuestionEntity()?.let {
            when (it.idModeClassification) {
            //Tipo especifico
                MODE_SELECTION -> {
                    try {
                        var sequence: InteractionModelQuestionOptionSequenceEntity? = null
                        // With no radio button checked, sequence stays null. Any exception during
                        // the lookup also yields null.
                        if (rgAnswer?.checkedRadioButtonId != -1) {
                            sequence = presenter!!.getSequenceByQuestionOption(rgAnswer!!.checkedRadioButtonId)
                        }
                        return sequence
                    } catch (e: Exception) {
                        return null
                    }
                }
            //Tipo soma
                MODE_MULTISELECTION -> {

                    // Adds weightSequence for every checked box. For example, with checked weights
                    // 2 and 4 the sum is 6, and getSequenceBySumWeight(6) is called.
                    var valueSumChecked = 0

                    it.interactionModelQuestionOption!!.forEach { option ->
                        try {
                            val checkBox = view?.findViewById<View>(option.idInteractionModelQuestionOption!!) as CheckBox
                            if (checkBox.isChecked) {
                                valueSumChecked += option.weightSequence!!
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A sum of 0, whether because nothing is checked or because the checked
                    // weights add to zero, gives no next sequence.
                    if (valueSumChecked != 0) {
                        return presenter!!.getSequenceBySumWeight(valueSumChecked)
                    } else {
                        return null
                    }
                }
            //Tipo sequencia simples
                MODE_MANUAL -> {

                    // Manual questions move by the question's sequenceFlow. When it is null,
                    // control falls through to the final return null.
                    it.sequenceFlow?.let {
                        return presenter!!.getSequenceByOrigin(it)
                    }

                }
                else -> {}
            }
        }

        return null
    }

    /**
     * UTILIES
     */
    private fun createElement(type: String, entity: InteractionModelQuestionOptionEntity?): View? {
        // Builds a RadioButton or CheckBox whose view id is the option id and whose label is the
        // option's description. It returns null for a null option, a null id or any other type
        // name.
        entity?.let {
            if (it.idInteractionModelQuestionOption != null) {
                if (type == RadioButton::class.java.name) {
                    val r = RadioButton(activity)
                    r.id = it.idInteractionModelQuestionOption!!
                    r.text = it.des

                    return r
                }

                if (type == CheckBox::class.java.name) {
                    val chk = CheckBox(activity)
                    chk.id = it.idInteractionModelQuestionOption!!
                    chk.text = it.des

                    return chk
                }
            }
        }

        return null
    }

    /**
     * The fragment passes itself as the presenter's QuestionView.
     */
    private fun createPresenter(): QuestionPresenter = QuestionPresenterImpl(this)
}
