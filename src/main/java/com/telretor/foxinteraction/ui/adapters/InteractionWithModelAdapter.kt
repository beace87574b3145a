/*
 * Shows a list of interaction entities as cards in a RecyclerView and reports taps on them.
 * onBindViewHolder copies one entity into a Holder: the search text is highlighted in the title,
 * identifiers, observation and priority; each optional row is shown or hidden; and the card is
 * tinted from the entity's colour. Holder looks up its views lazily on first use and sends each
 * tap to the optional listener with the entity at the holder's current position. The signed-in
 * user id is read from the "session" preferences on each bind, so the planned executor can be
 * shown in bold.
 */
package com.telretor.foxinteraction.ui.adapters

import android.graphics.Color
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.database.tables.InteractionTable
import com.telretor.foxinteraction.entities.system.address.AddressEntity
import com.telretor.foxinteraction.entities.system.interactionwithmodel.InteractionWithModelEntity
import com.telretor.foxinteraction.system.Consts
import com.telretor.foxinteraction.system.Preferences
import com.telretor.foxinteraction.system.extensions.gone
import com.telretor.foxinteraction.system.extensions.loadImage
import com.telretor.foxinteraction.system.extensions.show
import com.telretor.foxinteraction.system.util.ColorUtils
import com.telretor.foxinteraction.system.util.DateUtils
import com.telretor.foxinteraction.system.util.HtmlUtils
import com.telretor.foxinteraction.system.util.TextUtils

/**
 * The list is read by index both when binding and when a tap arrives, so it has to match what the
 * RecyclerView was last told about. A null listener turns every tap into a no-op, and one search
 * text applies to every row.
 */
