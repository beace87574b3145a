package com.telretor.foxinteraction.ui.customview

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button

import com.telretor.foxinteraction.R

/**
 * Full-screen dialog to sign on. Confirming hands the drawing to the listener and leaves the
 * dialog open: the caller dismisses it once the image is saved.
 */
class SignatureDialog(context: Context) : Dialog(context) {

    fun interface OnDoneListener {
        fun onDone(canvasView: CanvasView)
    }

    private var onDoneListener: OnDoneListener? = null

    fun setOnDoneListener(listener: OnDoneListener) {
        onDoneListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(context.getString(R.string.ui_signature_title))
        setContentView(R.layout.dialog_signature)
        // Set after setContentView so the dialog fills the screen. The window is nullable, hence
        // the safe call.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The layout must contain this view; each button below captures it.
        val canvasView = findViewById<CanvasView>(R.id.v_signature)
        findViewById<Button>(R.id.btn_signature_clear).setOnClickListener { canvasView.clear() }
        findViewById<Button>(R.id.btn_signature_cancel).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btn_signature_confirm).setOnClickListener {
            // Confirming with an empty canvas, or with no listener set, does nothing, and the
            // dialog stays open.
            if (!canvasView.isEmpty) onDoneListener?.onDone(canvasView)
        }
    }
}
