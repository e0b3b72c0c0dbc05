/*
 * Manages the items of a cálculo print lot: it creates ordered items for a lot, pages them with
 * RSQL, generates or deletes the carnê of a single item, lists a carnê's boletos and reschedules
 * their due dates. Generation follows one path: findItemById loads the item, saveCarne has
 * CarneService build the carnê and links it to the item's cadastro, then saveDebitoCarne ties the
 * debit to that carnê. The manual path validates the cálculo first and, once generation succeeds,
 * may mark the cálculo CARNE_GERADO. gerarCarneBatch runs no validation of its own;
 * validaGeracaoCarneBatch is the public check for that path.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.core.utils.ListUtils;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoFormaPagamento;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressaoItem;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.dto.AlteracaoVencimentoParcelaDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoInconsistenciasDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoItemDTO;
import br.com.ralronex.tributos.calculo.dto.LoteItemDTO;
import br.com.ralronex.tributos.calculo.exception.CalculoException;
import br.com.ralronex.tributos.calculo.repository.CalculoLoteImpressaoItemRepository;
import br.com.ralronex.tributos.calculo.repository.CalculoRepository;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.domain.CarneBoleto;
import br.com.ralronex.tributos.domain.CarneId;
import br.com.ralronex.tributos.domain.DebitoCarne;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.enums.SituacaoGeracaoCarne;
import br.com.ralronex.tributos.service.CarneService;
import br.com.ralronex.tributos.service.DebitoCarneService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistradoReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Paging and RSQL queries come from the inherited ReadOnlyService, whose findByRsql backs
 * findByLoteImpressaoId.
 */
@Service
@Slf4j
public class CalculoLoteImpressaoItemService extends ReadOnlyService<CalculoLoteImpressaoItem, Long> {

    private final CalculoLoteImpressaoItemRepository calculoLoteImpressaoItemRepository;

    private final CarneService carneService;

    private final CalculoCadastroService calculoCadastroService;

    private final IntegracaoBoletoRegistradoReceiver integracaoBoletoRegistradoReceiver;

    private final DebitoParcelaService debitoParcelaService;
    private final DebitoCarneService debitoCarneService;

    /**
     * Used only to get a lazy Carne reference by key when linking a DebitoCarne, so the carnê is
     * not loaded just to set the association.
     */
    private final EntityManager entityManager;

    private final CalculoRepository calculoRepository;

    public CalculoLoteImpressaoItemService(CalculoLoteImpressaoItemRepository calculoLoteImpressaoItemRepository, CarneService carneService, CalculoCadastroService calculoCadastroService, IntegracaoBoletoRegistradoReceiver integracaoBoletoRegistradoReceiver, DebitoParcelaService debitoParcelaService, DebitoCarneService debitoCarneService, EntityManager entityManager, CalculoRepository calculoRepository) {
        this.calculoLoteImpressaoItemRepository = calculoLoteImpressaoItemRepository;
        this.carneService = carneService;
        this.calculoCadastroService = calculoCadastroService;
        this.integracaoBoletoRegistradoReceiver = integracaoBoletoRegistradoReceiver;
        this.debitoParcelaService = debitoParcelaService;
        this.debitoCarneService = debitoCarneService;
        this.entityManager = entityManager;
        this.calculoRepository = calculoRepository;
    }

    /**
     * Each DTO becomes one item that is saved at once, numbered from 1 in list order, so three
     * DTOs get ordens 1, 2 and 3. An empty list saves nothing and returns an empty list. The
     * AtomicLong is only a counter that can be changed inside the lambda. The returned list holds
     * the instances passed to save, not the values save returns.
     */
    public List<CalculoLoteImpressaoItem> createLoteImpressaoItem(CalculoLoteImpressao calculoLoteImpressao, List<LoteItemDTO> loteItens) {
        List<CalculoLoteImpressaoItem> loteImpressaoItens = new ArrayList<>();
        AtomicLong ordem = new AtomicLong();
        loteItens.forEach(loteItem -> {
            CalculoLoteImpressaoItem loteImpressaoItem = new CalculoLoteImpressaoItem();
            loteImpressaoItem.setCalculoLoteImpressao(calculoLoteImpressao);
            loteImpressaoItem.setIdCalculoCadastro(loteItem.getIdCalculoCadastro());
            loteImpressaoItem.setOrdem(ordem.incrementAndGet());
            loteImpressaoItens.add(loteImpressaoItem);
            calculoLoteImpressaoItemRepository.save(loteImpressaoItem);
        });

        return loteImpressaoItens;
    }

