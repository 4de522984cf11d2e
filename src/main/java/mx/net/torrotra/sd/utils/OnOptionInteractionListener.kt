/*
 * Callback contract through which setting rows report switch toggles and number edits.
 */
package mx.net.torrotra.sd.utils

interface OnOptionInteractionListener {
    fun onOptionSwitched(isChecked: Boolean, which: String)
    fun onNumberChanged(which: String, number: String)
}
