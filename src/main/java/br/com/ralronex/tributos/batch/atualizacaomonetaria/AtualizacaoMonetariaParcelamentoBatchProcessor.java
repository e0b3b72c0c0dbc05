/*
 * Recalculates monetary correction for one debit per item and adds each correction amount to a
 * correction tribute. beforeStep loads the job parameters and reference tables once per step into
 * fields, and process only reads them afterwards. process reloads the debit's open rows and shifts
 * their dates so the acrescimo service computes correction up to the new correction date. It then
 * adds each nonzero correction to a per-sub-debt DebitoTributo and a per-installment
 * DebitoParcelaTributo, and saves both before returning. The AtualizacaoMonetariaItem records it
 * returns, one per installment-tribute key, are left for the writer to persist.
 */
package br.com.ralronex.tributos.batch.atualizacaomonetaria;

import static java.util.Optional.ofNullable;
import static java.util.function.Function.identity;
import static java.util.stream.Collectors.toMap;
import static org.apache.commons.lang3.StringUtils.defaultIfBlank;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.DebitoObservacao;
import br.com.ralronex.tributos.domain.DebitoObservacaoId;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;
import br.com.ralronex.tributos.domain.TributoPadrao;
import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetariaItem;
import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetariaItemId;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoKeyDTO;
import br.com.ralronex.tributos.dto.DividaTributoEspelhoDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.AtualizacaoMonetariaParcelamentoParams;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.DebitoParaAtualizarDTO;
import br.com.ralronex.tributos.repository.TributoPadraoRepository;
import br.com.ralronex.tributos.service.DebitoEmAbertoService;
import br.com.ralronex.tributos.service.DebitoObservacaoService;
import br.com.ralronex.tributos.service.DebitoParcelaTributoService;
import br.com.ralronex.tributos.service.DebitoTributoService;
import br.com.ralronex.tributos.service.DividaTributoEspelhoService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

/**
 * Step scoped, so each step execution gets a fresh instance and the fields filled in beforeStep
 * never carry over between steps.
 */