    public Page<CalculoLoteImpressaoItemDTO> findByLoteImpressaoId(Long idLoteImpressao, String search, Pageable pageable) {
        // The lot restriction is always applied. A user search is ANDed with it, each side in its
        // own parentheses, so lot 7 with search a==1 or b==2 becomes (calculoLoteImpressao.id==7)
        // and (a==1 or b==2), and an "or" cannot widen results beyond the lot.
        String idClause = String.format("calculoLoteImpressao.id==%d", idLoteImpressao);
        // Unbalanced parentheses could close the wrapping group early and change how the AND
        // binds, so such searches are rejected before the query is built.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        String searchWithIdClause = StringUtils.isBlank(search) ? idClause : String.format("(%s) and (%s)", idClause, search);
        return findByRsql(searchWithIdClause, pageable).map(CalculoLoteImpressaoItemDTO::of);
    }

    /**
     * Never returns null; a missing id ends in a validation error that names the id.
     */
    public CalculoLoteImpressaoItem findItemById(Long id) {
        return calculoLoteImpressaoItemRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado item do lote de impressão com id %d.", id)));
    }

    /**
     * The carnê is generated with the ordem of the item's lot, not the item's own ordem. The
     * resulting CarneDTO is linked onto the cadastro, which is then saved. Callers read the
     * cadastro's situação afterwards to detect a failed generation, because this method throws
     * nothing for it.
     */
    private void saveCarne(CalculoLoteImpressaoItem calculoLoteImpressaoItem, ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos,  Long codigoModeloBloquetoSemRegistro, Boolean registrarBoleto) {
        CalculoCadastro calculoCadastro = calculoLoteImpressaoItem.getCalculoCadastro();
        CarneDTO carneDTO = carneService.geraCarneCalculo(calculoCadastro, calculoLoteImpressaoItem.getCalculoLoteImpressao().getOrdem(), parametrosAcrescimos, codigoModeloBloquetoSemRegistro, registrarBoleto);
        calculoCadastro.vincularCarne(carneDTO);
        calculoCadastroService.save(calculoCadastro, null);
    }

    /**
     * Validates the cálculo's situação and the cadastro's payment method before generating, and
     * always asks for a registered boleto. No acréscimo parameters are passed.
     */
    public CalculoLoteImpressaoItemDTO gerarCarneManual(Long id, Long codigoModeloBloquetoSemRegistro) {
        CalculoLoteImpressaoItem calculoLoteImpressaoItem = findItemById(id);
        CalculoCadastro calculoCadastro = calculoLoteImpressaoItem.getCalculoCadastro();
        validaGeracaoCarneManual(calculoCadastro);
        saveCarne(calculoLoteImpressaoItem, null, codigoModeloBloquetoSemRegistro, Boolean.TRUE);

        // A generation error is turned into an exception carrying the stored error text. This
        // check must come before the next steps, so that a failed carnê neither updates the
        // cálculo situação nor creates a DebitoCarne.
        if (SituacaoGeracaoCarne.ERRO.equals(calculoLoteImpressaoItem.getCalculoCadastro().getSituacaoCarne())) {
            throw new EloValidationException(String.format("Houve um erro na geração do carnê: %s", calculoLoteImpressaoItem.getCalculoCadastro().getErroEmissaoBoleto()));
        }
        atualizaSituacaoCalculoCasoTodosCarnesGerados(calculoCadastro.getCalculo());

        return saveDebitoCarne(calculoLoteImpressaoItem);
    }


    /**
     * Unlike the manual path, this skips validation, does not check for an ERRO situação after
     * generation and does not update the cálculo situação.
     */
    public CalculoLoteImpressaoItemDTO gerarCarneBatch(Long id, ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos, Long codigoModeloBloquetoSemRegistro, Boolean registrarBoleto) {
        CalculoLoteImpressaoItem calculoLoteImpressaoItem = findItemById(id);
        // Only an explicit false turns registration off; null and true both register.
        Boolean registrarBoletoBatchCalculo = registrarBoleto == null || Boolean.TRUE.equals(registrarBoleto);
        saveCarne(calculoLoteImpressaoItem, parametrosAcrescimos, codigoModeloBloquetoSemRegistro, registrarBoletoBatchCalculo);
        return saveDebitoCarne(calculoLoteImpressaoItem);
    }

