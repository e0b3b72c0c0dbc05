/*
 * Spring Data repository for Atendimento that combines JPQL queries for daily counts, average
 * duration and open records with the JDBC fragment declared in AtendimentoCustomRepository.
 */
package br.com.ralronex.tributos.repository.atendimento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.atendimento.Atendimento;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoChartDTO;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface AtendimentoRepository extends CrudRepository<Atendimento, Long>, AtendimentoCustomRepository {

    /**
     * Counts atendimentos per calendar day whose start lies in [inicio, fim], both ends inclusive.
     * Days with none produce no row, and results run from the oldest day first.
     */
    @Query(" select new br.com.ralronex.tributos.dto.atendimento.AtendimentoChartDTO(" +
            "day(horarioinicio), month(horarioinicio), year(horarioinicio), count(a.id)) " +
            " from Atendimento a " +
            " where horarioinicio between :inicio and :fim " +
            " group by year(horarioInicio), month(horarioInicio), day(horarioInicio) " +
            " order by year(horarioInicio), month(horarioInicio), day(horarioInicio) ")
    List<AtendimentoChartDTO> findAtendimentosNoPeriodo(@Param("inicio") LocalDateTime inicio,
                                                        @Param("fim") LocalDateTime fim);

    /**
     * Averages the duration of finished atendimentos in minutes, and seconds are dropped: 1 day 2
     * h 5 min gives 1440 + 120 + 5 = 1565. Coalesce returns 0 when no atendimento has ended.
     */
    @Query(" select coalesce(avg( " +
            "(day(a.horarioFim - a.horarioInicio) *24 *60) + " +
            " (hour(a.horarioFim - a.horarioInicio) *60) + " +
            " minute(a.horarioFim - a.horarioInicio)),0) " +
            " from Atendimento a " +
            " where a.horarioFim is not null ")
    Long getTempoMedioAtendimento();

    /**
     * Open atendimentos of one attendant, meaning those with no horarioFim, oldest start first.
     */
    @Query(" select a from Atendimento a where a.atendenteCpfCnpj = :atendenteCpfCnpj and a.horarioFim is null order by a.horarioInicio ")
    List<Atendimento> findAtendimentoEmAbertoByAtendenteCpfCnpj(@Param("atendenteCpfCnpj") String atendenteCpfCnpj);
}
