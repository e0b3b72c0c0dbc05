/*
 * Builds the step's fixed input: twelve requests, one for each month from 1 to 12, all carrying
 * the job's entidade and exercicio. Step scope lets the constructor bind #{jobParameters} when the
 * step starts. ListItemReader hands the requests out in month order and returns null after the
 * twelfth, which ends the step.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.lancamentoarrecadacao;

import br.com.ralronex.tributos.dto.relatoriogerencial.AnaliseArrecadacaoRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.support.ListItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Classe responsável pela leitura da análise.
 */
@Component
@StepScope
public class LancamentoArrecadacaoReader extends ListItemReader<AnaliseArrecadacaoRequest> {

  public LancamentoArrecadacaoReader(@Value("#{jobParameters}") Map<String, Object> jobParameters) {
    super(getRequest(jobParameters));
  }

  private static List<AnaliseArrecadacaoRequest> getRequest(Map<String, Object> jobParameters) {

    // The casts expect both parameters to have been passed as long job parameters. Any other type
    // fails here with a ClassCastException.
    Long entidade = (Long) jobParameters.get("entidade");
    Long exercicio = (Long) jobParameters.get("exercicio");

    List<AnaliseArrecadacaoRequest> requests = new ArrayList<>();
    for (int mes = 1; mes <= 12; mes++) {
      AnaliseArrecadacaoRequest request = new AnaliseArrecadacaoRequest();
      request.setEntidade(entidade);
      request.setExercicio(exercicio);
      request.setMesAnalise((long) mes);
      requests.add(request);
    }
    return requests;
  }
}
