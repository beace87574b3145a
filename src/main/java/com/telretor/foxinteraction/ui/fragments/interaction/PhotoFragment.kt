package com.telretor.foxinteraction.ui.fragments.interaction

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.FloatingActionButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.entities.callbacks.SaveItemCallback
import com.telretor.foxinteraction.entities.system.document.DocumentEntity
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity
import com.telretor.foxinteraction.presenters.photo.PhotoPresenter
import com.telretor.foxinteraction.presenters.photo.PhotoPresenterImpl
import com.telretor.foxinteraction.system.extensions.show
import com.telretor.foxinteraction.system.mvp.PresenterHolder
import com.telretor.foxinteraction.system.util.HashUtils
import com.telretor.foxinteraction.system.util.IntentUtils
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity
import com.telretor.foxinteraction.ui.fragments.bases.BaseInteraction
import com.telretor.foxinteraction.ui.views.PhotoView

import java.io.File

/**
 * PhotoFragment
 *
 * Fragment para a interação de foto.
 */
class PhotoFragment: BaseInteraction(), PhotoView {

    //Variáveis UI
    private var ivPhoto: ImageView? = null
    private var fabCam: FloatingActionButton? = null
    private var fabDelete: FloatingActionButton? = null
    private var tvTitle: TextView? = null
    private var tvPhotoObs: TextView? = null
    private var pbPhoto: ProgressBar? = null
    private var edtObs: EditText? = null

    //Presenter
    private var presenter: PhotoPresenter? = null

    //File
    private var filePhoto: File? = null

    //Text to speak
    private var textToSpeak: String? = null


    /**
     * getIntent : Método usado para recuperar a Intent da Activity
     *
     * @return Retorna a intent da Activity recuperada do Fragment
     */
    override fun getIntent(): Intent {
        return activity.intent
    }

    /**
     * onCreateView :
     *
     * @param inflater Parâmetro usado para inflar o layout da view
     * @param container Container para que a nova View seja agrupada
     * @param savedInstanceState É usado para reiniciar as propriedades do fragmento vindo do estado salvo
     * @return O método retorna o layout da View.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_photo, container, false);
    }

    override fun create() { }

    /**
     * onViewCreated : Este método é chamado imediatamente após onCreateView.
     *
     * @param view Parâmetro usado para manipular os componentes da tela
     * @param savedInstanceState É usado para reiniciar as propriedades do fragmento vindo do estado salvo
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view!!)

        setError(getString(R.string.fragment_please_insert_photo_continue_process))

        //Crashlytics
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Iniciando Photo fragment")

        this.presenter = createPresenter()
        this.presenter!!.create()
    }

    /**
     * initViews : Método utilizado para pegar os componentes da view e manipulá-los no código
     *
     * Este método é chamado pelo método onViewCreated
     */
    private fun initViews(view: View) {
        this.ivPhoto = view.findViewById(R.id.iv_photo)
        this.fabCam = view.findViewById(R.id.fab_cam)
        this.fabDelete = view.findViewById(R.id.fab_delete)
        this.tvTitle = view.findViewById(R.id.tv_title)
        this.tvPhotoObs = view.findViewById(R.id.tv_photo_obs)
        this.pbPhoto = view.findViewById(R.id.pb_photo)
        this.fabDelete?.setOnClickListener { this.onClickDelete() }
        this.fabCam?.setOnClickListener { this.onClickCam() }
        this.edtObs = view.findViewById(R.id.edt_obs)
    }

    /**
     * onDestroyView : Este método é chamado quando a View enviada ao Fragment é destruida
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Este método é uma implementação de uma interface criada com o intuito de salvar o documento
     *
     * @param backPressed True se for quando o botao voltar for pressionado
     * @param callback Recebe o resultado do salvamento
     */
    override fun saveItem(backPressed: Boolean, callback: SaveItemCallback) {

        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Salvando item")

        // A mandatory interaction without a loaded photo fails the save and shows the error; the
        // activity check keeps getString from running on a detached fragment.
        if(this.presenter != null && !this.presenter!!.fileLoaded() && !this.isOptional()) {
            if (this.activity != null) {
                this.setError(this.getString(R.string.fragment_please_insert_photo_continue_process))
                Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Erro para salvar, item sem foto")
            }
            callback.onRequestCompleted(false)
            return
        }

        // With a photo loaded, an empty observation is stored as null rather than an empty string,
        // and the outcome depends on setDocument.
        if(this.presenter != null && this.presenter!!.fileLoaded()) {

            if ( this.presenter!!.setDocument(if ( this.edtObs?.text.toString().isNotEmpty() ) this.edtObs?.text.toString() else null, filePhoto) ) {
                callback.onRequestCompleted(true)
                Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Item salvo")

            } else {
                this.setError(this.getString(R.string.fragment_error_save_photo))
                callback.onRequestCompleted(false)
                Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Erro para salvar imagem")
            }
            return
        }
        // Reached only when no photo is loaded and the interaction is optional, so saving succeeds
        // with nothing to store.
        callback.onRequestCompleted(true)
    }

