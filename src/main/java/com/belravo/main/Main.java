/*
 * Runs a tabbed phone screen: onCreate builds home, dialer, call log and contacts tabs and hands
 * them to the inner TabsAdapter, which keeps the pager pages and the action-bar tabs in the same
 * order. Tab taps and swipes both end in onPageScrollStateChanged, which tells the old and new
 * fragment about their visibility once the pager stops. Fragments are stored in fields as they
 * attach, so getFragmentAt returns null for a page that has not been created yet. Warning reasons
 * are gathered in a locked list, and each change posts a UI-thread refresh that adds or removes a
 * fifth, pulsing warning tab. Static fields hold values that setVariables loads, and it needs
 * onCreate to have set the static activity first.
 */
package com.belravo.main;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.R;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.csipsimple.ui.warnings.WarningFragment;
import com.csipsimple.ui.warnings.WarningUtils;
import com.google.android.gcm.GCMRegistrar;
import com.belravo.main.CallLog.CallLogFragment;
import com.belravo.main.Contacts.ContactsListFragment;
import com.belravo.main.Dialer.DialerFragment;
import com.belravo.main.Home.Home;
import com.belravo.ui.contacts.ContactsWrapper;
import com.belravo.utils.CustomDistribution;
import com.belravo.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Main extends AppCompatActivity implements WarningUtils.OnWarningChanged {

	/**
	 * Menu item id placed five above Menu.FIRST; onCreateOptionsMenu uses it for the distribution
	 * account entry.
	 */
	public static final int DISTRIB_ACCOUNT_MENU = Menu.FIRST + 5;
	
    /**
     * Callback that tells a pager fragment it was shown or hidden; sendFragmentVisibilityChange
     * only calls fragments that implement it.
     */
    public interface ViewPagerVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    final private String THIS_FILE = this.getClass().getSimpleName();

    /**
     * Public and non-final, so it can be changed before the activity is created; onCreate applies
     * it.
     */
    public static int THEME = R.style.Theme_AppCompat;

    /**
     * The first four ids also equal pager positions because onCreate adds the tabs in this order,
     * and getFragmentAt switches on a position using these values. The warning id is only ever
     * looked up through the adapter, because its position depends on when that tab was added.
     */
    private static final int TAB_ID_Home = 0;
    private static final int TAB_ID_DIALER = 1;
    private static final int TAB_ID_CALL_LOG = 2;
    private static final int TAB_ID_CONTACTS = 3;
    private static final int TAB_ID_WARNING = 4;
    
    
    /**
     * Each field is set by onAttachFragment and stays null until the pager creates that page.
     */
    private DialerFragment mDialpadFragment;
    private CallLogFragment mCallLogFragment;
    private Home mHomeFragment;
    private ContactsListFragment mContactsList;
    private WarningFragment mWarningFragment;

    /**
     * Makes the very first visibility event report visible, even though isOnHome starts out true.
     */
    private boolean isFirst = true;
    /**
     * Remember whether home or dialer was the last tab shown, so that a repeated event for the
     * same tab is reported as not visible.
     */
    boolean isOnHome=true,isDial=true;
	
    /**
     * View Pager used to implement the "swipe" interface between tabs.
     */
    private ViewPager mViewPager;
    /**
     * Adapter corresponding to the viewpager.
     */
    private TabsAdapter mTabsAdapter;
    /**
     * Created once in onCreate but only put into the bar by refreshWarningTabDisplay.
     */
    private ActionBar.Tab warningTab;
    private ObjectAnimator warningTabfadeAnim;
    Integer initTabId = null;

    /**
     * applyWarning and refreshWarningTabDisplay both lock on this list, and the refresh copies it
     * before using it.
     */
    private List<String> warningList = new ArrayList<String>();
    /**
     * Static reference that setVariables uses to reach shared preferences; it is set in onCreate.
     */
    private static AppCompatActivity activity;
    public static String user, pass;
    public static String user_url, data_url, last_forward = "", last_forward_no_aswer = "", last_remote_office = "", last_forward_busy = "";
	public static boolean remote_office_actived=false;
    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the views inflated afterwards use
        // it.
        this.setTheme(THEME);
        super.onCreate(savedInstanceState);

        setContentView(mx.net.torrotra.sd.R.layout.main);
	// Must be set before setVariables runs, because that method reads preferences through this
	// reference.
	activity = this;
	setVariables();
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab mHomeTab= actionBar.newTab()
                .setContentDescription(mx.net.torrotra.sd.R.string.home_tab_name_text)
                .setIcon(mx.net.torrotra.sd.R.drawable.home);

        
        ActionBar.Tab mDialTab= actionBar.newTab()
                .setContentDescription(mx.net.torrotra.sd.R.string.dial_tab_name_text)
                .setIcon(mx.net.torrotra.sd.R.drawable.dial);

        ActionBar.Tab mCallLogTab = actionBar.newTab()
                .setContentDescription(mx.net.torrotra.sd.R.string.calllog_tab_name_text)
                .setIcon(mx.net.torrotra.sd.R.drawable.recents);

        ActionBar.Tab mContactsTab = actionBar.newTab()
                .setContentDescription(mx.net.torrotra.sd.R.string.contacts_tab_name_text)
                .setIcon(mx.net.torrotra.sd.R.drawable.contacts);
        
        // The warning tab only gets an icon here; it is not added to the bar until a warning
        // exists.
        warningTab = actionBar.newTab().setIcon(android.R.drawable.ic_dialog_alert);
        // Fades the icon alpha from 255 to 100 over 1.5 s and back, with no end, so the tab pulses
        // while it is shown.
        warningTabfadeAnim = ObjectAnimator.ofInt(warningTab.getIcon(), "alpha", 255, 100);
        warningTabfadeAnim.setDuration(1500);
        warningTabfadeAnim.setRepeatCount(ObjectAnimator.INFINITE);
        warningTabfadeAnim.setRepeatMode(ObjectAnimator.REVERSE);

        mViewPager = (ViewPager) findViewById(mx.net.torrotra.sd.R.id.pager);
        // The adapter sets itself on the pager; each addTab call appends at the next position, so
        // home through contacts land at positions 0 to 3.
        mTabsAdapter = new TabsAdapter(this, getSupportActionBar(), mViewPager);
        mTabsAdapter.addTab(mHomeTab, Home.class, TAB_ID_Home);
        mTabsAdapter.addTab(mDialTab, DialerFragment.class, TAB_ID_DIALER);
        mTabsAdapter.addTab(mCallLogTab, CallLogFragment.class, TAB_ID_CALL_LOG);
        mTabsAdapter.addTab(mContactsTab, ContactsListFragment.class, TAB_ID_CONTACTS);
        
    }

    @Override
	protected void onPause()
	{
		super.onPause();
		GCMRegistrar.unregister(this);
	}
   
   @Override
	public void onBackPressed()
	{
            // Back sends the whole task to the background instead of finishing the activity, so
            // its tabs and state are kept.
            moveTaskToBack(true);
	}
    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Menu items go to the overflow menu unless a resource boolean allows them into the bar
    	// when there is room.
    	int menu_placement = MenuItem.SHOW_AS_ACTION_NEVER;
    	if(getResources().getBoolean(mx.net.torrotra.sd.R.bool.menu_in_bar)) {
    		menu_placement = MenuItem.SHOW_AS_ACTION_IF_ROOM;
    	}
    	// The account entry is only added when a custom distribution wizard exists, and its label
    	// is "My " followed by the wizard label.
    	WizardInfo distribWizard = CustomDistribution.getCustomDistributionWizard();
    	if(distribWizard != null) {
    		menu.add(0, DISTRIB_ACCOUNT_MENU, 0, "My "+distribWizard.label).setIcon(distribWizard.icon).setShowAsAction(menu_placement);
    	}
    	if(CustomDistribution.distributionWantsOtherAccounts()) {
    		ContactsWrapper.isCompatible(Build.VERSION_CODES.HONEYCOMB_MR2);
    	}

	// Leave item with id 0; it finishes the activity and ends the whole process with
	// System.exit(0).
	MenuItem item3 = menu.add(Menu.NONE,0,Menu.NONE,mx.net.torrotra.sd.R.string.leave);
	item3.setIcon(android.R.drawable.ic_lock_power_off);
	item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	item3.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Main.this.finish();
			System.runFinalization();
			System.exit(0);
			Main.this.finish();
			return false;
		}
	});
	
        return super.onCreateOptionsMenu(menu);
    }
    
    
    /**
     * Holds the description of a distribution wizard; every field is public and is set once by the
     * constructor.
     */
    public static class WizardInfo {
    	public String id;
    	public String label;
    	public int icon;
    	public int priority;
    	public boolean isGeneric;
		public Class<?> classObject;
		public Locale[] countries;
		public boolean isWorld;
		
		public WizardInfo(String pId, String pLabel, int pIcon, int pPriority, 
				Locale[] pCountries, boolean pIsGeneric, boolean pIsWorld, Class<?> pClassObject) {
			id = pId;
			label = pLabel;
			icon = pIcon;
			priority = pPriority;
			isGeneric = pIsGeneric;
			classObject = pClassObject;
			countries = pCountries;
			isWorld = pIsWorld;
		}
    	
    }
    
    /**
     * Send the visibility changed event to the fragment at the given position.
     * The home and dialer tabs only get a visible event when they were not already shown.
     * @param position Position of the fragment in the viewpager.
     * @param visibility Visible or not
     */
    private void sendFragmentVisibilityChange(int position, boolean visibility) {

        try{
            Fragment fragment = getFragmentAt(position);
            boolean fragmentNextVisibility = visibility;
            // For home and dialer the visibility passed in is ignored: the result is true only
            // when moving onto that tab from another. For example, going dialer to call log sends
            // (1,false), which gives false, then (2,true), which stays true; going back to home
            // sends (0,true), and since isOnHome was false it becomes true and is reported as
            // visible.
            if(position == TAB_ID_Home){
            	isDial = false;
            	if (!isOnHome) {
                    isOnHome = true;
                    fragmentNextVisibility = true;
                }else{
                    fragmentNextVisibility = false;
                }
            }else if(position != TAB_ID_DIALER){
            	isDial = false;
            	isOnHome = false;
            }else {
            	isOnHome = false;
            	if (!isDial) {
            		isDial = true;
            		fragmentNextVisibility = true;
            	}else{
            		fragmentNextVisibility = false;
            	}
            }
                

            // The first call always reports visible and clears the flag, so the first tab is shown
            // once even though isOnHome starts true.
            if (isFirst) {
                fragmentNextVisibility = true;
                isFirst = false;
            }
            String visibilityString = fragmentNextVisibility ? "true" : "false";
            Log.e(THIS_FILE, "sendFragmentVisibilityChange position: " + position + ", on: " + visibilityString);
            // A fragment that has not been attached is null, fails the instanceof check and gets
            // no event.
            if (fragment instanceof ViewPagerVisibilityListener) {
                ((ViewPagerVisibilityListener) fragment).onVisibilityChanged(fragmentNextVisibility);
            }

        }catch (IllegalStateException e) {
            Log.e(THIS_FILE, "Fragment not anymore managed");
        }
    }
   
    /**
     * To get the current displayed fragment
     * @return a fragment
     */
    public Fragment getCurrentFragment() {
        // Null before onCreate has found the pager.
        if (mViewPager != null) {
            return getFragmentAt(mViewPager.getCurrentItem());
        }
        return null;
    }
    
    /**
     * Get the fragment at a specific position according fragments available.
     * @param position Position of the fragment in view pager.
     * @return The fragment if found. Otherwise {@link IllegalStateException} is raised.
     */
    private Fragment getFragmentAt(int position) {
        // Position 4, the warning tab, has no field here and falls through to the exception.
        switch (position) {
        case TAB_ID_DIALER:
            return mDialpadFragment;
        case TAB_ID_CALL_LOG:
            return mCallLogFragment;
        case TAB_ID_CONTACTS:
        	return mContactsList;
        case TAB_ID_Home:
        	return mHomeFragment;
        }
        throw new IllegalStateException("Unknown fragment index: " + position);
    }




    /** {@inheritDoc} */
    @Override
    public void onAttachFragment(Fragment fragment) {
        Integer currentTabId = null;
        // Uses -1 when the pager does not exist yet, for example while fragments are attached
        // during super.onCreate; getIdForPosition then returns null and the visibility blocks
        // below are skipped.
        int selectedPos = mViewPager != null ? mViewPager.getCurrentItem() : -1;
        if (mTabsAdapter != null) {
            currentTabId = mTabsAdapter.getIdForPosition(selectedPos);
        }

        if (fragment instanceof DialerFragment) {
            mDialpadFragment = (DialerFragment) fragment;
            if (initTabId == currentTabId && currentTabId != null) {
                if (currentTabId == TAB_ID_DIALER) {
                    mDialpadFragment.onVisibilityChanged(true);
                    initTabId = null;
                }
            }
            // Text waiting for the dialer is applied once: the dialer switches to text mode, is
            // marked visible and gets the text, and then the field is cleared.
            if (initDialerWithText != null) {
                mDialpadFragment.setTextDialing(true);
                mDialpadFragment.onVisibilityChanged(true);
                mDialpadFragment.setTextFieldValue(initDialerWithText);
                initDialerWithText = null;
            }

        } else if (fragment instanceof CallLogFragment) {
            mCallLogFragment = (CallLogFragment) fragment;
            if (initTabId == currentTabId && currentTabId != null) {
                if (currentTabId == TAB_ID_CALL_LOG) {
                    mCallLogFragment.onVisibilityChanged(true);
                    initTabId = null;
                }
            }

        } else if (fragment instanceof ContactsListFragment) {
            mContactsList = (ContactsListFragment) fragment;
            if (initTabId == currentTabId && currentTabId != null) {
                if (currentTabId == TAB_ID_CONTACTS) {
                	mContactsList.onVisibilityChanged(true);
                	initTabId = null;
                }
            }
            
        } else if (fragment instanceof Home) {
            mHomeFragment = (Home) fragment;
            if (initTabId == currentTabId && currentTabId != null) {
                if (currentTabId == TAB_ID_Home) {
                	Log.e(THIS_FILE,"onAttachFragment");
                	mHomeFragment.onVisibilityChanged(true);
                	initTabId = null;
                }
            }
        }
    }
    /**
     * Reads user and pass from the private "MisPreferencias" preferences, using empty strings when
     * they are missing, and gives user_url and data_url fixed values. It throws if no activity has
     * been stored yet.
     */
    public static void setVariables() {
		SharedPreferences preferencias = activity.getSharedPreferences("MisPreferencias", 0);
		user = preferencias.getString("user","");
		pass = preferencias.getString("pass","");
		user_url = "example_user";
		data_url = "YOUR_SECRET_HERE";
	}
    /**
     * Keeps three lists aligned by index: class names in mTabs, ids in mTabsId and the action-bar
     * tabs. addTab and removeTabAt change all three and then notify the pager.
     */
    private class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, 
    		ActionBar.TabListener {
        private final Context mContext;
        private final ActionBar mActionBar;
        private final ViewPager mViewPager;
        private final List<String> mTabs = new ArrayList<String>();
        private final List<Integer> mTabsId = new ArrayList<Integer>();

        private boolean hasClearedDetails = false;

        /**
         * A value of -1 means no page. onPageSelected stores the chosen page in mNextPosition, and
         * it only becomes current when scrolling stops.
         */
        private int mCurrentPosition = -1;
        private int mNextPosition = -1;

        
        public TabsAdapter(FragmentActivity activity, ActionBar actionBar, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mActionBar = actionBar;
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        public void addTab(ActionBar.Tab tab, Class<?> clss, int pTabIdentifier) {
            mTabs.add(clss.getName());
            mTabsId.add(pTabIdentifier);
            mActionBar.addTab(tab.setTabListener(this));
            notifyDataSetChanged();
        }
        
        public void removeTabAt(int position) {
            mTabs.remove(position);
            mTabsId.remove(position);
            mActionBar.removeTabAt(position);
            notifyDataSetChanged();
        }
        
        /**
         * Returns null for an out-of-range position such as -1.
         */
        public Integer getIdForPosition(int pos) {
            if (pos >= 0 && pos < mTabsId.size()) {
                return mTabsId.get(pos);
            }
            return null;
        }
        
        /**
         * Returns null when the id is absent; this is how the warning tab's presence is checked.
         */
        public Integer getPositionForId(int id) {
            int pos = mTabsId.indexOf(id);
            if (pos >= 0) {
                return pos;
            }
            return null;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a fresh fragment from the stored class name with empty arguments;
            // FragmentPagerAdapter only asks for one when it has none for that position.
            return Fragment.instantiate(mContext, mTabs.get(position), new Bundle());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the selected action-bar tab in step with a swipe.
            mActionBar.setSelectedNavigationItem(position);
            if (mCurrentPosition == position) {
                Log.w(THIS_FILE, "Previous position and next position became same (" + position + ")");
            }
            mNextPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // When the pager stops, the old page is hidden, the new one is shown, the menu is
                // rebuilt and the new position becomes current. If the pager stops on the same
                // page, that page gets a hide event and then a show event.
                case ViewPager.SCROLL_STATE_IDLE:
                    if (mCurrentPosition >= 0) {
                        sendFragmentVisibilityChange(mCurrentPosition, false);
                    }
                    
                    if (mNextPosition >= 0) {
                        sendFragmentVisibilityChange(mNextPosition, true);
                    }
                    supportInvalidateOptionsMenu();

                    mCurrentPosition = mNextPosition;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                	clearDetails();
                    hasClearedDetails = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    hasClearedDetails = false;
                    break;
            }
        }
        private void clearDetails() {
		}

		@Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft){
            // Only moves the pager when the tab differs from the current page. onPageSelected
            // selects the tab again, so this check stops the two from calling each other without
            // end.
            if(mViewPager.getCurrentItem() != tab.getPosition()){
                // Triggers onPageSelected, which updates the fragment state and options menu
                try {
					mViewPager.setCurrentItem(tab.getPosition(), true);
				} catch (Exception e) {
				}
            }
            
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();

        Log.e(THIS_FILE, "resume");
	// Reloads the static values if any of them is null, for example after the process was
	// restarted while the activity was kept.
	if(user == null || pass == null || user_url == null|| data_url == null){
		setVariables();
	}
        // Each resume sends home a visible event; because of the flag logic it is only reported as
        // visible on the first call or after another tab was shown.
        sendFragmentVisibilityChange(TAB_ID_Home, true);
    }

    private String initDialerWithText;
    @Override
    public void onWarningRemoved(String fragmentWarnReason) {
        applyWarning(fragmentWarnReason, false);
    }

    
    /**
     * Adding the same reason twice stores it twice, and a removal takes out only one copy. The tab
     * update is posted to the UI thread because the bar may only be changed there.
     */
    private void applyWarning(String fragmentWarnReason, boolean isWarning) {

        synchronized (warningList) {
            if (isWarning) {
                warningList.add(fragmentWarnReason);
             }
            else {
                warningList.remove(fragmentWarnReason);
            }
        }
        
        runOnUiThread(refreshWarningTabRunnable);
    }
    
    Runnable refreshWarningTabRunnable = new Runnable() {
        public void run() {
            refreshWarningTabDisplay();
        }
    };
    
    /**
     * Show or hide the warning tab depending on the current warnings.
     */
    private void refreshWarningTabDisplay() {
        // The copy is taken under the lock so the rest of the method works without holding it.
        List<String> currentWarnings = new ArrayList<String>();
        
        synchronized (warningList) {
            currentWarnings.addAll(warningList);
        }

        // Set the list to the fragment
        if(mWarningFragment != null) {
            mWarningFragment.setWarningList(currentWarnings);
            mWarningFragment.setOnWarningChangedListener(this);
        }
        
        // Disable or enable the warning tab
        if (currentWarnings.size() > 0) {
            if (mTabsAdapter.getPositionForId(TAB_ID_WARNING) == null) {
                Log.w(THIS_FILE, "Reason to warn " + currentWarnings);
                mTabsAdapter.addTab(warningTab, WarningFragment.class, TAB_ID_WARNING);
                warningTabfadeAnim.start();
            }
        } else {
            final ActionBar actionBar = getSupportActionBar();
            // The selected position is read before removal, so it can be compared with the warning
            // tab's position from before the removal.
            int navigationPos = -1;
            
            if(actionBar != null) {
                navigationPos = actionBar.getSelectedTab().getPosition();
            }
            
            Integer warningTabPos = mTabsAdapter.getPositionForId(TAB_ID_WARNING);
            if (warningTabPos != null) {
                mTabsAdapter.removeTabAt(warningTabPos);
                if (navigationPos == warningTabPos && actionBar != null) {
                    actionBar.selectTab(actionBar.getTabAt(0));
                }
            }
            if (warningTabfadeAnim.isStarted()) {
                warningTabfadeAnim.end();
            }
        }
    }

    public interface OnWarningChanged {
        void onWarningRemoved(String fragmentWarnReason);
    }
}
