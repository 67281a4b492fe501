/*
 * Two appointments count as the same row when their ids match, and as unchanged only when the
 * whole objects are equal.
 */
package appointment

import androidx.recyclerview.widget.DiffUtil
import model.AppointmentItem

class AppointmentDiffCallback : DiffUtil.ItemCallback<AppointmentItem>() {

    override fun areItemsTheSame(oldItem: AppointmentItem, newItem: AppointmentItem): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: AppointmentItem, newItem: AppointmentItem): Boolean
            = oldItem == newItem
}
