/*
 * Turns one month request into the entity for entidade and exercicio. It asks the service for that
 * month's figures, loads or creates the annual row, copies the yearly totals onto it, and updates
 * or appends the matching month entry. Because the class is step scoped, calculaDadosAnuais runs
 * once in beforeStep and its totals are reused by all twelve process calls. The returned entity is
 * what the writer saves.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.lancamentoarrecadacao;

import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnual;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualId;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualMes;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualMesId;
import br.com.ralronex.tributos.dto.relatoriogerencial.AnaliseArrecadacaoRequest;
import br.com.ralronex.tributos.dto.relatoriogerencial.LancamentoArrecadacaoAnualDTO;
import br.com.ralronex.tributos.dto.relatoriogerencial.LancamentoArrecadacaoDTO;
import br.com.ralronex.tributos.repository.relatoriogerencial.ArrecadacaoAnualRepository;
import br.com.ralronex.tributos.service.relatoriogerencial.lancamentoarrecadacao.LancamentoArrecadacaoService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Slf4j
@Component
@StepScope
public class LancamentoArrecadacaoProcessor implements
    ItemProcessor<AnaliseArrecadacaoRequest, ArrecadacaoAnual> {

  private final LancamentoArrecadacaoService lancamentoArrecadacaoService;

  private final ArrecadacaoAnualRepository arrecadacaoAnualRepository;

  /**
   * Yearly totals for the step's entidade and exercicio. It is set in beforeStep and passed
   * unchanged to every carregaLancamentoArrecadacao call.
   */
  private LancamentoArrecadacaoAnualDTO lancamentoArrecadacaoAnualDTO;

  @BeforeStep
  public void beforeStep(StepExecution stepExecution) {
    Long entidade = stepExecution.getJobParameters().getLong("entidade");
    Long exercicio = stepExecution.getJobParameters().getLong("exercicio");
    ArrecadacaoAnualId anualId = new ArrecadacaoAnualId(entidade, exercicio);
    ArrecadacaoAnual arrecadacaoAnual = arrecadacaoAnualRepository.findOne(anualId);

    if (!Objects.nonNull(arrecadacaoAnual)) {
     arrecadacaoAnual = new ArrecadacaoAnual();
     arrecadacaoAnual.setId(anualId);
     arrecadacaoAnual.setArrecadacaoMes(new ArrayList<ArrecadacaoAnualMes>());
    }

    // Runs once per step execution. process depends on it having run first, because until then the
    // field is null.
    this.lancamentoArrecadacaoAnualDTO =
        lancamentoArrecadacaoService.calculaDadosAnuais(entidade, exercicio);
  }

  @Override
  public ArrecadacaoAnual process(AnaliseArrecadacaoRequest request) {
    Long entidade = request.getEntidade();
    Long exercicio = request.getExercicio();
    Long mesAnalise = request.getMesAnalise();
    // The service combines the request's month with the cached yearly totals into one DTO, which
    // toEntity maps onto the stored entity.
    return toEntity(lancamentoArrecadacaoService.carregaLancamentoArrecadacao(entidade, exercicio, mesAnalise, lancamentoArrecadacaoAnualDTO));
  }

  private void adicionaNovoMes(LancamentoArrecadacaoDTO dto, ArrecadacaoAnualMesId id, ArrecadacaoAnual arrecadacaoAnual) {
    ArrecadacaoAnualMes novoMes = getArrecadacaoAnualMes(dto, id, arrecadacaoAnual);
    arrecadacaoAnual.getArrecadacaoMes().add(novoMes);
  }

  public ArrecadacaoAnual toEntity(LancamentoArrecadacaoDTO dto) {

    Long entidade = dto.getEntidade();
    Long exercicio = dto.getExercicio();
    ArrecadacaoAnualId anualId = new ArrecadacaoAnualId(entidade, exercicio);
    // With chunk size 1, earlier months have already been saved and flushed. From the second month
    // on, this lookup sees the row written for them.
    ArrecadacaoAnual arrecadacaoAnual = arrecadacaoAnualRepository.findOne(anualId);

    // When no row exists yet, a new entity is started with the composite id and an empty, mutable
    // month list, so a month can be appended below.
    if (!Objects.nonNull(arrecadacaoAnual)) {
      arrecadacaoAnual = new ArrecadacaoAnual();
      arrecadacaoAnual.setId(anualId);
      arrecadacaoAnual.setArrecadacaoMes(new ArrayList<ArrecadacaoAnualMes>());
    }

    // These yearly fields are overwritten on every item. After all twelve months they hold the
    // values from the last DTO processed, month 12.
    arrecadacaoAnual.setLancamentoAnual(dto.getLancamentoAnual());
    arrecadacaoAnual.setQtdeCadastroCancelado(dto.getQtdeCadastroCancelado());
    arrecadacaoAnual.setQtdeCadastroDesconto(dto.getQtdeCadastroDesconto());
    arrecadacaoAnual.setQtdeCadastroLancamento(dto.getQtdeCadastroLancamento());
    arrecadacaoAnual.setQtdeCadastroParcAno(dto.getQtdeCadastroParcAno());
    arrecadacaoAnual.setQtdeCadastroRenuncia(dto.getQtdeCadastroRenuncia());
    arrecadacaoAnual.setQtdeCadastroRenunciaZerado(dto.getQtdeCadastroRenunciaZerado());
    arrecadacaoAnual.setQtdeCadastroRestanteArrecadar(dto.getQtdeCadastroRestanteArrecadar());

    // Records the date the batch ran, not the month being analysed.
    arrecadacaoAnual.setUltimoMovimento(LocalDate.now());

    ArrecadacaoAnualMesId id = new ArrecadacaoAnualMesId(entidade, exercicio, dto.getMesAnalise());
    // arrecadacaoAnual is reassigned above, so the lambda cannot capture it. This second,
    // effectively final reference is used instead.
    ArrecadacaoAnual novoArrecadacaoAnual = arrecadacaoAnual;
    // Months are matched on their id of entidade, exercicio and mesAnalise. For mesAnalise 3 with
    // stored months 1 and 2, nothing matches and month 3 is appended. A rerun for the same year
    // finds month 3 and updates it in place.
    arrecadacaoAnual
        .getArrecadacaoMes()
        .stream()
        .filter(m -> Objects.equals(m.getId(), id))
        .findFirst()
        .ifPresentOrElse(
            m -> updateArrecadacaoAnualMes(dto, m),
            () -> adicionaNovoMes(dto, id, novoArrecadacaoAnual));
    return arrecadacaoAnual;
  }

  private ArrecadacaoAnualMes getArrecadacaoAnualMes(
      LancamentoArrecadacaoDTO dto, ArrecadacaoAnualMesId id, ArrecadacaoAnual arrecadacaoAnual){
    ArrecadacaoAnualMes arrecadacaoAnualMes = new ArrecadacaoAnualMes();
    arrecadacaoAnualMes.setId(id);
    arrecadacaoAnualMes.setRevisoes(dto.getRevisoesLiquido());
    arrecadacaoAnualMes.setDesconto(dto.getDescontoMes());
    arrecadacaoAnualMes.setArrecadacaoVista(dto.getArrecadacaoAVistaMes());
    arrecadacaoAnualMes.setArrecadacaoParcelado(dto.getArrecadacaoParceladoMes());
    arrecadacaoAnualMes.setQtdeCadastroVista(dto.getQtdeCadastroVista());
    arrecadacaoAnualMes.setQtdeCadastroParcelado(dto.getQtdeCadastroParc());
    // Sets the owning annual row on the new month; adicionaNovoMes then adds the month to that
    // row's list.
    arrecadacaoAnualMes.setArrecadacaoAnual(arrecadacaoAnual);
    return arrecadacaoAnualMes;
  }

  private void updateArrecadacaoAnualMes(
      LancamentoArrecadacaoDTO dto, ArrecadacaoAnualMes arrecadacaoAnualMes){
    // Updates the same six values that getArrecadacaoAnualMes sets on a new month, leaving the id
    // and the owner unchanged.
    arrecadacaoAnualMes.setRevisoes(dto.getRevisoesLiquido());
    arrecadacaoAnualMes.setDesconto(dto.getDescontoMes());
    arrecadacaoAnualMes.setArrecadacaoVista(dto.getArrecadacaoAVistaMes());
    arrecadacaoAnualMes.setArrecadacaoParcelado(dto.getArrecadacaoParceladoMes());
    arrecadacaoAnualMes.setQtdeCadastroVista(dto.getQtdeCadastroVista());
    arrecadacaoAnualMes.setQtdeCadastroParcelado(dto.getQtdeCadastroParc());
  }
}
