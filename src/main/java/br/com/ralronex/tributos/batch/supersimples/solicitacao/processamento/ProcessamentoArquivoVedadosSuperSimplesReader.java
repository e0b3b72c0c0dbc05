/*
 * Builds a paged JPA reader over the situation rows of one solicitation and sweep. Its query's
 * occurrence filter depends on the operation type passed as a job parameter.
 */
package br.com.ralronex.tributos.batch.supersimples.solicitacao.processamento;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoSituacao;
import br.com.ralronex.tributos.enums.supersimples.TipoOperacaoSuperSimplesSolicitacao;

import java.util.Map;

import javax.persistence.EntityManagerFactory;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JpaPagingItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
public class ProcessamentoArquivoVedadosSuperSimplesReader
    extends JpaPagingItemReader<SuperSimplesSolicitacaoSituacao> {

  public ProcessamentoArquivoVedadosSuperSimplesReader(
      @Value("#{jobParameters}") Map<String, Object> jobParameters,
      EntityManagerFactory entityManagerFactory) {

    // All three job parameters are bound by name into the query. Map.of rejects null values, so a
    // missing one fails here when the step starts.
    final var params =
        Map.of(
            "idSolicitacao", jobParameters.get("idSolicitacao"),
            "sequenciaVarredura", jobParameters.get("sequenciaVarredura"),
            "tipoOperacao", jobParameters.get("tipoOperacao"));

    // Pages of 500 match the chunk size configured for this step, and the name prefixes this
    // reader's keys in the execution context.
    setPageSize(500);
    setName("arquivoVedadosSuperSimplesId");
    setEntityManagerFactory(entityManagerFactory);
    setQueryString(getItensSqlByTipoOperacao((String) jobParameters.get("tipoOperacao")));
    setParameterValues(params);
  }

  private String getItensSqlByTipoOperacao(String tipoOperacao) {
    // EXCLUSAO selects rows with no occurrence; every other operation type selects rows that have
    // one.
    final var clausulaSqlVerificacaoOcorrencia =
        TipoOperacaoSuperSimplesSolicitacao.EXCLUSAO.equals(
                TipoOperacaoSuperSimplesSolicitacao.fromDescricao(tipoOperacao))
            ? " AND situacao.ocorrencia IS NULL "
            : " AND situacao.ocorrencia IS NOT NULL ";
    // JOIN FETCH loads the linked CNPJ with each row, and the operation type comparison ignores
    // case. Ordering by sequence keeps offset-based pages consistent from one query to the next.
    return "SELECT situacao "
        + " FROM SuperSimplesSolicitacaoSituacao situacao "
        + " JOIN FETCH situacao.solicitacaoCnpj "
        + " WHERE situacao.id.solicitacao.id = :idSolicitacao "
        + "   AND situacao.id.sequenciaVarredura = :sequenciaVarredura "
        + clausulaSqlVerificacaoOcorrencia
        + "   AND UPPER(situacao.tipoOperacao) = UPPER(:tipoOperacao) "
        + " ORDER BY situacao.id.sequencia ";
  }
}