    /**
     * Each DTO is handled on its own. A failure is logged and, when a step execution is given,
     * recorded on it as a failure, and the loop then moves on to the next parcel. The checks for
     * an empty list, a missing item and a missing carnê, and the building of the parcel map, all
     * run before the loop and are not caught.
     */
    public void alterarVencimentoParcelas(Long idCalculoLoteImpressaoItem, List<AlteracaoVencimentoParcelaDTO> parcelas, StepExecution stepExecution) {
        if (ListUtils.safeIsEmpty(parcelas)) {
            throw new EloValidationException("Nenhuma parcela para alterar");
        }
        CalculoLoteImpressaoItem calculoLoteImpressaoItem = Optional.ofNullable(findItemById(idCalculoLoteImpressaoItem))
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado calculo lote impressão item para o id %d.", idCalculoLoteImpressaoItem)));
        CalculoCadastro calculoCadastro = calculoLoteImpressaoItem.getCalculoCadastro();
        CarneId carneId = new CarneId(calculoCadastro.getEntidadeCarne(), calculoCadastro.getExercicioCarne(), calculoCadastro.getNumeroCarne());
        Carne carne = carneService.findById(carneId).
                orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado o carnê com entidade %d, exercício %d e número %d.", calculoCadastro.getEntidadeCarne(), calculoCadastro.getExercicioCarne(), calculoCadastro.getNumeroCarne())));
        // Boletos other than the cota única are indexed by the parcela of their first debit, so
        // boletos for parcelas 1, 2 and 3 give keys 1, 2 and 3. Collectors.toMap throws
        // IllegalStateException if two of these boletos share a parcela number, and a boleto with
        // no debits throws a validation error.
        Map<Long, Bloqueto> boletosByParcelaSemCotaUnica = carne.getBoletos()
                .stream()
                .map(CarneBoleto::getBoleto)
                .filter(b -> !b.isCotaUnica())
                .collect(Collectors.toMap(b -> b.getDebitos()
                        .stream()
                        .findFirst()
                        .orElseThrow(() -> new EloValidationException(String.format("Nenhum débito encontrado para o boleto %d.", b.getId())))
                        .getId()
                        .getDebitoParcelaTributo()
                        .getParcela(), Function.identity()));

        for (AlteracaoVencimentoParcelaDTO dto : parcelas) {
            // A cota única request takes the first cota única boleto of the carnê. Otherwise the
            // boleto is looked up by the DTO's parcela, and the lookup gives null if no boleto
            // matches.
            Bloqueto boletoAlterar = dto.getCotaUnica() ?
                    carne.getBoletos().stream().map(CarneBoleto::getBoleto).filter(Bloqueto::isCotaUnica).findFirst().orElse(null) :
                    boletosByParcelaSemCotaUnica.get(dto.getParcela());
            try {
                DebitoParcelaTributo debitoParcelaTributo = boletoAlterar.getDebitos()
                        .stream()
                        .findFirst()
                        .orElseThrow(() -> new EloValidationException(String.format("Nenhum débito encontrado para o boleto %d.", boletoAlterar.getId())))
                        .getId()
                        .getDebitoParcelaTributo();
                // Only debits whose situação is open may be rescheduled. For the cota única the
                // message shows parcela 0 instead of a real parcela number.
                if(!debitoParcelaTributo.getDebitoParcela().getSituacaoDebito().isAberto()) {
                    throw new EloValidationException(String.format("Não é possível alterar boleto para parcela não aberta. Débito %d, Parcela %d.", debitoParcelaTributo.getIdDebito(), (boletoAlterar.isCotaUnica() ? 0 : debitoParcelaTributo.getParcela())));
                }
                if (Objects.nonNull(boletoAlterar)) {
                    // The boleto's due date is changed through the registered-boleto integration.
                    // The parcel's own due date is changed only for regular parcels, so a cota
                    // única change touches only its boleto.
                    integracaoBoletoRegistradoReceiver.updateVencimentoBoleto(boletoAlterar, dto.getVencimento());
                    if (!boletoAlterar.isCotaUnica()) {
                        debitoParcelaService.updateVencimentoParcela(debitoParcelaTributo.getIdDebito(), dto.getParcela(), dto.getVencimento());
                    }
                }
            } catch (Exception e) {
                log.error(String.format("Erro ao alterar o vencimento do boleto %d, de %s para %s", Objects.nonNull(boletoAlterar) ? boletoAlterar.getId() : null, Objects.nonNull(boletoAlterar) ? boletoAlterar.getDataVencimento() : null, dto.getVencimento()), e);
                if (Objects.nonNull(stepExecution)) {
                    stepExecution.addFailureException(e);
                }
            }
        }
    }

