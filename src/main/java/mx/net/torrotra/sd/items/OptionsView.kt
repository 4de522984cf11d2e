/*
 * Inflates a row of three switches into this LinearLayout and forwards toggles of the
 * anonymous-call switch to the listener as the key "anon". The view registers itself as the change
 * handler of all three switches, so a single callback tells them apart by view id. The listener is
 * set from outside after construction and may stay null, in which case toggles are dropped.
 */
package mx.net.torrotra.sd.items

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch

import mx.net.torrotra.sd.R
import mx.net.torrotra.sd.utils.OnOptionInteractionListener

class OptionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr), CompoundButton.OnCheckedChangeListener {

    private val anonymousCall: Switch
    private val anonymousReject: Switch
    private val dontDisturb: Switch
    var listener: OnOptionInteractionListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.item_options, this)
        anonymousCall = view.findViewById(R.id.anonSwitch)
        anonymousReject = view.findViewById(R.id.rejectAnonSwitch)
        dontDisturb = view.findViewById(R.id.dontDisturbSwitch)
        anonymousCall.setOnCheckedChangeListener(this)
        anonymousReject.setOnCheckedChangeListener(this)
        dontDisturb.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // buttonView is nullable in this callback, and a null id matches no branch, so nothing is
        // reported.
        when (buttonView?.id) {
            R.id.anonSwitch -> listener?.onOptionSwitched(isChecked, "anon")
            R.id.rejectAnonSwitch -> {}
            R.id.dontDisturbSwitch -> {}
        }
    }
}
