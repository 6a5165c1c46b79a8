/*
 * Keeps two parallel lists in step with a spinner. Selecting position pos copies keys[pos] into
 * ChargePage.selectedKey and values[pos] into ChargePage.cardType. Both lists must hold at least
 * as many entries as the spinner has items.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * key-value pair spinner item select listener
 */
final class ItemPairSelectListener implements AdapterView.OnItemSelectedListener {
	private ChargePage host;
	private final ArrayList keys;
	private final ArrayList values;

	ItemPairSelectListener(ChargePage chargePage, ArrayList keys, ArrayList values) {
		this.host = chargePage;
		this.keys = keys;
		this.values = values;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
		this.host.selectedKey = (String) this.keys.get(pos);
		this.host.cardType = (String) this.values.get(pos);
	}

	/**
	 * When nothing is selected, the previous key and card type stay as they were.
	 */
	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
