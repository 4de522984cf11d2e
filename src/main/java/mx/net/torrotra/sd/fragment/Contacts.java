/*
 * Lists the user's contacts, loaded from the server by a background task that shows the host's
 * request dialog while it runs and dismisses it when the list arrives. Tapping a row places a call
 * through Call with the host's credentials when the host reports remote office on. Otherwise the
 * host is asked to show its remote office dialog. The host activity must implement
 * ContactsInteractionListener; onAttach enforces this, and the listener is cleared on detach.
 */
package mx.net.torrotra.sd.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.items.Contact;
import mx.net.torrotra.sd.utils.Call;
import mx.net.torrotra.sd.utils.Constants;
import mx.net.torrotra.sd.utils.Llaves;
import mx.net.torrotra.sd.utils.ServerManager;

public class Contacts extends Fragment {

    private RecyclerView recyclerView;
    private Context context;
    private ContactsInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once for the background request. onAttach runs before onCreate, so this is the
        // attached host.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerViewContacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

        // mListener is set in onAttach, which precedes onCreateView, so it is non-null here. The
        // dialog stays up until ContactsAsync.onPostExecute dismisses it.
        mListener.showRequestDialog();
        // The user name and password go into the query string exactly as the listener returns
        // them, after the contacts request path; the URL is the task's only argument.
        new ContactsAsync().execute(Constants.URL_BASE + Constants.REQUEST_CONTACTS
                + "&user=" + mListener.getUserName() + "&password=" + mListener.getPassword());
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time surfaces a host that lacks the interface at once, rather than as
        // a null listener during the first request.
        if (context instanceof ContactsInteractionListener) {
            mListener = (ContactsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ContactsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a task finishing or a row tapped after detach skips the host; both paths
        // check for null.
        mListener = null;
    }

    /**
     * Supplies credentials, the remote office state that decides call or prompt, and the dialogs
     * this fragment cannot show itself.
     */
    public interface ContactsInteractionListener {
        String getUserName();

        String getPassword();

        boolean getRemoteOfficeState();

        void showRemoteOfficeDialog();

        void showRequestDialog();

        void dismissRequestDialog();
    }

    /**
     * Hides the keyboard only while a context is available. The call or the prompt needs an
     * attached listener; with none, the tap does nothing.
     */
    public void onContactSelected(Contact contact) {
        Context context = getContext();
        if (context != null) {
            Llaves.hideKeyboard(context);
        }

        if (mListener != null) {
            if (mListener.getRemoteOfficeState()) {
                new Call(contact.getPhone(), context).makeCall(mListener.getUserName(), mListener.getPassword());
            } else {
                mListener.showRemoteOfficeDialog();
            }
        }
    }

    /**
     * Fetches the list off the main thread; onPreExecute and onPostExecute run on the main thread
     * around doInBackground.
     */
    public class ContactsAsync extends AsyncTask<String, Void, ArrayList<Contact>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Installed before doInBackground starts its request, because onPreExecute always runs
            // first.
            ServerManager.setPasswordAuthenticator();
        }

        @Override
        protected ArrayList<Contact> doInBackground(String... strings) {
            // strings[0] is the single URL passed to execute in onCreateView.
            return new ServerManager(context).getContacts(strings[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> contacts) {
            super.onPostExecute(contacts);
            // Each finished load replaces the adapter with a new one over the returned list.
            recyclerView.setAdapter(new ContactsAdapter(contacts));
            if (mListener != null) {
                mListener.dismissRequestDialog();
            }
        }
    }

    private class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {

        /**
         * Shared by binding and by each holder's click handler, so both index the same list.
         */
        private final ArrayList<Contact> contacts;

        ContactsAdapter(ArrayList<Contact> contacts) {
            this.contacts = contacts;
        }

        class ContactHolder extends RecyclerView.ViewHolder {
            TextView name, phone;

            ContactHolder(View view) {
                super(view);
                name = view.findViewById(R.id.name);
                phone = view.findViewById(R.id.phone);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so a holder reused for another row
                        // calls the contact currently shown in it.
                        onContactSelected(contacts.get(getAdapterPosition()));
                    }
                });
            }
        }

        @Override
        public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContactHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(ContactHolder holder, int position) {
            Contact contact = contacts.get(position);
            holder.name.setText(contact.getName());
            holder.phone.setText(contact.getPhone());
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }
}
