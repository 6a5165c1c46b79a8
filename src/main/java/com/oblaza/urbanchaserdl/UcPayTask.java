/*
 * Opens the UC SDK payment screen with empty custom info, role and grade, and with continuous
 * payment turned off, then reports the outcome to the renderer. A returned order gives status 0
 * with its order amount. A null order, or a null-listener exception, gives status 100 with amount
 * 0.
 */
package com.oblaza.urbanchaserdl;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

class UcPayTask implements Runnable
{

	@Override public void run()
	{
		PaymentInfo pInfo = new PaymentInfo();
		pInfo.setAllowContinuousPay(false); // 是否允许连续支付
		// 额外参数
		pInfo.setCustomInfo("");
		// 角色Id
		pInfo.setRoleId("");
		// 角色名称
		pInfo.setRoleName("");
		pInfo.setGrade("");
		
		try
		{
			UCGameSDK.defaultSDK().pay(UrbanChaser.mThis, pInfo, new UCCallbackListener<OrderInfo>()
			{
				public void callback(int statuscode, OrderInfo orderinfo)
				{ 
					// statuscode is ignored; only whether an order came back decides success.
					if (orderinfo != null)
					{  
						UrbanChaser.mView.m_GameRender.SetNeedCallBack_UC_ChargeReturn(0, orderinfo.getOrderAmount());
					}
					else
					{ 
						UrbanChaser.mView.m_GameRender.SetNeedCallBack_UC_ChargeReturn(100, 0);
					}
				}
			});
		}
		catch (UCCallbackListenerNullException e)
		{
			e.printStackTrace();
			UrbanChaser.mView.m_GameRender.SetNeedCallBack_UC_ChargeReturn(100, 0);
		}

	}

}