class InteractionWithModelAdapter(private val data: List<InteractionWithModelEntity>,
                                  private val onClickListener: OnClickListener?,
                                  private val searchText: String)
    : RecyclerView.Adapter<InteractionWithModelAdapter.Holder>() {
    private val TAG = InteractionWithModelAdapter::class.java.simpleName

    /**
     * Each callback gets the entity under the holder at the moment of the tap. Item and long
     * clicks come from the whole card, navigate from the address row, and devolution from the
     * return button.
     */
    interface OnClickListener {
        fun onItemClick(data: InteractionWithModelEntity)
        fun onLongItemClick(data: InteractionWithModelEntity)
        fun onNavigateClick(data: InteractionWithModelEntity)
        fun onClickDevolutionInteraction(data: InteractionWithModelEntity)
    }

    override fun getItemCount(): Int = data.size

    /**
     * attachToRoot is false because the RecyclerView adds the inflated view to itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder
            = Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_interaction_with_model, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        val preferences = Preferences("session", holder.itemView.context)

        // The five level numbers are joined with dots and added to the title only when they are
        // not all zero. For example, niv1=2 and niv2=1 with the rest 0 gives "Description -
        // 2.1.0.0.0".
        val title = if (!("${item.niv1}.${item.niv2}.${item.niv3}.${item.niv4}.${item.niv5}").equals("0.0.0.0.0")) {
            "${item.interactionModelDescription} - ${item.niv1}.${item.niv2}.${item.niv3}.${item.niv4}.${item.niv5}"
        } else {
            "${item.interactionModelDescription}"
        }
        // The title uses the highlightTextSearch overload that takes a colour already resolved
        // from resources. The other fields pass the Resources instead.
        holder.tvTitle.text = HtmlUtils.fromHtml(TextUtils.highlightTextSearch  (this.searchText, title, ColorUtils.getColor(holder.itemView.resources, R.color.default_highlight_text_search_color)))

        // Each row is shown or hidden on every bind, since a recycled holder keeps the visibility
        // an earlier item left. The same applies to the second and third identifiers, the planned
        // user, the priority, the date, and the return button below.
        if (item.systemTableFieldInteractionId > 0 && !item.interactionIdentifierMain.isNullOrBlank()){
            holder.tvColumnIdentifier.show()
            holder.tvIdentifier.show()
            // A pair is filled only when its field id is positive and its value is not blank. The
            // field description becomes the label, with ": " added.
            holder.tvColumnIdentifier.text = "${item.systemTableFieldInteractionDescription}: "
            holder.tvIdentifier.text = HtmlUtils.fromHtml(TextUtils.highlightTextSearch(this.searchText,
                    item.interactionIdentifierMain, holder.itemView.resources))
        } else {
            holder.tvColumnIdentifier.gone()
            holder.tvIdentifier.gone()
        }

        if (item.systemTableFieldInteractionId2 > 0 && !item.interactionIdentifier2.isNullOrBlank()){
            holder.tvColumnIdentifier2.show()
            holder.tvIdentifier2.show()
            holder.tvColumnIdentifier2.text = "${item.systemTableFieldInteractionDescription2}: "
            holder.tvIdentifier2.text = HtmlUtils.fromHtml(TextUtils.highlightTextSearch(this.searchText,
                    item.interactionIdentifier2, holder.itemView.resources))
        } else {
            holder.tvColumnIdentifier2.gone()
            holder.tvIdentifier2.gone()
        }

        if (item.systemTableFieldInteractionId3 > 0 && !item.interactionIdentifier3.isNullOrBlank()){
            holder.tvColumnIdentifier3.show()
            holder.tvIdentifier3.show()
            holder.tvColumnIdentifier3.text = "${item.systemTableFieldInteractionDescription3}: "
            holder.tvIdentifier3.text = HtmlUtils.fromHtml(TextUtils.highlightTextSearch(this.searchText,
                    item.interactionIdentifier3, holder.itemView.resources))
        } else {
            holder.tvColumnIdentifier3.gone()
            holder.tvIdentifier3.gone()
        }

        // The observation is always set and is never hidden. The priority text is set here, but
        // its visibility is decided further down.
        holder.tvObs.text = HtmlUtils.fromHtml(TextUtils.highlightTextSearch(this.searchText, item.interactionObs,
                holder.itemView.resources))
        holder.tvPriority.text = HtmlUtils.fromHtml(TextUtils.highlightTextSearch(this.searchText,
                item.interactionPriority, holder.itemView.resources))

        if (item.idUserExecutionPlanned > 0) {
            holder.tvHeaderUserPlannedExecution.show()
            holder.tvUserPlannedExecution.show()
            // The name is in bold only when the planned user is the user stored as idUser in the
            // session preferences. Otherwise it is plain text.
            if (item.idUserExecutionPlanned == preferences.getInt("idUser")) {
                holder.tvUserPlannedExecution.text = HtmlUtils.fromHtml("<b>${item.userExecutionPlanned}</b>")
            } else {
                holder.tvUserPlannedExecution.text = item.userExecutionPlanned
            }
        } else {
            holder.tvHeaderUserPlannedExecution.gone()
            holder.tvUserPlannedExecution.gone()
        }

        // The priority value and its header are hidden or shown together, based only on whether
        // the priority is null or blank.
        if (item.interactionPriority.isNullOrBlank()) {
            holder.tvPriority.gone()
            holder.tvHeaderPriority.gone()
        } else {
            holder.tvPriority.show()
            holder.tvHeaderPriority.show()
        }

        // Builds a single HTML line with up to two dates in dd/MM/yyyy format. A date is added
        // only when it is non-null and formats to a non-empty string. The planned date is followed
        // by four spaces as a separator, and the limit date is wrapped in a red font tag.
        val html = StringBuilder()
        if (item.interactionPlannedDtExecute != null
                && DateUtils.dateToString(item.interactionPlannedDtExecute, "dd/MM/yyyy") != ""){
            html.append(holder.itemView.context.getString(R.string.default_planned_date))
                    .append(DateUtils.dateToString(item.interactionPlannedDtExecute, "dd/MM/yyyy"))
                    .append("    ")
        }
        if (item.interactionDtNotExecuteAfter != null
                && DateUtils.dateToString(item.interactionDtNotExecuteAfter, "dd/MM/yyyy") != ""){
            html.append(holder.itemView.context.getString(R.string.default_limit_date))
                    .append("<font color=#F44336>")
                    .append(DateUtils.dateToString(item.interactionDtNotExecuteAfter, "dd/MM/yyyy"))
                    .append("</font>")
        }

        // An empty builder means neither date qualified, so the whole date view is hidden instead
        // of showing an empty line.
        if (html.isNotEmpty()) {
            holder.tvDate.text = HtmlUtils.fromHtml(html.toString())
            holder.tvDate.show()
        } else {
            holder.tvDate.gone()
        }

        // Replacing "#" with "#1F" puts an alpha byte in front of the RGB digits, so "#FF9800"
        // becomes the ARGB string "#1FFF9800" and the card gets a translucent tint of the entity's
        // colour.
        if (!item.color.isNullOrBlank()) holder.cvInteractionWithModel.setCardBackgroundColor(
                Color.parseColor(item.color?.replace("#", "#1F")))

        // The address row is visible only when there is a planned address. The row is also the
        // target for navigation taps that the Holder wires up.
        if (item.addressPlanned != null) {
            holder.llAddress.show()
            holder.tvAddress.text = (item.addressPlanned as AddressEntity).addressFormatted
        } else {
            holder.llAddress.gone()
        }

        // The thumbnail is loaded again on every bind, so a recycled icon is replaced with the
        // current item's image.
        holder.ivIcon.loadImage(item.thumbnail)

        // The return button is hidden when the interaction is paused or started, or when its
        // origin is the APP constant. In every other case it is shown.
        if (item.idInteractionStatAndroid == InteractionTable.STAT_PAUSED || item.idInteractionStatAndroid == InteractionTable.STAT_STARTED || item.origin == Consts.Interaction.Origin.APP.name) {
            holder.btnDevolutionInteraction.gone()
        } else {
            holder.btnDevolutionInteraction.show()
        }
    }

    /**
     * Declared inner so that its listeners can read the adapter's data list and listener.
     */
    inner class Holder(itemView: View)
        : RecyclerView.ViewHolder(itemView),
            View.OnClickListener, View.OnLongClickListener
    {
        // Each view is found on first access and then cached for the holder's lifetime. The init
        // block touches llAddress and btnDevolutionInteraction, so those two are resolved when the
        // holder is created.
        val cvInteractionWithModel: CardView by lazy { itemView.findViewById<CardView>(R.id.cv_interaction_with_model) }
        val tvPriority: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_priority) }
        val tvColumnIdentifier: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_column_identifier) }
        val tvIdentifier: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_identifier) }
        val tvColumnIdentifier2: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_column_identifier_2) }
        val tvIdentifier2: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_identifier_2) }
        val tvColumnIdentifier3: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_column_identifier_3) }
        val tvIdentifier3: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_identifier_3) }
        val tvObs: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_obs) }
        val tvTitle: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_title) }
        val ivIcon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_icon) }
        val tvHeaderPriority: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_header_priority) }
        val tvHeaderUserPlannedExecution: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_header_user_planned_execution) }
        val tvUserPlannedExecution: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_user_planned_execution) }
        val tvDate: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_date) }

        val llAddress: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.ll_address) }
        val tvAddress: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_address) }
        val btnDevolutionInteraction: Button by lazy { itemView.findViewById<Button>(R.id.btn_return) }

        // Every listener reads data[adapterPosition] at click time, not at bind time, so it always
        // uses the holder's current position; a tap while that is NO_POSITION is ignored.
        init {
            // The holder is the card's own listener for both short and long taps, which are routed
            // through onClick and onLongClick.
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)

            // The address row and the return button have their own listeners, so taps on them go
            // to navigate and devolution instead of to the item click.
            llAddress.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) onClickListener?.onNavigateClick(data[adapterPosition]) }
            btnDevolutionInteraction.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) onClickListener?.onClickDevolutionInteraction(data[adapterPosition]) }
        }

        override fun onClick(v: View) {
            if (adapterPosition != RecyclerView.NO_POSITION) onClickListener?.onItemClick(data[adapterPosition])
        }

        override fun onLongClick(v: View): Boolean {
            if (adapterPosition != RecyclerView.NO_POSITION) onClickListener?.onLongItemClick(data[adapterPosition])
            // Returning true consumes the long click, so no click follows it on release.
            return true
        }
    }
}