    /**
     * onActivityResult : Recebe o retorno da activity da câmera ou da galeria
     *
     * @param requestCode Indentificador de requisicao da Activity
     * @param resultCode Resultado retornado pela Activity
     * @param data Intent com os dados resultantes da activity
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Activity result da foto")

        // 5 é o código usado em onClickCam para abrir a câmera/galeria
        if (requestCode == 5) {
            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Código correto")
            // The progress bar is shown for every result with this code; each branch below hides
            // it again, either directly or through setPhoto.
            this.pbPhoto?.visibility = View.VISIBLE
            if (resultCode == Activity.RESULT_OK) {
                Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Result Ok")
                if (data?.data == null) {

                    this.fabDelete?.visibility = View.VISIBLE
                    // With no Uri in the result, the capture went to the output file prepared in
                    // onClickCam, so filePhoto already points at it; it is compressed before being
                    // shown.
                    presenter!!.compressImage(this.filePhoto)
                    this.setPhoto(filePhoto)
                    this.setDone(true)
                    Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set foto")
                } else {
                    // A Uri in the result means a gallery pick: the chosen image replaces the
                    // prepared file, and filePhoto is repointed at its resolved path when there is
                    // one; an image with no file path is copied into the prepared file.
                    val uri: Uri? = data.data
                    if(uri != null) {
                        val pathFromURI: String? = this.getPathFromURI(uri)
                        if (pathFromURI != null) this.filePhoto = File(pathFromURI)
                        else activity.contentResolver.openInputStream(uri).use { input -> this.filePhoto!!.outputStream().use { input.copyTo(it) } }
                    }

                    this.fabDelete?.visibility = View.VISIBLE
                    this.setPhoto(uri)
                    this.setDone(true)
                    Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set foto")
                }

            } else {
                Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Result Nok")
                // A cancelled or failed pick resets the preview and marks the interaction not
                // done, so a mandatory one shows the error again.
                this.ivPhoto?.setImageResource(R.drawable.placeholder)
                this.pbPhoto?.visibility = View.GONE
                this.setDone(false)

                if(!this.isOptional())
                    this.setError(this.getString(R.string.fragment_please_insert_photo_continue_process))
            }

        }
    }

    /**
     * onClickCam : Método usado para abrir a câmera ou a galeria do dispositivo
     *
     * Este método é chamado pelo método initViews quando for clicado no button
     */
    fun onClickCam() {

        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Clique na camera")

        /*
        Verifica se existe uma imagem salva e, caso positivo, pergunta ao usuário se ele deseja exclui-la.
       */
        if(this.presenter?.fileLoaded()!!) { //Tem imagem

            this.showConfirmationDialog(this.getString(R.string.default_attention),
                    this.getString(R.string.fragment_change_current_image), this.getString(R.string.default_yes),
                    this.getString(R.string.default_cancel),

                    DialogInterface.OnClickListener{ dialog, _ ->
                        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Deseja trocar foto atual")
                        this.setDone(false)
                        // The loaded flag is cleared before the recursive call so that the second
                        // pass goes straight to opening the camera or gallery.
                        this@PhotoFragment.presenter!!.setFileLoaded(false)
                        this.ivPhoto?.setImageBitmap(null) //Seta a imagem vazia
                        this.presenter!!.deleteDocument()
                        this.fabDelete?.visibility = View.GONE
                        this.onClickCam()
                    }, null)
        } else {

            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Tirar foto")

            //Cria o arquivo que será salvo
            val folder : String = presenter?.createPath()!!
            // A generated name gives each capture its own file inside the presenter's folder.
            val tempName = "${HashUtils.generateHash(activity)}.dat"
            this.filePhoto = File(folder, tempName)

            // The file is handed to the picker intent as the capture target, which is why a camera
            // result can arrive without data.
            this.startActivityForResult(IntentUtils.getPickImageIntent(context, this.filePhoto), 5)
        }
    }

