package com.selrovan.pay.mobile.appchinasecservice.payplugin;

/**
 * A carrier SMS billing plug-in: its fee code.
 */
public class PayPluginInfo {
	public String code;
}
