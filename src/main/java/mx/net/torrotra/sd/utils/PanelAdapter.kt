/*
 * Backs a list view with a list of Setting items, building a row view per position and acting as
 * the listener for every row. Features entries become OptionsView rows, and all other settings
 * become SettingView rows filled from their Setting. Row callbacks arrive with a display name,
 * which onOptionSwitched maps back to a Setting through findItemByName and then compares against
 * localized title strings.
 */
package mx.net.torrotra.sd.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import mx.net.torrotra.sd.R
import mx.net.torrotra.sd.items.Features
import mx.net.torrotra.sd.items.OptionsView
import mx.net.torrotra.sd.items.Setting
import mx.net.torrotra.sd.items.SettingView

class PanelAdapter(private val context: Context, private val settings: ArrayList<Setting>):
        BaseAdapter(), OnOptionInteractionListener {

    override fun getItem(position: Int): Any {
        return settings[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return settings.size
    }

    /**
     * convertView is ignored, so each call creates and inflates a new row rather than recycling
     * one.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val setting = settings[position]
        return if(setting is Features){
            val v = OptionsView(context)
            v.listener = this
            v
        }
        else {
            val v = SettingView(context)
            v.listener = this
            v.loadView(setting)
            v
        }
    }

    /**
     * Linear scan that returns the first Setting whose name equals the given one. Later duplicates
     * are never returned, and null means no match.
     */
    fun findItemByName(name: String): Setting? {
        for (setting in settings) {
            if (setting.name == name) {
                return setting
            }
        }
        return null
    }

    override fun onNumberChanged(which: String, number: String) {
    }

    override fun onOptionSwitched(isChecked: Boolean, which: String) {
        val setting = findItemByName(which)

        when(setting?.name){
            context.getString(R.string.remote_office_title) -> {
            }

            context.getString(R.string.call_forward_title) -> {
            }

            context.getString(R.string.call_no_forward_title) -> {
            }

            context.getString(R.string.call_forward_busy_title) -> {
            }

            context.getString(R.string.call_anonymous) -> {

            }

            context.getString(R.string.call_anonymous_rejection) -> {

            }

            context.getString(R.string.not_disturb) -> {}
            else -> {}
        }

    }

    interface OnPanelInteractionListener {
        fun onOptionSwitched(isChecked: Boolean, which: String)
    }
}
