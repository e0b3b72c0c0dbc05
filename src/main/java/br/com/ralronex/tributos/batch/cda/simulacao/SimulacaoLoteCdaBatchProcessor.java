/*
 * Turns each debt read for a CDA batch simulation into a saved batch item. For every debt,
 * `process` recalculates interest, fine and correction through the surcharge service and writes
 * the new amounts back onto the debt. It then finds or creates the `LoteCdaItem` for that debt and
 * appends a detail holding those amounts, saving the item right away. `beforeStep` must run first,
 * because it loads the batch id, entity, owner flag and starting sequence from the job parameters
 * that every later call reads.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemDetalhe;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemPessoa;
import br.com.ralronex.tributos.dto.DividaDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.documento.cda.DebitoGeracaoCdaDTO;
import br.com.ralronex.tributos.dto.documento.cda.GeracaoLoteCdaDTO;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaItemService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class SimulacaoLoteCdaBatchProcessor implements ItemProcessor<DebitoGeracaoCdaDTO, LoteCdaItem> {
    private static final String ID_LOTE = "idLote";
    private static final String ENTIDADE = "entidade";
    private static final String GERACAO_LOTE_CDA_DTO = "geracaoLoteCdaDto";

    private final CalculoAcrescimoService calculoAcrescimoService;
    private final FormaPagamentoService formaPagamentoService;
    private final CadastroGeralService cadastroGeralService;
    private final LoteCdaItemService loteCdaItemService;
    private final ObjectMapper objectMapper;
    private final EntityManager entityManager;
    /**
     * Set once per step in `beforeStep` from the `idLote` job parameter; used for item lookups,
     * the lote reference and the starting sequence.
     */
    private Long idLote;
    private Long idEntidade;
    private boolean incluiTodosProprietarios;
    /**
     * Loaded lazily on the first `process` call and reused for every later debt in the same
     * step-scoped instance.
     */
    private ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO;
    /**
     * Next sequence number for a new item; only new items consume a value.
     */
    private AtomicLong sequencia;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) throws JsonProcessingException {
        this.idLote = stepExecution.getJobParameters().getLong(ID_LOTE);
        this.idEntidade = stepExecution.getJobParameters().getLong(ENTIDADE);

        // The `geracaoLoteCdaDto` job parameter is JSON; only its owner flag is kept here.
        this.incluiTodosProprietarios = objectMapper
                .readValue(stepExecution.getJobParameters().getString(GERACAO_LOTE_CDA_DTO), GeracaoLoteCdaDTO.class)
                .getIncluiTodosProprietarios();

        // Starts from the value the service returns for this batch, so new items continue
        // numbering after the ones already stored.
        this.sequencia = new AtomicLong(loteCdaItemService.getNextItemSequenceByLoteId(this.idLote));

        log.info("Iniciando processamento da simulação do lote de CDA - IdLote: {}, JobExecutionId: {}.",
                this.idLote, stepExecution.getJobExecution().getId());
    }

    @Override
    public LoteCdaItem process(final DebitoGeracaoCdaDTO debito) {
        // The null check means only the first debt pays the cost of building the lists.
        this.initializeListasNecessariasCalculaAcrescimo();

        // Must run before the item is built, because the detail copies the recalculated amounts
        // from `debito`.
        this.calculateAcrescimo(debito);

        LoteCdaItem item = this.processLoteCdaItem(debito);

        // Logs the id of the last detail in the list, which is the one `addDetalhe` has just added
        // for this debt.
        log.info("Processando LoteCdaItem - LoteCdaItem.Id: {}, LoteCdaItemDetalhe.Id: {}.", item.getId(),
                item.getItemDetalhes()
                        .get(item.getItemDetalhes().size() - 1).getId());

        return item;
    }

    private void initializeListasNecessariasCalculaAcrescimo() {
        if (Objects.isNull(listasNecessariasCalculaAcrescimoDTO)) {
            listasNecessariasCalculaAcrescimoDTO = calculoAcrescimoService.createNecessariasCalculaAcrescimoBatch();
        }
    }

    private LoteCdaItem processLoteCdaItem(DebitoGeracaoCdaDTO debito) {
        LoteCdaItem item;
        // A null flag counts as false. Individual CDAs get one item per debt. Otherwise, debts
        // with the same cadastro geral share one item and each adds a detail.
        if (TRUE.equals(debito.getCdaIndividual())) {
            item = loteCdaItemService.findByIdLoteAndIdDebito(idLote, debito.getIdDebito());
        } else {
            item = loteCdaItemService.findByIdLoteAndIdCadastroGeral(idLote, debito.getIdCadastroGeral());
        }

        // A null result means this is the first debt for that key in the batch, so a new item is
        // created.
        if (Objects.nonNull(item)) {
            return updateItem(item, debito);
        } else {
            return updateLoteAndGetItem(debito);
        }
    }

    private LoteCdaItem updateItem(LoteCdaItem item, DebitoGeracaoCdaDTO debito) {
        item.addDetalhe(createLoteCdaItemDetalhe(debito));
        loteCdaItemService.save(item, null);

        return item;
    }

    private LoteCdaItem updateLoteAndGetItem(DebitoGeracaoCdaDTO debito) {
        // `getAndIncrement` returns the current value and then advances it. For example, if the
        // service returned 5, the first new item gets 5 and the next gets 6.
        LoteCdaItem item = createLoteCdaItem(debito, sequencia.getAndIncrement());
        item.addDetalhe(createLoteCdaItemDetalhe(debito));
        // `getReference` attaches the batch by id without loading the `LoteCda` row.
        item.setLote(entityManager.getReference(LoteCda.class, idLote));

        loteCdaItemService.save(item, null);

        return item;
    }

    private void calculateAcrescimo(DebitoGeracaoCdaDTO debito) {
        FormaPagamento formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());

        AcrescimoDTO acrescimo = new AcrescimoDTO();

        acrescimo.setEntidade(idEntidade);
        acrescimo.setExercicio(debito.getExercicioDebito());
        acrescimo.setDataLancamento(debito.getDataLancamento());
        acrescimo.setDataPrimeiraParcela(debito.getDataPrimeiraParcela());
        // Today's date is the reference date, so the amounts reflect the day the job runs.
        acrescimo.setDataReferencia(LocalDate.now());
        acrescimo.setDataVencimento(debito.getDataVencimento());
        // The original due date is set to the current due date.
        acrescimo.setDataVencimentoOriginal(debito.getDataVencimento());
        acrescimo.setFormaCorrecao(debito.getFormaCorrecao());
        // True when the debt is either parcelled or re-parcelled. Both Boolean getters are unboxed
        // here, so a null in either throws `NullPointerException`.
        acrescimo.setParcelado(debito.getParcelado() || debito.getReparcelado());
        // The numeric legal situation is unboxed and mapped through `fromValue`, so a null value
        // throws before the calculation starts.
        acrescimo.setSituacaoLegal(SituacaoLegal.fromValue(debito.getSituacaoLegal().intValue()));
        acrescimo.setTributo(debito.getTributo());
        acrescimo.setValor(debito.getValor());
        acrescimo.setFormaPagamento(formaPagamento.getId());
        acrescimo.setDataCorrecaoParcela(debito.getDataCorrecaoParcela());
        acrescimo.setDataCorrecaoIgpm(debito.getDataCorrecaoIgpm());
        acrescimo.setDataDividaAtiva(debito.getDataDividaAtiva());

        DividaDTO divida = new DividaDTO();

        divida.setId(debito.getIdDivida());
        divida.setExercicio(debito.getExercicioDebito());
        divida.setDivida(debito.getDivida());
        divida.setEntidade(idEntidade);

        acrescimo.setDivida(divida);

        // Only surcharges are wanted; no discount is computed.
        acrescimo.setCalculaValorDesconto(FALSE);

        // The results are read back from the same `acrescimo` object afterwards. The cached lists
        // are passed in so they are not rebuilt for each debt.
        calculoAcrescimoService.calculaAcrescimos(
                acrescimo, Optional.ofNullable(listasNecessariasCalculaAcrescimoDTO));

        // Overwrites the debt's original value with the recalculated one, so the detail stores
        // updated figures.
        debito.setValor(acrescimo.getValor());
        debito.setValorJuros(acrescimo.getValorJuros());
        debito.setValorMulta(acrescimo.getValorMulta());
        debito.setValorCorrecao(acrescimo.getValorCorrecao());
    }

    private LoteCdaItem createLoteCdaItem(DebitoGeracaoCdaDTO debito, Long sequencia) {
        // A cadastro geral that is not found throws `IllegalArgumentException`, which fails this
        // item and triggers `onProcessError`.
        final CadastroGeral cadastroGeral = cadastroGeralService
                .findByTipoCadastroAndCadastroGeral(
                        TipoCadastro.fromValue(debito.getTipoCadastro()), debito.getCadastroGeral())
                .orElseThrow(() -> new IllegalArgumentException("Cadastro Geral não encontrado"));

        LoteCdaItem item = new LoteCdaItem();
        item.setCadastroGeral(cadastroGeral);

        // Needs `setCadastroGeral` to be called first, because `isResponsavelPrincipal` reads the
        // cadastro from the item. The result is one `LoteCdaItemPessoa` per person, each flagged
        // as principal or not.
        item.getItemPessoas()
                .addAll(getProprietarios(cadastroGeral).stream()
                        .map(pessoa -> LoteCdaItemPessoa.of(pessoa, item, isResponsavelPrincipal(pessoa, item)))
                        .collect(Collectors.toList()));
        item.setSequencia(sequencia);

        return item;
    }

    private LoteCdaItemDetalhe createLoteCdaItemDetalhe(DebitoGeracaoCdaDTO debito) {
        LoteCdaItemDetalhe detalhe = new LoteCdaItemDetalhe();

        detalhe.setValor(debito.getValor());
        detalhe.setValorJuros(debito.getValorJuros());
        detalhe.setValorMulta(debito.getValorMulta());
        detalhe.setValorCorrecao(debito.getValorCorrecao());

        // Only the id is set, so the detail points at the existing parcel row without loading it.
        DebitoParcelaTributo parcelaTributo = new DebitoParcelaTributo();
        parcelaTributo.setId(debito.getIdDebitoParcelaTributo());
        detalhe.setParcelaTributo(parcelaTributo);

        return detalhe;
    }

    private List<Pessoa> getProprietarios(final CadastroGeral cadastroGeral) {
        // With the flag on, every responsible person is listed. Otherwise the list holds only the
        // principal one.
        if (incluiTodosProprietarios) {
            return cadastroGeralService.getTodosResponsaveis(cadastroGeral);
        }

        return Collections.singletonList(cadastroGeralService.getResponsavelPrincipal(cadastroGeral));
    }

    @OnProcessError
    public void onProcessError(DebitoGeracaoCdaDTO debito, Exception e) throws JsonProcessingException {
        log.error("CDA - Simulação do Lote de CDA - erro: {}\n{})", e.getMessage(),
                objectMapper.writeValueAsString(debito));
    }

    /**
     * For a mobiliário cadastro, the principal is the cadastro's own person. For other types, it
     * is the person of the principal owner. If there is no principal owner, the result is false.
     */
    private boolean isResponsavelPrincipal(final Pessoa responsavel, final LoteCdaItem loteCdaItem) {
        final CadastroGeral cadastroGeral = loteCdaItem.getCadastroGeral();
        final boolean isMobiliario = TRUE.equals(cadastroGeral.getTipoCadastro().isMobiliario());

        if (isMobiliario) {
            return cadastroGeral.getPessoa().equals(responsavel);
        }

        return cadastroGeral.getProprietarioPrincipal()
                .map(Proprietario::getPessoa)
                .filter(principal -> principal.equals(responsavel))
                .isPresent();
    }
}
