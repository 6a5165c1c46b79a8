/*
 * Shows a dialog whose layout holds a ViewFlipper that cycles its children with the push-left
 * animations, plus an optional button wired to CancelClickListener. The views are found by the
 * resource names tv and bt through Utils.getResourceId.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

public class FlipperDialog extends Dialog {
	Context context;
	int layoutId;
	boolean showButton;

	public FlipperDialog(Context context, int themeId, int layoutId, boolean showButton) {
		super(context, themeId);
		this.context = context;
		this.layoutId = layoutId;
		this.showButton = showButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The given layout must contain views named tv and bt; otherwise findViewById returns null
		// and the next call throws.
		setContentView(layoutId);
		ViewFlipper flipper = (ViewFlipper) this.findViewById(Utils.getResourceId(Utils.context, "id", "tv"));
		flipper.startFlipping();

		flipper.setInAnimation(AnimationUtils.loadAnimation(MicopaymentGlobalInfo.appContext, Utils.getResourceId(Utils.context, "anim", "vpay_push_left_in")));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(MicopaymentGlobalInfo.appContext, Utils.getResourceId(Utils.context, "anim", "vpay_push_left_out")));

		Button button = (Button) findViewById(Utils.getResourceId(Utils.context,"id", "bt"));
		if(showButton){
			button.setVisibility(View.VISIBLE);
		}else{
			button.setVisibility(View.GONE);
			// A hidden button goes together with setCancelable(false), so the back key cannot
			// dismiss the dialog either.
			setCancelable(false);
		}
		button.setOnClickListener(new CancelClickListener(this));
	}
}
