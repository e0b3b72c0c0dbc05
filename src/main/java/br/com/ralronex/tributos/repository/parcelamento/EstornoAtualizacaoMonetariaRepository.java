/*
 * Inherits CRUD operations for EstornoAtualizacaoMonetaria entities keyed by Long and declares
 * nothing further.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.EstornoAtualizacaoMonetaria;

public interface EstornoAtualizacaoMonetariaRepository extends CrudRepository<EstornoAtualizacaoMonetaria, Long> {

}
