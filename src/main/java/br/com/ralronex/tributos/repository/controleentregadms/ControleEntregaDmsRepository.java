/*
 * Spring Data repository for ControleEntregaDms keyed by Long. It offers a derived existence check
 * by DMS id, a JPQL check for overdue unpaid entries across several cadastros, and a derived
 * lookup by cadastro, competence month, competence year and payment status.
 */
package br.com.ralronex.tributos.repository.controleentregadms;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.controleentregadms.ControleEntregaDms;
import br.com.ralronex.tributos.enums.EntregaDmsStatusPagamentoEnum;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ControleEntregaDmsRepository extends CrudRepository<ControleEntregaDms, Long> {

    Boolean existsByIdDms(Long dmsId);

    /**
     * True when at least one entry of the listed cadastros meets three tests: its status differs
     * from status, its due date is strictly earlier than dataVencimento, and valorDms is above
     * zero. Example with dataVencimento today: an entry due yesterday counts, but one due today
     * does not.
     */
    @Query(" select case when count(1) > 0 then true else false end " +
            " from ControleEntregaDms c " +
            " where c.idCadastroGeralIss in :idsCadastroGeralIss " +
            " and c.statusPagamento <> :status " +
            " and c.dataVencimento < :dataVencimento " +
            " and c.valorDms > 0")
    Boolean existsByCadastroGeralIssInAndStatusPagamentoNotAndDataVencimentoAfter(@Param("idsCadastroGeralIss") List<Long> idsCadastroGeralIss,
                                                                                  @Param("status") EntregaDmsStatusPagamentoEnum status,
                                                                                  @Param("dataVencimento") LocalDate dataVencimento);

    /**
     * Derived query that matches cadastro, month and year exactly and status against any value in
     * the list. It returns an empty list when nothing matches.
     */
    List<ControleEntregaDms> findByIdCadastroGeralIssAndMesCompetenciaAndAnoCompetenciaAndStatusPagamentoIn(Long cadastro, Long mesCompetencia, Long anoCompetencia, List<EntregaDmsStatusPagamentoEnum> status);
}
