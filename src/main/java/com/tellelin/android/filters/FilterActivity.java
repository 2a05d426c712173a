/*
 * Hosts the filter-picking flow and saves the choice. Super operators and VSP-only admins first
 * see a customer list, and picking a customer replaces it with that customer's groups on the back
 * stack. Other users start directly on groups with no customer. When groups are chosen, the
 * selection is written through FilterManager, the result is set to OK and the activity closes. The
 * fragments' refresh callbacks show and hide a shared loading indicator.
 */
package com.tellelin.android.filters;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.responda113.android.R;
import com.tellelin.android.data.OrganizationDTO;
import com.tellelin.android.login.UserManager;

import java.util.List;

public class FilterActivity extends AppCompatActivity implements CustomerFragment.OnCustomersFragmentInteractionListener,
		GroupsFragment.OnGroupsFragmentInteractionListener {


	private String TAG_LOGS = FilterActivity.class.getSimpleName();
	private FilterManager filterManager;
	private ProgressBar loadIndicator;

	private boolean isSuperOperator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG_LOGS, "onCreate");
		setContentView(R.layout.activity_filter);
		UserManager userManager = UserManager.getInstance(getApplicationContext());
		filterManager = FilterManager.getInstance(getApplicationContext());

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		loadIndicator = (ProgressBar)findViewById(R.id.loadingIndicator);

		// The role flag is computed before the early return, so a recreated activity still knows
		// whether to save a customer.
		isSuperOperator = userManager.isUserInRoleSuperOperator() || userManager.isUserVSPAdminOnly();
		// When recreated, the fragment manager restores the fragments shown before.
		if (savedInstanceState != null) {
			return;
		}
		if (isSuperOperator) {
			// start with customers
			CustomerFragment customerFragment = CustomerFragment.newInstance(1);
			getSupportFragmentManager().beginTransaction().add(R.id.filterContainer, customerFragment).commit();
		} else {
			// start with groups
			getSupportFragmentManager().beginTransaction().add(R.id.filterContainer, GroupsFragment.newInstance(1, null)).commit();
		}



	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()){
			case android.R.id.home:
				// Up returns to the customer list when a groups screen was pushed; otherwise it
				// gets the default handling, once.
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStack();
					consumed = true;
					break;
				}
				consumed = super.onOptionsItemSelected(item);
				break;

			default:
				consumed = super.onOptionsItemSelected(item);
				break;
		}
		return consumed;
	}


	private void toggleLoadIndicator(boolean visible) {
		// The indicator may be absent from the layout, so a null view is ignored.
		if (this.loadIndicator != null) {
			loadIndicator.setVisibility(visible ? View.VISIBLE:View.GONE);
		}
	}

	private void saveFilterdata(@Nullable OrganizationDTO selectedCustomer, @Nullable List<OrganizationDTO> selectedGroups, @NonNull List<OrganizationDTO> allorganizations) {
		// Only super operators pick a customer, so for other users any stored customer is left
		// unchanged.
		if (isSuperOperator) {

			filterManager.saveSelectedCustomer(selectedCustomer);
		}
		// A null selectedGroups means all groups, and FilterManager then stores the ids of every
		// organization instead.
		filterManager.saveSelectedGroups(selectedGroups, allorganizations);
		// The result is set before finish so that the caller receives RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
	}
	@Override
	public void onListStartingRefresh() {
		// show some spinner
		toggleLoadIndicator(true);
	}

	@Override
	public void onListEndingRefresh() {
		// remove some  spinner
		toggleLoadIndicator(false);
	}

	@Override
	public void onCustomerSelected(OrganizationDTO customer) {
		// Adding to the back stack lets Back or Up pop the groups screen and bring back the
		// customer list.
		getSupportFragmentManager().beginTransaction().addToBackStack(GroupsFragment.class.getSimpleName())
				.replace(R.id.filterContainer, GroupsFragment.newInstance(1, customer))
				.commit();
	}

	@Override
	public void onGroupsSelected(@Nullable OrganizationDTO customer, @Nullable List<OrganizationDTO> selectedOrganizations,  @NonNull List<OrganizationDTO> all) {
		saveFilterdata(customer, selectedOrganizations, all);
	}
}
