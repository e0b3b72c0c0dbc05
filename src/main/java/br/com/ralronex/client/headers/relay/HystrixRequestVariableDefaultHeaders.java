/*
 * Holds the single static Hystrix request variable that stores the captured header names and
 * values for each request. The filter sets it and the Feign interceptor reads it.
 */
package br.com.ralronex.client.headers.relay;

import com.netflix.hystrix.strategy.concurrency.HystrixRequestVariableDefault;

import java.util.Map;

public final class HystrixRequestVariableDefaultHeaders {

   private static final HystrixRequestVariableDefault<Map<String, String>> REQUESTCONTEXTHOLDER = new HystrixRequestVariableDefault<Map<String,String>>();

   private HystrixRequestVariableDefaultHeaders() {}

   public static HystrixRequestVariableDefault<Map<String, String>> getInstance() {
      return REQUESTCONTEXTHOLDER;
   }

}
