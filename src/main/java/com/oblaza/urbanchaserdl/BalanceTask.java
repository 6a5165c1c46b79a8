/*
 * Asks the DianJin platform for the current balance and passes it to the game renderer. Status 0
 * sends the balance as updated points; any other status reports a failure.
 */
package com.oblaza.urbanchaserdl;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

class BalanceTask implements Runnable
{

	@Override
	public void run()
	{ 
		DianJinPlatform.getBalance(UrbanChaser.mThis, new WebServiceListener<Float>()
		{
			@Override
			public void onResponse(int statusCode, Float t)
			{
				switch (statusCode)
				{
					case 0:
					{
						// The cast truncates toward zero, so a balance of 12.9 becomes 12 points.
						int nCurPoint = (int) t.floatValue();
						UrbanChaser.mView.m_GameRender.SetNeedCallBack_DianJin_GetUpdatePoints(nCurPoint);
						break;
					}
					case -1:
					{
					}
					default:
						UrbanChaser.mView.m_GameRender.SetNeedCallBack_DianJin_GetUpdatePointsFailed(0);
						break;
				}

			}
		});
	}

}
