/*
 * Reloads the treasure map fragment's list each time a touch gesture ends on the view it listens
 * to.
 */
package com.rennofen.incitee.client.map.listener;

import android.view.MotionEvent;
import android.view.View;

import com.rennofen.incitee.client.fragments.MainTreasureMapFragment;

public class PanZoomListenerFragment implements View.OnTouchListener {
  private final MainTreasureMapFragment mainTreasureMapFragment;

  public PanZoomListenerFragment(MainTreasureMapFragment mainTreasureMapFragment){
    this.mainTreasureMapFragment = mainTreasureMapFragment;
  }
  
	@Override
	public boolean onTouch(View v, MotionEvent event) {
    if(event.getAction() == MotionEvent.ACTION_UP){
      this.mainTreasureMapFragment.reloadList();
	  }
	    // Returning false leaves the event unconsumed, so the view itself still handles the pan or
	    // zoom.
	    return false;
	}
}
