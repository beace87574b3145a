/*
 * Binds a fixed list of interaction sync status entities to RecyclerView rows and reports taps on
 * a row back to an optional listener. For each row, onBindViewHolder fills the title, identifier
 * value and observation with the search text highlighted through HTML markup. It also loads the
 * entity icon, picks a coloured status label from the entity status, and shows a computer or
 * smartphone icon depending on the origin. The list and the search text are set once at
 * construction, and both binding and clicks read the same list by position.
 */
package com.telretor.foxinteraction.ui.adapters

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.database.tables.InteractionTable
import com.telretor.foxinteraction.entities.system.interactionsyncstatus.InteractionSyncStatusEntity
import com.telretor.foxinteraction.system.Consts
import com.telretor.foxinteraction.system.extensions.fromHtml
import com.telretor.foxinteraction.system.extensions.gone
import com.telretor.foxinteraction.system.extensions.hexColor
import com.telretor.foxinteraction.system.extensions.highlightText
import com.telretor.foxinteraction.system.extensions.loadImage
import com.telretor.foxinteraction.system.extensions.show
import com.telretor.foxinteraction.system.util.ColorUtils
import com.telretor.foxinteraction.system.util.HtmlUtils
import com.telretor.foxinteraction.system.util.TextUtils

/**
 * The data list is read by index in binding and in clicks, and its size is the item count. When
 * onClickListener is null, taps are still consumed but nothing is reported. searchText is applied
 * again on every bind.
 */
