/*
 * Cancel handler for a FlipperDialog: it abandons a pending request or sets the initialized flag,
 * then dismisses the dialog.
 */
package unnamed;

import android.view.View;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;

class CancelClickListener implements View.OnClickListener {

  final FlipperDialog dialog;

  CancelClickListener(FlipperDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    if (MicopaymentGlobalInfo.refundData != null) {
      MicopaymentGlobalInfo.refundData.cancelled = true;
      // A null refundData makes the polling loops in MobileMacTask and PanBankBindTask stop
      // waiting and return null.
      MicopaymentGlobalInfo.refundData = null;
    } else {
      if (!MicopaymentGlobalInfo.initialized) {
        MicopaymentGlobalInfo.initialized = true;
      }
    }
    dialog.dismiss();
  }
}