    /**
     * The carnê is taken from the first cadastro of the cálculo found in any lot. All of its
     * boletos are returned, including the cota única.
     */
    public List<AlteracaoVencimentoParcelaDTO> findParcelas(Long idCalculo) {
        if (Objects.isNull(idCalculo)) {
            throw new EloValidationException("É necessário informar o cálculo para pesquisar.");
        }
        CalculoCadastro calculoCadastro = calculoLoteImpressaoItemRepository.findAllCalculoCadastroInAnyLoteByCalculoId(idCalculo).stream().findFirst().orElseThrow(() -> new EloValidationException(String.format("Nenhum cadastro encontrado para o cálculo %d.", idCalculo)));
        CarneId carneId = new CarneId(calculoCadastro.getEntidadeCarne(), calculoCadastro.getExercicioCarne(), calculoCadastro.getNumeroCarne());
        Carne carne = carneService.findById(carneId).
                orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado o carnê com entidade %d, exercício %d e número %d.", calculoCadastro.getEntidadeCarne(), calculoCadastro.getExercicioCarne(), calculoCadastro.getNumeroCarne())));
        return AlteracaoVencimentoParcelaDTO.of(carne.getBoletos().stream().map(CarneBoleto::getBoleto).collect(Collectors.toList()));
    }

    /**
     * The cálculo becomes CARNE_GERADO only when every cadastro of it in any lot has a carnê
     * number. An empty list also passes, because allMatch is true when there are no elements. Only
     * the in-memory situação is set here.
     */
    private void atualizaSituacaoCalculoCasoTodosCarnesGerados(Calculo calculo) {
        List<CalculoCadastro> cadastros = calculoLoteImpressaoItemRepository.findAllCalculoCadastroInAnyLoteByCalculoId(calculo.getId());
        if (cadastros.stream().allMatch(cadastro -> Objects.nonNull(cadastro.getNumeroCarne()))) {
            calculo.setSituacao(SituacaoCalculo.CARNE_GERADO);
        }
    }

    /**
     * The manual check covers only the cadastro's own dívida, while the batch check covers every
     * dívida of the cálculo.
     */
    private void validaGeracaoCarneManual(CalculoCadastro calculoCadastro) {
        validaSituacaoCalculo(CalculoInconsistenciasDTO.fromCalculo(calculoCadastro.getCalculo()));
        validaFormasPagamento(calculoCadastro);
    }

    public void validaGeracaoCarneBatch(CalculoInconsistenciasDTO calculo) {
        validaSituacaoCalculo(calculo);
        validaFormasPagamentoTodasDividasDoCalculo(calculo.getId());
    }

    /**
     * Generation is allowed for LOTE_GERADO, for ERRO_GERACAO_CARNE, and for GERANDO_CARNE whose
     * carnê job has FAILED. GERANDO_CARNE with any other job status, or with no job at all
     * (batchStatus null), raises CalculoException asking the user to wait. Any other situação
     * raises a validation error that shows its description.
     */
    private void validaSituacaoCalculo(CalculoInconsistenciasDTO calculo) {
        BatchStatus batchStatus = Objects.nonNull(calculo.getBatchJobExecutionCarne()) ? calculo.getBatchJobExecutionCarne().getStatus() : null;
        if (!SituacaoCalculo.LOTE_GERADO.equals(calculo.getSituacao()) && !SituacaoCalculo.ERRO_GERACAO_CARNE.equals(calculo.getSituacao())) {
            if (SituacaoCalculo.GERANDO_CARNE.equals(calculo.getSituacao()) && !BatchStatus.FAILED.equals(batchStatus)) {
                throw new CalculoException(String.format("Os carnês do cálculo %d já estão sendo gerados. Por favor aguarde ou tente novamente.", calculo.getId()));
            } else if (!SituacaoCalculo.GERANDO_CARNE.equals(calculo.getSituacao())) {
                throw new EloValidationException(String.format("Não é possível gerar carnês para cálculo com situação %s.", calculo.getSituacao().getDescricao()));
            }
        }
    }

