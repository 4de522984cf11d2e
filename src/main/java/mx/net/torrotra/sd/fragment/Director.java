/*
 * Loads phone service settings from a remote portal into a list and lets the user toggle them or
 * edit their forward numbers, posting each change back as a request URL. onCreate reads the stored
 * credentials and device details into ready query-string fragments. onCreateView shows a progress
 * dialog and starts LoadSettingsAsync, whose PanelAdapter becomes the list's adapter. Switch
 * changes and Enter presses in the number fields build URLs through getURLForSetting and run
 * RequestSettingsAsync, which posts them, retries on 412, reloads the settings and installs a
 * fresh adapter. The hosting activity must implement RemoteOfficeStateListener, which receives the
 * remote office state and the settings list and shows or dismisses the dialogs.
 */
package mx.net.torrotra.sd.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.items.Features;
import mx.net.torrotra.sd.items.Setting;
import mx.net.torrotra.sd.utils.Connection_t;
import mx.net.torrotra.sd.utils.Constants;
import mx.net.torrotra.sd.utils.ServerManager;

/**
 * Implements the swipe refresh listener so a pull-down on the list runs onRefresh and reloads
 * every setting from the portal.
 */
public class Director extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    private ListView        list;
    private SwipeRefreshLayout  layoutRefresh;

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached;
     * the task callbacks check it before most calls.
     */
    private RemoteOfficeStateListener mListener;
    private Context                   context;

    /**
     * Read once in onCreate from private preferences, defaulting to an empty string when absent,
     * and appended unencoded to every request URL.
     */
    private String user;
    private String pass;

    /**
     * Each holds a query fragment that already begins with '&', so the URL builders can simply
     * concatenate them after the base parameters.
     */
    private String deviceModel;
    private String deviceName;
    private String deviceVersion;
    private String appversion;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Cached because the background tasks and the adapter need a Context after this method
        // returns.
        this.context = getContext( );

        SharedPreferences preferences = this.context.getSharedPreferences( "Mis Preferencias", Context.MODE_PRIVATE );
        this.user = preferences.getString( "Usuario", "" );
        this.pass = preferences.getString( "Password", "" );

        // Spaces are removed so the model adds no spaces to the query string; for example "Pixel
        // 7" is sent as "devicemodel=Pixel7".
        this.deviceModel = "&devicemodel=" + Build.MODEL.replace( " ", "" );
        this.deviceName = "&devName=ANDROID";
        this.deviceVersion = "&deviceversion=" + Build.VERSION.RELEASE;

        try
        {
            // Reads this app's own versionName; if the lookup fails, appversion is empty and the
            // parameter is left out of every URL.
            PackageInfo info = context.getPackageManager( ).getPackageInfo( context.getPackageName( ), 0 );
            this.appversion = "&appversion=" + info.versionName;
        }
        catch( PackageManager.NameNotFoundException e )
        {
            Log.e( getClass( ).getSimpleName( ), e.toString( ) );
            this.appversion = "";
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The layout must contain both the list and the refresh layout, since the tasks later set
        // the adapter and the refreshing flag on them.
        View view = inflater.inflate( R.layout.fragment_director, container, false );

        list = view.findViewById( R.id.listView );
        layoutRefresh = view.findViewById( R.id.idRefresh );
        layoutRefresh.setOnRefreshListener( this );

        // The dialog is shown before the load starts and LoadSettingsAsync.onPostExecute dismisses
        // it whether the load succeeds or fails; mListener is already set because onAttach runs
        // before onCreateView.
        mListener.showRequestDialog( );
        new LoadSettingsAsync( getRefreshURL( ) ).execute( );

        return view;
    }

    /**
     * Forwards the remote office state to the host and does nothing while the fragment is
     * detached.
     */
    public void onRemoteOfficeActivated( boolean activated )
    {
        if( mListener != null )
            mListener.onRemoteOfficeStateChanged( activated );
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        // Fails at attach time when the host does not implement the listener, rather than later at
        // the first callback.
        if( context instanceof RemoteOfficeStateListener )
            mListener = ( RemoteOfficeStateListener ) context;
        else
            throw new RuntimeException( context.toString( )
                    + " must implement RemoteOfficeStateListener" );
    }

    @Override
    public void onResume( )
    {
        super.onResume( );
    }

    @Override
    public void onDetach( )
    {
        super.onDetach( );
        mListener = null;
    }

    @Override
    public void onRefresh( )
    {
        // With no connection no task is started, so the spinner must be stopped here; otherwise
        // the task's onPostExecute stops it.
        Log.e( getClass( ).getSimpleName( ), "OnRefresh" );
        Connection_t conn = new Connection_t( context );
        String network = conn.getConnection( );

        if( network.equals( Connection_t.NO_CONNECTION ) )
        {
            mListener.showConnectionDialog( );
            layoutRefresh.setRefreshing( false );
        }
        else
            new LoadSettingsAsync( getRefreshURL( ) ).execute( );
    }

    /**
     * Builds the list request from fixed type and request parameters, the credentials, the device
     * fragments and the current network type, read at call time so each reload reports the network
     * in use at that moment.
     */
    private String getRefreshURL( )
    {
        String stringURL = "https://portal.example/mobile/sd/bs_request.php?type=4&" +
                "request=2&user=" + user + "&password=" + pass;

        Connection_t conn = new Connection_t( context );
        String network = "&network=" + conn.getConnection( );

        return stringURL + deviceName + deviceModel + appversion + deviceVersion + network;
    }

    /**
     * Appends trueRequest or falseRequest directly after "val=" depending on enabled, then the
     * URL-encoded number, the credentials, the device fragments and the network. For example,
     * enabled true, trueRequest "X" and number "55 12" give "...&val=X55+12&user=...".
     */
    public String getURLForSetting( boolean enabled, String trueRequest, String falseRequest,
                                    String numForward )
    {
        String requestURL =
                "https://portal.example/mobile/sd/bs_request.php?app=MCMSD&request=1&type=2&error=&val=";

        if( enabled )
            requestURL += trueRequest;
        else
            requestURL += falseRequest;

        requestURL += encodeParam( numForward );
        requestURL += "&user=" + user + "&password=" + pass;

        Connection_t conn = new Connection_t( context );
        String network = "&network=" + conn.getConnection( );

        return requestURL + deviceName + deviceModel + appversion + deviceVersion + network;
    }

    /**
     * Returns "" for null, so callers may pass a missing number; URLEncoder encodes a space as '+'
     * and UTF-8 is supported on every Java platform, so the catch branch also yields "".
     */
    private static String encodeParam( String value )
    {
        if( value == null )
            return "";

        try
        {
            return URLEncoder.encode( value, "UTF-8" );
        }
        catch( UnsupportedEncodingException e )
        {
            return "";
        }
    }

    /**
     * Hands the current settings list to the host, only while attached.
     */
    public void updateSettings( ArrayList<Setting> mSettings )
    {
        if( mListener != null )
            mListener.onSettingsUpdate( mSettings );
    }

    /**
     * Reads the settings list without posting any change; used for the first load and for swipe
     * refreshes.
     */
    private class LoadSettingsAsync extends AsyncTask<Void, Void, PanelAdapter>
    {
        private String url;

        LoadSettingsAsync( String url )
        {
            this.url = url;
        }

        @Override
        protected void onPreExecute( )
        {
            super.onPreExecute( );
            // Runs on the UI thread, so ServerManager's authenticator is in place before
            // doInBackground makes its requests.
            ServerManager.setPasswordAuthenticator( );
        }

        @Override
        protected PanelAdapter doInBackground( Void... voids )
        {
            ServerManager server = new ServerManager( context );
            // An empty list becomes null, which onPostExecute treats as a connection failure.
            ArrayList<Setting> mSettings = server.getSettings_list_object( url );

            if( mSettings.isEmpty( ) )
                return null;

            return new PanelAdapter( mSettings );
        }

        @Override
        protected void onPostExecute( PanelAdapter panelAdapter )
        {
            super.onPostExecute( panelAdapter );

            if( panelAdapter != null )
            {
                list.setAdapter( panelAdapter );

                // The item at position SW_REMOTE_OFFICE is read as the remote office setting, and
                // its state reaches the host before the settings list does.
                Setting setting = ( Setting ) panelAdapter.getItem( Constants.SW_REMOTE_OFFICE );
                onRemoteOfficeActivated( setting.isActivated( ) );
                updateSettings( panelAdapter.getElementos( ) );
            }
            else if( mListener != null )
                mListener.showConnectionDialog( );

            // Runs on every outcome, closing the spinner and the dialog opened in onCreateView or
            // onRefresh.
            layoutRefresh.setRefreshing( false );
            if( mListener != null )
                mListener.dismissRequestDialog( );
        }
    }

    /**
     * Renders each setting as a row and keeps the row switches and number fields in arrays indexed
     * by position, so a handler can read the state of other rows. It also serves as the dialog
     * listener and the Enter key listener, and its URL field keeps the request chosen in
     * onCheckedChanged until the warning dialog's OK button sends it.
     */
    private class PanelAdapter extends BaseAdapter implements
            Switch.OnCheckedChangeListener, DialogInterface.OnClickListener, View.OnKeyListener
    {
        private ArrayList<Setting> elementos;
        private Switch[] switches;
        private EditText[] editTexts;
        private String URL;

        PanelAdapter( ArrayList<Setting> mSettings )
        {
            this.elementos = mSettings;
            // One switch slot per setting; the number fields exist only for the first four rows,
            // which are the ones onKey and onClick loop over.
            this.switches = new Switch[ Constants.SETTINGS_STRING.length ];
            this.editTexts = new EditText[ 4 ];
        }

        public ArrayList<Setting> getElementos( )
        {
            return elementos;
        }

        @Override
        public int getCount( )
        {
            return elementos.size( );
        }

        @Override
        public Object getItem( int i )
        {
            return elementos.get( i );
        }

        @Override
        public long getItemId( int i )
        {
            // Every row has id 0; nothing here looks rows up by id.
            return 0;
        }

        @Override
        public View getView( int i, View view, ViewGroup viewGroup )
        {
            // A new view is inflated on every call, ignoring the recycled one, so the switch and
            // field arrays are refilled with the live views each time a row is bound.
            final Setting elemento = ( Setting ) getItem( i );

            if( elemento instanceof Features )
            {
                // The features row holds three switches, identified by the ids of the last three settings
                view = LayoutInflater.from( context ).inflate( R.layout.item_options, null );
                // The Features row fills three consecutive switch slots starting at its position
                // and gives them the three feature ids, which onCheckedChanged uses to tell them
                // apart.
                switches[ i ] = view.findViewById( R.id.anonSwitch );
                switches[ i ].setId( Constants.SW_ANONYMOUS );
                switches[ i + 1 ] = view.findViewById( R.id.rejectAnonSwitch );
                switches[ i + 1 ].setId( Constants.SW_ANONYMOUS_REJECTION );
                switches[ i + 2 ] = view.findViewById( R.id.dontDisturbSwitch );
                switches[ i + 2 ].setId( Constants.SW_DONT_DISTURB );

                Features item = ( Features ) elemento;
                // Checked states are set before the listeners are attached, so showing the stored
                // values sends no request.
                switches[ i ].setChecked( item.isAnonCall( ) );
                switches[ i + 1 ].setChecked( item.isRejectAnon( ) );
                switches[ i + 2 ].setChecked( item.isDontDisturb( ) );

                switches[ i ].setOnCheckedChangeListener( this );
                switches[ i + 1 ].setOnCheckedChangeListener( this );
                switches[ i + 2 ].setOnCheckedChangeListener( this );
            }
            else
            {
                // Every other row has a title, a number field and one switch.
                view = LayoutInflater.from( context ).inflate( R.layout.item_director, null );

                TextView title = view.findViewById( R.id.itemTitle );
                editTexts[ i ] = view.findViewById( R.id.itemNum );
                switches[ i ] = view.findViewById( R.id.itemSwitch );

                title.setText( elemento.getName( ) );
                editTexts[ i ].setText( elemento.getPhone( ) );
                editTexts[ i ].setOnKeyListener( this );
                // The row's position becomes the switch id, so for these rows the position is the
                // constant onCheckedChanged switches on; the state again comes before the
                // listener.
                switches[ i ].setChecked( elemento.isActivated( ) );
                switches[ i ].setId( i );
                switches[ i ].setOnCheckedChangeListener( this );

                // Each time the remote office row is bound, its state is reported to the host
                // again.
                if( i == Constants.SW_REMOTE_OFFICE )
                    mListener.onRemoteOfficeStateChanged( elemento.isActivated( ) );
            }
            return view;
        }

        @Override
        public void onCheckedChanged( CompoundButton button, boolean value )
        {
            // The switch id selects which setting changed, using the position for ordinary rows
            // and the feature ids for the Features row.
            int id = button.getId( );
            Log.e( getClass( ).getSimpleName( ), "onCheckedChanged id: " + id );

            Connection_t conn = new Connection_t( context );
            String network = conn.getConnection( );

            // When offline, no request is sent and revertButtons restores every switch to the last
            // loaded values, so the screen keeps matching the portal.
            if( network.equals( Connection_t.NO_CONNECTION ) )
            {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder( context );
                mBuilder.setTitle( R.string.error_conection_title );
                mBuilder.setMessage( R.string.error_conection );
                mBuilder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener( )
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        dialog.dismiss( );
                    }
                } );

                AlertDialog alertDialog = mBuilder.create( );
                alertDialog.show( );
                revertButtons( );
            }
            else
            {
                switch( id )
                {
                    case Constants.SW_REMOTE_OFFICE:
                        // The request is kept in the field rather than a local, because with a
                        // conflict it is sent later from onClick.
                        URL = getURLForSetting( value, Constants.REQUESTS_TRUE[ Constants.SW_REMOTE_OFFICE ],
                                Constants.REQUESTS_FALSE[ Constants.SW_REMOTE_OFFICE ],
                                editTexts[ Constants.SW_REMOTE_OFFICE ].getText( ).toString( ) );

                        // Remote office conflicts with any active call forward
                        if( switches[ Constants.SW_FORWARD ].isChecked( ) ||
                                switches[ Constants.SW_FORWARD_BUSY ].isChecked( ) ||
                                switches[ Constants.SW_FORWARD_NO_ANSWER ].isChecked( ) )
                        {
                            // If any forward is active, nothing is sent yet: OK in onClick turns
                            // the forwards off and then sends this request, and Cancel reverts the
                            // switches.
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder( context );

                            mBuilder.setTitle( R.string.warning );

                            String message = context.getString( R.string.enable ) + " " +
                                    context.getString( R.string.remote_office_title ) + " " +
                                    context.getString( R.string.no_enable ) + " " +
                                    context.getString( R.string.call_forward_title ) + ", " +
                                    context.getString( R.string.call_forward_busy_title ) + " " +
                                    context.getString( R.string.and_or ) + " " +
                                    context.getString( R.string.call_no_forward_title );

                            mBuilder.setMessage( message );
                            mBuilder.setPositiveButton( R.string.ok, this );
                            mBuilder.setNegativeButton( R.string.cancel, this );

                            AlertDialog alertDialog = mBuilder.create( );
                            alertDialog.show( );
                        }
                        else
                        {
                            // With no conflict the change is sent at once, and the task reloads
                            // the list afterwards.
                            mListener.showRequestDialog( );
                            new RequestSettingsAsync( URL ).execute( );
                        }
                        break;
                    case Constants.SW_FORWARD:
                        URL = getURLForSetting( value, Constants.REQUESTS_TRUE[ Constants.SW_FORWARD ],
                                Constants.REQUESTS_FALSE[ Constants.SW_FORWARD ],
                                editTexts[ Constants.SW_FORWARD ].getText( ).toString( ) );

                        // Each forward conflicts with an active remote office and goes through the
                        // same warning and onClick path.
                        if( switches[ Constants.SW_REMOTE_OFFICE ].isChecked( ) )
                            showAlertDialog( R.string.call_forward_title );
                        else
                        {
                            mListener.showRequestDialog( );
                            new RequestSettingsAsync( URL ).execute( );
                        }
                        break;
                    case Constants.SW_FORWARD_NO_ANSWER:
                        URL = getURLForSetting( value, Constants.REQUESTS_TRUE[ Constants.SW_FORWARD_NO_ANSWER ],
                                Constants.REQUESTS_FALSE[ Constants.SW_FORWARD_NO_ANSWER ],
                                editTexts[ Constants.SW_FORWARD_NO_ANSWER ].getText( ).toString( ) );

                        if( switches[ Constants.SW_REMOTE_OFFICE ].isChecked( ) )
                            showAlertDialog( R.string.call_no_forward_title );
                        else
                        {
                            mListener.showRequestDialog( );
                            new RequestSettingsAsync( URL ).execute( );
                        }
                        break;
                    case Constants.SW_FORWARD_BUSY:
                        URL = getURLForSetting( value, Constants.REQUESTS_TRUE[ Constants.SW_FORWARD_BUSY ],
                                Constants.REQUESTS_FALSE[ Constants.SW_FORWARD_BUSY ],
                                editTexts[ Constants.SW_FORWARD_BUSY ].getText( ).toString( ) );

                        if( switches[ Constants.SW_REMOTE_OFFICE ].isChecked( ) )
                            showAlertDialog( R.string.call_forward_busy_title );
                        else
                        {
                            mListener.showRequestDialog( );
                            new RequestSettingsAsync( URL ).execute( );
                        }
                        break;
                    // The feature switches have no number field, so "" is passed and no number is
                    // appended after the request value.
                    case Constants.SW_ANONYMOUS:
                        URL = getURLForSetting( value, Constants.REQUESTS_TRUE[ Constants.SW_ANONYMOUS ],
                                Constants.REQUESTS_FALSE[ Constants.SW_ANONYMOUS ], "" );
                        mListener.showRequestDialog( );
                        new RequestSettingsAsync( URL ).execute( );
                        break;
                    case Constants.SW_ANONYMOUS_REJECTION:
                        URL = getURLForSetting( value, Constants.REQUESTS_TRUE[ Constants.SW_ANONYMOUS_REJECTION ],
                                Constants.REQUESTS_FALSE[ Constants.SW_ANONYMOUS_REJECTION ], "" );
                        mListener.showRequestDialog( );
                        new RequestSettingsAsync( URL ).execute( );
                        break;
                    case Constants.SW_DONT_DISTURB:
                        URL = getURLForSetting( value, Constants.REQUESTS_TRUE[ Constants.SW_DONT_DISTURB ],
                                Constants.REQUESTS_FALSE[ Constants.SW_DONT_DISTURB ], "" );
                        mListener.showRequestDialog( );
                        new RequestSettingsAsync( URL ).execute( );
                        break;
                    // Switch ids that match no setting are ignored.
                    default:
                        break;
                }
            }
        }

        /**
         * Warns that the named setting cannot be enabled together with remote office; both buttons
         * go to this adapter's onClick.
         */
        private void showAlertDialog( int alertStringId )
        {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder( context );

            mBuilder.setTitle( R.string.warning );

            String message = context.getString( R.string.enable )
                    + " " + context.getString( alertStringId ) +
                    " " + context.getString( R.string.no_enable ) + " " +
                    context.getString( R.string.remote_office_title );

            mBuilder.setMessage( message );
            mBuilder.setPositiveButton( R.string.ok, this );
            mBuilder.setNegativeButton( R.string.cancel, this );

            AlertDialog alertDialog = mBuilder.create( );
            alertDialog.show( );
        }

        /**
         * Cancel restores the switches; OK builds an off request for each of the first four
         * switches that is checked, leaving null in the unchecked slots, then runs the task with
         * those requests followed by the pending URL.
         */
        @Override
        public void onClick( DialogInterface dialog, int which )
        {
            switch( which )
            {
                case DialogInterface.BUTTON_NEGATIVE:
                    revertButtons( );
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    mListener.showRequestDialog( );
                    String[] elements = new String[ 4 ];

                    // Turn off the conflicting settings before applying the pending one
                    for( int i = 0; i < 4; i++ )
                        if( switches[ i ].isChecked( ) )
                            elements[ i ] = getURLForSetting( false, "", Constants.REQUESTS_FALSE[ i ],
                                    editTexts[ i ].getText( ).toString( ) );

                    new RequestSettingsAsync( URL ).execute( elements );
                    break;
            }
        }

        /**
         * Restores each switch to the last loaded state: positions below SW_ANONYMOUS take their
         * Setting's isActivated, and the rest take the Features flags in order. For example,
         * position SW_ANONYMOUS + 1 takes isRejectAnon.
         */
        private void revertButtons( )
        {
            // The Features item is expected at position SW_ANONYMOUS, matching how getView fills
            // the feature switches.
            Features features = ( Features ) elementos.get( Constants.SW_ANONYMOUS );
            boolean[] featureStates = { features.isAnonCall( ), features.isRejectAnon( ), features.isDontDisturb( ) };

            for( int i = 0; i < switches.length; i++ )
            {
                // The listener is detached while the state is set so the reset does not fire
                // onCheckedChanged and post a request.
                switches[ i ].setOnCheckedChangeListener( null );
                switches[ i ].setChecked( i < Constants.SW_ANONYMOUS ? elementos.get( i ).isActivated( )
                        : featureStates[ i - Constants.SW_ANONYMOUS ] );
                switches[ i ].setOnCheckedChangeListener( this );
            }
        }

        /**
         * Enter in any number field sends all four numbered settings, each with its switch's
         * current state and its field's current text.
         */
        @Override
        public boolean onKey( View v, int keyCode, KeyEvent event )
        {
            if( keyCode == KeyEvent.KEYCODE_ENTER )
            {
                // One press gives a key down and a key up; the batch is sent on the down alone
                if( event.getAction( ) != KeyEvent.ACTION_DOWN )
                    return true;

                // The keyboard is hidden first so the list is visible while the request dialog
                // runs.
                InputMethodManager imm = ( InputMethodManager ) context.
                        getSystemService( Context.INPUT_METHOD_SERVICE );

                if( imm != null )
                    imm.hideSoftInputFromWindow( v.getWindowToken( ), 0 );

                mListener.showRequestDialog( );
                String[] elements = new String[ 4 ];

                for( int i = 0; i < 4; i++ )
                    elements[ i ] = getURLForSetting( switches[ i ].isChecked( ),
                            Constants.REQUESTS_TRUE[ i ], Constants.REQUESTS_FALSE[ i ],
                            editTexts[ i ].getText( ).toString( ) );

                // The pending URL is empty, so onPostExecute matches neither remote office request
                // and leaves that state to the rebound rows.
                new RequestSettingsAsync( "" ).execute( elements );
                return true;
            }
            // Other keys return false so normal typing in the field still works.
            return false;
        }
    }

    /**
     * Posts either one URL, when execute gets no arguments, or a batch followed by the URL given
     * to the constructor, then reloads the list; cod keeps the last status code for onPostExecute.
     */
    private class RequestSettingsAsync extends AsyncTask<String, Void, PanelAdapter>
    {
        private String URL;
        private int cod;

        RequestSettingsAsync( String URL )
        {
            this.URL = URL;
        }

        @Override
        protected void onPreExecute( )
        {
            super.onPreExecute( );
            ServerManager.setPasswordAuthenticator( );
        }

        @Override
        protected PanelAdapter doInBackground( String... strings )
        {
            ServerManager server = new ServerManager( context );
            int i = 0;

            // Each 412 raises i and the loop repeats while cod is 412 and i is below 2. Two 412
            // answers in a row end with i 2 and no reload, while any code other than 200 or 412
            // ends the loop with i below 2, so the list is still reloaded.
            if( strings.length == 0 )
            {
                // Retry while the portal answers 412, giving up after two of them
                do
                {
                    cod = server.postSetting( URL );

                    if( cod == 200 )
                        break;
                    else if( cod == 412 )
                    {
                        i++;
                        Log.e( getClass( ).getSimpleName( ), "Contador 412: " + i );
                    }
                } while( cod == 412 && i < 2 );

                if( i >= 2 )
                    return null;

                // The reload uses the list URL, and an empty result makes onPostExecute show the
                // connection dialog.
                ArrayList<Setting> mSettings = server.getSettings_list_object( getRefreshURL( ) );

                if( mSettings.isEmpty( ) )
                    return null;

                return new PanelAdapter( mSettings );
            }
            else
            {
                // The batch path is used when switching off conflicting settings or saving
                // numbers, and it first reports remote office as off to the host.
                onRemoteOfficeActivated( false );
                i = 0;

                // Each batch request gets the same two-attempt retry on 412, but its status is not
                // checked; only the final request's code decides the result.
                for( String requestURL : strings )
                {
                    i = 0;

                    do
                    {
                        cod = server.postSetting( requestURL );

                        if( cod == 412 )
                        {
                            i++;
                            Log.e( getClass( ).getSimpleName( ), "Contador 412: " + i );
                        }
                        else if( cod == 200 )
                            break;
                    } while( cod == 412 && i < 2 );
                }

                i = 0;

                // The pending request goes last so that it is applied after the batch; any final
                // code other than 200 returns null before the reload.
                do
                {
                    cod = server.postSetting( URL );

                    if( cod == 200 )
                        break;
                    else if( cod == 412 )
                    {
                        i++;
                        Log.e( getClass( ).getSimpleName( ), "Contador 412: " + i );
                    }
                } while( cod == 412 && i < 2 );

                if( cod != 200 )
                    return null;

                ArrayList<Setting> mSettings = server.getSettings_list_object( getRefreshURL( ) );

                if( mSettings.isEmpty( ) )
                    return null;

                return new PanelAdapter( mSettings );
            }
        }

        /**
         * On success, the remote office state is taken from the request tokens in the URL, then
         * the new adapter and the settings list are installed; on failure, the status code picks
         * which dialog is shown.
         */
        @Override
        protected void onPostExecute( PanelAdapter panelAdapter )
        {
            super.onPostExecute( panelAdapter );

            Log.e( getClass( ).getSimpleName( ), "Codigo: " + cod );

            if( panelAdapter != null )
            {
                // The on request is checked first, so a URL containing both tokens reports remote
                // office as active.
                if( URL.contains( Constants.REQUESTS_TRUE[ Constants.SW_REMOTE_OFFICE ] ) )
                    onRemoteOfficeActivated( true );
                else if( URL.contains( Constants.REQUESTS_FALSE[ Constants.SW_REMOTE_OFFICE ] ) )
                    onRemoteOfficeActivated( false );

                list.setAdapter( panelAdapter );
                updateSettings( panelAdapter.getElementos( ) );

                if( mListener != null )
                    mListener.dismissRequestDialog( );
            }
            else
            {
                if( mListener != null )
                    mListener.dismissRequestDialog( );

                // 401 asks the host for new credentials, while 412 and every other failure,
                // including an empty reload, show the connection dialog.
                if( cod == 401 )
                {
                    if( mListener != null )
                        mListener.showUserPassDialog( );
                }
                else if( cod == 412 )
                {
                    if( mListener != null )
                        mListener.showConnectionDialog( );
                }
                else
                {
                    if( mListener != null )
                        mListener.showConnectionDialog( );
                }
            }
        }
    }

    /**
     * Implemented by the hosting activity, which owns every dialog this fragment triggers; boolean
     * arguments to onRemoteOfficeStateChanged are autoboxed to Boolean.
     */
    public interface RemoteOfficeStateListener
    {
        void onRemoteOfficeStateChanged( Boolean isOn );

        void onSettingsUpdate( ArrayList<Setting> mItems );

        void showUserPassDialog( );

        void showConnectionDialog( );

        void showRequestDialog( );

        void dismissRequestDialog( );
    }
}
