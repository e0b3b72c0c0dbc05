/*
 * Returns the collection-analysis summary for one calendar month on top of the generic CRUD
 * support for AnaliseArrecadacao. The class-level @Transactional wraps its public methods in a
 * transaction.
 */
package br.com.ralronex.tributos.service.relatoriogerencial.acompanhamentoperiodo;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.AnaliseArrecadacao;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.AnaliseArrecadacaoId;
import br.com.ralronex.tributos.dto.relatoriogerencial.ResumoAnaliseArrecadacaoDTO;
import br.com.ralronex.tributos.repository.relatoriogerencial.AcompanhamentoPeriodoRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@Transactional
@RequiredArgsConstructor
public class AcompanhamentoPeriodoService extends CrudService<AnaliseArrecadacao, AnaliseArrecadacaoId> {

    private final AcompanhamentoPeriodoRepository acompanhamentoPeriodoRepository;

    public List<ResumoAnaliseArrecadacaoDTO> findResumoAnaliseArrecadacao(Long exercicio, Long mes) {
        // Turns exercicio and mes into the month's first and last day: mes 4 gives day 1 to day
        // 30, and mes 2 ends on day 28 or 29 depending on the year. A mes outside 1–12 makes
        // LocalDate.of throw, and a null argument fails on intValue.
        LocalDate startDate = LocalDate.of(exercicio.intValue(), mes.intValue(), 1);
        LocalDate endDate = startDate.withDayOfMonth(startDate.lengthOfMonth());
        return acompanhamentoPeriodoRepository.findResumoAnaliseArrecadacaoByExercicioAndMes(startDate, endDate, mes);
    }
}
