/*
 * Base screen that lays out a card container, hands it to a CardCallback, and lets subclasses fill
 * it through initCards. The controller is created in onCreate before initCards and follows the
 * activity's resume, pause and destroy.
 */
package com.zenvolio.mobilemd.ui2;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

import app.launcher.CardCallback;

public class CardHolderActivity extends SuperActivity {

	protected TextView bottomTextView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default true goes through initInstanceState with the card layout; subclasses
        // returning false, such as AlertsActivity, set the layout directly.
        if(redirectToStartScreen()) {
        	initInstanceState(savedInstanceState, R.layout.general_card_activity);
	    }else {
	    	setContentView(R.layout.general_card_activity);
	    }
        
        LinearLayout cardContainer = (LinearLayout) findViewById(R.id.card_holder_id);
        cardController = new CardCallback(this, cardContainer);
        bottomTextView = (TextView)findViewById(R.id.tv_bottom_of_Card_holder_outer);
        initCards(savedInstanceState);
    }
    
    protected boolean redirectToStartScreen(){
    	return true;
    }

    /**
     * Empty hook run at the end of onCreate, when cardController and bottomTextView are already
     * set.
     */
    protected void initCards(final Bundle savedInstanceState) {

    }
    
    @Override
    protected void onResume() {
        super.onResume();
        cardController.resumeAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cardController.pauseAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cardController.destroyAll();
    }
    
    protected CardCallback cardController;
}
