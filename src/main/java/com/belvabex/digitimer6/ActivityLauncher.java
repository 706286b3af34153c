package com.belvabex.digitimer6;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class ActivityLauncher {
	
	
	
	Context context;
	Intent intent;
	
	public ActivityLauncher(Context context){
		this.context = context;
	}
	
	/**
	 * views must have at least 9 elements. Only indices 7 and 8 are shown, along with modeTitle.
	 */
	public void revealViews(View modeTitle, View[] views){
		modeTitle.setVisibility(View.VISIBLE);
		views[7].setVisibility(View.VISIBLE);
		views[8].setVisibility(View.VISIBLE);
	}
	
	public void launchMode( String chosenMode) {
		
		// "mode6" is tested first, and any other value falls back to Digitimer6. chosenMode must
		// not be null.
		if (chosenMode.contains("mode6")) {
            intent = new Intent(context, Digitimer6.class);
        } else if (chosenMode.contains("modeM")) {
            intent = new Intent(context, DigitimerM.class);
        }else{
        	intent = new Intent(context, Digitimer6.class);
        }
		intent.setAction(Intent.ACTION_VIEW);
		context.startActivity(intent);
	}

		
}
