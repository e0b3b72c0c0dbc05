/*
 * Lists the reversal items of a monetary update by the reversal they belong to, read from the
 * composite key EstornoAtualizacaoMonetariaItemId.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.EstornoAtualizacaoMonetariaItem;
import br.com.ralronex.tributos.domain.parcelamento.EstornoAtualizacaoMonetariaItemId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface EstornoAtualizacaoMonetariaItemRepository
		extends CrudRepository<EstornoAtualizacaoMonetariaItem, EstornoAtualizacaoMonetariaItemId> {

	@Query("select eami "
			+ " from EstornoAtualizacaoMonetariaItem eami "
			+ " where eami.id.idEstorno = :idEstonorAtualizacaoMonetaria")
	List<EstornoAtualizacaoMonetariaItem> findByEstornoAtualizacaoMonetariaId(
			@Param("idEstonorAtualizacaoMonetaria") Long idEstornoAtualizacaoMonetaria);
}
