/*
 * Hosts the contact picker tab. It inflates a layout holding an EditSipUri view, gives that view
 * the activity, and chooses which contact source it shows. The static lista flag holds the source
 * the menu item will load next, so a visibility change reloads the other source, the one on
 * screen. Static fields keep the phone cursor adapter and the downloaded Symphony adapter and list
 * across fragment instances, and EditSipUri reads and writes them directly. onViewCreated has to
 * run before onResume, onVisibilityChanged or the menu handler, because all of them use sipUri.
 */
package com.belravo.main.Contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belravo.main.Main;
import com.belravo.ui.contacts.Contact;
import com.belravo.utils.Log;

import java.util.ArrayList;

import mx.net.torrotra.sd.R;

public class ContactsListFragment extends Fragment implements Main.ViewPagerVisibilityListener,MenuItem.OnMenuItemClickListener {

    /**
     * Phone contacts adapter shared across instances: EditSipUri creates it after the phone query,
     * reuses it in updateData and drops it there once it is empty.
     */
    public static EditSipUri.ContactAdapter contactsAdapter = null;
    /**
     * Symphony adapter kept after a download, set by EditSipUri through setContactAdapter_2; null
     * means nothing is cached.
     */
    private static EditSipUri.ContactAdapter_2 contactsAdapter_2;
    private static ArrayList<Contact> contacts_list;
    /**
     * Source the next menu click loads, 0 for phone or 1 for Symphony; its static default 0 makes
     * the first visibility change show Symphony.
     */
    private static int lista;
    private EditSipUri sipUri = null;

    private MenuItem contacts;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pickup_uri, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        try {
            Log.e("Contactlist", "onCreateView");
            // The view needs the activity for its dialogs, for opening the credentials screen and
            // for placing calls; any exception here is swallowed.
            sipUri = (EditSipUri) view.findViewById(R.id.sip_uri);
            sipUri.setActivity(this.getActivity());
        } catch (Exception ex) {
        }
    }

    public static void setContactAdapter_2(EditSipUri.ContactAdapter_2 adapter) {
        contactsAdapter_2 = adapter;
    }

    public static void setContatcList(ArrayList<Contact> contact_list) {
        contacts_list = contact_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the field fires EditSipUri's text watcher, which sees length zero and puts the
        // unfiltered list back.
        sipUri.dialUser.setText("");

    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            try {
                // Here refresh can be done when the tab is selected
                if (lista == 1) {
                    sipUri.updateData(0);
                } else {
                    sipUri.updateData(1);
                }
                sipUri.completeList.setEnabled(true);
                sipUri.dialUser.setEnabled(true);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "onVisibilityChanged catch");
            }

        }
    }

    /**
     * Title-only dialog whose OK button does nothing beyond closing it.
     */
    public void deploy_message(int titulo) {
        AlertDialog.Builder constructor = new AlertDialog.Builder(getActivity());

        constructor.setTitle(titulo);

        constructor.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });

        constructor.create();
        constructor.show();
    }


    /**
     * Shows the cached Symphony adapter if it still holds contacts, or else has EditSipUri
     * download them.
     */
    public class ContactList_Async_Contacts extends AsyncTask<String, Boolean, String> {

        @Override
        protected void onPreExecute() {
            contacts.setTitle(R.string.phone);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // An empty cached adapter counts as none, so an earlier empty or failed download
                // is tried again.
                if (contactsAdapter_2 != null && contactsAdapter_2.isEmpty())
                    contactsAdapter_2 = null;
            } catch (NullPointerException e) {
                contactsAdapter_2 = null;
            }

            if (contactsAdapter_2 == null) {
                return "wrong";
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String datos) {
            if (datos.equals("ok")) {
                // changeContactAdapter_2 also sets the view's current source to Symphony (1), so
                // later typing filters this list.
                sipUri.changeContactAdapter_2(contactsAdapter_2, contacts_list, 1);
            } else {
                sipUri.updateData(1);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        getResources().getBoolean(R.bool.menu_in_bar);

    }

    /**
     * Reloads the list for the current source and toggles between the
     * phone and Symphony contact lists.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // updateData runs with the old lista before it flips, so the menu title names the source
        // the next click loads: with lista 0, phone is shown, the title becomes symphony and lista
        // becomes 1.
        sipUri.updateData(lista);
        sipUri.dialUser.setText("");

        if (lista == 0) {
            contacts.setTitle(R.string.symphony);
            lista = 1;
        } else {
            lista = 0;
            contacts.setTitle(R.string.phone);
        }

        // Returning false leaves the click unconsumed, so the platform's own handling of the item
        // still runs.
        return false;
    }

}
