/*
 * Empty marker interface that gives implementers only a shared Serializable type.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

public interface EstornoTipoArrecadacaoCredito extends Serializable {
}
