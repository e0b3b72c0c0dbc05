/*
 * Manages the open or closed state of a month within a fiscal year for the context's main entity.
 * The entity is always taken from ContextService rather than from a parameter.
 * fecharAbrirCompetencia toggles the state, and it closes a month only when every daily movement
 * in that month has reached CONTABILIDADE. The validation methods throw EloValidationException to
 * block work on a month that is not open, or on a month whose predecessor is still open.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ExercicioMesId;
import br.com.ralronex.tributos.domain.exerciciomes.ExercicioMes;
import br.com.ralronex.tributos.domain.exerciciomes.SituacaoExercicioMes;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.repository.ExercicioMesRepository;
import br.com.ralronex.tributos.repository.MovimentacaoDiariaRepository;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ExercicioMesService extends CrudService<ExercicioMes, ExercicioMesId> {

    private final ExercicioMesRepository exercicioMesRepository;
    private final ContextService contextService;
    private final MovimentacaoDiariaRepository movimentacaoDiariaRepository;

    public ExercicioMes fecharAbrirCompetencia(Long competencia, Long exercicio) {

        Long entidade = contextService.getEntidadePrincipal();

        ExercicioMes exercicioMes = exercicioMesRepository.findById(new ExercicioMesId(entidade, exercicio, competencia)).orElseThrow(() -> new EloValidationException("Mês não encontrado no exercício"));

        // An open month goes through the movement check before being closed; if that check throws,
        // nothing is saved and the month stays open.
        if (exercicioMes.getSituacao().equals(SituacaoExercicioMes.ABERTO)) {
            exercicioMesRepository.save(fecharCompetencia(exercicioMes));
        } else {
            // Any situation other than ABERTO, not just FECHADO, is switched back to ABERTO.
            exercicioMes.setSituacao(SituacaoExercicioMes.ABERTO);
        }

        return exercicioMesRepository.save(exercicioMes);
    }

    private ExercicioMes fecharCompetencia(ExercicioMes exercicioMes) {

        // Builds the month's date range from the id, e.g. exercicio 2024 and mes 2 give 2024-02-01
        // to 2024-02-29.
        LocalDate dataInicio = LocalDate.of(exercicioMes.getId().getExercicio().intValue(), exercicioMes.getId().getMes().intValue(), 1);
        LocalDate dataFim = dataInicio.with(TemporalAdjusters.lastDayOfMonth());

        // allMatch on an empty stream is true, so a month with no daily movements closes without
        // error.
        Boolean fecharMes = movimentacaoDiariaRepository
                .findSituacaoByMesAno(exercicioMes.getId().getEntidade(), dataInicio, dataFim)
                .stream()
                .allMatch(md -> md.getSituacao().equals(SituacaoMovimentacaoDiaria.CONTABILIDADE));

        if (Boolean.TRUE.equals(fecharMes)) {
            exercicioMes.setSituacao(SituacaoExercicioMes.FECHADO);
            return exercicioMes;
        } else {
            throw new EloValidationException("Não é possível fechar o mês, pois existem movimentações abertas");
        }
    }

    public ExercicioMes consultarCompetencia(Long competencia, Long exercicio) {

        Long entidade = contextService.getEntidadePrincipal();

        return exercicioMesRepository.findById(new ExercicioMesId(entidade, exercicio, competencia)).orElseThrow(() -> new EloValidationException("Mês não encontrado no exercício"));
    }

    public List<ExercicioMes> consultarCompetencias(Long exercicio) {

        Long entidade = contextService.getEntidadePrincipal();

        return exercicioMesRepository.findAllByEntidadeAndExercicio(entidade, exercicio);
    }

    /**
     * Throws with the month, year and situation description for any situation other than ABERTO,
     * including a null-safe comparison order.
     */
    public void validaMesAberto(Long competencia, Long exercicio) {
        ExercicioMes exercicioMes = consultarCompetencia(competencia, exercicio);
        if (!SituacaoExercicioMes.ABERTO.equals(exercicioMes.getSituacao())) {
            throw new EloValidationException(String.format("O mês informado %s/%s encontra-se com status %s", competencia, exercicio, exercicioMes.getSituacao().getDescricao()));
        }
    }

    public void validaMesSeguinteAoUltimoFechado(Long competencia, Long exercicio) {

        // Looks up the previous month; for competencia 1 this asks for month 0, which throws "Mês
        // não encontrado" unless such a row exists.
        ExercicioMes exercicioMesPassado = consultarCompetencia(competencia - 1, exercicio);

        // Only an open previous month is an error; any other situation lets the call return
        // normally.
        if (SituacaoExercicioMes.ABERTO.equals(exercicioMesPassado.getSituacao())) {

            Long entidade = contextService.getEntidadePrincipal();

            // Both branches throw: the message names the last closed month when the repository
            // returns one, otherwise it asks for January to be generated first.
            Optional.ofNullable(exercicioMesRepository.findUltimoMesFechadoByExercicio(entidade, exercicio))
                    .ifPresentOrElse(
                            ultimoExercicioMesFechado -> {
                                throw new EloValidationException(String.format("A carga do mês %s/%s não pode ser gerada, pois a última carga gerada é do mês número %s!", competencia, exercicio, ultimoExercicioMesFechado));
                            },
                            () -> {
                                throw new EloValidationException(String.format("A carga do mês %s/%s não pode ser gerada, deve-se gerar primeiro a de Janeiro!", competencia, exercicio));
                            }
                    );
        }
    }

}
