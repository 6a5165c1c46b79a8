/*
 * Initialises the UC game SDK in full-screen mode, using the channel, cp, game and server ids held
 * as statics on UrbanChaser. A non-cancellable loading dialog stays up until the SDK calls back.
 * Code 0 starts the UC login. Code -100, or a null-listener exception during init, reports a login
 * result of 100 to the renderer; other codes are only printed.
 */
package com.oblaza.urbanchaserdl;

import android.app.ProgressDialog;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.info.GameParamInfo;

class UcInitTask implements Runnable
{

	public void run()
	{
		boolean debug = false;
		final ProgressDialog dialog = ProgressDialog.show(UrbanChaser.mThis, "", "Loading. Please wait...", true);
		dialog.setCancelable(false);
		GameParamInfo gpi = new GameParamInfo();
		gpi.setChannelId(UrbanChaser.UC_channelid);
		gpi.setCpId(UrbanChaser.UC_cpid);
		gpi.setGameId(UrbanChaser.UC_gameid);
		gpi.setServerId(UrbanChaser.UC_serverid);

		try
		{
			// 设定SDK为全屏
			UCGameSDK.defaultSDK().setFullScreen(true);
			UCGameSDK.defaultSDK().initSDK(UrbanChaser.mThis, UCLogLevel.DEBUG, debug, gpi,
					new UCCallbackListener<String>()
					{

						@Override
						public void callback(int code, String msg)
						{
							System.out.println("code:" + code);
							System.out.println("msg:" + msg);
							// The dialog is dismissed before the code is checked, so it closes
							// whatever the outcome.
							dialog.dismiss();
							switch (code)
							{
							case 0:
								// 调用登录
								UrbanChaser.uc_CallLogIn();
								break;
							case -100:
								UrbanChaser.mView.m_GameRender.SetNeedCallBack_UC_LogInFinish(100);
							default:
								break;
							}
						}

					});
		} catch (UCCallbackListenerNullException e)
		{
			e.printStackTrace();
			UrbanChaser.mView.m_GameRender.SetNeedCallBack_UC_LogInFinish(100);
		}
	}

}
