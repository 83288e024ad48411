/*
 * Shows the shopping-bag layout as a full screen of its own. It inflates the layout and gives it
 * to a ShoppingBagFragmentActivity helper, which fills it. It also adds itself to
 * MainGuideActivity.mga.lisactivity. On restart it empties the helper's list, shows a loading
 * dialog and asks the helper to reload. The back arrow and a swipe to the right both close the
 * screen with the same slide animation.
 */
package com.dralabex.homefragme;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dralabex.waywardpoint.MainGuideActivity;
import com.dralabex.waywardpoint.ShoppingBagFragmentActivity;
import com.example.waywardpoint.R;
import com.braberia.MyProgressDialog;

public class ShoppingBagActivity extends FragmentActivity {
	private ShoppingBagFragmentActivity sfa;
	float x1,x2;  
	 float y1, y2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout shopp = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_shoppingbag, null);
		setContentView(shopp);
		MainGuideActivity.mga.lisactivity.add(ShoppingBagActivity.this);
		sfa=new ShoppingBagFragmentActivity();
		// onCreateView is called by hand with the inflated root. The helper's fields pagedata, mba
		// and MyLoadDialog are used again in onRestart.
		sfa.onCreateView(shopp, ShoppingBagActivity.this);
		// Show the back arrow and hide the title text and tab bar used when this layout is a tab.
		findViewById(R.id.image_returns).setVisibility(View.VISIBLE);
		findViewById(R.id.txt_guang).setVisibility(View.GONE);
		findViewById(R.id.lin_tab).setVisibility(View.GONE);
		findViewById(R.id.image_returns).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
			}
		});
		
	}
	@Override
	protected void onRestart() {
		// The list is cleared and the adapter notified before reloading, so old rows vanish while
		// the new request runs. The dialog goes into the helper's own field, where the helper's
		// code can reach it.
		sfa.pagedata.data.clear();
		sfa.mba.notifyDataSetChanged();
		sfa.MyLoadDialog=MyProgressDialog.MyLoadShowDialog(ShoppingBagActivity.this, null);
		sfa.getLoadDate();
		super.onRestart();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch is tracked in dispatchTouchEvent, which sees every event before child views
        // do. So the swipe also works over scrolling lists.
        if(ev.getAction() == MotionEvent.ACTION_DOWN)  
        {  
           //当手指按下的时候  
           x1 = ev.getX();  
           y1 = ev.getY();  
        }  
        if(ev.getAction() == MotionEvent.ACTION_UP)  
        {  
           //当手指离开的时候  
           x2 = ev.getX();  
           y2 = ev.getY();  
           // Example: down at (100,300) and up at (180,320) gives dx 80 > 50 and dy 20 within ±50,
           // so the screen closes. Returning true keeps the up event from child views. A leftward
           // or mostly vertical drag falls through.
           if(x2 - x1 > 50 && y1-y2<50 & y2-y1<50)  
           {  
        	   finish();
        	   overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
        	 return true;
           } 
        }  
		return super.dispatchTouchEvent(ev);
	}

}
