/*
 * Serializable marker interface with no members, serving as a type tag.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

public interface TipoAtualizacaoMonetariaCreditoDA extends Serializable {
}
