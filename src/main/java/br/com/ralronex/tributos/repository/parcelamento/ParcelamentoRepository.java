/*
 * Declares the JPA repository for Parcelamento entities. It combines inherited CRUD from
 * CrudRepository, Specification queries and the native-SQL methods of
 * ParcelamentoRepositoryCustom. It adds JPQL lookups by id, by creation date, by validation code,
 * and through one of the plan's DebitoParcela installments.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.dto.ValueBlockDashDTO;

import java.time.LocalDate;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ParcelamentoRepository extends CrudRepository<Parcelamento, Long>, ParcelamentoRepositoryCustom, JpaSpecificationExecutor<Parcelamento> {

    /**
     * Projects only idParametroParcelamento; the Optional is empty when no Parcelamento has that
     * id.
     */
    @Query("select idParametroParcelamento from Parcelamento p where p.id = :idParcelamento")
    Optional<Long> findIdParametroParcelamentoByIdParcelamento(@Param("idParcelamento") Long idParcelamento);

    /**
     * A count query yields one row even when nothing matches, so the DTO carries 0 instead of the
     * call returning null.
     */
    @Query(" select new br.com.ralronex.tributos.dto.ValueBlockDashDTO(count(p.id))" +
            " from Parcelamento p where p.dataInclusao = :data")
    ValueBlockDashDTO getQuantidadeContratosGerados(@Param("data") LocalDate data);

    /**
     * The scalar subquery maps the installment to the idParcelamento of its Debito, and a match
     * also needs situacao equal to 4; the subquery is expected to yield a single value.
     */
    @Query("select tp from Parcelamento tp " +
            " where tp.id = (select td.idParcelamento from Debito td " +
            "  inner join td.parcelas tdp " +
            "  where tdp = :parcela )" +
            "   and tp.situacao = 4")
    Optional<Parcelamento> findParcelamentoQuitadoByParcela(@Param("parcela") DebitoParcela parcela);

    /**
     * Matches only when situacao is 1 and no other installment of the same debt key (entidade,
     * exercicio, tipoCadastro, divida, subDivida) has a situation whose type id is 1. For example,
     * given parcela 3 of a debt whose parcela 2 has type 1, the result is empty.
     */
    @Query("select tp from Parcelamento tp " +
            " where tp.situacao = 1 and " +
            " tp.id = (select td.idParcelamento from Debito td " +
            "          inner join td.parcelas tdp " +
            "          where tdp = :parcela " +
            "         and not exists( " +
            "               select 1 from DebitoParcela tdp2 " +
            "                   inner join tdp2.situacaoDebito tsp " +
            "                    where tdp.id.entidade = tdp2.id.entidade " +
            "                       and tdp.id.exercicio = tdp2.id.exercicio " +
            "                       and tdp.id.tipoCadastro = tdp2.id.tipoCadastro " +
            "                       and tdp.id.divida = tdp2.id.divida " +
            "                       and tdp.id.subDivida = tdp2.id.subDivida " +
            "                       and tdp.id.parcela <> tdp2.id.parcela " +
            "                       and tsp.tipoSituacaoParcela.id = 1 " +
            "               )" +
            "         )")
    Optional<Parcelamento> findParcelamentoDisponivelParaQuitacao(@Param("parcela") DebitoParcela parcela);

    Parcelamento findByCodigoValidacao(String codigoValidacao);
}
