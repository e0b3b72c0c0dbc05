/*
 * Guards operations dated on a given day: the tax department must not have closed the month, and
 * neither the tax department nor accounting may have closed that day's movement. validaMesEDia
 * builds the month key (entity, year, month) and the day key (entity, date) from one date and runs
 * the month check before the day check. Each check throws EloValidationException with a message
 * naming the month or the Brazilian-formatted date.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ExercicioMesId;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;
import br.com.ralronex.tributos.domain.exerciciomes.ExercicioMes;
import br.com.ralronex.tributos.domain.exerciciomes.SituacaoExercicioMes;
import br.com.ralronex.tributos.domain.movimentacaodiaria.MovimentacaoDiaria;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;

import org.springframework.stereotype.Service;

@Service
public class ValidaDataMovimentacaoService {

  private final ExercicioMesService exercicioMesService;
  private final MovimentacaoDiariaService movimentacaoDiariaService;

  public ValidaDataMovimentacaoService(ExercicioMesService exercicioMesService, MovimentacaoDiariaService movimentacaoDiariaService) {
    this.exercicioMesService = exercicioMesService;
    this.movimentacaoDiariaService = movimentacaoDiariaService;
  }

  public void verificaMesFechadoTributacao(ExercicioMesId exercicioMesId) {
    // A month with no record is created and saved as ABERTO, so the first operation in a new month
    // passes and also leaves a persisted open month behind.
    ExercicioMes exercicioMes = exercicioMesService.findById(exercicioMesId)
        .orElseGet(() -> {
          ExercicioMes created = new ExercicioMes();
          created.setId(exercicioMesId);
          created.setSituacao(SituacaoExercicioMes.ABERTO);
          return exercicioMesService.save(created, null);
        });

    // Any situação other than ABERTO, including null, blocks the operation.
    if (!SituacaoExercicioMes.ABERTO.equals(exercicioMes.getSituacao())) {
      throw new EloValidationException(String.format("O mês %s já foi fechado pela tributação. Não será possível realizar a operação sem antes reabrir o mês.", exercicioMesId.getMes()));
    }
  }

  public void verificaMovimentacaoDiaria(MovimentacaoDiariaId movimentacaoDiariaId) {
    // MovimentacaoDiariaService finds or creates the day record. Only CONTABILIDADE and TRIBUTACAO
    // block, so any other situação lets the operation go ahead.
    MovimentacaoDiaria movimentacaoDiaria = movimentacaoDiariaService.findOrCreateMovimentacaoDiaria(movimentacaoDiariaId);

    // Accounting closure is checked first and asks for the integration to be reversed; tax closure
    // asks for a reopening instead.
    if (SituacaoMovimentacaoDiaria.CONTABILIDADE.equals(movimentacaoDiaria.getSituacao())) {
      throw new EloValidationException(String.format(
          "A movimentação da data %s já foi fechada pela contabilidade. Não será possível realizar a operação sem antes estornar a integração.",
          DateUtils.localDateToStringFormatoBrasileiro(movimentacaoDiariaId.getData())
      ));
    } else if (SituacaoMovimentacaoDiaria.TRIBUTACAO.equals(movimentacaoDiaria.getSituacao())) {
      throw new EloValidationException(String.format(
          "A movimentação da data %s já foi fechada pela tributação. Não será possível realizar a operação sem antes fazer uma reabertura.",
          DateUtils.localDateToStringFormatoBrasileiro(movimentacaoDiariaId.getData())
      ));
    }
  }

  /**
   * Year and month are widened to long for the ExercicioMesId fields; a null data throws
   * NullPointerException before any lookup.
   */
  public void validaMesEDia(Long entidade, LocalDate data) {
    var exercicioMesId = new ExercicioMesId();
    exercicioMesId.setEntidade(entidade);
    exercicioMesId.setExercicio((long) data.getYear());
    exercicioMesId.setMes((long) data.getMonthValue());
    verificaMesFechadoTributacao(exercicioMesId);

    var movimentacaoDiariaId = new MovimentacaoDiariaId();
    movimentacaoDiariaId.setData(data);
    movimentacaoDiariaId.setEntidade(entidade);
    verificaMovimentacaoDiaria(movimentacaoDiariaId);
  }
}
