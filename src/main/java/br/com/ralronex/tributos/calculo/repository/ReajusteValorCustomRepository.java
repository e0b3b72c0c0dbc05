/*
 * Declares the hand-written adjustment operations for value tables, frontages and generic
 * frontages. Each target has a loader of an exercise's current values and an updater that applies
 * or reverts an adjustment by its id.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.tributos.calculo.dto.ReajusteTabelaValorAlteracaoDTO;

import java.util.List;

public interface ReajusteValorCustomRepository {

    List<ReajusteTabelaValorAlteracaoDTO> loadItensTabelaValor(Long exercicio);

    void atualizarTabelaValorByReajuste(Long idReajuste, Boolean estornar);

    List<ReajusteTabelaValorAlteracaoDTO> loadItensTabelaTestada(Long exercicio);

	void atualizarTestadasByReajuste(Long idReajuste, Boolean estornar);

	List<ReajusteTabelaValorAlteracaoDTO> loadItensTabelaTestadaGenerica(Long exercicio);

	void atualizarTestadasGenericasByReajuste(Long idReajuste, Boolean estornar);

}
