/*
 * Mixin whose default methods log through a logger named after the implementing object's runtime
 * class. The static info serves callers without an instance.
 */
package br.com.ralronex.tributos.util;

import org.slf4j.LoggerFactory;

public interface LoggerPrototype {

  default void logError(String mensagem, Throwable e) {
    LoggerFactory.getLogger(this.getClass()).error(mensagem, e);
  }

  default void info(String message) {
    info(this.getClass(), message);
  }

  static void info(Class<?> clazz, String message) {
    LoggerFactory.getLogger(clazz).info(message);
  }

}
