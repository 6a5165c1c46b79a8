/*
 * Mutable holder filled by PayPluginFactory.getPluginConfig from one settings entry.
 */
package com.selrovan.pay.mobile.appchinasecservice.payplugin;

/**
 * The carrier (Huajian) channel and plug-in that bill one amount.
 */
public class PayPluginConfig {
	public String channelId;
	public String pluginId;
}
