/*
 * Turns raw touch events on a view into swipe callbacks. onTouch hands each event to a
 * GestureDetector. Its listener reports the first touch through onEventDown. On a fling it
 * compares the start and end points to pick one of four direction hooks. The hooks do nothing
 * here, so a subclass overrides the ones it needs.
 */
package ekim.cart.gamecardsvn;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings("deprecation") 
public class OnSwipeTouchListener implements View.OnTouchListener {

      private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());
      
      @Override 
      public boolean onTouch(View v, MotionEvent event) { 
          // The detector's answer becomes the view's answer, so the down event must be claimed for
          // the rest of the gesture to reach the detector.
          return gestureDetector.onTouchEvent(event); 
      }

      private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
          /**
           * Distances are measured in MotionEvent coordinates, which are pixels, and the detector
           * reports velocity in pixels per second.
           */
          private static final float SWIPE_THRESHOLD = 10; 
          private static final float SWIPE_VELOCITY_THRESHOLD = 5;
          
          @Override
          public boolean onDown(MotionEvent e) {
              onEventDown(); 
              // Returning true claims the gesture; otherwise the view gets no later move or up
              // events and onFling never fires.
              return true; 
          }
          @Override 
          public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
              float distanceX = 0, distanceY = 0; 
              // Any exception while reading the two events is printed and treated as no swipe.
              try { 
                  distanceY = e2.getY() - e1.getY();
                  distanceX = e2.getX() - e1.getX();
                  // The longer axis decides the direction, and equal distances take the vertical
                  // branch. For example, dx 30 and dy -12 with a velocityX of 200 passes both
                  // checks and calls onSwipeRight.
                  if (Math.abs(distanceX) > Math.abs(distanceY)) {
                      if (Math.abs(distanceX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                          if (distanceX > 0) {
                              onSwipeRight();
                          }else{
                              onSwipeLeft();
                          }
                      } 
                  }else{ 
                      if (Math.abs(distanceY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) { 
                          if (distanceY > 0) { 
                              onSwipeBottom(); 
                          }else{ 
                              onSwipeTop(); 
                          } 
                      } 
                  }
              } catch (Exception e) { e.printStackTrace(); }
              // The fling is reported as unconsumed even when a hook was called.
              return false; 
          }
      }
      
      public void onSwipeRight() {
          
      }
    
      public void onSwipeLeft() {  
          
      }

      public void onEventDown() {
          
      }
    
      public void onSwipeTop() {
          
      }
    
      public void onSwipeBottom() {
          
      }
}
