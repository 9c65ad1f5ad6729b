/*
 * Hosts the four calculator fragments in one container, behind a navigation drawer and an options
 * menu. onCreate first reads the theme from AppPreferences. It then builds the drawer entries and
 * shows the calculator of the last used mode. A drawer pick swaps the fragment, sets the title and
 * stores the mode. Menu items act on whichever fragment is in R.id.container at that moment: they
 * reset it, share its summary through a chooser, pick the precision or open the About screen.
 * Analytics events are only handed to the debug logger.
 */
package in.elnevik.speed.calculator.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import in.elnevik.speed.calculator.R;
import in.elnevik.speed.calculator.adapter.NavDrawerAdapter;
import in.elnevik.speed.calculator.adapter.NavItem;
import in.elnevik.speed.calculator.helper.AppPreferences;
import in.elnevik.speed.calculator.helper.AppRater;
import in.elnevik.speed.calculator.logging.Logger;

import java.util.ArrayList;

/**
 * Main screen. The drawer lists the four calculators; its positions are the modes stored by
 * setLastUsedMode.
 */
public class SDTActivity extends AppCompatActivity implements AnalyticsListener {

	/**
	 * Filled once in onCreate. The list index is the drawer position, the case value in
	 * showCalculator and the title source, so all three must keep the same order.
	 */
	private final ArrayList<NavItem> navItems = new ArrayList<>();
	private AppPreferences preferences;
	private DrawerLayout drawerLayout;

	private void showCalculator(int position)
	{
		Fragment fragment;
		// Positions 1 to 3 pick their own fragment, and anything else falls to Speed. The title
		// lookup below still needs a position from 0 to 3, because navItems holds only four
		// entries.
		switch (position) {
			case 1: fragment = new DistanceFragment(); break;
			case 2: fragment = new TimeFragment(); break;
			case 3: fragment = new PaceFragment(); break;
			default: fragment = new SpeedFragment(); break;
		}
		// commit only schedules the replace. The new fragment is in the container once the main
		// looper runs the transaction, which is why the tests idle after each pick.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		setTitle(navItems.get(position).title);
	}

	private CalculatorFragment currentCalculator()
	{
		// The cast holds as long as every fragment that showCalculator puts in the container is a
		// CalculatorFragment.
		return (CalculatorFragment) getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private void shareResult()
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		// The shared text is whatever the current fragment's getSummary returns; the tests get
		// "32.19 km per h" for 10 in 30 minutes.
		i.putExtra(Intent.EXTRA_TEXT, currentCalculator().getSummary());
		startActivity(Intent.createChooser(i, "Share Result"));
	}

	private void choosePrecision()
	{
		new AlertDialog.Builder(this)
				.setTitle("Decimal places")
				.setItems(R.array.precision_choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list index is stored as the precision itself, so item n of
						// R.array.precision_choices has to stand for n decimal places. The tests
						// pick item 4 and then see 32.1869.
						preferences.setPrecision(which);
					}
				})
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences are loaded first because the theme applied on the next line comes from them.
		preferences = AppPreferences.getInstance(this);
		// The theme must be set before super.onCreate and setContentView, as on the other screens.
		setTheme(preferences.getThemePreference());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sdt);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		preferences.checkFirstRun();
		// Called on every launch; the tests show that after enough launches this can put the
		// rating dialog over the main screen.
		AppRater.onAppLaunch(this);

		drawerLayout = findViewById(R.id.drawerLayout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(toggle);
		// syncState draws the toggle icon in the drawer's current open or closed state, right
		// after it is attached.
		toggle.syncState();

		navItems.add(new NavItem("Speed", R.drawable.icon_speed_color));
		navItems.add(new NavItem("Distance", R.drawable.icon_distance_color));
		navItems.add(new NavItem("Time", R.drawable.icon_time_color));
		navItems.add(new NavItem("Pace", R.drawable.icon_pace_color));
		ListView drawerList = findViewById(R.id.drawerList);
		drawerList.setAdapter(new NavDrawerAdapter(this, navItems));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCalculator(position);
				// Storing the position makes the next launch open the same calculator, through the
				// call at the end of onCreate.
				preferences.setLastUsedMode(position);
				drawerLayout.closeDrawers();
			}
		});

		// This must run after navItems is filled, since showCalculator reads the title from that
		// list.
		showCalculator(preferences.getLastUsedMode());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_sdt, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the item as handled; any other id goes to the superclass.
		switch (item.getItemId()) {
			case R.id.acReset: currentCalculator().reset(); return true;
			case R.id.acShare: shareResult(); return true;
			case R.id.acPrecision: choosePrecision(); return true;
			case R.id.acAbout: startActivity(new Intent(this, AboutActivity.class)); return true;
			default: return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void trackEvent(String eventName, Bundle params) {
		// The Bundle is appended through its toString, and the event only reaches Logger.logDebug
		// under the SDT.Analytics tag.
		Logger.logDebug("SDT.Analytics", eventName + " " + params);
	}
}
