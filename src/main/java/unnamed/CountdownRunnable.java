/*
 * Counts down about sixty seconds on its own thread while MicopaymentGlobalInfo.enabled is false.
 * It posts the seconds left through the launcher's listener, then restores enabled and secondsLeft
 * when the count ends.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;

/**
 * 倒计时线程
 */
public class CountdownRunnable implements Runnable{
	
	final PayTaskLauncher launcher;
	
	public CountdownRunnable(PayTaskLauncher launcher) {
		super();
		this.launcher = launcher;
	}
	
	@Override
	public void run() {
		int second =0;
		// Stops at once if enabled turns true from elsewhere; otherwise it ticks once a second.
		while (true) {
			if(!MicopaymentGlobalInfo.enabled){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// At second 0 it posts 59, and at second 58 it posts 1. At second 59 the else
				// branch posts 获取 instead, sets enabled, resets secondsLeft to 59 and ends.
				int time = 59-second;
				if(second<59){
					MicopaymentGlobalInfo.secondsLeft=time;
					bundle.putString("time", time+"");
					msg.setData(bundle);
					launcher.listener.sendMessage(msg);
				}else{
					MicopaymentGlobalInfo.enabled=true;
					bundle.putString("time", "获取");
					msg.setData(bundle);
					launcher.listener.sendMessage(msg);
					MicopaymentGlobalInfo.secondsLeft=59;
					return;
				}
				second++;
			}else{
				break;
			}
		}
	}
	

}
