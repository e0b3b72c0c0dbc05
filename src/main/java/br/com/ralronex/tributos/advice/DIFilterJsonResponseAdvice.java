/*
 * @ControllerAdvice makes Spring apply the behaviour inherited from FilterJsonResponseAdvice to
 * this module's controllers, and the class adds nothing of its own.
 */
package br.com.ralronex.tributos.advice;

import br.com.ralronex.core.web.advice.FilterJsonResponseAdvice;

import org.springframework.web.bind.annotation.ControllerAdvice;

@ControllerAdvice
public class DIFilterJsonResponseAdvice extends FilterJsonResponseAdvice {
}
