/*
 * Forwards values to the client's listener, read at each call; forwardLong drops null, while
 * forwardString passes every value through, null included.
 */
package com.apptimize;

public class ForwardingCallback {

   final ApptimizeClient client;
   
   public ForwardingCallback(ApptimizeClient client) {
      this.client = client;
   }
   
   public void forwardLong(Long value) {
      if (value != null) {
         client.listener.onLong(value.longValue());
      }
   }
   
   public void forwardString(String value) {
      client.listener.onString(value);
   }

}