    private void validaFormasPagamento(CalculoCadastro calculoCadastro) {
        List<CalculoFormaPagamento> formasPagamento = calculoCadastro.getCalculo().getFormasPagamento();
        // At least one of the cálculo's payment methods must point, by equals, to the same dívida
        // as the cadastro.
        if (formasPagamento.stream().noneMatch(formaPagamento -> formaPagamento.getDividaFormaPagamento().getDivida().equals(calculoCadastro.getDivida()))) {
            throw new EloValidationException(String.format("Forma de pagamento não configurada para dívida %d.", calculoCadastro.getDivida().getDivida()));
        }
    }

    private void validaFormasPagamentoTodasDividasDoCalculo(Long idCalculo) {
        List<Divida> dividas = calculoRepository.findDividasByCalculoId(idCalculo);
        List<CalculoFormaPagamento> formasPagamento = calculoRepository.findFormasPagamentoByCalculoId(idCalculo);

        // Every dívida with no payment method is collected, so a single error lists all of them,
        // each written as "number - description" and separated by commas.
        List<Divida> dividasSemFormaDePagamento = dividas.stream().filter(divida ->
                formasPagamento.stream()
                .noneMatch(formaPagamento -> formaPagamento.getDividaFormaPagamento().getDivida().equals(divida))
        ).collect(Collectors.toList());
        if (!dividasSemFormaDePagamento.isEmpty()) {
            throw new EloValidationException(String.format("É necessário configurar pelo menos uma forma de pagamento para as seguintes dívidas %s.", dividasSemFormaDePagamento.stream().map(divida -> String.format("\"%d - %s\"", divida.getDivida(), divida.getDescricao())).collect(Collectors.joining(", "))));
        }
    }

    /**
     * The carnê is deleted through CarneService before the cadastro's link is cleared and saved.
     * The cálculo situação is not reverted here.
     */
    public void deleteCarne(Long id) {
        CalculoLoteImpressaoItem calculoLoteImpressaoItem = findItemById(id);
        CalculoCadastro calculoCadastro = calculoLoteImpressaoItem.getCalculoCadastro();
        carneService.deleteCarne(calculoCadastro.getEntidadeCarne(), calculoCadastro.getExercicioCarne(), calculoCadastro.getNumeroCarne());
        calculoCadastro.limparCarne();
        calculoCadastroService.save(calculoCadastro, null);
    }

    private CalculoLoteImpressaoItemDTO saveDebitoCarne(CalculoLoteImpressaoItem calculoLoteImpressaoItem) {
        // The DTO is built from the item after the carnê was linked, so it already carries the
        // carnê key used below.
        CalculoLoteImpressaoItemDTO calculoLoteImpressao = CalculoLoteImpressaoItemDTO.of(calculoLoteImpressaoItem);
        // Any failure while creating the DebitoCarne is logged and swallowed, so the generated
        // carnê and the returned DTO stand even if the debit link is not saved.
        try {
            Carne carne = entityManager.getReference(Carne.class, new CarneId(calculoLoteImpressao.getEntidadeCarne(), calculoLoteImpressao.getExercicioCarne(), calculoLoteImpressao.getCarne()));
            if (Objects.nonNull(carne)) {
                DebitoCarne debitoCarne = new DebitoCarne();
                debitoCarne.setId(calculoLoteImpressao.getIdDebito());
                debitoCarne.setCarne(carne);
                // Gets null when the carnê's boletos do not all share one payment method.
                debitoCarne.setFormaPagamento(getFormaPagamento(carne));
                debitoCarneService.save(debitoCarne, null);
            }
        } catch (Exception e) {
            log.error("Erro ao salvar débito do carne", e);
        }
        return calculoLoteImpressao;
    }

    // Returns the payment method only when every boleto of the carnê shares the same one.
    private Long getFormaPagamento(Carne carne) {
        // Null boletos are dropped before the distinct methods are collected. For example, methods
        // 3, 3, 3 give [3] and return 3; methods 3 and 4 return null; no boletos give an empty
        // list and return null. A null method counts as its own distinct value, so 3 and null also
        // return null.
        List<Long> formasDiferentes = carne.getBoletos().stream()
                .map(CarneBoleto::getBoleto)
                .filter(Objects::nonNull)
                .map(Bloqueto::getFormaPagamento)
                .distinct()
                .collect(Collectors.toList());
        return formasDiferentes.size() != 1 ? null : formasDiferentes.get(0);
    }
}
