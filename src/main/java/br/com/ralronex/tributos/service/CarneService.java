/*
 * Builds and manages carnês, which are persisted groups of boletos, and changes their delivery
 * situation. There are three ways to generate one: grouped boletos per parcel number for PARCELADO
 * payment forms (geraCarneAgrupado, wrapped by gerarBoletoCarne), boletos per payment form for a
 * debt's open parcels (geraCarne and its variants), and boletos from a calculation record
 * (geraCarneCalculo). Each path saves the Carne first, then lets a GeraBoletoService method
 * reference create boletos that are added to it, and saves it again at the end. The save method
 * fills the date, user, number and barcode. Other methods query carnês, start batch printing,
 * delete carnês and set their situation through AlteraSituacao* objects.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.service.VinculoCadastroFormaPagamentoService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.domain.CarneId;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.ParcelamentoCarne;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.AtualizaSituacaoCarneDTO;
import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.dto.CarneIdDTO;
import br.com.ralronex.tributos.dto.CarneResumoDTO;
import br.com.ralronex.tributos.dto.CarneRowDTO;
import br.com.ralronex.tributos.dto.DadosCriaBoletoAgrupadoDTO;
import br.com.ralronex.tributos.dto.DebitoAgrupadoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.DebitoCarneDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaCarneDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.dto.parcelamento.ImpressaoBoletoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoParcelasDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoPassivelQuitacaoDTO;
import br.com.ralronex.tributos.enums.SituacaoGeracaoCarne;
import br.com.ralronex.tributos.repository.CarneRepository;
import br.com.ralronex.tributos.repository.ConsultaCarneRepository;
import br.com.ralronex.tributos.repository.DebitoParcelaRepository;
import br.com.ralronex.tributos.repository.ParcelamentoCarneRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.carne.AlteraSituacaoCancelado;
import br.com.ralronex.tributos.service.carne.AlteraSituacaoCarne;
import br.com.ralronex.tributos.service.carne.AlteraSituacaoDevolvido;
import br.com.ralronex.tributos.service.carne.AlteraSituacaoEntregue;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;

import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * Spring service whose dependencies all arrive through the Lombok-generated constructor; read
 * access comes from ReadOnlyService keyed by CarneId.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class CarneService extends ReadOnlyService<Carne, CarneId> {

    /**
     * Collaborators that load parcels, open debts, payment forms and boleto models, plus the
     * services that create the boletos attached to each carnê.
     */
    private final CarneRepository carneRepository;
    private final DebitoParcelaRepository debitoParcelaRepository;
    private final GeraBoletoService geraBoletoService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final VinculoCadastroFormaPagamentoService vinculoCadastroFormaPagamentoService;
    private final FormaPagamentoService formaPagamentoService;
    private final ContextService contextService;
    private final ParcelamentoCarneRepository parcelamentoCarneRepository;
    private final DebitoEmAbertoService debitoEmAbertoService;
    private final CadastroGeralService cadastroGeralService;
    private final DividaFormaPagamentoService dividaFormaPagamentoService;
    private final ProtestoService protestoService;
    private final ConsultaCarneRepository consultaCarneRepository;
    private final ModeloBoletoService modeloBoletoService;
    private final CarneImpressaoLoteService carneImpressaoLoteService;
    private final TarefaAssincronaService tarefaAssincronaService;

    /**
     * Creates a grouped carnê for the selected parcelamentos and records it as a ParcelamentoCarne
     * under the given chave and parcel range. An unknown payment form id is rejected before
     * anything is saved.
     */
    @Transactional
    public ParcelamentoCarne gerarBoletoCarne(
            ImpressaoBoletoParcelamentoDTO request, List<ParcelamentoDebitoParcelasDTO> parcelas, String chave,
            Long parcelaInicial, Long parcelaFinal) {
        FormaPagamento formaPagamento = formaPagamentoService.findById(request.getFormaPagamento())
                .orElseThrow(() ->
                        new EloValidationException(String.format("Forma de pagamento %d não encontrado", request.getFormaPagamento())));

        // Only the parcelamento ids are passed on; the repository query in geraCarneAgrupado uses
        // them to limit which open parcels are loaded.
        List<Long> parcelamentos = request.getParcelamentos().stream()
                .map(ParcelamentoPassivelQuitacaoDTO::getIdParcelamento).collect(Collectors.toList());

        // The exercise comes from the current context, not from the request, so the carnê is
        // numbered within the exercise that is active now.
        Carne carne = geraCarneAgrupado(parcelas, formaPagamento, request.getTipoCadastro(), request.getCadastroGeral(),
                request.getEntidade(), contextService.getExercicioAtual(), parcelamentos, request.getCodigoModeloBoletoSemRegistro(),
                request.getPorContribuinte(), request.getContribuinte());
        // A null porContribuinte is stored as false, because only Boolean.TRUE counts as true.
        ParcelamentoCarne parcelamentoCarne = new ParcelamentoCarne(chave, carne, parcelaInicial, parcelaFinal,
                request.getContribuinte(), request.getVencimentoInicial(), request.getVencimentoFinal(), Boolean.TRUE.equals(request.getPorContribuinte()), request.getFormaPagamento());
        return parcelamentoCarneRepository.save(parcelamentoCarne);
    }

    /**
     * Gerar o código de barras do carnê para TipoFormaPagamento.PARCELADOS
     */
    @Transactional
    public Carne geraCarneAgrupado(List<ParcelamentoDebitoParcelasDTO> parcelas,
                                                    FormaPagamento formaPagamento,
                                                    Long tipoCadastro,
                                                    Long cadastroGeral,
                                                    Long entidade,
                                                    Long exercicio, List<Long> parcelamentos,
                                                    Long codigoModeloBoletoSemRegistro, Boolean isPorContribuinte, Long contribuinte) {
        // Builds one grouped boleto set per parcel number and adds them all to a single carnê. The
        // order of steps matters: the carnê is saved without a number first, so boletos can be
        // attached to a persisted entity. Validations, the cadastro lookup, tributos, the protest
        // check and the boleto model are then resolved once and reused for every parcel number.
        // Only the final save can assign the number and barcode. An empty parcel list fails here,
        // before anything is saved.
        Preconditions.checkArgument(!parcelas.isEmpty(), "Não foram encontrados os débitos para a geração do carnê");
        CarneId id = new CarneId();
        id.setEntidade(entidade);
        id.setExercicio(exercicio);
        Carne carneSavedSemNumero = new Carne();
        carneSavedSemNumero.setId(id);
        carneSavedSemNumero.setTipoCadastro(tipoCadastro);
        carneSavedSemNumero.setCadastroGeral(cadastroGeral);
        // This first save runs while the id has no carne number, so save leaves the numero and
        // codigoBarras fields null.
        carneSavedSemNumero = save(carneSavedSemNumero);
        TipoFormaPagamento tipoFormaPagamento = formaPagamento.getTipoFormaPagamento();

        // Only PARCELADO forms are accepted. Because of this check, the filter below only drops
        // parcels that are already past due.
        if (!TipoFormaPagamento.PARCELADO.equals(tipoFormaPagamento)) {
            throw new EloValidationException("O tipo da forma de pagamento deve ser PARCELADO");
        }

        ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
        // Only the parcel numbers the caller selected are queried. For example, selecting parcels
        // 2 and 3 of two parcelamentos loads the parcels numbered 2 or 3 of both.
        List<Long> numerosParcelas = parcelas.stream().map(ParcelamentoDebitoParcelasDTO::getParcela).collect(Collectors.toList());
        List<DebitoParcela> debitoparcelas = debitoParcelaRepository.findByParcelamentoParcelaAndAberto(entidade, numerosParcelas, parcelamentos);
        // A parcel due today is kept, while one due yesterday is dropped, since
        // isFormaPagamentoParceladoAndNaoVencido accepts dates on or after today.
        List<DebitoParcelaDTO> debitoParcelasDto = debitoparcelas.stream()
                .filter(dp -> isFormaPagamentoParceladoAndNaoVencido(tipoFormaPagamento.getValue(), dp))
                .map(dp -> DebitoParcelaDTO.convertBoleto(dp, dp.getDebito().getId()))
                .collect(Collectors.toList());
        // Groups by parcel number, so all debts' parcel 2 go into one grouped boleto set. This
        // map's keys drive the generation loop below.
        Map<Long, List<DebitoParcelaDTO>> parcelasDTO = debitoParcelasDto.stream().collect(Collectors.groupingBy(DebitoParcelaDTO::getParcela));

        Stopwatch watch = Stopwatch.createStarted();
        log.debug("geraCarneAgrupado() - Carregando debitos em aberto.");
        // Open-debt rows are loaded once for every kept parcel, using a filter built from the
        // DTOs. They are then grouped by parcel number inside the loop.
        List<DebitoEmAbertoDTO> listDebitoEmAberto = debitoEmAbertoService.loadDebitoEmAberto(geraBoletoService.mountFiltro(debitoParcelasDto), TRUE);
        log.debug("geraCarneAgrupado() - Carregar debitos em aberto levou {}.", watch);

        // Validates the emission for this exercise and payment form against the loaded open debts
        // before any boleto is created.
        geraBoletoService.validaEmissaoBoleto(exercicio, formaPagamento.getId(), listDebitoEmAberto);

        watch.reset().start();
        CadastroGeral cadastroGeralEntity = null;
        // The cadastro is loaded only when porContribuinte is exactly FALSE. When it is TRUE or
        // null, cadastroGeralEntity stays null, and a TRUE value makes the boletos carry the
        // contribuinte as pessoa instead.
        if (FALSE.equals(isPorContribuinte)) {
            log.debug("geraCarneAgrupado() - Carregando cadastro geral.");
            cadastroGeralEntity = getCadastroGeral(tipoCadastro, cadastroGeral);
            log.debug("geraCarneAgrupado() - Carregando cadastro geral levou {}.", watch);
        }
        // The first open-debt row supplies the entity and divida for the DividaFormaPagamento
        // lookup. If no row exists, a BoletoException is thrown.
        DebitoEmAbertoDTO debitoEmAbertoDTO = listDebitoEmAberto.stream().findFirst()
                .orElseThrow(BoletoException::debitoBoletoNotFound);
        watch.reset().start();
        log.debug("geraCarneAgrupado() - Carregando DividaFormaPagamento.");
        DividaFormaPagamento dividaFormaPagamento = dividaFormaPagamentoService
                .findByEntidadeAndExercicioAndDividaAndFormaPagamentoId(debitoEmAbertoDTO.getEntidade(), exercicio,
                        debitoEmAbertoDTO.getDivida(), formaPagamento.getId());
        log.debug("geraCarneAgrupado() - Carregando DividaFormaPagamento {} levou {}.", dividaFormaPagamento, watch);

        // One DTO instance is shared by every parcel iteration. Only its tributo list is replaced
        // on each pass.
        DadosCriaBoletoAgrupadoDTO dadosCriaBoletoAgrupadoDTO = new DadosCriaBoletoAgrupadoDTO(cadastroGeralEntity, dividaFormaPagamento,
                debitoEmAbertoDTO);

        // Each open-debt row points to a receita parcel. Its tributos are loaded in a single call
        // and come back as a map whose values are flattened below.
        List<Long> idDebitoParcelaReceitaList = listDebitoEmAberto.stream().map(DebitoEmAbertoDTO::getIdDebitoParcelaReceita).collect(Collectors.toList());
        watch.reset().start();
        log.debug("geraCarneAgrupado() - carregando debito parcelas tributo.");
        Map<Long, List<DebitoParcelaTributo>> debitoParcelasTributos = geraBoletoService.loadDebitoParcelasTributos(idDebitoParcelaReceitaList);
        log.debug("geraCarneAgrupado() - carregando debito parcelas tributo levou {}.", watch);

        List<DebitoParcela> allDebitoParcelaReceitaList = debitoParcelasTributos.values()
                .stream()
                .flatMap(Collection::stream)
                .map(DebitoParcelaTributo::getDebitoParcela)
                .collect(Collectors.toList());

        watch.reset().start();
        log.debug("geraCarneAgrupado() - validando se debitos foram protestados.");
        // Every DebitoParcela reached through the loaded tributos is checked for protest before
        // any boleto is generated.
        protestoService.validaDebitoProtestadoList(allDebitoParcelaReceitaList);
        log.debug("geraCarneAgrupado() - validando se debitos foram protestados levou {}.", watch.stop());

        // Open debts and tributos are indexed by parcel number, so each iteration of the loop
        // takes only its own slice without searching the whole list.
        final Map<Long, List<DebitoEmAbertoDTO>> debitosAbertosPorParcela = listDebitoEmAberto.stream()
                .collect(Collectors.groupingBy(CalculaAcrescimoBaseDTO::getParcela));
        final Map<Long, List<DebitoParcelaTributo>> debitoParcelasTributosPorParcela =
                debitoParcelasTributos.values().stream()
                        .flatMap(Collection::stream)
                        .collect(Collectors.groupingBy(DebitoParcelaTributo::getParcela));
        log.debug("geraCarneAgrupado() - esta recuperando o modelo de boleto para o carnê agrupado.");
        // The sequence-configured model is the default. A positive codigoModeloBoletoSemRegistro
        // replaces it, while null or zero keeps the default.
        ModeloBoleto modeloBoleto = modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia();

        if (codigoModeloBoletoSemRegistro != null && codigoModeloBoletoSemRegistro > 0) {
            modeloBoleto = modeloBoletoService.findOne(codigoModeloBoletoSemRegistro);
        }

        log.debug("geraCarneAgrupado() - recuperou o modelo de boleto para o carnê agrupado {}.", modeloBoleto != null ? modeloBoleto.getDescricao() : "Modelo de boleto nulo");

        // For each parcela build boletos
        for (Long numeroParcela : parcelasDTO.keySet()) {
            // A new stopwatch for each parcel times the preparation step and the generation step
            // separately for the debug log.
            final Stopwatch stopwatch = Stopwatch.createStarted();
            List<DebitoParcelaDTO> debitoParcelasDTO = parcelasDTO.get(numeroParcela);
            GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
            geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE);
            geraBoletoDTO.setTipoBoleto(TipoBloqueto.AGRUPADO);
            geraBoletoDTO.setDebitos(debitoParcelasDTO);
            geraBoletoDTO.setExercicio(exercicio);
            geraBoletoDTO.setPorContribuinte(isPorContribuinte);
            // impressaoCarne is always TRUE and the reference date is today, so any acréscimos are
            // computed as of the day the carnê is generated.
            geraBoletoDTO.setImpressaoCarne(Boolean.TRUE);
            geraBoletoDTO.setDataReferencia(LocalDate.now());
            geraBoletoDTO.setModeloBoleto(modeloBoleto);
            geraBoletoDTO.setCodigoModeloBloquetoSemRegistro(codigoModeloBoletoSemRegistro);

            if (Boolean.TRUE.equals(isPorContribuinte)) {
                geraBoletoDTO.setPessoa(contribuinte);
            }

            final List<DebitoEmAbertoDTO> debitosAbertosDaParcela = debitosAbertosPorParcela.get(numeroParcela);
            final List<DebitoParcelaTributo> debitoParcelaTributosList = debitoParcelasTributosPorParcela.get(numeroParcela);
            // Splits this parcel's open debts into the lists that each become one boleto,
            // according to the AGRUPADO boleto type.
            List<List<DebitoEmAbertoDTO>> geracaoBoleto = geraBoletoService.agregaDebitoPorTipoBoleto(geraBoletoDTO.getTipoBoleto(), debitosAbertosDaParcela);
            // Must be set before generating boletos, because the shared DTO still holds the
            // previous parcel's tributos until this line.
            dadosCriaBoletoAgrupadoDTO.setDebitoParcelaTributoList(debitoParcelaTributosList);

            // Captured before generation, so the log can show loading time and generation time
            // apart. The stopwatch itself keeps running through both.
            final String elapsedTimeCarregarParcelas = stopwatch.toString();
            geraBoletoEAdicionaNoCarneAgrupado(geraBoletoDTO, carneSavedSemNumero
                    , formaPagamento.getId(), parametrosAcrescimos, geracaoBoleto, dadosCriaBoletoAgrupadoDTO, geraBoletoService::geraBoletoAgrupado);
            stopwatch.stop();
            log.debug(String.format(
                    "Tempo gasto para gerar boletos do carne %d/%d:\n" +
                            "carregarParcelas: %s\n" +
                            "gerarBoletoEAdicionarNoCarne: %s",
                    carneSavedSemNumero.getId().getCarne(), numeroParcela,
                    elapsedTimeCarregarParcelas, stopwatch
            ));
        }

        // flush is called before the final save, so the boletos added during the loop are written
        // before the carnê is saved with its number.
        getEm().flush();
        return save(carneSavedSemNumero);
    }

    /**
     * Transactional entry point; the work itself is in geraCarneWithoutTransaction.
     */
    @Transactional
    public CarneDTO geraCarne(DebitoCarneDTO debitoCarne) {
        return geraCarneWithoutTransaction(debitoCarne);
    }

    public CarneDTO geraCarneWithoutTransaction(DebitoCarneDTO debitoCarne) {
        List<DebitoParcela> parcelas = debitoParcelaRepository.findByDebitoAndAberto(debitoCarne.getEntidade(),
                debitoCarne.getExercicio(), debitoCarne.getTipoCadastro(), debitoCarne.getCadastroGeral(), debitoCarne.getDivida(),
                debitoCarne.getSubDivida());


        // The boleto model is resolved before the empty check. A positive code selects that model;
        // otherwise the sequence-configured model is used.
        ModeloBoleto modeloBoleto = debitoCarne.getCodigoModeloBloquetoSemRegistro() != null && debitoCarne.getCodigoModeloBloquetoSemRegistro() > 0 ?
                modeloBoletoService.findOne(debitoCarne.getCodigoModeloBloquetoSemRegistro()) :
                modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia();

        Preconditions.checkArgument(!parcelas.isEmpty(), "Não foram encontrados os débitos para a geração do carnê");
        // Saved before the loop so each payment form's boletos are added to an entity that already
        // exists.
        Carne carneSavedSemNumero = save(debitoCarne.toEntity());
        // Acréscimo parameters are built once and shared by every payment form, rather than
        // rebuilt per boleto.
        ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos = calculoAcrescimoService
                .createNecessariasCalculaAcrescimo();
        debitoCarne.getFormasPagamento().forEach(formaPagamento -> {
            List<DebitoParcelaDTO> debitosBoletoFormaPagamento = new ArrayList<>();
            for (DebitoParcela debitoParcela : parcelas) {

                // Only PARCELADO forms drop past-due parcels. Any other form keeps every loaded
                // parcel, so a single-payment form still covers overdue ones.
                if (formaPagamento.getTipoFormaPagamento().equals(TipoFormaPagamento.PARCELADO.getValue())
                        && !isFormaPagamentoParceladoAndNaoVencido(formaPagamento.getTipoFormaPagamento(),
                        debitoParcela)) {
                    continue;
                }
                DebitoParcelaDTO debitoParcelaDTO = DebitoParcelaDTO.convertBoleto(debitoParcela, debitoCarne.getIdDebito());
                debitosBoletoFormaPagamento.add(debitoParcelaDTO);
            }
            // Called for every payment form, even when its filtered list is empty. The
            // emissaoCarne flag passed to the creator is TRUE here.
            geraBoletoEAdicionaNoCarne(carneSavedSemNumero, debitosBoletoFormaPagamento,
                    formaPagamento.getFormaPagamento(), formaPagamento.getTipoFormaPagamento(),
                    Boolean.TRUE, debitoCarne.getRecalculo(), parametrosAcrescimos,
                    geraBoletoService::geraBoleto, modeloBoleto, debitoCarne.getRegistraBoleto(), OrigemEmissao.AISE);
        });
        getEm().flush();
        return CarneDTO.fromWithBoletos(save(carneSavedSemNumero));
    }

    /**
     * True only when the type string equals PARCELADO's value and today is on or before the due
     * date. For example, a parcel due today gives compareTo 0 and passes, and one due yesterday
     * gives 1 and fails.
     */
    private boolean isFormaPagamentoParceladoAndNaoVencido(String tipoFormaPagamento, DebitoParcela debitoParcela) {
        return TipoFormaPagamento.PARCELADO.getValue().equals(tipoFormaPagamento)
                && LocalDate.now().compareTo(debitoParcela.getDataVencimento()) <= 0;
    }

    /**
     * Signature of the GeraBoletoService methods used for per-payment-form generation, so
     * geraBoleto and geraBoletoCarneCalculo can be passed as method references.
     */
    @FunctionalInterface
    interface GeraBoletoCarneFunction {
        List<Bloqueto> apply(GeraBoletoDTO request,
                             Long formaPagamento,
                             Boolean emissaoCarne,
                             ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos);
    }

    /**
     * Signature of the grouped generator, which also takes the pre-split debt lists and the shared
     * DadosCriaBoletoAgrupadoDTO.
     */
    @FunctionalInterface
    interface GeraBoletoCarneAgrupadoFunction {
        List<Bloqueto> apply(GeraBoletoDTO request,
                             Long formaPagamento,
                             ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos,
                             List<List<DebitoEmAbertoDTO>> geracaoBoleto,
                             DadosCriaBoletoAgrupadoDTO dadosCriaBoletoAgrupadoDTO);
    }

    /**
     * Runs the grouped generator and adds each returned boleto to the carnê, in the order
     * returned.
     */
    private void geraBoletoEAdicionaNoCarneAgrupado(GeraBoletoDTO geraBoletoDTO, Carne carne
            , Long formaPagamento, ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos, List<List<DebitoEmAbertoDTO>> geracaoBoleto,
                                                    DadosCriaBoletoAgrupadoDTO dadosCriaBoletoAgrupadoDTO
            , GeraBoletoCarneAgrupadoFunction creator) {
        creator.apply(geraBoletoDTO, formaPagamento, parametrosAcrescimos, geracaoBoleto, dadosCriaBoletoAgrupadoDTO)
                .forEach(carne::addBoleto);
    }


    /**
     * Builds the GeraBoletoDTO shared by the non-grouped paths and adds every boleto the creator
     * returns to the carnê. The DTO's impressaoCarne is always TRUE. The separate impressaoCarne
     * argument is what the creator receives as emissaoCarne, and geraCarneCalculo passes FALSE
     * there.
     */
    private void geraBoletoEAdicionaNoCarne(Carne carne,
                                            List<DebitoParcelaDTO> debitosBoleto,
                                            Long formaPagamento,
                                            String tipoFormaPagamento,
                                            Boolean impressaoCarne,
                                            Boolean recalculo,
                                            ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos,
                                            GeraBoletoCarneFunction creator,
                                            ModeloBoleto modeloBoleto,
                                            Boolean registrarBoleto,
                                            OrigemEmissao origemEmissao) {
        GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setOrigemEmissao(origemEmissao);
        // The boleto type is derived from the payment-form type string, so the two must share the
        // same values.
        geraBoletoDTO.setTipoBoleto(TipoBloqueto.fromValue(tipoFormaPagamento));
        geraBoletoDTO.setDebitos(debitosBoleto);
        // Boletos take the carnê's exercise, not the debt's, which can differ in the calculation
        // path.
        geraBoletoDTO.setExercicio(carne.getId().getExercicio());
        geraBoletoDTO.setImpressaoCarne(Boolean.TRUE);
        geraBoletoDTO.setModeloBoleto(modeloBoleto);
        geraBoletoDTO.setRecalculo(recalculo);
        geraBoletoDTO.setRegistrarBoleto(registrarBoleto);

        creator.apply(geraBoletoDTO, formaPagamento, impressaoCarne, parametrosAcrescimos)
                .forEach(carne::addBoleto);
    }

    /**
     * Fills defaults only where fields are still null, so calling it again never overwrites values
     * set earlier. Number and barcode need the id's carne number. For example, entidade 3,
     * exercicio 1234 and carne 57 give the barcode 03123400000057. A value wider than its field
     * widens the string instead of being cut.
     */
    public Carne save(Carne carne) {
        if (Objects.isNull(carne.getData())) {
            carne.setData(LocalDate.now());
        }
        if (Objects.isNull(carne.getUsuario())) {
            carne.setUsuario(SecurityUtils.getUserAise());
        }
        if (Objects.isNull(carne.getNumero()) && Objects.nonNull(carne.getId().getCarne())) {
            carne.setNumero(carne.getId().getCarne());
        }
        if (Objects.isNull(carne.getCodigoBarras()) && Objects.nonNull(carne.getId().getCarne())) {
            carne.setCodigoBarras(String.format("%02d%04d%08d", carne.getId().getEntidade(), carne.getId().getExercicio(), carne.getId().getCarne()));
        }
        return carneRepository.save(carne);
    }

    /**
     * Wraps a single payment form into a DebitoCarneDTO and reuses geraCarne. The call is made
     * from inside this object, so it runs in this method's transaction.
     */
    @Transactional
    public CarneDTO geraCarnePorFormaPagamento(DebitoAgrupadoPorFormaPagamentoDTO params) {
        DebitoCarneDTO debitoCarneDTO = new DebitoCarneDTO();
        debitoCarneDTO.setIdDebito(params.getIdDebito());
        debitoCarneDTO.setEntidade(params.getEntidade());
        debitoCarneDTO.setExercicio(params.getExercicio());
        debitoCarneDTO.setTipoCadastro(params.getTipoCadastro());
        debitoCarneDTO.setCadastroGeral(params.getCadastroGeral());
        debitoCarneDTO.setDivida(params.getDivida());
        debitoCarneDTO.setSubDivida(params.getSubDivida());
        // The params object itself is the only element of the payment-form list, so it carries
        // both the debt keys and the form data.
        debitoCarneDTO.setFormasPagamento(Collections.singletonList(params));
        return geraCarne(debitoCarneDTO);
    }

    /**
     * Generates the carnê for one calculation record and records the outcome on that record
     * instead of throwing. Payment forms are filtered to the debt's divida and handled in emission
     * order, with a null order last.
     */
    @Transactional
    public CarneDTO geraCarneCalculo(CalculoCadastro calculoCadastro, Long calculoLoteImpressaoOrdem,
                                     ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos,
                                     Long codigoModeloBloquetoSemRegistro, Boolean registrarBoleto) {
        try {
            Debito debito = calculoCadastro.getDebito();
            // The carnê takes the calculation's exercise, but the entity and cadastro come from
            // the debt.
            Carne carneSavedSemNumero = save(createCarne(debito, calculoCadastro.getCalculo().getExercicio()));

            ModeloBoleto modeloBoleto = codigoModeloBloquetoSemRegistro != null && codigoModeloBloquetoSemRegistro > 0 ?
                    modeloBoletoService.findOne(codigoModeloBloquetoSemRegistro) :
                    modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia();

            calculoCadastro.getCalculo().getFormasPagamento().stream()
                    .filter(calculoFormasPagamento ->
                            calculoFormasPagamento.getDividaFormaPagamento().getDivida().equals(debito.getDivida()))
                    .sorted(Comparator.comparing(calculoFormasPagamento -> calculoFormasPagamento.getDividaFormaPagamento().getFormaPagamento().getOrdemEmissao(), Comparator.nullsLast(Comparator.naturalOrder())))
                    .forEach(calculoFormaPagamento -> {
                        FormaPagamento formaPagamento = calculoFormaPagamento.getDividaFormaPagamento().getFormaPagamento();
                        List<DebitoParcelaDTO> debitosBoletoFormaPagamento = new ArrayList<>();
                        // Forms that need a specific link to the cadastro are skipped here when no
                        // link exists. The return only ends this form's lambda call, so the other
                        // forms continue.
                        if(!formaDePagamentoPermitido(calculoCadastro.getCadastro(), calculoCadastro.getDivida(), formaPagamento)){
                            return;
                        }
                        for (DebitoParcela debitoParcela : debito.getParcelas()) {
                            // Skips any parcel whose situation is explicitly not open. A parcel
                            // that is not skipped then goes through the PARCELADO check below.
                            if(FALSE.equals(debitoParcela.getSituacaoDebito().isAberto())){
                                log.debug("Tentando gerar boleto para parcela não aberta. Parcela {}", debitoParcela.getId());
                                continue;
                            }

                            // PARCELADO forms accept only parcels that are not yet due and fall
                            // within the form's quantity of parcels.
                            if (formaPagamento.getTipoFormaPagamento().equals(TipoFormaPagamento.PARCELADO)
                                    && !validaFormaPagamentoAndParcela(formaPagamento, debitoParcela,
                                    calculoFormaPagamento.getQuantidadeParcelas())) {
                                continue;
                            }

                            DebitoParcelaDTO debitoParcelaDTO = DebitoParcelaDTO.convertBoleto(debitoParcela, debito.getId());
                            debitosBoletoFormaPagamento.add(debitoParcelaDTO);
                        }

                        // Unlike geraCarneWithoutTransaction, a form that ends up with no eligible
                        // parcel creates no boletos.
                        if (!debitosBoletoFormaPagamento.isEmpty()) {
                            geraBoletoEAdicionaNoCarne(carneSavedSemNumero, debitosBoletoFormaPagamento,
                                    formaPagamento.getId(), formaPagamento.getTipoFormaPagamento().getValue(),
                                    Boolean.FALSE, Boolean.FALSE, parametrosAcrescimos,
                                    geraBoletoService::geraBoletoCarneCalculo,
                                    modeloBoleto, registrarBoleto, OrigemEmissao.CARNE_CALCULO);
                        }
                    });
            // If no form produced a boleto, a validation error names the lot, cadastro type and
            // cadastro. The catch below turns it into an ERRO situation.
            if (carneSavedSemNumero.getBoletos().isEmpty()) {
                throw new EloValidationException(String.format("Não foi possível gerar o carnê do lote: %d, cadastro: %d - %d. Verifique a situação das parcelas do débito e as formas de pagamento configuradas.", calculoLoteImpressaoOrdem, calculoCadastro.getCadastro().getTipoCadastro().getValue(), calculoCadastro.getCadastro().getCadastroGeral()));
            }
            CarneDTO dto = CarneDTO.from(save(carneSavedSemNumero));
            // Success clears any error message left by an earlier attempt on the same record.
            calculoCadastro.setSituacaoCarne(SituacaoGeracaoCarne.GERADO);
            calculoCadastro.setErroEmissaoBoleto(null);
            return dto;
        } catch (Exception ex) {
            calculoCadastro.setSituacaoCarne(SituacaoGeracaoCarne.ERRO);
            calculoCadastro.setErroEmissaoBoleto(ex.getMessage());
            log.error("Erro ao gerar o carnê: ", ex);
            return null;
        }
    }

    /**
     * All three conditions must hold. For example, with quantidadeParcelas 3, parcel 4 fails even
     * if it is not yet due, and a null quantity places no limit on the parcel number.
     */
    private boolean validaFormaPagamentoAndParcela(FormaPagamento formaPagamento, DebitoParcela debitoParcela,
                                                   Long quantidadeParcelas) {
        log.debug("Validando parcela para emitir boleto. Parcela: {}, dataVencimento, {} formaPagamento: {}, quantidadeParcelas: {}", debitoParcela.getIdDebitoParcela(), debitoParcela.getDataVencimento(), formaPagamento.getId(), quantidadeParcelas);
        boolean formaPagamentoParcelada = TipoFormaPagamento.PARCELADO.equals(formaPagamento.getTipoFormaPagamento());
        boolean parcelaNaoVencida = LocalDate.now().compareTo(debitoParcela.getDataVencimento()) <= 0;
        boolean parcelaMenorQueQuantidadeParcelas = Objects.isNull(quantidadeParcelas) ||
                debitoParcela.getId().getParcela() <= quantidadeParcelas;

        log.debug("Resultado da validação: Forma de Pagamento parcelada: {}, Parcela não vencida: {}, parcela Menor que a quantidade:{} ", formaPagamentoParcelada, parcelaNaoVencida, parcelaMenorQueQuantidadeParcelas);

        return formaPagamentoParcelada
                && parcelaNaoVencida
                && parcelaMenorQueQuantidadeParcelas;
    }

    /**
     * Builds an unsaved carnê with no carne number in its id, so the first save leaves the number
     * and barcode empty.
     */
    private Carne createCarne(Debito debito, Long exercicioCarne) {
        CarneId id = new CarneId();
        id.setEntidade(debito.getEntidade());
        id.setExercicio(exercicioCarne);
        Carne carne = new Carne();
        carne.setId(id);
        carne.setTipoCadastro(debito.getTipoCadastro());
        carne.setCadastroGeral(debito.getCadastroGeralId());
        return carne;
    }

    /**
     * Throws a validation error naming the carne, exercise and entity when the id does not exist;
     * otherwise deletes that entity.
     */
    public void deleteCarne(Long entidade, Long exercicio, Long numeroCarne) {
        CarneId carneId = new CarneId(entidade, exercicio, numeroCarne);
        Carne carne = carneRepository.findById(carneId).orElseThrow(() ->
                new EloValidationException(String.format("Não encontrado carne %d no exercicio %d para entidade %d.", numeroCarne, exercicio, entidade)));
        carneRepository.delete(carne);
    }

    /**
     * Empty when the repository finds no carnê for that debt and payment form.
     */
    public Optional<CarneDTO> findByDebito(Long idDebito, Long formaPagamento) {
        return carneRepository.findByDebitoAndFormaPagamento(idDebito, formaPagamento)
                .map(CarneDTO::from);
    }

    /**
     * When the divida's flag is FALSE every form is allowed; otherwise the form needs a link to
     * this cadastro.
     */
    private boolean formaDePagamentoPermitido(CadastroGeral cadastroGeral, Divida divida, FormaPagamento formaPagamento){
        if(divida.getVerificaFormaPagamentoDiferenciada().equals(Boolean.FALSE))
            return true;

        return vinculoCadastroFormaPagamentoService
                .existeVinculoComCadastroGeral(cadastroGeral.getId(), divida, formaPagamento);
    }

    /**
     * Throws CadastroNaoEncontradoException when no cadastro matches the type and number.
     */
    private CadastroGeral getCadastroGeral(Long tipoCadastro, Long cadastroGeral) {
        return cadastroGeralService.findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(tipoCadastro), cadastroGeral)
                .orElseThrow(() -> new CadastroNaoEncontradoException(TipoCadastro.fromValue(tipoCadastro), cadastroGeral));
    }

    public Page<CarneRowDTO> consultaCarne(FiltroConsultaCarneDTO dto, Pageable pageable) {
        return consultaCarneRepository.consultaCarne(dto, pageable);
    }

    /**
     * Unlike consultaCarne this returns every match without paging. Only the id fields of
     * printable rows are kept.
     */
    public List<CarneIdDTO> consultaTodosCarneIds(FiltroConsultaCarneDTO filtro) {
        return consultaCarneRepository.consultaTodosCarnes(filtro).stream()
                .filter(CarneRowDTO::isPodeImprimir)  // Only include carnes that can be printed
                .map(row -> {
                    CarneIdDTO carneIdDTO = new CarneIdDTO();
                    carneIdDTO.setEntidade(row.getEntidade());
                    carneIdDTO.setExercicio(row.getExercicio());
                    carneIdDTO.setCarne(row.getCarne());
                    return carneIdDTO;
                })
                .collect(Collectors.toList());
    }

    /**
     * Inicia a impressão assíncrona de múltiplos carnês
     *
     * @param carnes Lista de carnês que serão impressos
     * @param user   Usuário que solicitou a impressão
     */
    @Transactional(readOnly = true)
    public void iniciarImpressaoCarneEmLote(List<CarneIdDTO> carnes, UserSecurityDTO user) {
        // An empty selection is rejected before any asynchronous task is registered.
        if (carnes.isEmpty()) {
            throw new EloValidationException("Selecione ao menos um carnê para imprimir em lote.");
        }

        // The task is registered with a fixed key and the text of the selected ids before printing
        // is handed to CarneImpressaoLoteService.
        tarefaAssincronaService.beforeStartTarefaAssincrona(TipoTarefaAssincrona.IMPRESSAO_CARNE_LOTE_CONSULTA,
                "CHAVE_NUMEROS_CARNE_IMPRESSAO_LOTE_CONSULTA", carnes.toString());
        carneImpressaoLoteService.processarImpressaoCarneLote(carnes, user);
    }

    /**
     * Marca em lote os carnês selecionados como entregues
     *
     * @param carneIds Lista de identificadores dos carnês a serem marcados como entregues
     */
    @Transactional
    public void marcarCarnesEntreguesEmLote(List<CarneIdDTO> carneIds) {
        // All-or-nothing: every id must exist and none may already have a situation, or the whole
        // batch is rejected before any carnê is changed.
        List<CarneId> ids = carneIds.stream()
                .map(carneId -> new CarneId(carneId.getEntidade(), carneId.getExercicio(), carneId.getCarne()))
                .collect(Collectors.toList());

        List<Carne> carnes = carneRepository.findAllById(ids);
        validarTodosCarnesEncontrados(ids, carnes);

        List<Carne> carnesComSituacaoDefinida = carnes.stream()
                .filter(carne -> Objects.nonNull(carne.getSituacaoCarne()))
                .collect(Collectors.toList());

        // The error lists every conflicting carnê number, joined with commas, so the user can
        // correct the whole selection at once.
        if (!carnesComSituacaoDefinida.isEmpty()) {
            String numerosCarne = carnesComSituacaoDefinida.stream()
                    .map(carne -> String.valueOf(carne.getId().getCarne()))
                    .collect(Collectors.joining(", "));

            throw new EloValidationException(String.format(
                    "Os seguintes carnês já possuem situação definida e não podem ser marcados como entregues: %s",
                    numerosCarne));
        }

        // Situations are applied only after all checks pass, then all carnês are saved in one
        // call.
        carnes.forEach(carne -> new AlteraSituacaoEntregue(carne).altera());
        carneRepository.saveAll(carnes);
    }

    /**
     * Compares only the counts. When they differ, the message names the first requested id that is
     * not among those found, or null if every requested id appears.
     */
    private void validarTodosCarnesEncontrados(List<CarneId> ids, List<Carne> carnes) {
        if (carnes.size() != ids.size()) {
            List<CarneId> encontrados = carnes.stream()
                    .map(Carne::getId)
                    .collect(Collectors.toList());

            CarneId idNaoEncontrado = ids.stream()
                    .filter(id -> !encontrados.contains(id))
                    .findFirst()
                    .orElse(null);

            throw new EloValidationException(String.format("Carnê não encontrado. Carnê %s.", idNaoEncontrado));
        }
    }

    /**
     * Shared lookup that turns a missing id into a validation error.
     */
    private Carne getCarne(CarneId carneId) {
        return carneRepository.findById(carneId).orElseThrow(() -> new EloValidationException("Carnê não encontrado."));
    }

    public CarneResumoDTO getResumoCarne(CarneId carneId) {
        return CarneResumoDTO.from(getCarne(carneId));
    }

    /**
     * Saves the carnê returned by the selected AlteraSituacao object's altera call.
     */
    @Transactional
    public void atualizaSituacaoCarne(AtualizaSituacaoCarneDTO dto) {
        carneRepository.save(alteraSituacaoCarne(dto).altera());
    }

    /**
     * A situation can be set only once: any carnê that already has one is rejected. The requested
     * situation chooses the object that applies it, and only DEVOLVIDO carries a reason and a
     * remark. Any other value is rejected.
     */
    private AlteraSituacaoCarne alteraSituacaoCarne(AtualizaSituacaoCarneDTO dto) {
        Carne carne = getCarne(new CarneId(dto.getCarneIdDTO().getEntidade(), dto.getCarneIdDTO().getExercicio(), dto.getCarneIdDTO().getCarne()));
        if (Objects.nonNull(carne.getSituacaoCarne())) {
            throw new EloValidationException(String.format("Não é possível atualizar a situação do carnê pois o mesmo já possui a situação %s", carne.getSituacaoCarne().getDescricao()));
        }
        switch (dto.getSituacaoCarne()) {
            case ENTREGUE:
                return new AlteraSituacaoEntregue(carne);
            case DEVOLVIDO:
                return new AlteraSituacaoDevolvido(carne, dto.getMotivoDevolucao(), dto.getObservacaoDevolucao());
            case CANCELADO:
                return new AlteraSituacaoCancelado(carne);
            default:
                throw new EloValidationException("Não foi possível atualizar o carnê com os dados informados.");

        }
    }
}
