/*
 * Turns each ContenciosoDebito into the data the writer prints, using the debito produced by the
 * recalculation. The gerarCarne job parameter chooses the mode. In carnê mode it builds a
 * DebitoCarneDTO whose payment forms are limited to the formasDePagamento job list, and the writer
 * generates the carnê later. Otherwise it generates the boletos at once through GeraBoletoService.
 * beforeStep must run before process, because it loads both job parameters into fields that
 * process reads.
 */
package br.com.ralronex.tributos.batch.contenciosorecalculo;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.dto.DebitoCarneDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoCotaUnicaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoRecalculoGerarBoletoBatchDTO;
import br.com.ralronex.tributos.service.DebitoCarneService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.ModeloBoletoService;
import br.com.ralronex.tributos.util.AgrupaDebitos;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ContenciosoRecalculoBoletoProcessor implements ItemProcessor<ContenciosoDebito, ContenciosoRecalculoGerarBoletoBatchDTO> {
  private static final Logger LOGGER = LoggerFactory.getLogger(ContenciosoRecalculoBoletoProcessor.class);
  private final DebitoCarneService debitoCarneService;
  private final GeraBoletoService geraBoletoService;
  private final ModeloBoletoService modeloBoletoService;
  /**
   * Payment form ids parsed from the formasDePagamento job parameter. They decide which payment
   * forms a carnê keeps.
   */
  private List<Long> formasDePagamento = new ArrayList<>();
  private StepExecution stepExecution;
  private ObjectMapper objectMapper;
  /**
   * Stays FALSE until beforeStep reads the job parameter.
   */
  private Boolean gerarCarne = Boolean.FALSE;

  public ContenciosoRecalculoBoletoProcessor(DebitoCarneService debitoCarneService,
                                             GeraBoletoService geraBoletoService, ModeloBoletoService modeloBoletoService, ObjectMapper objectMapper) {
    this.debitoCarneService = debitoCarneService;
    this.geraBoletoService = geraBoletoService;
    this.modeloBoletoService = modeloBoletoService;
    this.objectMapper = objectMapper;
  }

  @BeforeStep
  public void beforeStep(final StepExecution stepExecution) throws JsonProcessingException {
    this.stepExecution = stepExecution;
    JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, Long.class);
    // The parameter is a JSON array of numbers: for example "[1,3]" becomes [1L, 3L]. A literal
    // JSON null fails requireNonNull.
    this.formasDePagamento = Objects.requireNonNull(objectMapper.readValue(this.stepExecution.getJobExecution().getJobParameters().getString("formasDePagamento"), type));
    // parseBoolean gives true only for "true" in any letter case; any other text means boleto
    // mode. A missing parameter throws NullPointerException here.
    this.gerarCarne = Boolean.parseBoolean(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getString("gerarCarne")));
  }

  private List<Bloqueto> createBoletos(Debito debito, LocalDate dataReferencia) {
    // Maps each installment row to a (debito id, parcela number) DTO. distinct collapses equal
    // DTOs, so several rows for the same parcela number ask for one boleto.
    List<DebitoParcelaDTO> parcelas = debito.getParcelas().stream()
        .map(dp -> DebitoParcelaDTO.from(debito.getId(), dp.getId().getParcela()))
        .distinct()
        .collect(Collectors.toList());

    // The boleto model configuration is looked up again for every item processed.
    final ModeloBoleto modeloBoleto = modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia();
    GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
    geraBoletoDTO.setDataReferencia(dataReferencia);
    geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE_WEB);
    geraBoletoDTO.setTipoBoleto(TipoBloqueto.PARCELADO);
    // Boletos are issued as PARCELADO and limited to constituted debits, for every installment
    // collected above.
    geraBoletoDTO.setSomenteConstituidos(Boolean.TRUE);
    geraBoletoDTO.setDebitos(parcelas);
    geraBoletoDTO.setModeloBoleto(modeloBoleto);

    // In a transaction of its own (as the writer's carnês): the writer has AISE print these boletos, which it reads
    // from the database, before the chunk commits.
    return geraBoletoService.geraBoleto(geraBoletoDTO, (ListasNecessariasCalculaAcrescimoDTO) null);
  }

  /**
   * Starts from DebitoCarneDTO.from(debito) and loads the payment forms available on the web for
   * that debito. It groups them by debito and payment form, then adds only the groups whose form
   * id is in formasDePagamento. If no form matches, the carnê request has no payment forms.
   */
  private DebitoCarneDTO createCarne(Debito debito) {
    DebitoCarneDTO debitoCarneDTO = DebitoCarneDTO.from(debito);
    List<DebitoParcelaTributoCotaUnicaDTO> formasPagamento =
        debitoCarneService.findAllDebitoAgrupadoPorFormaPagamentoDisponivelWeb(debitoCarneDTO.getIdDebito(), Boolean.FALSE);

    AgrupaDebitos.agrupaDebitosPorDebitoEFormaPagamento(formasPagamento)
        .stream()
        .filter(fp -> this.formasDePagamento.contains(fp.getFormaPagamento()))
        .forEach(debitoCarneDTO::addFormaPagamento);

    return debitoCarneDTO;
  }

  @Override
  public ContenciosoRecalculoGerarBoletoBatchDTO process(ContenciosoDebito contenciosoDebito) throws JsonProcessingException {
    ContenciosoRecalculoGerarBoletoBatchDTO dto = new ContenciosoRecalculoGerarBoletoBatchDTO();
    // Boolean.TRUE.equals also treats a null flag as false. The writer branches on the same job
    // parameter, so exactly one of the two DTO fields it reads is filled.
    if (Boolean.TRUE.equals(this.gerarCarne)) {
      // The debito used is getDebitoRecalculo, the one the reader filtered by id, not the original
      // debit.
      final DebitoCarneDTO debitoCarneDTO = createCarne(contenciosoDebito.getDebitoRecalculo());
      debitoCarneDTO.setRecalculo(Boolean.TRUE);
      dto.setDebitoCarneDTO(debitoCarneDTO);
    } else {
      // The reference date is the day the item is processed, not the day the job was launched.
      final List<Bloqueto> bloquetos = createBoletos(contenciosoDebito.getDebitoRecalculo(), LocalDate.now());
      dto.setBloquetos(bloquetos);
    }
    return dto;
  }
}
