/*
 * Reads the payment plug-in settings out of PrefStore and turns them into lists and holder
 * objects. All lookups go through entries, which splits a setting on "#" into entries and each
 * entry on ":" into parts. Settings are read again on every call, so getInstance returns a fresh
 * factory and nothing is cached.
 */
package com.selrovan.pay.mobile.appchinasecservice.payplugin;

import android.content.Context;
import android.text.TextUtils;

import com.selrovan.pay.mobile.appchinasecservice.utils.PrefStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The payment plug-ins from the SDK's settings: the card denominations (fen, "#"-separated, under
 * keys such as shenzhoufu_pay_szx), the China Mobile SMS fees (liandong_pay, "code:name:fen#..."),
 * the Huajian fees (huajian_unicom_pay, huajian_telecom_pay, "channelId:pluginId:fen#...") and the
 * phone-card channels (yeepayphone_list, "code:name#...").
 */
public final class PayPluginFactory {
	private final PrefStore prefs;

	private PayPluginFactory(Context context) {
		this.prefs = new PrefStore(context);
	}

	public static PayPluginFactory getInstance(Context context) {
		return new PayPluginFactory(context);
	}

	/** A new list each call, so that a caller may empty it. */
	public ArrayList getDenominations(String key) {
		String value = prefs.getString(key);
		// A missing or empty setting gives an empty list instead of null.
		return TextUtils.isEmpty(value) ? new ArrayList() : new ArrayList(Arrays.asList(value.split("#")));
	}

	public PayPluginInfo findByAmount(int amount) {
		for (String[] fee : entries("liandong_pay")) {
			// The amount is matched as exact text, so a setting of "0100" does not match amount
			// 100. Entries with fewer than three parts are skipped. The first match wins.
			if (fee.length > 2 && fee[2].equals(String.valueOf(amount))) {
				return plugin(fee[0]);
			}
		}
		return null;
	}

	/** The fee at that place in the charge page's list, which leaves out fees whose amount is not a whole number. */
	public PayPluginInfo getPlugin(int index) {
		List<String[]> fees = entries("liandong_pay");
		// Removing from the end keeps the indexes of the entries not yet checked valid. For
		// example, "A:x:100#B:y:abc#C:z:200" keeps A and C, so index 1 gives C.
		for (int i = fees.size() - 1; i >= 0; i--) {
			if (fees.get(i).length < 3 || !fees.get(i)[2].matches("[-+]?\\d+")) fees.remove(i);
		}
		return index >= 0 && index < fees.size() ? plugin(fees.get(index)[0]) : null;
	}

	public PayPluginConfig getPluginConfig(int amount, int channelType) {
		// channelType 4 reads the unicom setting and any other value reads the telecom one. Only 4
		// and 5 can match, so every other type returns null.
		for (String[] fee : entries(channelType == 4 ? "huajian_unicom_pay" : "huajian_telecom_pay")) {
			if (channelType >= 4 && channelType <= 5 && fee.length > 2 && fee[2].equals(String.valueOf(amount))) {
				PayPluginConfig config = new PayPluginConfig();
				config.channelId = fee[0];
				config.pluginId = fee[1];
				return config;
			}
		}
		return null;
	}

	public List getPluginNames() {
		List names = new ArrayList();
		for (String[] channel : entries("yeepayphone_list")) {
			// Every entry needs a name part after the ':'. The names come out in the same order as
			// the codes from getPluginList.
			names.add(channel[1]);
		}
		return names;
	}

	public ArrayList getPluginList() {
		ArrayList codes = new ArrayList();
		for (String[] channel : entries("yeepayphone_list")) {
			codes.add(channel[0]);
		}
		return codes;
	}

	private List<String[]> entries(String key) {
		List<String[]> list = new ArrayList<String[]>();
		String value = prefs.getString(key);
		if (!TextUtils.isEmpty(value)) {
			// String.split drops empty strings at the end, so a trailing "#" adds no empty entry.
			for (String entry : value.split("#")) {
				list.add(entry.split(":"));
			}
		}
		return list;
	}

	private static PayPluginInfo plugin(String code) {
		PayPluginInfo info = new PayPluginInfo();
		info.code = code;
		return info;
	}
}
