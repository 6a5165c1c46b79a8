/*
 * Passes a fresh ChargePageLauncher as owner, plus the tip text, to ProgressCallback; it differs
 * from the balance line's page only by that tip.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.ViewGroup;

/**
 * Charge page opened when the bean balance is short of the amount; the tip tells by how much.
 * It opens and closes as the charge page of the balance line does.
 */
final class ShortfallChargePage extends ProgressCallback {
	ShortfallChargePage(PayChannelTask p, PayActivity act, ViewGroup v, String tip) {
		super(new ChargePageLauncher(act), act, v, tip);
	}
}
