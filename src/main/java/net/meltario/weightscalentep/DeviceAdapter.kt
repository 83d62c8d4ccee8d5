/*
 * Shows scanned devices as cards in a RecyclerView and highlights the selected one. submitList
 * replaces the whole list and setSelectedDevice sets the highlight, and both redraw every row. A
 * tap on a card passes that row's device to the constructor callback. The adapter never changes
 * the selection itself, so the caller must call setSelectedDevice for the highlight to move.
 */
package net.meltario.weightscalentep

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

class DeviceAdapter(private val onDeviceSelected: (DeviceInformation) -> Unit) :
    RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {

    private val devices = mutableListOf<DeviceInformation>()
    private var selectedDevice: DeviceInformation? = null

    /**
     * Replaces the rows rather than merging them, so an empty list clears every row.
     */
    fun submitList(newDevices: List<DeviceInformation>) {
        devices.clear()
        devices.addAll(newDevices)
        notifyDataSetChanged()
    }

    fun setSelectedDevice(device: DeviceInformation?) {
        selectedDevice = device
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)
        return DeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = devices[position]
        // The selection is matched with ==, so the highlight follows DeviceInformation's equality
        // and not the row position.
        holder.bind(device, device == selectedDevice)
    }

    override fun getItemCount() = devices.size

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tvDeviceName)
        private val tvUuid: TextView = itemView.findViewById(R.id.tvDeviceUuid)
        /**
         * This cast needs the root of item_device to be a MaterialCardView; any other root throws
         * ClassCastException when the holder is created.
         */
        private val cardView: MaterialCardView = itemView as MaterialCardView

        init {
            itemView.setOnClickListener {
                val pos = adapterPosition
                // NO_POSITION comes back for a tap on a row that is being removed or rebound, when
                // no valid index exists, so such taps are ignored.
                if (pos != RecyclerView.NO_POSITION) {
                    onDeviceSelected(devices[pos])
                }
            }
        }

        fun bind(device: DeviceInformation, isSelected: Boolean) {
            // A null name shows a fallback label instead of an empty row.
            tvName.text = device.scaleName ?: "Unknown Device"
            tvUuid.text = device.scaleUuid

            if (isSelected) {
                cardView.setCardBackgroundColor(Color.parseColor("#E3F2FD")) // Light Blue
                cardView.strokeColor = Color.parseColor("#2196F3") // Blue
            } else {
                cardView.setCardBackgroundColor(Color.WHITE)
                cardView.strokeColor = Color.parseColor("#E0E0E0") // Light Gray
            }
        }
    }
}
