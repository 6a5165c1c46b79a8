/*
 * Opens the Service bank screen; dismissing its dialog does nothing.
 */
package com.oblaza.urbanchaserdl;

import com.ralnevan.android.social.common.Service;

class BankUiTask implements Runnable
{

	@Override
	public void run()
	{
		Service.showBankUi(new Service.OnDialogComplete()
		{
			public void onDismiss()
			{
			}
		});
	}

}
