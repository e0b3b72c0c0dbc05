/*
 * Finds and checks AtualizacaoMonetaria records by entity, year and month, combined with either an
 * adjustment batch or an update type. It also detects whether any items of an update have been
 * reversed. The two derived methods are built by Spring Data from their names. The reversal check
 * joins each item to its reversal rows on both parts of the item key.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetaria;
import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajuste;
import br.com.ralronex.tributos.domain.parcelamento.TipoAtualizacaoMonetaria;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface AtualizacaoMonetariaRepository extends CrudRepository<AtualizacaoMonetaria, Long> {

	/**
	 * The Optional return expects a unique match for the four criteria together; a second matching
	 * row makes Spring Data fail rather than pick one.
	 */
	Optional<AtualizacaoMonetaria> findByEntidadeAndAnoAndMesAndLoteParcelamentoReajuste(@Param("entidade") Long entidade,
                                                                                         @Param("ano") Integer ano,
                                                                                         @Param("mes") Integer mes,
                                                                                         @Param("loteparcelamentoreajuste") LoteParcelamentoReajuste loteParcelamentoReajuste);
	
	/**
	 * Passing estornado false asks whether an unreversed update of this type already exists for
	 * the entity and period; the Equals suffix in the name means plain equality.
	 */
	public Boolean existsByEntidadeEqualsAndAnoEqualsAndMesAndTipoAndEstornadoEquals(@Param("entidade") Long entidade,
                                                                                     @Param("ano") Integer ano,
                                                                                     @Param("mes") Integer mes,
                                                                                     @Param("tipo") TipoAtualizacaoMonetaria tipo,
                                                                                     @Param("estornado") Boolean estornado);
	

    /**
     * True only when some item of update idAtualizacao has a reversal row matching both its update
     * id and its installment debit id. An update with items but no reversals returns false, and so
     * does an unknown id.
     */
    @Query("select case when count(1) > 0 then true else false end "
            + "from AtualizacaoMonetaria am inner join AtualizacaoMonetariaItem ami on ami.id.idreajuste = am.id "
            + " inner join EstornoAtualizacaoMonetariaItem eami on eami.id.idAtualizacaoMonetaria = ami.id.idreajuste "
            + "and eami.id.idDebitoParcelaTributo = ami.id.debitoParcelaTributo.id where am.id = :idAtualizacao")
    boolean existsItensEstornadosById(@Param("idAtualizacao") Long idAtualizacao);

}
