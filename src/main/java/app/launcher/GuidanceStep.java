/*
 * Lists three guidance steps. Each holds a 0-based index, a 1-based step number, a string
 * resource, a target view id (0 where no view is targeted) and a View visibility constant. The
 * constructor overwrites the field defaults for every constant.
 */
package app.launcher;

import android.view.View;

import com.zenvolio.mobilemd.R;

public enum GuidanceStep {
	
	Step1(0, 1, R.string.step1_app_guidance, 0,View.GONE),
	Step2(1, 2, R.string.step2_app_guidance, R.id.collection_drawer, View.VISIBLE),
	Step3(2, 3, R.string.step3_app_guidance, 0,View.VISIBLE);
	
	int stepNumber = 1;
	int index = 0;
	int textResId = R.string.step3_app_guidance;
	int targetViewId = 0;
	private int visibility;
	
	GuidanceStep(int index, int stepNum, int resId, int targetViewId, int visibility){
		stepNumber = stepNum;
		textResId = resId;
		this.index = index;
		this.targetViewId = targetViewId;
		this.visibility = visibility;
	}
	
	public int getStepNumber(){
		return stepNumber;
	}
	
	public int getTextResId(){
		return textResId;
	}
	
	public int getIndex(){
		return index;
	}
	
	public int getTargetViewId(){
		return this.targetViewId;
	}

	public int getVisibility() {
		return visibility;
	}
	
}
