/*
 * Background task typed to take no inputs or progress and yield a Bundle.
 */
package mx.net.torrotra.sd.utils

import android.os.AsyncTask
import android.os.Bundle

class ChangeSettingsAsync: AsyncTask<Void, Void, Bundle>() {
    override fun doInBackground(vararg params: Void): Bundle {
        TODO("not implemented")
    }
}
