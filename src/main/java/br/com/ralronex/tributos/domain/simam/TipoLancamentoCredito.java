/*
 * Empty serializable marker; `RetencaoLancamentoCredito` in this package implements it.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

public interface TipoLancamentoCredito extends Serializable {
}
