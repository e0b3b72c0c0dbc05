/*
 * Reads per-day movement records keyed by entity and date in a composite id. It can return a whole
 * date range in order or a single day, or check whether any day in a range has a situation other
 * than a given one.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;
import br.com.ralronex.tributos.domain.movimentacaodiaria.MovimentacaoDiaria;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface MovimentacaoDiariaRepository extends CrudRepository<MovimentacaoDiaria, MovimentacaoDiariaId> {

    /**
     * Both bounds are inclusive, so a range from the first to the last day of a month returns
     * every recorded day of that month, ordered by date.
     */
    @Query("select tmd " +
            "  from MovimentacaoDiaria tmd " +
            " where tmd.id.entidade = :entidade " +
            "   and tmd.id.data >= :dataInicio " +
            "   and tmd.id.data <= :dataFim " +
            " order by tmd.id.data ")
    List<MovimentacaoDiaria> findSituacaoByMesAno(@Param("entidade") Long entidade,
                                                  @Param("dataInicio") LocalDate dataInicio,
                                                  @Param("dataFim") LocalDate dataFim);

    /**
     * Entity and date together form the id, so at most one row matches, and null comes back when
     * that day has no record.
     */
    @Query("select tmd " +
            " from MovimentacaoDiaria tmd " +
            " where tmd.id.entidade = :entidade " +
            " and tmd.id.data = :data ")
    MovimentacaoDiaria findSituacaoByDataMovimento(@Param("entidade") Long entidade, @Param("data") LocalDate data);

    /**
     * Only days with a stored row count. If a range has rows for ten days, all in the given
     * situation, the result is false even though the other days have no row at all.
     */
    @Query("select  case when count(1) > 0 then true else false end " +
            "  from MovimentacaoDiaria tmd " +
            " where tmd.id.entidade = :entidade " +
            "   and tmd.id.data >= :dataInicio " +
            "   and tmd.id.data <= :dataFim " +
            "   and tmd.situacao != :situacao ")
    Boolean existsByPeriodoAndSituacaoDiferente(@Param("entidade") Long entidade,
                                                @Param("dataInicio") LocalDate dataInicio,
                                                @Param("dataFim") LocalDate dataFim,
                                                @Param("situacao") SituacaoMovimentacaoDiaria situacao);
}
