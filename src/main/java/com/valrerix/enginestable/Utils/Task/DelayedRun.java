/*
 * Runs a listener callback once after a delay, on the thread whose Android Looper is current when
 * exec is called.
 */
package com.valrerix.enginestable.Utils.Task;

import android.os.Handler;

public class DelayedRun {

    public void exec(int delayMillis, DelayedRunListener listener) {
    new Handler().postDelayed(new Runnable() {
      public void run() {
          if(listener != null){
              listener.run();
          }
      }
    }, delayMillis);
  }

}
