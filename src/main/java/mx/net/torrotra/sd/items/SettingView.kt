/*
 * Inflates one editable setting row, with a title, a switch and a phone-number field, and reports
 * user edits to an OnOptionInteractionListener keyed by the row's displayed title. loadView fills
 * the row from a Setting. After that, switch toggles and Enter presses in the number field call
 * the listener. The title text is the only link back to the Setting, so receivers must match on it
 * by name.
 */
package mx.net.torrotra.sd.items

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import mx.net.torrotra.sd.R
import mx.net.torrotra.sd.utils.OnOptionInteractionListener

class SettingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr), CompoundButton.OnCheckedChangeListener, View.OnKeyListener {

    private val switchBtn: Switch
    private val numberView: EditText
    private val titleText: TextView
    /**
     * Copy of the loaded Setting's activation state, written only by loadView; the callback's
     * parameter of the same name shadows it.
     */
    private var isChecked: Boolean = false
    private var name: String = ""
    var listener: OnOptionInteractionListener? = null

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_director, this)
        switchBtn = view.findViewById(R.id.itemSwitch)
        numberView = view.findViewById(R.id.itemNum)
        titleText = view.findViewById(R.id.itemTitle)
        // The key listener fires for both the press and the release of every key, so onKey has to
        // filter them.
        numberView.setOnKeyListener(this)
        switchBtn.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        listener?.onOptionSwitched(isChecked, titleText.text.toString())
    }

    fun loadView(setting: Setting) {
        isChecked = setting.isActivated
        titleText.text = setting.name
        numberView.setText(setting.phone)
        // Loading the state is no toggle, so the listener hears nothing of it
        switchBtn.setOnCheckedChangeListener(null)
        switchBtn.isChecked = isChecked
        switchBtn.setOnCheckedChangeListener(this)
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        return when {
            // Only the key-down half of Enter is handled, so each press reports the number once
            // and is consumed with true. Other keys return false so the EditText still processes
            // ordinary typing.
            event?.action == KeyEvent.ACTION_DOWN -> {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        listener?.onNumberChanged(titleText.text.toString(), numberView.text.toString())
                        true
                    }
                    else -> false
                }
            }
            else -> false
        }
    }

}
