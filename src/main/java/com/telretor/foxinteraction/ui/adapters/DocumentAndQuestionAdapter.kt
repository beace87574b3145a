/*
 * Shows a list of document and question entries under one header row that summarizes an
 * interaction: its start time and the current location's longitude, latitude and accuracy. When
 * the list is non-empty, adapter position 0 is the header, so each item lookup subtracts one from
 * the position, both when binding and when a click is passed to the optional listener. Document
 * entries show their response as an image and question entries show it as text, with the other
 * view hidden. The location is the only mutable state; updateHeader replaces it and rebinds only
 * the header row.
 */
package com.telretor.foxinteraction.ui.adapters

import android.location.Location
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.entities.system.documentandquestion.DocumentAndQuestionEntity
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity
import com.telretor.foxinteraction.service.firebase.FirebaseConsts
import com.telretor.foxinteraction.system.extensions.dateToString
import com.telretor.foxinteraction.system.extensions.fromHtml
import com.telretor.foxinteraction.system.extensions.gone
import com.telretor.foxinteraction.system.extensions.hexColor
import com.telretor.foxinteraction.system.extensions.highlightText
import com.telretor.foxinteraction.system.extensions.loadImage
import com.telretor.foxinteraction.system.extensions.show

/**
 * The data list is only read by position here and is never modified. The location may start as
 * null and is replaced through updateHeader.
 */
class DocumentAndQuestionAdapter(private val data: List<DocumentAndQuestionEntity>,
                                 private val dataInteraction: InteractionEntity,
                                 private var location: Location?,
                                 private val onClickListener: OnClickListener? = null)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val TAG = DocumentAndQuestionAdapter::class.java.simpleName
    }

    private var TYPE_HEADER = 0
    private val TYPE_ITEM = 1

    /**
     * A non-empty list gets one extra row for the header, so 3 entries give 4 rows. An empty list
     * gives zero rows, so no header is shown either.
     */
    override fun getItemCount(): Int
            = if (data.isNotEmpty())
        data.size + 1
    else
        data.size

    /**
     * onCreateViewHolder uses this type to choose between the header layout and the item layout.
     */
    override fun getItemViewType(position: Int): Int =
            if (isPositionHeader(position))
                TYPE_HEADER
            else
                TYPE_ITEM

    /**
     * Utilizado para validação.
     * Define se a posição é um cabeçalho.
     *
     * @param position posição
     * @return true : é um cabeçalho false : não é
     */
    private fun isPositionHeader(position: Int): Boolean
            = position == 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is VHItem) {
            // Row 1 maps to data[0], because row 0 is the header.
            val item = data[position-1]

            holder.tvStatement.text = item.statement

            // The table id decides which response view is visible. Both branches set the
            // visibility of both views because recycled holders may have shown the other entry
            // type before.
            when (item.idSystemTable) {
                FirebaseConsts.ID_SYSTEM_TABLE_DOCUMENT -> {
                    holder.ivDocumentResponse.show()
                    holder.tvResponse.gone()

                    // A response containing ".mp3" anywhere gets a fixed music note icon instead
                    // of having its value loaded as an image.
                    if (item.response != null && item.response!!.contains(".mp3")) {
                        holder.ivDocumentResponse.setImageDrawable(ContextCompat.getDrawable(holder.ivDocumentResponse.context, R.drawable.ic_music_note_black_48dp))
                    } else {
                        // A null response (a document not filled yet) shows loadImage's error image.
                        holder.ivDocumentResponse.loadImage(item.response)
                    }
                }
                FirebaseConsts.ID_SYSTEM_TABLE_QUESTION -> {
                    holder.tvResponse.show()
                    holder.ivDocumentResponse.gone()

                    holder.tvResponse.text = item.response
                }
            }
        } else if (holder is VHHeader) {
            // A longitude of exactly 0.0 is handled like a missing location: the "not possible"
            // text is passed through highlightText with the red color and then fromHtml.
            holder.tvLongitude.text =
                if (location != null && (location as Location).longitude != 0.0)
                    (location as Location).longitude.toString()
                else
                    holder.tvLongitude.context.getText(R.string.activity_interaction_details_of_interaction_not_possible)
                            .highlightText(holder.itemView.context.getString(R.color.md_red_700).hexColor())
                            .fromHtml()

            // Latitude follows the same rule: a null location or a value of exactly 0.0 shows the
            // highlighted "not possible" text.
            holder.tvLatitude.text =
                if (location != null && (location as Location).latitude != 0.0)
                    (location as Location).latitude.toString()
                else
                    holder.tvLatitude.context.getText(R.string.activity_interaction_details_of_interaction_not_possible)
                            .highlightText(holder.itemView.context.getString(R.color.md_red_700).hexColor())
                            .fromHtml()

            // A null start date sets the text to null, so the view shows nothing.
            holder.tvInitial.text = dataInteraction.dtInit?.dateToString("dd/MM/yyyy HH:mm:ss")

            // Accuracy above 20 is highlighted red, and 20 or below is highlighted green; for
            // example, 25.0 is red and 12.5 is green. Without a location the field is cleared.
            holder.tvAccuracy.text =
                if (location != null)
                    holder.tvAccuracy.context.getString(R.string.activity_interaction_details_of_interaction_accuracy, (location as Location).accuracy)
                            .highlightText(if ((location as Location).accuracy > 20)
                                holder.itemView.context.getString(R.color.md_red_700).hexColor()
                            else
                                holder.itemView.context.getString(R.color.md_green_700).hexColor())
                            .fromHtml()
                else
                    ""
        }
    }

    /**
     * Any view type other than TYPE_ITEM inflates the header layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = if (viewType == TYPE_ITEM) {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_document_and_question, parent, false)
        VHItem(v)
    } else {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_document_and_question_header, parent, false)
        VHHeader(v)
    }

    /**
     * Atualiza o cabeçalho, que possui as informações de localização.
     *
     * @param location localização atual do operador de campo que está em execução da interação.
     */
    fun updateHeader(location: Location) {
        this.location = location
        // Only row 0 is rebound, so item rows are not redrawn when the location changes.
        notifyItemChanged(0)
    }

    //view holder
    inner class VHItem(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
        /**
         * Each view is looked up on first access and then cached by its holder, so findViewById
         * runs at most once per view per holder.
         */
        val viewSeparator: View by lazy { itemView.findViewById<View>(R.id.v_separator) }
        val tvStatement: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_statement) }
        val ivDocumentResponse: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_document_response) }
        val tvResponse: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_response) }

        /**
         * The holder itself receives both clicks and long clicks for the whole row.
         */
        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        // Position 0 is the header, so items are shifted by one
        override fun onClick(v: View) {
            // adapterPosition is shifted by one to skip the header; a click while the position is
            // NO_POSITION is ignored, as it would index out of range.
            if (adapterPosition != RecyclerView.NO_POSITION) onClickListener?.onItemClick(data[adapterPosition - 1])
        }

        override fun onLongClick(v: View): Boolean {
            if (adapterPosition != RecyclerView.NO_POSITION) onClickListener?.onLongItemClick(data[adapterPosition - 1])

            // Returning true consumes the long press, so no click follows it on release.
            return true
        }
    }

    inner class VHHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLongitude: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_longitude) }
        val tvLatitude: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_latitude) }
        val tvInitial: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_initial) }
        val tvAccuracy: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_accuracy) }
    }

    /**
     * Both callbacks receive the entity behind the clicked row rather than its adapter position.
     */
    interface OnClickListener {
        fun onItemClick(data: DocumentAndQuestionEntity)
        fun onLongItemClick(data: DocumentAndQuestionEntity)
    }
}
