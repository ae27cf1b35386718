/*
 * Shows the resort catalog as a tappable list and buys the tapped item. onCreate builds the list
 * and its empty-text view, then asks the MapListController to load the list. The controller calls
 * back into showItems, showLoadingDialog and setEmptyViewVisibility. A tap hands the item's name
 * to MarketBilling.requestPurchase with this activity as listener, and onPurchaseResult shows the
 * returned message. The Refresh menu item asks the controller to refresh the catalog.
 */
package com.example.dungeons;

import java.util.Vector;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBilling;

import milator.tracks.TrackRecord;
import milator.view.ActivityWithBuiltInDialogs;
import milator.view.LayoutIds;
import milator.view.MapListController;
import milator.view.ViewIds;

/**
 * The "Purchase More Resorts" screen: the catalog of resorts for sale, loaded by a
 * MapListController from disk or refreshed from the server. Tapping an item asks the market's
 * billing service to buy it.
 */
public class Dungeons extends ActivityWithBuiltInDialogs
		implements AdapterView.OnItemClickListener, MarketBilling.PurchaseListener {
	/**
	 * Menu item id of Refresh, matched in onOptionsItemSelected.
	 */
	private static final int REFRESH = 1;

	private MapListController controller;
	private ListView list;
	private TextView empty;
	/**
	 * Last list passed to showItems; adapter row i is element i, so a click position indexes it
	 * directly.
	 */
	private Vector items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Purchase More Resorts");
		FrameLayout frame = (FrameLayout) getLayoutInflater().inflate(LayoutIds.list_view_empty_in_frame, null);
		list = (ListView) frame.findViewById(ViewIds.list);
		empty = (TextView) frame.findViewById(ViewIds.empty);
		empty.setText("No items. Refresh to fetch the catalog.");
		list.setOnItemClickListener(this);
		setContentView(frame);
		controller = new MapListController(this);
		// Loaded once here; later updates come through the Refresh menu item.
		controller.loadList(false);
	}

	/** Lists the catalog's items (TrackRecord: sku and description). */
	public void showItems(Vector items) {
		this.items = items;
		String[] rows = new String[items.size()];
		for (int i = 0; i < rows.length; i++) {
			TrackRecord item = (TrackRecord) items.elementAt(i);
			// Each row reads "path (name)", and the name is what a tap sends as the sku.
			rows[i] = item.path + " (" + item.name + ")";
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// The empty text is shown only when the catalog has no items.
		setEmptyViewVisibility(rows.length == 0 ? View.VISIBLE : View.GONE);
	}

	/** Fills dialog 3; the caller shows it. */
	public void showLoadingDialog(String title, String msg) {
		showProgress(title, msg);
	}

	public void setEmptyViewVisibility(int visibility) {
		empty.setVisibility(visibility);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MarketBilling.requestPurchase(this, ((TrackRecord) items.elementAt(position)).name, this);
	}

	@Override
	public void onPurchaseResult(String sku, boolean paid, String message) {
		// Only the message is shown; sku and paid are not used here.
		showInfoDialog("Purchase", message, null);
		showDialog(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, REFRESH, Menu.NONE, "Refresh");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == REFRESH) {
			controller.refreshCatalog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
