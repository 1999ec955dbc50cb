/*
 * Sets the end state of a hot-content animation. When goDown is true, the phantom view becomes
 * visible and the hot-content button is disabled; otherwise, the button is re-enabled.
 */
package animationListeners;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public class HotContentAnimationListener implements  Animation.AnimationListener {
	Context mContext;
	View mainView;
 	View hotContentButton;
 	View phantomButton;
 	Boolean goDown;
 	int mModifier;
 	
	 
	public HotContentAnimationListener(View mainView, View btn_hot_content, View phantomButton, int mod, Context c, Boolean goDown) {
		this.mainView = mainView;
		this.hotContentButton = btn_hot_content;
		this.phantomButton = phantomButton;
		this.mModifier = mod;
		this.mContext = c; 
		this.goDown = goDown;
	}
	
	public void onAnimationEnd(Animation animation) {
		
		// The phantom view is only ever shown here; with goDown false its visibility is left as it
		// was.
		if(this.goDown){
			phantomButton.setVisibility(View.VISIBLE);
		} 
		
		hotContentButton.setEnabled(!this.goDown);
	}

	public void onAnimationRepeat(Animation animation) {
		 
	}

	public void onAnimationStart(Animation animation) { 

	}
}
