/*
 * Launches the EFETIVO active-debt book job for scheduled INSCRICAO_DIVIDA_ATIVA routines, but
 * only when at least one debit installment matches the filter. execute builds a FiltroGeraLivroDTO
 * from the routine parameters plus context values and today's date. It then asks the repository
 * for a first matching row and starts the job with the routine id only if one exists. The whole
 * method runs outside any transaction.
 */
package br.com.ralronex.tributos.service.agendamentorotina.executors.implementations;

import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.dto.dividaativa.FiltroGeraLivroDTO;
import br.com.ralronex.tributos.enums.TipoLivroDividaAtiva;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;
import br.com.ralronex.tributos.repository.GeraLivroRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.agendamentorotina.executors.AgendamentoRotinaExecutorImpl;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;
import br.com.ralronex.tributos.service.batch.LivroDividaAtivaJobStarter;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@AllArgsConstructor
public class InscricaoDividaAtivaExecutor extends AgendamentoRotinaExecutorImpl {

  private final LivroDividaAtivaJobStarter jobStarter;

  private final ContextService contextService;

  private final GeraLivroRepository geraLivroRepository;

  private List<AgendamentoRotinaNotifier> notifiers;

  @Override
  public boolean accept(AgendamentoRotina agendamentoRotina) {
    return TipoAgendamentoRotina.INSCRICAO_DIVIDA_ATIVA.equals(agendamentoRotina.getRotina());
  }

  /**
   * NOT_SUPPORTED suspends any caller transaction, so the existence query and the job start run
   * without one.
   */
  @Override
  @Transactional(propagation = Propagation.NOT_SUPPORTED)
  public void execute(AgendamentoRotina agendamentoRotina) {
    FiltroGeraLivroDTO filtros = (FiltroGeraLivroDTO) parseFilter(agendamentoRotina.getParametros());

    // When the query finds nothing the routine simply ends: no job is started and nothing is
    // notified.
    if (temDadosParaGerarLivro(filtros)) {
      jobStarter.startJob(filtros, TipoLivroDividaAtiva.EFETIVO, null, agendamentoRotina.getId());
    }
  }

  @Override
  public List<AgendamentoRotinaNotifier> getNotifiers() {
    return notifiers;
  }

  @Override
  protected Object parseFilter(Map<String, String> parametros) {
    FiltroGeraLivroDTO filtros = new FiltroGeraLivroDTO();
    // Each parameter is applied through the inherited setField. A null map fails here with a
    // NullPointerException.
    parametros.forEach((key, value) -> setField(filtros, key, value));
    // These four fields are set after the loop, so they replace anything the parameters put there.
    // Both dates are today.
    filtros.setEntidade(contextService.getEntidadePrincipal());
    filtros.setExercicio(contextService.getExercicioAtual());
    filtros.setDataVencimentoFinal(LocalDate.now());
    filtros.setDataInscricao(LocalDate.now());
    return filtros;
  }

  private boolean temDadosParaGerarLivro(FiltroGeraLivroDTO filtros) {
    String filtroPraValidar = filtros.getFiltro(false);
    // PageRequest.of(0, 1) asks for at most one row. That is enough to learn whether any matching
    // debit exists without loading the full result.
    return geraLivroRepository.getDebitoParcelas(filtroPraValidar, PageRequest.of(0, 1), filtros.getEntidade())
            .hasContent();
  }
}
