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
    if (MicopaymentGlobalInfo.currentRequest != null) {
      MicopaymentGlobalInfo.currentRequest.cancelled = true;
      MicopaymentGlobalInfo.currentRequest = null;
    } else {
      if (!MicopaymentGlobalInfo.cancelRequested) {
        MicopaymentGlobalInfo.cancelRequested = true;
      }
    }
    dialog.dismiss();
  }
}