class SyncAdapter(
    private val data: List<InteractionSyncStatusEntity>,
    private val onClickListener: OnClickListener?,
    private val searchText: String
) : RecyclerView.Adapter<SyncAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_sync, parent, false)
        return Holder(itemView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        // highlightTextSearch marks matches of searchText in the identifier with the highlight
        // colour as HTML, which fromHtml turns into styled text.
        holder.tvTitle.text = HtmlUtils.fromHtml(TextUtils.highlightTextSearch(searchText, item.identifier, ColorUtils.getColor(holder.itemView.resources, R.color.default_highlight_text_search_color)))

        // A null or empty value hides the view with gone so it takes no space. The show call is
        // needed because a recycled holder may still be hidden from an earlier item.
        if (!item.identifierValue.isNullOrEmpty()) {
            holder.tvIdentifierValue.text = HtmlUtils.fromHtml(TextUtils.highlightTextSearch(searchText, item.identifierValue, holder.itemView.resources))
            holder.tvIdentifierValue.show()
        } else {
            holder.tvIdentifierValue.gone()
        }

        holder.ivIcon.loadImage(item.icon)
        holder.tvObs.text = HtmlUtils.fromHtml(TextUtils.highlightTextSearch(searchText, item.interactionObs, holder.itemView.resources))

        // Null is grouped with the to-start and aborted states. Synchronizing states are orange,
        // synchronized states green and paused red, while started, returned and executed are blue.
        // A status not listed sets no text, so the view keeps whatever text it had.
        when (item.status) {
            InteractionTable.STAT_TO_START_ABORTED, InteractionTable.STAT_TO_START, null -> holder.tvStatus.text = fromHtml(highlightText(holder.tvStatus.context.getString(R.string.default_to_start), holder.itemView.context.getString(R.color.md_black_1000).hexColor()))
            InteractionTable.STAT_STARTED -> holder.tvStatus.text = fromHtml(highlightText(holder.tvStatus.context.getString(R.string.default_started), holder.itemView.context.getString(R.color.md_blue_700).hexColor()))
            InteractionTable.STAT_STARTED_AND_SYNCHRONIZING -> holder.tvStatus.text = fromHtml(highlightText(holder.tvStatus.context.getString(R.string.default_started_and_synchronizing), holder.itemView.context.getString(R.color.md_orange_700).hexColor()))
            InteractionTable.STAT_STARTED_AND_SYNCHRONIZED -> holder.tvStatus.text = fromHtml(highlightText(holder.tvStatus.context.getString(R.string.default_started_and_synchronized), holder.itemView.context.getString(R.color.md_green_700).hexColor()))
            InteractionTable.STAT_RETURNED -> holder.tvStatus.text = fromHtml(highlightText(holder.tvStatus.context.getString(R.string.default_returned), holder.itemView.context.getString(R.color.md_blue_700).hexColor()))
            InteractionTable.STAT_RETURNED_AND_SYNCHRONIZING -> holder.tvStatus.text = fromHtml(highlightText(holder.tvStatus.context.getString(R.string.default_returned_and_synchronizing), holder.itemView.context.getString(R.color.md_orange_700).hexColor()))
            InteractionTable.STAT_RETURNED_AND_SYNCHRONIZED -> holder.tvStatus.text = fromHtml(highlightText(holder.tvStatus.context.getString(R.string.default_returned_and_synchronized), holder.itemView.context.getString(R.color.md_green_700).hexColor()))
            InteractionTable.STAT_PAUSED -> holder.tvStatus.text = fromHtml(highlightText(holder.tvStatus.context.getString(R.string.default_paused), holder.itemView.context.getString(R.color.md_red_700).hexColor()))
            InteractionTable.STAT_EXECUTED -> holder.tvStatus.text = fromHtml(highlightText(holder.tvStatus.context.getString(R.string.default_executed), holder.itemView.context.getString(R.color.md_blue_700).hexColor()))
            InteractionTable.STAT_EXECUTED_AND_SYNCHRONIZING -> holder.tvStatus.text = fromHtml(highlightText(holder.tvStatus.context.getString(R.string.default_executed_and_synchronizing), holder.itemView.context.getString(R.color.md_orange_700).hexColor()))
            InteractionTable.STAT_EXECUTED_AND_SYNCHRONIZED -> holder.tvStatus.text = fromHtml(highlightText(holder.tvStatus.context.getString(R.string.default_executed_and_synchronized), holder.itemView.context.getString(R.color.md_green_700).hexColor()))
        }

        // Only the WEB origin gets the computer icon. Any other value, null included, gets the
        // smartphone icon.
        holder.ivIconOrigin.setImageDrawable(ContextCompat.getDrawable(
                holder.ivIconOrigin.context,
                when (item.origin) {
                    Consts.Interaction.Origin.WEB -> R.drawable.ic_computer_black_24dp
                    else -> R.drawable.ic_smartphone_black_24dp
                }
        ))
    }

    override fun getItemCount() = data.size

    /**
     * Both callbacks receive the entity at the row's current adapter position.
     */
    interface OnClickListener {
        fun onItemClick(data: InteractionSyncStatusEntity)
        fun onLongItemClick(data: InteractionSyncStatusEntity)
    }

    /**
     * Inner so that the click handlers can read the adapter's data and onClickListener.
     */
    inner  class Holder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener,
            View.OnLongClickListener {

        /**
         * Each lookup runs findViewById once per holder, on first access, and the found view is
         * kept for later binds of that holder.
         */
        val tvTitle by lazy { itemView.findViewById<TextView>(R.id.tv_interaction_model_with_identifier) }
        val ivIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_icon) }
        val tvIdentifierValue by lazy { itemView.findViewById<TextView>(R.id.tv_identifier_value) }
        val tvDate by lazy { itemView.findViewById<TextView>(R.id.tv_date_interaction) }
        val tvStatus by lazy { itemView.findViewById<TextView>(R.id.tv_sync_status) }
        val ivIconOrigin by lazy { itemView.findViewById<ImageView>(R.id.iv_icon_origin) }
        val tvObs by lazy { itemView.findViewById<TextView>(R.id.tv_sync_obs) }

        /**
         * The holder registers itself once, at creation, for taps and long presses on the whole
         * row.
         */
        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is NO_POSITION (-1) while a change is pending or after removal, so
            // such a tap is ignored rather than read from data.
            if (adapterPosition != RecyclerView.NO_POSITION) onClickListener?.onItemClick(data[adapterPosition])
        }

        override fun onLongClick(v: View): Boolean {
            if (adapterPosition != RecyclerView.NO_POSITION) onClickListener?.onLongItemClick(data[adapterPosition])
            // Returning true consumes the long click, so it is not also treated as a normal click
            // afterwards.
            return true
        }

    }

}

// The status labels above call these as plain functions.
private fun fromHtml(text: String) = text.fromHtml()
/**
 * Top-level and private, so these helpers are visible only inside this file. The markup itself
 * comes from the String extensions they call.
 */
private fun highlightText(text: String, hexColor: String) = text.highlightText(hexColor)
