/*
 * Spends nCount points through the DianJin platform. Status 0 makes the game refresh its
 * free-points count; every other status reports a points-update failure.
 */
package com.oblaza.urbanchaserdl;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

class ConsumeTask implements Runnable
{
	private final int nCount;

	ConsumeTask(int nCount)
	{
		this.nCount = nCount;
	}

	@Override
	public void run()
	{
		float fMoney = nCount;

		DianJinPlatform.consume(UrbanChaser.mThis, fMoney, new WebServiceListener<Integer>()
		{

			@Override
			public void onResponse(int statusCode, Integer t)
			{
				switch (statusCode)
				{
					case 0:
					{
						UrbanChaser.dianJin_GetFreePointsCount();
						break;
					}
					// These codes fall through to default, so they share the failure path with any
					// unlisted status.
					case 6003:
					case 6004:
					case 6005:
					case 6006:
					case 6001:
					case 6002:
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
