package unnamed;

import android.widget.Button;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;

public class PayTaskLauncher {
	private CountdownRunnable task;
	CountdownHandler listener;
	Button button=null;
	public void setButton(Button button) {
		this.button = button;
	}
	public void startPolling(Button button) {
		// Turns the shared flag off before the countdown thread starts.
		MicopaymentGlobalInfo.enabled = false;
		setButton(button);
		// listener is set before the thread starts, so the runnable can reach it through this
		// launcher.
		listener=new CountdownHandler(this);
		task=new CountdownRunnable(this);
		new Thread(task).start();
	}
	/** Greys out the get-code button and counts down until it may be used again. */
	public void disableButton(Button button) {
		button.setEnabled(false);
		startPolling(button);
	}
}
