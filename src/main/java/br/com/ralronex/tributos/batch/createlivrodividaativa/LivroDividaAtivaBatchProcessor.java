/*
 * For each debit id, collects the debit's installment and tax rows under the job's filter and
 * computes their increments. It returns the installments to update, grouped by LivroRegistro.
 * Every setting it uses comes from the job execution context: the livro, filter, per-installment
 * flag, grouping flag, default payment form and inscription date. The increment lists are built
 * lazily on the first item and reused for the rest of the step.
 */
package br.com.ralronex.tributos.batch.createlivrodividaativa;

import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.dividaativa.FiltroGeraLivroDTO;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaTributoDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroExistenteSequenciadoresDTO;
import br.com.ralronex.tributos.repository.GeraLivroRepository;
import br.com.ralronex.tributos.service.GeraLivroDividaAtivaService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class LivroDividaAtivaBatchProcessor
    implements ItemProcessor<Long, Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>>> {

  private static final Logger LOGGER = LoggerFactory.getLogger(LivroDividaAtivaBatchProcessor.class);

  private final GeraLivroDividaAtivaService geraLivroDividaAtivaService;
  private final GeraLivroRepository geraLivroRepository;
  private final CalculoAcrescimoService calculoAcrescimoService;

  /**
   * Captured in beforeStep and dereferenced on the first line of process, so process needs
   * beforeStep to have run.
   */
  private StepExecution stepExecution;

  /**
   * Starts null. initializeListasNecessarias fills it on the first process call, and every later
   * item reuses the same lists.
   */
  private ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO;

  public LivroDividaAtivaBatchProcessor(GeraLivroDividaAtivaService geraLivroDividaAtivaService,
      GeraLivroRepository geraLivroRepository, CalculoAcrescimoService calculoAcrescimoService) {
    this.geraLivroDividaAtivaService = geraLivroDividaAtivaService;
    this.geraLivroRepository = geraLivroRepository;
    this.calculoAcrescimoService = calculoAcrescimoService;
  }

  @BeforeStep
  public void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;
  }

  /**
   * Builds the lists only while the field is null. This bean is step-scoped, so it runs once per
   * step execution.
   */
  private void initializeListasNecessarias(){
    if(Objects.isNull(this.listasNecessariasCalculaAcrescimoDTO)){
      this.listasNecessariasCalculaAcrescimoDTO = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
    }
  }

  @Override
  public Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>> process(Long idDebito) {
    // Read count and job execution id are logged so progress can be followed per item.
    LOGGER.info("Read Count: {}. idDebito: {}. Job ID {}.", stepExecution.getReadCount(), idDebito, stepExecution.getJobExecution().getId());

    // These values live in the job execution context, not the step's. If livro is missing,
    // livro.getId() below throws. If an entry has a different type, its cast fails.
    ExecutionContext executionContext = this.stepExecution.getJobExecution().getExecutionContext();

    Livro livro = (Livro) executionContext.get("livro");

    LOGGER.info("Livro {}", livro.getId().getLivro());

    FiltroGeraLivroDTO filtro = (FiltroGeraLivroDTO) executionContext.get("filtro");
    // Here the per-installment flag is a Boolean from the context. The reader computes its own
    // flag from the job parameter being "P". So the debit selection and the installment lookup
    // each take the mode from a different source.
    Boolean inscricaoPorParcela = (Boolean) executionContext.get("inscricaoPorParcela");
    Boolean englobaDebitos = (Boolean) executionContext.get("englobaDebitos");
    FormaPagamento formaPagamentoPadrao = (FormaPagamento) executionContext.get("formaPagamentoPadrao");
    LocalDate dataInscricao = (LocalDate) executionContext.get("dataInscricao");

    initializeListasNecessarias();
    final ListasNecessariasCalculaAcrescimoDTO lNCADTO = this.listasNecessariasCalculaAcrescimoDTO;

    List<GeraLivroDebitoParcelaTributoDTO> parcelaTributos = geraLivroDividaAtivaService.getParcelaTributos(
        idDebito,
        filtro,
        inscricaoPorParcela
    );

    // Any return value is ignored. The next calls use parcelaTributos as calculaAcrescimo leaves
    // it.
    geraLivroDividaAtivaService.calculaAcrescimo(parcelaTributos, englobaDebitos, dataInscricao, formaPagamentoPadrao, lNCADTO);

    // Queried for every debit, not once per step. Each item therefore starts from the sequencer
    // values currently in the database for this livro.
    LivroExistenteSequenciadoresDTO sequenciadores = geraLivroRepository.getLastLivroExistenteSequenciadores(livro.getId());

    LOGGER.info("Read Count: {}. ", stepExecution.getReadCount());

    // The map groups, under each LivroRegistro, the installment rows to update. The writer
    // receives these maps one chunk at a time.
    return geraLivroDividaAtivaService.getParcelasParaAtualizar(
        inscricaoPorParcela,
        livro,
        parcelaTributos,
        sequenciadores,
        filtro,
        formaPagamentoPadrao
    );
  }
}
