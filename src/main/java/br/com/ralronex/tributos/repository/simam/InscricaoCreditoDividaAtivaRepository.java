/*
 * Repository for InscricaoCreditoDividaAtiva entities that adds JPQL queries and exposes the JDBC
 * queries of InscricaoCreditoDividaAtivaCustomRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.InscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.InscricaoCreditoDividaAtivaCargaExistenteDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface InscricaoCreditoDividaAtivaRepository extends CrudRepository<InscricaoCreditoDividaAtiva, Long>,
        InscricaoCreditoDividaAtivaCustomRepository {

    /**
     * Gives the next debt number of a year as the highest nrDivida plus one. An empty year gives 1
     * through COALESCE, and a year whose highest is 57 gives 58.
     */
    @Query("select coalesce( max( icda.nrDivida ), 0 ) + 1 from InscricaoCreditoDividaAtiva icda " +
            " where icda.nrAnoDivida = :nrAnoDivida ")
    Long findNextNrDividaByExercicio(@Param("nrAnoDivida") Long nrAnoDivida);

    /**
     * Builds the DTO through its constructor. The inner joins require a debt link row and a
     * parcel. The left joins keep entries with no credit launch, whose nrCredito and nrAnoCredito
     * are then null. One entry can appear once per linked parcel.
     */
    @Query("select new br.com.ralronex.tributos.dto.simam.InscricaoCreditoDividaAtivaCargaExistenteDTO( " +
            "tic.tipoNaturezaCredito, tic.tipoCredito, tic.tipoOperacaoCredito, tic.dataInscricao, " +
            " tdpr.exercicio, tic.cdControleLeiAto, tlc.nrCredito, tlc.nrAnoCredito, tic.id) " +
            " from InscricaoCreditoDividaAtiva tic   " +
            " join DebitoInscricaoDividaAtiva tdic on tdic.id.idtceinsccreditoda = tic.id  " +
            " left join LancamentoCreditoTributo tdl on tdl.id.debitoParcelaTributo.id = tdic.id.idDebitoParcelaTributo " +
            " left join tdl.id.lancamentoCredito tlc " +
            " join DebitoParcelaTributo tdpr on tdpr.id = tdic.id.idDebitoParcelaTributo   " +
            " where tic.dataInscricao between :dataInicial and :dataFinal")
    List<InscricaoCreditoDividaAtivaCargaExistenteDTO> getCargaExistente(
            @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);

    /**
     * Spring Data derives this query from the method name, matching nrDivida and nrAnoDivida in
     * that order.
     */
    Boolean existsByNrDividaAndNrAnoDivida(Long divida, Long ano);
}