@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class AtualizacaoMonetariaParcelamentoBatchProcessor
   implements ItemProcessor<DebitoParaAtualizarDTO, Collection<AtualizacaoMonetariaItem>> {
   
   private final DebitoEmAbertoService debitoEmAbertoService;
   private final CalculoAcrescimoService calculoAcrescimoService;
   private final DebitoObservacaoService debitoObservacaoService;
   private final FormaPagamentoService formaPagamentoService;
   private final ObjectMapper objectMapper;
   private final EntityManager entityManager;
   private final TributoPadraoRepository tributoPadraoRepository;
   private final DividaTributoEspelhoService dividaTributoEspelhoService;
   private final DebitoTributoService debitoTributoService;
   private final DebitoParcelaTributoService debitoParcelaTributoService;
   
   /**
    * These fields stay null or empty until beforeStep runs, and process depends on all of them
    * being loaded.
    */
   private AtualizacaoMonetariaParcelamentoParams params;
   private Long formaPagamento;
   /**
    * Run id stamped into every item id and into the observation text.
    */
   private Long idAtualizacaoMonetaria;
   private ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos;
   /**
    * Keyed by classification; consulted only when no mirror entry matches.
    */
   private Map<ClassificacaoTipoTributo, TributoPadrao> tributosPadrao = new HashMap<>();
   /**
    * Keyed by the "divida_tributo" string from buildChaveEspelhamento; consulted before
    * tributosPadrao.
    */
   private Map<String, DividaTributoEspelhoDTO> tributosPadraoEspelhamento = new HashMap<>();

   /**
    * Runs before any item is processed. params must be parsed first because its entity and
    * exercise drive every later lookup. Both toMap collectors throw IllegalStateException if two
    * rows share a classification or a divida/tributo key.
    */
   @BeforeStep
   public void beforeStep(StepExecution stepExecution) throws JsonProcessingException {
      this.params = objectMapper
         .readValue(stepExecution.getJobParameters().getString("params"),
            AtualizacaoMonetariaParcelamentoParams.class);
      this.idAtualizacaoMonetaria = stepExecution.getJobParameters().getLong("idAtualizacaoMonetaria");
      log.debug("Iniciando carregamento de parametros do banco");
      // The payment method id is resolved once for the exercise and reused for every item's
      // acrescimo calculation.
      this.formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.of(params.getExercicio())).getId();
      log.debug("Carregou forma de pagamento");
      this.parametrosAcrescimos = calculoAcrescimoService.createNecessariasCalculaAcrescimoBatch();
      log.debug("Carregou parametros dos acrescimos");
      this.tributosPadrao = tributoPadraoRepository
         .findByEntidadeAndExercicio(params.getEntidade(), params.getExercicio())
         .stream()
         .collect(toMap(TributoPadrao::getClassificacaoTipoTributo, identity()));
      log.debug("Carregou os tributos padrão");
      this.tributosPadraoEspelhamento =
         dividaTributoEspelhoService.loadEspelhoComTributoPadrao(params.getEntidade(), params.getExercicio())
            .stream()
            .collect(toMap(dividaTributoEspelho -> buildChaveEspelhamento(dividaTributoEspelho.getDivida(),
               dividaTributoEspelho.getTributo()), identity()));
      log.debug("Carregou os tributos do espelho");
   }

   @Override
   public Collection<AtualizacaoMonetariaItem> process(DebitoParaAtualizarDTO debitoParaAtualizarDTO) throws Exception {
      log.debug("Carregando parcelas do debito {} a partir da parcela {}", debitoParaAtualizarDTO.getIdDebito(),
         debitoParaAtualizarDTO.getMinParcela());
      // Loads the debit's rows from minParcela onwards, filtered by the SQL fragment from
      // buildFiltro.
      List<DebitoEmAbertoDTO> parcelas = debitoEmAbertoService.loadDebitoEmAberto(buildFiltro(debitoParaAtualizarDTO), false);
      log.debug("{} registros encontrados a partir do debito {}", parcelas.size(), debitoParaAtualizarDTO.getIdDebito());
      // Example: a correction date anywhere in month M of year Y becomes day 1 of M/Y, and
      // dataCorrecaoMensal becomes day 1 of M/(Y-1).
      LocalDate novaDataCorrecao = params.getDataCorrecao().with((TemporalAdjusters.firstDayOfMonth()));
      log.debug("Nova data de correção: {}", novaDataCorrecao);
      LocalDate dataCorrecaoMensal = novaDataCorrecao.minusYears(1);
      // Launch, due and first-installment dates are all moved to dataCorrecaoMensal, and the
      // original value is reset to the principal. This makes the calculation below run from that
      // date up to novaDataCorrecao, starting from the principal.
      parcelas.forEach(parcela -> {
         parcela.setDataPrimeiraParcela(dataCorrecaoMensal);
         parcela.setDataLancamento(dataCorrecaoMensal);
         parcela.setDataVencimento(dataCorrecaoMensal);
         parcela.setValorOriginalDebito(parcela.getValorPrincipal());
      });
      log.debug("Alterada datas de lancamento, vencimento e primeira parcela para {}", dataCorrecaoMensal);
      // Fills valorCorrecao on each row in place, and the loop below reads it.
      calculoAcrescimoService.calculaAcrescimos(parcelas, formaPagamento, novaDataCorrecao, parametrosAcrescimos, Boolean.FALSE);
      log.debug("Calculou os acréscimos dos registros filhos do debito {}", debitoParaAtualizarDTO.getIdDebito());

      // One observation is written per processed debit, built from the first row's keys. This
      // needs at least one row, because get(0) throws IndexOutOfBoundsException on an empty list.
      adicionarObservacao(parcelas.get(0), params);

      // Per-item caches make each key hit the database at most once. Rows sharing a key accumulate
      // onto the same entity before the single save at the end.
      Map<DebitoTributoId, DebitoTributo> debitoTributoToSave = new HashMap<>();
      Map<DebitoParcelaTributoKeyDTO, DebitoParcelaTributo> debitoParcelaTributoToSave = new HashMap<>();
      Map<DebitoParcelaTributoKeyDTO, AtualizacaoMonetariaItem> itensReajuste = new HashMap<>();

      parcelas.forEach(debito -> {
         log.trace("Iniciando atualizacao do registro {}, valor de correcao {}", debito.getIdDebitoParcelaReceita(), debito.getValorCorrecao());
         if (debito.getValorCorrecao().compareTo(BigDecimal.ZERO) == 0) {
            DebitoParcelaTributo debitoParcelaTributoZerado = entityManager
               .getReference(DebitoParcelaTributo.class, debito.getIdDebitoParcelaReceita());
            DebitoParcelaTributoKeyDTO chaveDebitoParcelaTributoZerado = DebitoParcelaTributoKeyDTO.builder()
               .entidade(debito.getEntidade())
               .exercicio(debito.getExercicio())
               .tipoCadastro(debito.getTipoCadastro())
               .cadastroGeral(debito.getCadastroGeral())
               .divida(debito.getDivida())
               .subDivida(debito.getSubDivida())
               .parcela(debito.getParcela())
               .tributo(debito.getTributo())
               .build();
            createItemReajuste(itensReajuste, debitoParcelaTributoZerado, chaveDebitoParcelaTributoZerado, 
               debito.getValorPrincipal(), debito.getValorOriginalDebito(), debito.getValorCorrecao());
            return;
         }
         // Throws EloValidationException when neither the mirror nor the default table configures
         // a correction tribute, which fails the whole item.
         String tributoCorrecaoPadrao = resolveTributoPadrao(debito);
         log.trace("Os valores de correção do registro {} serao incluidos no tributo {}", debito.getIdDebitoParcelaReceita(),
            tributoCorrecaoPadrao);
         // This key leaves out the installment, so corrections from every installment of the same
         // sub-debt add into one record. For example, corrections of 4 and 6 on two installments
         // raise its valorTributo by 10.
         DebitoTributoId idDebitoTributo = DebitoTributoId.builder()
            .entidade(debito.getEntidade())
            .exercicio(debito.getExercicio())
            .tipoCadastro(debito.getTipoCadastro())
            .cadastroGeral(debito.getCadastroGeral())
            .divida(debito.getDivida())
            .subDivida(debito.getSubDivida())
            .tributo(tributoCorrecaoPadrao)
            .build();
         DebitoTributo debitoTributo = resolveDebitoTributo(debitoTributoToSave, idDebitoTributo);
         log.trace("Resolveu o debitoTributo {} com valor original {}, para o registro {}", idDebitoTributo.formatLog(),
            debitoTributo.getValorTributo(),
            debito.getIdDebitoParcelaReceita());

         debitoTributo.setValorTributo(debitoTributo.getValorTributo().add(debito.getValorCorrecao()));

         // The installment key uses the correction tribute, not the row's own tribute, so the
         // correction lands in a separate installment-tribute row.
         DebitoParcelaTributoKeyDTO debitoParcelaTributoKeyDTO = DebitoParcelaTributoKeyDTO.builder()
            .entidade(debito.getEntidade())
            .exercicio(debito.getExercicio())
            .tipoCadastro(debito.getTipoCadastro())
            .cadastroGeral(debito.getCadastroGeral())
            .divida(debito.getDivida())
            .subDivida(debito.getSubDivida())
            .parcela(debito.getParcela())
            .tributo(tributoCorrecaoPadrao)
            .build();
         DebitoParcelaTributo debitoParcelaTributo = resolveDebitoParcelaTributo(debitoParcelaTributoToSave,
            debitoParcelaTributoKeyDTO);
         log.trace("Resolveu o debitoParcelaTributo. Valores do registro {} serao inseridos no registro {}",
            debito.getIdDebitoParcelaReceita(), debitoParcelaTributoKeyDTO.formatLog());

         // Captured before adding so the item records the pre-correction value. Example: a stored
         // valor of 100 with a correction of 10 gives valor 110 and valorAtualizacao raised by 10.
         // The item gets valor 110 and valorOriginal 100.
         BigDecimal valorOriginal = debitoParcelaTributo.getValor();
         debitoParcelaTributo.setValor(debitoParcelaTributo.getValor().add(debito.getValorCorrecao()));
         debitoParcelaTributo
            .setValorAtualizacao(debitoParcelaTributo.getValorAtualizacao().add(debito.getValorCorrecao()));
         createItemReajuste(itensReajuste, debitoParcelaTributo, debitoParcelaTributoKeyDTO, debitoParcelaTributo.getValor(),
            valorOriginal, debito.getValorCorrecao());
         log.debug("Finalizando atualizacao do registro {}", debito.getIdDebitoParcelaReceita());
      });
      log.debug("Salvando os registros alterados pelo debito {}", debitoParaAtualizarDTO.getIdDebito());

      // Saved after the loop so each cached entity is written once, with all of this debit's
      // corrections included.
      debitoTributoService.saveAll(debitoTributoToSave.values());
      log.debug(" {} debitosTributos atualizados", debitoTributoToSave.size());
      debitoParcelaTributoService.saveAll(debitoParcelaTributoToSave.values());
      log.debug(" {} debitoParcelaTributos atualizados", debitoParcelaTributoToSave.size());
      log.debug("Finalizando processamento do debito {}", debitoParaAtualizarDTO.getIdDebito());
      // createItemReajuste has already merged rows with the same key, so the writer gets one item
      // per installment-tribute key.
      return itensReajuste.values();
   }
   
   /**
    * The first call for a key creates the item with all three values and an id built from
    * idAtualizacaoMonetaria and the installment-tribute entity. Later calls add only the new
    * correction to valor and valorAtualizacao and keep the first valorOriginal. Example: calls
    * with (110, 100, 10) then (115, 110, 5) leave valor 115, valorOriginal 100 and
    * valorAtualizacao 15.
    */
   private void createItemReajuste(Map<DebitoParcelaTributoKeyDTO, AtualizacaoMonetariaItem> itensReajuste,
      DebitoParcelaTributo debitoParcelaTributo, DebitoParcelaTributoKeyDTO chaveDebitoParcelaTributo, 
      BigDecimal valor, BigDecimal valorOriginal, BigDecimal valorAtualizacao) {
      itensReajuste.compute(chaveDebitoParcelaTributo, (key, itemExistente) -> {
         if (Objects.isNull(itemExistente)) {
            AtualizacaoMonetariaItem item = new AtualizacaoMonetariaItem();
            item.setId(AtualizacaoMonetariaItemId.of(idAtualizacaoMonetaria, debitoParcelaTributo));
            item.setValor(valor);
            item.setValorOriginal(valorOriginal);
            item.setValorAtualizacao(valorAtualizacao);
            log.trace("Criando item Reajuste com valorAtualizacao {} e valorOriginal {} para o iddebitoparcelatributo {}", valorAtualizacao, valorOriginal, key);
            return item;
         }
         log.trace("Reaproveitando item Reajuste para o iddebitoparcelatributo {} com valor {}", key, valorAtualizacao);
         itemExistente.setValor(itemExistente.getValor().add(valorAtualizacao));
         itemExistente.setValorAtualizacao(itemExistente.getValorAtualizacao().add(valorAtualizacao));
         return itemExistente;
      });
   }

   /**
    * The observation id reuses the given row's debit keys with a null final component. The text
    * joins the run id, the month and exercise from params, and the optional free text, with blank
    * text treated as empty.
    */
   private void adicionarObservacao(DebitoEmAbertoDTO debitoParaAtualizarDTO,
      AtualizacaoMonetariaParcelamentoParams params) {
      DebitoObservacao observacao = new DebitoObservacao();
      observacao.setId(DebitoObservacaoId.of(debitoParaAtualizarDTO.getEntidade(), debitoParaAtualizarDTO.getExercicio(),
         debitoParaAtualizarDTO.getTipoCadastro(), debitoParaAtualizarDTO.getCadastroGeral(), debitoParaAtualizarDTO.getDivida(),
         debitoParaAtualizarDTO.getSubDivida(), null));
      observacao.setObservacao(
         String.format("Atualização monetária %d [%d/%d] %s", idAtualizacaoMonetaria,
            params.getMes(), params.getExercicio(), defaultIfBlank(params.getObservacao(), "")));
      debitoObservacaoService.save(observacao);
      log.debug("Adicionou observacao para o debito {}", debitoParaAtualizarDTO.getIdDebito());
   }
   
   /**
    * Example: idDebito 500 and minParcela 3 give "TRIBDEBITO.IDDEBITO = 500 AND
    * TRIBDEBITOPARCELA.PARCELA >= 3", so earlier installments are left out.
    */
   private String buildFiltro(DebitoParaAtualizarDTO debitoParaAtualizarDTO) {
      return String.format("TRIBDEBITO.IDDEBITO = %d AND TRIBDEBITOPARCELA.PARCELA >= %d",
         debitoParaAtualizarDTO.getIdDebito(), debitoParaAtualizarDTO.getMinParcela());
   }
   
   /**
    * A cache hit returns the entity already being accumulated. On a miss it tries the repository
    * and then builds a new unsaved entity. Either result is cached, so later rows with the same
    * key add to it.
    */
   private DebitoParcelaTributo resolveDebitoParcelaTributo(Map<DebitoParcelaTributoKeyDTO, DebitoParcelaTributo> cache,
      DebitoParcelaTributoKeyDTO keyDTO) {
      return cache.computeIfAbsent(keyDTO, key -> debitoParcelaTributoService.findByKey(key).orElseGet(() -> createDebitoParcelaTributo(key)));
   }
   
   /**
    * Only the parcel id derived from the key and the tributo are set here; process adds the
    * amounts afterwards.
    */
   private DebitoParcelaTributo createDebitoParcelaTributo(DebitoParcelaTributoKeyDTO key) {
      DebitoParcela parcela = new DebitoParcela();
      parcela.setId(key.toIdParcela());
      DebitoParcelaTributo debitoParcelaTributo = new DebitoParcelaTributo();
      debitoParcelaTributo.setDebitoParcela(parcela);
      debitoParcelaTributo.setTributo(key.getTributo());
      log.trace("Criando debito parcela tributo com a chave {}", key.formatLog());
      return debitoParcelaTributo;
   }

   /**
    * Uses the same cache, repository and create order as resolveDebitoParcelaTributo, keyed per
    * sub-debt and correction tribute.
    */
   private DebitoTributo resolveDebitoTributo(Map<DebitoTributoId, DebitoTributo> cache,
      DebitoTributoId idDebitoTributo) {
      return cache.computeIfAbsent(idDebitoTributo,
         id -> debitoTributoService.findById(idDebitoTributo).orElseGet(() -> createDebitoTributo(idDebitoTributo)));
   }
   
   private DebitoTributo createDebitoTributo(DebitoTributoId idDebitoTributo) {
      DebitoTributo debitoTributo = new DebitoTributo();
      debitoTributo.setId(idDebitoTributo);
      // Correction tributes created here always get ordem 99.
      debitoTributo.setOrdem(99L);
      log.trace("Criando debito tributo com a chave {}", idDebitoTributo.formatLog());
      return debitoTributo;
   }
   
   /**
    * The per-divida mirror configuration takes precedence, and Optional.or calls the
    * classification fallback only when the mirror has no entry.
    */
   private String resolveTributoPadrao(DebitoEmAbertoDTO debitoEmAbertoDTO) {
      return getTributoPadraoFromEspelhamento(debitoEmAbertoDTO)
         .or(() -> getTributoPadrao(debitoEmAbertoDTO))
         .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar configuração de tributo padrão para o id %d, tributo %s exercicio %d", 
            debitoEmAbertoDTO.getIdDebitoParcelaReceita(), debitoEmAbertoDTO.getTributo(), debitoEmAbertoDTO.getExercicio())));
   }

   private Optional<String> getTributoPadraoFromEspelhamento(DebitoEmAbertoDTO debitoEmAbertoDTO) {
      return ofNullable(tributosPadraoEspelhamento.get(buildChaveEspelhamento(debitoEmAbertoDTO.getDivida(), 
         debitoEmAbertoDTO.getTributo()))).map(DividaTributoEspelhoDTO::getCorrecao);
   }

   private Optional<String> getTributoPadrao(DebitoEmAbertoDTO debitoEmAbertoDTO) {
      // Any step that yields null empties the Optional: no classification, an unrecognised value,
      // or no configured default. resolveTributoPadrao then throws.
      return ofNullable(debitoEmAbertoDTO.getClassificacaoTipoTributo())
         .map(ClassificacaoTipoTributo::fromValueWithoutException)
         .map(classificacao -> tributosPadrao.get(classificacao))
         .map(TributoPadrao::getCorrecao);
   }
   
   /**
    * Example: divida 12 and tributo "A" give "12_A". The map building and the lookup both depend
    * on this same format.
    */
   private String buildChaveEspelhamento(Long divida, String tributo) {
      return String.format("%d_%s", divida, tributo);
   }

   /**
    * Logs the failing item as JSON along with the exception; it neither rethrows nor changes the
    * item's outcome.
    */
   @OnProcessError
   public void onProcessError(DebitoParaAtualizarDTO debito, Exception e) throws JsonProcessingException {
      log.error("Erro ao processar o item {})", objectMapper.writeValueAsString(debito), e);
   }
}
