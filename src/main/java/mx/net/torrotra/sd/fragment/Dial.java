/*
 * Hosts a Dialpad and places a call with the dialed number when its call key is pressed. Call is
 * used with the host's credentials when the host reports remote office on. Otherwise the host is
 * asked to show its remote office dialog. The host must implement OnDialListener, which onAttach
 * enforces and onDetach clears.
 */
package mx.net.torrotra.sd.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.utils.Call;
import mx.net.torrotra.sd.utils.Dialpad;

public class Dial extends Fragment implements Dialpad.OnCallKeyListener {

    private OnDialListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dial, container, false);
        Dialpad dialpad = rootView.findViewById(R.id.dialpad);
        // This fragment receives onCall for every press of the pad's call key.
        dialpad.setOnCallKeyListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDialListener) {
            mListener = (OnDialListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnDialListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCall(String number) {
        // A press that arrives after detach has no host for credentials or state, so it is
        // dropped.
        if (mListener == null) {
            return;
        }
        // Remote office decides the branch: on places the call, off only prompts, and nothing is
        // sent in that case.
        if (mListener.getRemoteOfficeState()) {
            new Call(number, getContext()).makeCall(mListener.getUserName(), mListener.getPassword());
        } else {
            mListener.showRemoteOfficeDialog();
        }
    }

    public interface OnDialListener {
        String getUserName();

        String getPassword();

        boolean getRemoteOfficeState();

        void showRemoteOfficeDialog();
    }
}
