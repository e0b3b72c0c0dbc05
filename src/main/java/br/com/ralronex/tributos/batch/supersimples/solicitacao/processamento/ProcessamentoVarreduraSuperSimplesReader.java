/*
 * Pages through the CNPJs of one solicitation, choosing which ones by operation type. Before
 * handing a page on, it loads registry data for that page's CNPJs into a shared cache. The query
 * and its single bound parameter are fixed at construction from the job parameters; the sweep
 * sequence is not used by this reader.
 */
package br.com.ralronex.tributos.batch.supersimples.solicitacao.processamento;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.enums.supersimples.TipoOperacaoSuperSimplesSolicitacao;
import br.com.ralronex.tributos.service.supersimples.CadastroMobiliarioRedeSimBatchLoader;
import br.com.ralronex.tributos.service.supersimples.ProcessamentoVarreduraSuperSimplesCache;

import java.util.Collections;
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
public class ProcessamentoVarreduraSuperSimplesReader extends JpaPagingItemReader<SuperSimplesSolicitacaoCnpj> {

  /**
   * Both collaborators are used only in doReadPage, once per page.
   */
  private final CadastroMobiliarioRedeSimBatchLoader cadastroMobiliarioRedeSimBatchLoader;
  private final ProcessamentoVarreduraSuperSimplesCache cache;

  public ProcessamentoVarreduraSuperSimplesReader(
      @Value("#{jobParameters}") Map<String, Object> jobParameters,
      EntityManagerFactory entityManagerFactory,
      CadastroMobiliarioRedeSimBatchLoader cadastroMobiliarioRedeSimBatchLoader,
      ProcessamentoVarreduraSuperSimplesCache cache) {

    this.cadastroMobiliarioRedeSimBatchLoader = cadastroMobiliarioRedeSimBatchLoader;
    this.cache = cache;

    // These casts assume idSolicitacao arrives as a Long job parameter and tipoOperacao as a
    // String one.
    final var idSolicitacao = (Long) jobParameters.get("idSolicitacao");
    final var tipoOperacao = (String) jobParameters.get("tipoOperacao");

    setPageSize(500);
    setName("verificacaoSuperSimplesId");
    setEntityManagerFactory(entityManagerFactory);
    setQueryString(getItensSql(tipoOperacao));
    // Only idSolicitacao is bound; none of the three queries has another named parameter.
    setParameterValues(Collections.singletonMap("idSolicitacao", idSolicitacao));
  }

  @Override
  protected void doReadPage() {
    // The superclass fills results with up to 500 entities, and the loader receives them before
    // read returns any item of that page.
    super.doReadPage();
    // Duplicates are dropped, so a page holding CNPJs A, B, A passes [A, B] to the loader.
    final var cnpjs = results.stream().map(SuperSimplesSolicitacaoCnpj::getCnpj).distinct().toList();
    cadastroMobiliarioRedeSimBatchLoader.carregarPagina(cnpjs, cache);
  }

  private String getItensSql(String tipoOperacao) {
    // The description is compared exactly; INICIAL takes every CNPJ of the solicitation.
    if (TipoOperacaoSuperSimplesSolicitacao.INICIAL.getDescricao().equals(tipoOperacao)) {
      return " SELECT c "
              + " FROM SuperSimplesSolicitacaoCnpj c "
              + " WHERE c.id.solicitacao.id = :idSolicitacao"
              + " ORDER BY c.id.sequencia ";
    } else if (TipoOperacaoSuperSimplesSolicitacao.COMPLEMENTAR.getDescricao().equals(tipoOperacao)) {
      // COMPLEMENTAR takes only the CNPJs that have no vedados row with the same solicitation,
      // sequence and CNPJ.
      return " SELECT c "
              + " FROM SuperSimplesSolicitacaoCnpj c "
              + " WHERE NOT EXISTS ( SELECT 1 "
              + "                    FROM SuperSimplesSolicitacaoVedados v "
              + "                    WHERE v.id.solicitacao.id = c.id.solicitacao.id "
              + "                     AND v.id.sequencia = c.id.sequencia "
              + "                     AND v.cnpj = c.cnpj ) "
              + " AND c.id.solicitacao.id = :idSolicitacao"
              + " ORDER BY c.id.sequencia ";
    } else {
      // Any other value takes only the CNPJs that do have such a vedados row.
      return " SELECT c "
              + " FROM SuperSimplesSolicitacaoCnpj c "
              + " INNER JOIN SuperSimplesSolicitacaoVedados v ON v.id.solicitacao.id = c.id.solicitacao.id "
              + "                                            AND v.id.sequencia = c.id.sequencia "
              + "                                            AND v.cnpj = c.cnpj "
              + " WHERE c.id.solicitacao.id = :idSolicitacao"
              + " ORDER BY c.id.sequencia ";
    }
  }
}
