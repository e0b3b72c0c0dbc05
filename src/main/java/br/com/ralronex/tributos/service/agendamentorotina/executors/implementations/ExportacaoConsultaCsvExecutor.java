/*
 * Starts the CSV export batch job for scheduled routines of type EXPORTACAO_SQL_CSV. execute calls
 * parseFilter to turn every parameter whose key starts with "view" into an element of the view
 * list. It then reads the "delimitador" and "regexNomeArquivo" entries directly and passes all of
 * them, with the routine id and description, to the job starter. The injected notifiers are
 * returned as given.
 */
package br.com.ralronex.tributos.service.agendamentorotina.executors.implementations;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.batch.exportacaoconsultacsv.ExportacaoConsultaCsvStarter;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;
import br.com.ralronex.tributos.service.agendamentorotina.executors.AgendamentoRotinaExecutorImpl;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class ExportacaoConsultaCsvExecutor extends AgendamentoRotinaExecutorImpl {

  private final ExportacaoConsultaCsvStarter exportacaoConsultaCsvStarter;

  private final List<AgendamentoRotinaNotifier> notifiers;

  @Override
  protected Object parseFilter(Map<String, String> parametros) {
    // A null or empty map is rejected here, before any streaming, so execute can later call
    // getParametros() again without its own null check.
    if (Objects.isNull(parametros) || parametros.isEmpty()) throw new EloValidationException("Parâmetros inválidos para exportação");

    // Only the values are kept. For {view1=A, view2=B, delimitador=,} the result holds A and B in
    // the map's iteration order. If no key starts with "view", an empty list is returned and
    // passed on as is.
    return parametros.entrySet().stream()
        .filter(entry -> entry.getKey().startsWith("view"))
        .map(Map.Entry::getValue)
        .collect(Collectors.toList());
  }

  @Override
  public boolean accept(AgendamentoRotina agendamentoRotina) {
    return TipoAgendamentoRotina.EXPORTACAO_SQL_CSV.equals(agendamentoRotina.getRotina());
  }

  @Override
  @SuppressWarnings("unchecked")
  public void execute(AgendamentoRotina agendamentoRotina) {
    // The unchecked cast holds because this class's parseFilter always returns a list built from
    // the map's String values.
    List<String> views = (List<String>) parseFilter(agendamentoRotina.getParametros());

    log.debug(String.format("Iniciando a exportação das views: %s", String.join(", ",views)));
    // The delimiter defaults to a semicolon when the routine has no delimitador entry.
    // regexNomeArquivo has no default and may be null.
    String delimitador = agendamentoRotina.getParametros().getOrDefault("delimitador", ";");
    String regexNomeArquivo = agendamentoRotina.getParametros().get("regexNomeArquivo");
    try {
      exportacaoConsultaCsvStarter.startJob(views, delimitador, agendamentoRotina.getId(), agendamentoRotina.getDescricao(), regexNomeArquivo);
    } catch (JobInstanceAlreadyCompleteException | JobExecutionAlreadyRunningException | JobParametersInvalidException | JobRestartException e) {
      // Only the four launcher exceptions are caught. They are logged and wrapped unchecked so the
      // failure still reaches the caller. Other runtime exceptions pass through unchanged.
      log.error(String.format("Erro ao exportar as views %s", String.join(", ", views)), e);
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<AgendamentoRotinaNotifier> getNotifiers() {
    return notifiers;
  }
}
