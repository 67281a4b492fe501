/*
 * Shows appointments in a RecyclerView list and keeps at most one of them highlighted. The adapter
 * stores the selected item and compares each bound row with it using equals. A full bind styles
 * the row, fills its views from the item and the AppointmentInfo settings, and routes clicks back
 * to AppointmentInfo. selectItem redraws only the rows that lose or gain the highlight. Each view
 * holder tracks its own selected flag so the highlight can be cleared when the row is recycled.
 */
package appointment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.liveperson.lpappointmentscheduler.R
import databinding.AppointmentListItemBinding
import imageloader.ImageLoader
import model.AppointmentInfo
import model.AppointmentItem
import timeformat.TimeFormatter

/**
 * this class is responsible for displaying {@link AppointmentItem} list
 * is using {@link AppointmentViewHolder} for each list item
 * has the ability to highlight a item when selected
 */
class AppointmentListAdapter(private val appointmentInfo: AppointmentInfo) : ListAdapter<AppointmentItem, AppointmentListAdapter.AppointmentViewHolder>(
    AppointmentDiffCallback()
) {

    /**
     * The highlighted appointment, matched against rows with ==; null means no row is highlighted.
     */
    private var selectedItem: AppointmentItem? = null

    /**
     * The style is applied before bind so that the colours are already set when the text is filled
     * in. The click listener is replaced on every bind, so it always refers to the item now at
     * this position.
     */
    override fun onBindViewHolder(holder: AppointmentViewHolder, i: Int) {
        val item = getItem(i)

        if (selectedItem == item) {
            holder.applySelectedStyle()
        } else {
            holder.applyNormalStyle()
        }

        holder.bind(item, appointmentInfo)
        holder.itemView.setOnClickListener {
            appointmentInfo.onItemClicked(item)
        }
    }

    /**
     * The default super implementation calls the two-argument onBindViewHolder, so the row is
     * fully rebound here. The style is then applied again from selectedItem.
     */
    override fun onBindViewHolder(holder: AppointmentViewHolder, i: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, i, payloads)

        val item = getItem(i)

        if (selectedItem == item) {
            holder.applySelectedStyle()
        } else {
            holder.applyNormalStyle()
        }
    }

    /**
     * is using to select  a {@link AppointmentItem}
     * @param item current item
     */
    fun selectItem(item: AppointmentItem?) {
        // The first row equal to the previous selection and the first row equal to the new one are
        // each redrawn, for example index 2 then index 5. A null item only clears the old row, and
        // reselecting the same item redraws that row twice. The non-null payload sends the update
        // through the payload overload of onBindViewHolder.
        val currentList = currentList

        var oldIndex = -1
        for (i in currentList.indices) {
            if (selectedItem == currentList[i]) {
                oldIndex = i
                break
            }
        }

        selectedItem = item
        var newIndex = -1
        for (i in currentList.indices) {
            if (item == currentList[i]) {
                newIndex = i
                break
            }
        }

        if (oldIndex > -1) {
            notifyItemChanged(oldIndex, Any())
        }

        if (newIndex > -1) {
            notifyItemChanged(newIndex, Any())
        }
    }

    /**
     * Every row uses one layout, so the view type argument is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): AppointmentViewHolder {
        return AppointmentViewHolder.create(parent)
    }

    /**
     * A holder that was highlighted is reset to the normal style before it is reused, so the
     * highlight cannot reappear on another appointment. Unit is returned when the holder was not
     * highlighted.
     */
    override fun onViewRecycled(holder: AppointmentViewHolder) = holder.takeIf { it.isSelected }?.applyNormalStyle() ?: Unit

    /**
     * the view holder which is managing the {@link View} for each item
     */
    class AppointmentViewHolder private constructor(private val binding: AppointmentListItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Mirrors the style last applied to this holder and is read through isSelected when the
         * view is recycled.
         */
        private var selected = false

        /**
         * bind the each item with view and color
         *
         * @param item
         * @param lpAppointmentInfo
         */
        fun bind(item: AppointmentItem, lpAppointmentInfo: AppointmentInfo) {
            // With hideDetails set, the title and description are hidden and the item's text is
            // not read.
            if (lpAppointmentInfo.hideDetails) {
                binding.appointmentTitle.visibility = View.GONE
                binding.appointmentDescription.visibility = View.GONE
            } else {
                binding.appointmentTitle.text = item.title.toString()

                // The description row is shown only for non-null, non-empty text, so empty
                // descriptions take up no space.
                if (item.description.isNullOrEmpty()) {
                    binding.appointmentDescription.visibility = View.GONE
                } else {
                    binding.appointmentDescription.visibility = View.VISIBLE
                    binding.appointmentDescription.text = item.description?.toString()
                }
            }

            val context = itemView
            val timeFormat = context.context.getString(R.string.lp_appointment_time_format)

            // Both times use the time format from resources. An endTime of 0 or less shows the
            // start time only; a positive endTime adds " - " followed by the end time.
            val timeString = TimeFormatter.format(item.startTime, timeFormat, context.context) +
                    when {
                        item.endTime > 0 ->  " - " + TimeFormatter.format(item.endTime, timeFormat, context.context)
                        else -> ""
                    }

            binding.appointmentTime.text = timeString

            // With both the image and the details hidden, only the time remains in the row, and a
            // horizontal bias of 0.5 centres it.
            if (lpAppointmentInfo.hideImage && lpAppointmentInfo.hideDetails) {
                val constraintSet = ConstraintSet()

                constraintSet.clone(binding.root)
                constraintSet.setHorizontalBias(binding.appointmentTime.id, 0.5f)
                constraintSet.applyTo(binding.root)
            }

            if (lpAppointmentInfo.hideImage) {
                binding.appointmentImage.visibility = View.GONE
            } else {
                ImageLoader.load(binding.appointmentImage, item.imageUrl)
            }
        }

        /**
         * applyNormalStyle
         *
         * for the normal style apply the normal color
         */
        fun applyNormalStyle() {
            // Resets the flag, the view's selected state, the background and all three text
            // colours to their normal values.
            selected = false

            val context = itemView
            context.isSelected = false
            context.setBackgroundColor(ContextCompat.getColor(context.context, R.color.lp_appointment_scheduler_background_color))

            binding.appointmentTitle.setTextColor(ContextCompat.getColor(context.context, R.color.lp_appointment_title_text_color))
            binding.appointmentDescription.setTextColor(ContextCompat.getColor(context.context, R.color.lp_appointment_title_text_color))
            binding.appointmentTime.setTextColor(ContextCompat.getColor(context.context, R.color.lp_appointment_time_text_color))
        }

        /**
         * Reports the flag set by the last call to applyNormalStyle or applySelectedStyle.
         */
        val isSelected: Boolean
            get() = selected

        /**
         * applySelectedStyle
         *
         * for the selected style apply the selected colors
         */
        fun applySelectedStyle() {
            // Same steps as applyNormalStyle, but with the selected colours and the flag set to
            // true.
            selected = true
            val context = itemView
            context.isSelected = true
            context.setBackgroundColor(ContextCompat.getColor(context.context, R.color.lp_appointment_selected_background_color))

            binding.appointmentTitle.setTextColor(ContextCompat.getColor(context.context, R.color.lp_appointment_selected_title_text_color))
            binding.appointmentDescription.setTextColor(ContextCompat.getColor(context.context, R.color.lp_appointment_selected_title_text_color))
            binding.appointmentTime.setTextColor(ContextCompat.getColor(context.context, R.color.lp_appointment_selected_time_text_color))
        }

        companion object {

            fun create(parent: ViewGroup): AppointmentViewHolder {
                // attachToRoot is false because the RecyclerView adds the row view itself.
                val viewBinding = AppointmentListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return AppointmentViewHolder(viewBinding)
            }
        }
    }
}
