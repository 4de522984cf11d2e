/*
 * Compound view that shows a text field over a list of contacts from one of two sources: the
 * phone's contacts, read through a cursor into ContactAdapter, or Symphony contacts downloaded by
 * CallLogsEntryAndContactsManager into ContactAdapter_2. Both loads run in AsyncTasks that hide
 * the list behind a progress view. Results are cached in ContactsListFragment's static fields, so
 * updateData can reuse them. Each text change refilters the current source: every space-separated
 * word has to appear in a contact's name or number. Tapping a row places a call through Call when
 * remote office is enabled, and otherwise shows a warning. setActivity has to be called before any
 * dialog or call that uses activity.
 */
package com.belravo.main.Contacts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belravo.main.Main;
import com.belravo.register.UserPassword;
import com.belravo.ui.contacts.CallLogsEntryAndContactsManager;
import com.belravo.ui.contacts.Contact;
import com.belravo.ui.contacts.ContactsAutocompleteAdapter;
import com.belravo.ui.contacts.ContactsWrapper;
import com.belravo.utils.Call;
import com.belravo.utils.Log;

import java.util.ArrayList;

import mx.net.torrotra.sd.R;

@SuppressLint("DefaultLocale")
public class EditSipUri extends LinearLayout implements TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Values of change and of the argument to updateData.
     */
    private static final int CONTACTS_PHONE = 0;
    private static final int CONTACTS_SYMPHONY = 1;
    private static final String THIS_FILE = "EditSipUri";
    /**
     * Static, so both async tasks and every instance share the one list view last found by init.
     */
    public static ListView completeList;
    /**
     * Static guard against parallel Symphony downloads: false while one runs, and updateData then
     * only shows progress.
     */
    private static boolean once = true;
    public EditText dialUser;
    private View search;
    private View mProgressContainer;
    /**
     * Symphony adapter this instance shows; it may be stored even when empty, and updateData then
     * drops it and downloads again.
     */
    private ContactAdapter_2 contactsAdapter_2;
    /**
     * The list last given to setContactAdapter_2; ContactAdapter_2.getContacts returns this, and
     * the Symphony filter runs over it.
     */
    private ArrayList<Contact> contact_nombres;
    private ContactsAutocompleteAdapter autoCompleteAdapter;
    /**
     * Current source, CONTACTS_PHONE or CONTACTS_SYMPHONY; it decides which list
     * updateDialTextHelper filters or restores.
     */
    private int change = 0;
    private FragmentActivity activity;
    /**
     * Reference to this view, kept so inner classes can register it as item listener.
     */
    private EditSipUri sipUri = this;
    /**
     * Same guard as once, for the phone query, per instance.
     */
    private boolean once_phone = true;
    private String user_url;
    private String data_url;
    private FindAdapter_2 findAdapter;
    private static String user;
    private static String pass;
    /**
     * Length of the text when it was last filtered; a pass whose length matches it is skipped.
     */
    private int last_size = 0;
    private int length = 0;


    public EditSipUri(Context context, AttributeSet attrs) {
        super(context, attrs);
        SharedPreferences prefs = context.getSharedPreferences(
                "MisPreferencias", 0);

        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Children have to be inflated into this layout before init looks them up.
        inflater.inflate(R.layout.edit_sip_uri, this, true);

        init();
    }

    /**
     * Non-cancellable dialog shown when the Symphony download failed with code 407; OK opens
     * UserPassword and finishes the current activity.
     */
    public void validacion407() {
        AlertDialog.Builder constructor = new AlertDialog.Builder(activity);

        constructor.setTitle(R.string.error_407_title);
        constructor.setMessage(R.string.error_407_message);
        constructor.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(activity, UserPassword.class);

                activity.startActivity(i);
                activity.finish();
            }
        });

        constructor.create();
        constructor.setCancelable(false);
        constructor.show();
    }


    public void init() {

        dialUser = (EditText) findViewById(R.id.dialtxt_user);
        completeList = (ListView) findViewById(R.id.autoCompleteList);
        // The progress view is searched from the root of the view tree, not within this layout.
        mProgressContainer = getRootView().findViewById(R.id.progressContainer);
        // In the layout editor it stops here, so no search view is found and no text listener is
        // added.
        if (isInEditMode()) {
            return;
        }
        search = findViewById(R.id.search_);
        dialUser.addTextChangedListener(sipUri);
    }



    /**
     * Stores the adapter, hides progress, and treats an empty adapter like null: the list is
     * cleared and a connection error is shown.
     */
    public void setContactAdapter_2(ContactAdapter_2 adapter_2, ArrayList<Contact> contacts) {
        contactsAdapter_2 = adapter_2;
        mProgressContainer.setVisibility(GONE);

        try {
            if (adapter_2 != null && adapter_2.isEmpty()) {
                adapter_2 = null;
            }

            if (adapter_2 == null) {
                completeList.setAdapter(null);
                Log.e(THIS_FILE, "setContactAdapter_2 if(contactAdapter_2==null)");
                deploy_message(R.string.error_conection_title,R.string.error_conection);
            } else {
                completeList.setAdapter(contactsAdapter_2);
                completeList.setOnItemClickListener(sipUri);
                // Stored only on success, so the filter keeps working over the last good list.
                contact_nombres=contacts;
            }
        } catch (NullPointerException e) {
            Log.e(THIS_FILE, "setContactAdapter_2 catch");
            deploy_message(R.string.error_conection_title,R.string.error_conection);
            mProgressContainer.setVisibility(GONE);
        }
    }

    /**
     * Switches to source x and shows it, from cache where possible and by starting a load
     * otherwise.
     */
    public void updateData(int x) {
        change=x;
        // The list shown is new, so the next pass filters it whatever the text's length
        last_size = 0;

        if (x == CONTACTS_PHONE) {

            if (ContactsListFragment.contactsAdapter != null && ContactsListFragment.contactsAdapter.isEmpty()) {
                // changeCursor(null) detaches the empty cursor, and a CursorAdapter closes the old
                // cursor when it does so.
                ContactsListFragment.contactsAdapter.changeCursor(null);
                ContactsListFragment.contactsAdapter = null;
            }

            if (ContactsListFragment.contactsAdapter == null) {
                // While a phone query runs, nothing new starts, and its result is shown when it
                // ends.
                if (once_phone) {
                    EditSipUri_Async_Contacts_Phone cont = new EditSipUri_Async_Contacts_Phone();
                    cont.execute();
                }
            } else {
                Log.e(THIS_FILE, "updateData else");

                completeList.setAdapter(ContactsListFragment.contactsAdapter);
                completeList.setOnItemClickListener(sipUri);
                mProgressContainer.setVisibility(GONE);
                completeList.setVisibility(VISIBLE);
                // Reapplies whatever is typed to the reused adapter.
                updateDialTextHelper();
            }

        } else {


            try {

                if (contactsAdapter_2 != null) {
                    if (contactsAdapter_2.isEmpty()) {
                        contactsAdapter_2 = null;
                    } else {
                        completeList.setAdapter(contactsAdapter_2);
                        completeList.setOnItemClickListener(sipUri);
                        completeList.setVisibility(VISIBLE);
                        updateDialTextHelper();
                    }
                }

                if (contactsAdapter_2 == null) {
                    // Starts a download only if none is running; otherwise the list stays empty
                    // behind the progress view until the running one ends.
                    if (once) {
                        EditSipUri_Async_Contacts_Symphony cont = new EditSipUri_Async_Contacts_Symphony();
                        cont.execute();
                    } else {
                        completeList.setAdapter(null);
                        mProgressContainer.setVisibility(VISIBLE);
                    }
                }

            } catch (NullPointerException n_p_e) {
                Log.e(THIS_FILE, "updateData catch");

                // Clears the static cache so the next request downloads again.
                ContactsListFragment.setContactAdapter_2(null);
                ContactsListFragment.setContatcList(null);
                deploy_message(R.string.error_conection_title,R.string.error_conection);
            }

        }

    }

    /**
     * Builds a Symphony adapter from an already available list, caches it statically and shows it.
     */
    public void setArrayContacts(ArrayList<Contact> contacts_List) {
        ContactAdapter_2 adapter_2;
        try {
            adapter_2 = new ContactAdapter_2(getContext(), R.layout.contact_phone_list_item, contacts_List);
            ContactsListFragment.setContactAdapter_2(adapter_2);
            ContactsListFragment.setContatcList(contacts_List);
            setContactAdapter_2(adapter_2, contacts_List);
        } catch (NullPointerException n_p_e) {
            deploy_message(R.string.error_conection_title,R.string.error_conection);
            mProgressContainer.setVisibility(GONE);
        }
    }

    /**
     * Filters the current source by the typed words. Worked: "ana 55" becomes words ANA and 55; a
     * contact Ana Ruiz with number 5512 matches both, suma 2 equals 2, and it is kept; Juan with
     * 5500 matches only 55 and is dropped.
     */
    public void updateDialTextHelper() {

        String nombre = dialUser.getText().toString().toUpperCase();

        int actual_size = nombre.length();
        // A trailing space waits for the next word without touching last_size.
        if (nombre.endsWith(" ")) {
            return;
        }
        try {
            Log.e(THIS_FILE, "nombre [" + nombre + "] " + "length " + actual_size + ", last_size " + last_size);
            // Both onTextChanged and afterTextChanged call this, and the second call sees an
            // unchanged length and skips the filter. A same-length edit, such as replacing one
            // letter, is skipped too.
            if (actual_size > 0 && last_size != actual_size) {
                last_size = actual_size;
                ArrayList<Contact> prueba = new ArrayList<Contact>();

                // Two spaces in a row give an empty word, and contains("") is true for every
                // contact.
                String nombres[] = nombre.split(" ");

                if (change == CONTACTS_SYMPHONY) {
                    if (contactsAdapter_2 != null) {
                        contact_nombres = contactsAdapter_2.getContacts();
                        for (int i = 0; i < contact_nombres.size(); i++) {
                            // Each match is a copy, so the filtered list leaves the cached
                            // contacts untouched.
                            Contact contact = new Contact(contact_nombres.get(i));
                            int suma = 0;
                            Log.e(THIS_FILE, "nombre [" + 0 + "]: [" + nombre + "]  contact.getName(): [" + contact.getName().toUpperCase() + "]");
                            for (int j = 0; j < nombres.length; j++) {
                                String data = nombres[j];
                                //el contacto contiene
                                if (contact.getName().toUpperCase().contains(data) || contact.getNumber().contains(data)) {
                                    suma++;
                                } else {
                                    Log.e(THIS_FILE, "error");
                                }
                            }
                            if (suma == nombres.length) {
                                prueba.add(contact);
                            }
                        }
                        ContactAdapter_2 filteredAdapter = new ContactAdapter_2(getContext(), R.layout.contact_phone_list_item, prueba);
                        completeList.setAdapter(filteredAdapter);
                    }
                }


                if (change == CONTACTS_PHONE && ContactsListFragment.contactsAdapter != null) {
                    if (!ContactsListFragment.contactsAdapter.isEmpty()) {
                        Cursor cursor = ContactsListFragment.contactsAdapter.getCursor();//Query de todos los contactos
                        if (cursor.moveToFirst()) {
                            do {
                                // Built from columns 0, 3 and 2 of the cursor, uppercased so
                                // matching ignores case.
                                Contact contact = new Contact(
                                        cursor.getString(0),
                                        cursor.getString(3).toUpperCase(),
                                        cursor.getString(2).toUpperCase()
                                );

                                int suma = 0;

                                for (int j = 0; j < nombres.length; j++) {

                                    String data = nombres[j];
                                    //el contacto contiene
                                    if (contact.getName().toUpperCase().contains(data) || contact.getNumber().contains(data)) {
                                        suma++;
                                    } else {
                                        Log.e(THIS_FILE, "error");
                                    }
                                }

                                if (suma == nombres.length) {
                                    prueba.add(contact);
                                }

                            }
                            while (cursor.moveToNext());
                            // Phone matches are shown through a ContactAdapter_2, so taps on a
                            // filtered phone list take the ContactAdapter_2 branch of onItemClick.
                            // When the cursor has no rows, the list is left as it was.
                            ContactAdapter_2 filteredAdapter = new ContactAdapter_2(getContext(), R.layout.contact_phone_list_item, prueba);

                            completeList.setAdapter(filteredAdapter);
                        }
                    }
                }
                // The search view is hidden while a filtered result is shown.
                search.setVisibility(GONE);
            } else {
                if (actual_size == 0) {
                    // Resetting makes typing the same length again filter anew.
                    last_size = 0;
                    // and the whole list of the source on screen comes back
                    if (change == CONTACTS_SYMPHONY) {
                        completeList.setAdapter(contactsAdapter_2);
                    } else {
                        completeList.setAdapter(ContactsListFragment.contactsAdapter);
                    }
                }
                search.setVisibility(VISIBLE);


            }
        } catch (NullPointerException n_p_e) {
            Log.e(THIS_FILE, "updateDialTextHelper catch");


        }

    }

    public void afterTextChanged(Editable s) {
        updateDialTextHelper();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateDialTextHelper();
    }

    public void clear() {
    }

    public void setTextValue(String txt) {
        clear();
    }

    public EditText getTextField() {
        return dialUser;
    }

    public class EditSipUri_Async_Contacts_Symphony extends AsyncTask<String, Boolean, String> {
        private ArrayList<Contact> contacts;
        private ContactAdapter_2 contactsAdapterAync;

        @Override
        protected void onPreExecute() {
            once = false;
            completeList.setVisibility(GONE);
            mProgressContainer.setVisibility(VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                contacts = CallLogsEntryAndContactsManager.getContacts(user, pass, user_url, data_url);
                contactsAdapterAync = new ContactAdapter_2(getContext(), R.layout.contact_phone_list_item, contacts);
                return "ok";
            } catch (NullPointerException e) {
                return "wrong";
            }
        }

        @Override
        protected void onPostExecute(String datos) {
            once = true;
            if (datos.equals("ok")) {
                completeList.setVisibility(VISIBLE);

                ContactsListFragment.setContactAdapter_2(contactsAdapterAync);
                ContactsListFragment.setContatcList(contacts);

                if (change == CONTACTS_SYMPHONY) {
                    setContactAdapter_2(contactsAdapterAync, contacts);
                }
            }

            if (datos.equals("wrong")) {
                Log.e(THIS_FILE, "error 2");
                if (CallLogsEntryAndContactsManager.cod == 407) {
                    validacion407();
                } else {
                    deploy_message(R.string.error_conection_title,R.string.error_conection);
                }
                mProgressContainer.setVisibility(GONE);
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        String number = "";

        // The row's adapter is told apart by its simple class name: cursor rows carry the number
        // in the view's tag, and array rows give it through their Contact.
        if (parent.getAdapter().getClass().getSimpleName().equals("ContactAdapter")) {
            Log.e(THIS_FILE, "-" + parent.getAdapter().getClass().getSimpleName() + "-");
            number = (String) v.getTag();
            Log.e(THIS_FILE, "number :" + number);
        }
        if (parent.getAdapter().getClass().getSimpleName().equals("ContactAdapter_2")) {
            Log.e(THIS_FILE, "-" + parent.getAdapter().getClass().getSimpleName() + "-");
            Object contact = (Object) parent.getAdapter().getItem(position);
            number = ((Contact) contact).getNumber();
        }


        if (number.equals("")) {

            // With no number from the row, the text after the last colon is used with spaces
            // removed. Worked: "sip: 55 12" gives 5512.
            String[] divideNums = dialUser.getText().toString().split(":");

            if (divideNums != null) {
                number = divideNums[divideNums.length - 1].replaceAll(" ", "");
                setTextValue("");
            } else {
                number = getTextField().toString();
                Log.e(THIS_FILE, number);
            }
        }

        if (!number.equals("") && !number.equals(" ")) {

            // The call is placed only while remote office is enabled; the field is cleared first.
            if (Main.remote_office_actived) {
                sipUri.dialUser.setText("");
                Call symphonyCall = new Call(number,activity);
                symphonyCall.madeCall();

            } else {

                AlertDialog.Builder constructor = new AlertDialog.Builder(activity);

                constructor.setTitle(R.string.warning);
                constructor.setMessage(
                        activity.getString(R.string.enabled) + " " + activity.getString(R.string.remote_office_title));

                constructor.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    }
                });

                constructor.create();
                constructor.show();

            }
        }
    }


    /**
     * Pairs an account id with a callee.
     */
    public class ToCall {
        private Long accountId;
        private String callee;

        public ToCall(Long accountId, String callee) {
            this.accountId = accountId;
            this.callee = callee;
        }

        public Long getAccountId() {
            return accountId;
        }

        public String getCallee() {
            return callee;
        }

    }

    /**
     * Sets the current source before showing the adapter, so later typing filters the right list.
     */
    public void changeContactAdapter_2(ContactAdapter_2 adapter_2, ArrayList<Contact> contacts, int change) {
        this.change = change;
        setContactAdapter_2(adapter_2, contacts);
    }

    /**
     * Array adapter whose row label reads the phone string or Symphony, chosen by the current
     * source when each row is drawn.
     */
    private class FindAdapter_2 extends ArrayAdapter<Contact> {

        private ArrayList<Contact> myContacts;
        private int resLayout;
        private View view = null;
        private Context context;

        public FindAdapter_2(Context context, int resLayout,
                             ArrayList<Contact> myContacts) {
            super(context, resLayout, myContacts);
            this.context = context;
            this.myContacts = myContacts;
            this.resLayout = resLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row if the list passes one, and otherwise inflates resLayout.
            view = convertView;

            if (view == null) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(resLayout, parent, false);
            }

            Contact contact = myContacts.get(position);

            if (contact != null) {
                TextView contact_name = (TextView) view.findViewById(R.id.name);
                TextView contact_tel = (TextView) view.findViewById(R.id.number);
                TextView contact_sym = (TextView) view.findViewById(R.id.label);

                if (contact_name != null) {
                    contact_name.setText(contact.getName());
                }

                if (contact_tel != null) {
                    contact_tel.setText(String.valueOf(contact.getNumber()));
                }

                if (contact_sym != null) {
                        if (change == CONTACTS_PHONE) {
                            contact_sym.setText(R.string.phone);
                        } else {
                            contact_sym.setText("Symphony");
                        }
                }
            }

            return view;
        }

    }


    /**
     * Cursor adapter with empty column mappings, so the base bindView fills nothing and
     * ContactsWrapper binds each row.
     */
    public class ContactAdapter extends SimpleCursorAdapter {

        private AlphabetIndexer alphaIndexer;

        @SuppressWarnings("deprecation")
        public ContactAdapter(Context context, Cursor cursor) {
            super(context, R.layout.contact_phone_list_item, cursor, new String[]{},
                    new int[]{});
            // Builds an alphabet index over the column ContactsWrapper reports as indexable.
            alphaIndexer = new AlphabetIndexer(cursor, ContactsWrapper.getInstance().getContactIndexableColumnIndex(cursor), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            ContactsWrapper.getInstance().bindContactPhoneView(view, context, cursor);

        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

    }

    /**
     * Array adapter for Symphony contacts and filtered results; its rows show the name in
     * contact_name and the number in subject.
     */
    public class ContactAdapter_2 extends ArrayAdapter<Contact> {


        private ArrayList<Contact> myContacts;
        private int resLayout;
        private View row = null;
        private Context context;

        public ContactAdapter_2(Context context, int resLayout,
                                ArrayList<Contact> myContacts) {
            super(context, resLayout, myContacts);
            this.myContacts = myContacts;
            this.resLayout = resLayout;
            this.context = context;
        }

        /**
         * Returns the enclosing view's contact_nombres, not this adapter's own list.
         */
        public ArrayList<Contact> getContacts() {
            return contact_nombres;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            row = convertView;

            if (row == null) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resLayout, parent, false);
            }

            Contact contact = myContacts.get(position);

            if (contact != null) {
                TextView contact_name = (TextView) row.findViewById(R.id.contact_name);
                TextView contact_tel = (TextView) row.findViewById(R.id.subject);

                if (contact_name != null) {
                    contact_name.setText(contact.getName());
                }

                if (contact_tel != null) {
                    contact_tel.setText(String.valueOf(contact.getNumber()));
                }
            }

            return row;
        }

    }

    public class EditSipUri_Async_Contacts_Phone extends AsyncTask<String, Boolean, String> {

        private Cursor cursor;

        @Override
        protected void onPreExecute() {
            // Marks a phone query running and shows progress until onPostExecute.
            once_phone = false;
            completeList.setVisibility(GONE);
            mProgressContainer.setVisibility(VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // cursor starts null, so the first run clears the shared phone adapter before the
            // query.
            if (cursor == null) {
                ContactsListFragment.contactsAdapter = null;
            }

            cursor = ContactsWrapper.getInstance().getContactsPhones(getContext());

            return null;
        }

        @Override
        protected void onPostExecute(String datos) {
            super.onPostExecute(datos);
            // The adapter is built on the main thread from the cursor queried in the background.
            ContactsListFragment.contactsAdapter = new ContactAdapter(getContext(), cursor);
            completeList.setAdapter(ContactsListFragment.contactsAdapter);
            completeList.setOnItemClickListener(sipUri);

            // Zeroing last_size makes the filter apply to text typed while the query ran.
            last_size = 0;
            updateDialTextHelper();
            completeList.setVisibility(VISIBLE);
            mProgressContainer.setVisibility(GONE);
            // Reopens the guard only after the list is in place.
            once_phone = true;

        }

    }
    /**
     * Dialog with a title and, when mensaje is above zero, a message; OK only closes it. It uses
     * the view's context rather than activity.
     */
    public void deploy_message(int titulo,int mensaje) {
        AlertDialog.Builder constructor = new AlertDialog.Builder(getContext());

        constructor.setTitle(titulo);
        if(mensaje>0){
            constructor.setMessage(mensaje);
        }

        constructor.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });

        constructor.create();
        constructor.show();
    }
    /**
     * Needed before validacion407, item clicks or calls run, since they use activity.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

}
