/*
 * Runs on the handler's thread. It copies the "time" string from each message's data bundle onto
 * the owner's button and enables the button only while MicopaymentGlobalInfo.enabled is true.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;

public class CountdownHandler extends Handler {
  final PayTaskLauncher owner;

  public CountdownHandler(PayTaskLauncher task) {
    this.owner = task;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    Bundle b = msg.getData();
    String message = b.getString("time");
    owner.button.setText(message);
    owner.button.setEnabled(MicopaymentGlobalInfo.enabled);
  }
}
