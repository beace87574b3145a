package com.telretor.foxinteraction.ui.adapters

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.entities.system.interactionmodel.InteractionModelEntity
import com.telretor.foxinteraction.system.extensions.loadImage
import com.telretor.foxinteraction.system.util.HtmlUtils
import com.telretor.foxinteraction.system.util.TextUtils

class InteractionModelAdapter(private val data: MutableList<InteractionModelEntity>, private val onClickListener: OnClickListener?, private val searchText: String) :
    RecyclerView.Adapter<InteractionModelAdapter.Holder>() {
    private val TAG = InteractionModelAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_interaction_model, parent, false)
        return Holder(itemView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        // This stays as the placeholder text when the list has no tag with a non-empty register
        // id.
        var tags: CharSequence = holder.itemView.context.getText(R.string.default_no_tags)
        var lastTable = ""

        // The five levels are joined with dots. The suffix is left off only when every level
        // prints as 0, so a row with levels 1,2,0,0,0 is titled "des - 1.2.0.0.0".
        val levels = "${item.niv1}.${item.niv2}.${item.niv3}.${item.niv4}.${item.niv5}"
        val text =
            "${item.des}${if (levels != "0.0.0.0.0") " - $levels" else ""}"
        holder.tvTitle.text = HtmlUtils.fromHtml(
            TextUtils.highlightTextSearch(
                searchText,
                text,
                holder.itemView.resources
            )
        )

        // Tags of the same table are joined by commas; a new table starts a new line
        item.tags!!.forEach {
            if (it.idSystemTableRegisterTag != null && it.idSystemTableRegisterTag != "") {
                // lastTable holds the table of the previous tag that had a register id, so tags from
                // one table are grouped only when they come in a row. A table that comes back
                // later gets a new bold heading.
                tags = if (it.desSystemTable == lastTable) {
                    // While tags still equals the default text, the first tag replaces it instead
                    // of being appended to it.
                    if (tags == holder.itemView.context.getText(R.string.default_no_tags)) "<b>${it.desSystemTable}: </b>${it.desSystemTableRegisterTag}" else "$tags, ${it.desSystemTableRegisterTag}"
                } else {
                    if (tags == holder.itemView.context.getText(R.string.default_no_tags)) "<b>${it.desSystemTable}: </b>${it.desSystemTableRegisterTag}" else "$tags<br><b>${it.desSystemTable}: </b>${it.desSystemTableRegisterTag}"
                }
                lastTable = it.desSystemTable as String
            }
        }

        holder.tvTags.text = HtmlUtils.fromHtml(
            TextUtils.highlightTextSearch(
                searchText,
                tags.toString(),
                holder.itemView.resources
            )
        )
        // Color.parseColor throws IllegalArgumentException for a string it can't parse. When color
        // is null, the separator keeps whatever background it already had.
        if (item.color != null) {
            holder.viewSeparator.setBackgroundColor(Color.parseColor(item.color))
        }

        holder.ivIcon.loadImage(item.iconFilepath)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    interface OnClickListener {
        fun onItemClick(data: InteractionModelEntity?)
        fun onLongItemClick(data: InteractionModelEntity?)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, View.OnLongClickListener {

        val viewSeparator: View by lazy { itemView.findViewById<View>(R.id.viewSeparator) }
        val tvTitle: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_title) }
        val ivIcon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_icon) }
        val tvTags: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_tags)}

        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is read at click time, so the item is looked up from the current
            // list position rather than the position it had when bound; NO_POSITION is ignored.
            if (adapterPosition != RecyclerView.NO_POSITION)
                onClickListener?.onItemClick(this@InteractionModelAdapter.data[adapterPosition])
        }

        override fun onLongClick(v: View): Boolean {
            if (this@InteractionModelAdapter.onClickListener != null && adapterPosition != RecyclerView.NO_POSITION)
                onClickListener?.onLongItemClick(this@InteractionModelAdapter.data[adapterPosition])
            // Returning true consumes the long press, so no click follows it on release.
            return true
        }
    }
}