    /**
     * onClickDelete : Método usado para perguntar se o usuário quer deletar ou não a imagem vigente
     *
     * Este método é chamado pelo método initViews quando o button é clicado
     */
    fun onClickDelete(){
        showConfirmationDialog(this.getString(R.string.default_attention),
                this.getString(R.string.fragment_delete_document),  this.getString(R.string.default_yes),
                this.getString(R.string.default_cancel),
                DialogInterface.OnClickListener { dialogInterface, i ->
                    Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Excluir foto")
                    this.setDone(false)
                    this.pbPhoto?.visibility = View.VISIBLE
                    // Clearing the loaded flag makes a later save treat the interaction as having
                    // no photo.
                    this.presenter!!.setFileLoaded(false)
                    this.ivPhoto?.setImageResource(R.drawable.placeholder) //Seta a imagem vazia
                    this.presenter!!.deleteDocument()
                    this.pbPhoto?.visibility = View.GONE
                    this.fabDelete?.visibility = View.GONE
                }, null)
    }

    /**
     * setPhoto : Método para exibir a imagem na tela
     *
     * @param file File com o arquivo da imagem salva
     */
    override fun setPhoto(file : File?) {

        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Setando foto tipo file")
        Glide.with(activity)
                .load(file)
                .asBitmap()
                .centerCrop()
                .into(ivPhoto)
        this.pbPhoto?.visibility = View.GONE
        // Marking the file loaded is what saveItem and onClickCam later check, so every path that
        // shows a photo goes through setPhoto.
        this.presenter!!.setFileLoaded(true)
    }

    /**
     * setPhoto : Método para exibir a imagem na tela
     *
     * @param uri Uri da imagem salva na galeria
     */
    override fun setPhoto(uri: Uri?) {

        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Setando foto tipo uri")

        Glide.with(activity)
                .load(uri)
                .asBitmap()
                .centerCrop()
                .into(ivPhoto)
        this.pbPhoto?.visibility = View.GONE
        this.presenter!!.setFileLoaded(true)
    }

    /**
     * onLoadDocument : Carrega na tela os dados de um documento salvo
     *
     * @param entity Documento com a observação e o caminho da imagem
     */
    override fun onLoadDocument(entity: DocumentEntity) {
        this.edtObs?.setText(entity.obs)

        // Both null and empty paths mean the saved document has no image, so only the observation
        // is restored.
        if(entity.filePath != null && entity.filePath != "") {

            this.filePhoto = File(entity.filePath!!)
            this.setPhoto(filePhoto!!)
            this.fabDelete?.visibility = View.VISIBLE
            this.setDone(true)

            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Load Document: " + entity.toString())
        }
    }

    /**
     * createPresenter : método para criar o presenter da view para que as lógicas sejam feitas no presenters
     *
     * this(PhotoView) : Este método possui declarado em sua assinatura o parâmetro `this`,
     * para que a classe seja passada para o presenter sendo PhotoView
     *
     * @return Presenter criado e passado para a variavel
     */
    private fun createPresenter() : PhotoPresenter {
        // An existing presenter from PresenterHolder is reused and rebound to this view, so its
        // state, such as the loaded flag, outlives a recreated fragment; otherwise a new one is
        // created.
        var presenter : PhotoPresenter? = PresenterHolder.getInstance().getPresenter(PhotoPresenter::class.java)
        if(presenter != null) {
            presenter.setView(this)
        } else {
            presenter = PhotoPresenterImpl(this)
        }
        return presenter
    }

    /**
     * setTitle : Seta o titulo da interação
     *
     * @param title Recebe o titulo que será setado
     */
    override fun setTitle(title: String) {
        this.tvTitle?.text = title
        // The spoken text starts with the title; setObs appends the observation to it directly,
        // with no separator.
        this.textToSpeak = title
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set title: " + title)

    }

    /**
     * setObs : Seta a descrição/observação para a interação
     *
     * @param obs Recebe a descrição que será apresentado para o usuário
     */
    override fun setObs(obs: String?) {
        // Null or empty observations leave the observation view in its current state and add
        // nothing to the spoken text.
        if(!obs.isNullOrEmpty()) {
            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, TAG, "Set obs: " + obs)

            this.tvPhotoObs?.text = obs
            this.textToSpeak+=obs
            this.tvPhotoObs?.show()
        }
    }

    override fun textToSpeak() {
        this.initTTS(textToSpeak)
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row. It returns null when the query yields no cursor, no row or a null path.
     */
    fun getPathFromURI(contentUri: Uri): String? {
        var result: String? = null
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = activity.contentResolver.query(contentUri, proj, null, null, null) ?: return null
        // Only the first row is read; a Uri refers to a single image.
        if (cursor.moveToFirst()) {
            val column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            result = cursor.getString(column_index)
        }
        cursor.close()
        return result
    }

    override fun getNextSequence(): InteractionModelQuestionOptionSequenceEntity?
            = this.presenter?.nextSequence
}
