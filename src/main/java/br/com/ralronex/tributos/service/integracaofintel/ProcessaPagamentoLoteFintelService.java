/*
 * Validates a Fintel boleto, looked up by its nosso número, against the amount paid in a batch,
 * and turns such a boleto into local debits plus one local boleto that carries the Fintel barcode.
 * verificarLoteSequenciaFintel writes a situation, a message type and a text into the given
 * BaixaAutomaticaDetalhe, and it returns at the first check that fails. gerarDebitoEBoleto creates
 * one debit per grouped value, then a single boleto over the last installment of each debit, and
 * gathers both into a response. Each group's reference year, capped at the current exercício,
 * selects the debt and its default-revenue tributo. ISS homologado debts become an ISS debit under
 * a sub-debt derived from the month, and other debts become a one-installment manual debit. The
 * entity manager is flushed after each generation step, inside the class-level transaction.
 */
package br.com.ralronex.tributos.service.integracaofintel;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualIssDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.fintel.BaixaAutomaticaBloquetoValoresFintelDTO;
import br.com.ralronex.tributos.dto.fintel.BloquetoFintelDTO;
import br.com.ralronex.tributos.dto.fintel.FetchBoletoFintelResourcesDTO;
import br.com.ralronex.tributos.dto.fintel.GeracaoDebitoEBoletoFintelResponse;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.DividaService;
import br.com.ralronex.tributos.service.ExercicioService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.GeraDebitoService;
import br.com.ralronex.tributos.service.TipoMensagemService;

import com.google.common.util.concurrent.AtomicDouble;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ws.client.core.support.WebServiceGatewaySupport;

@Slf4j
@Service
@Transactional
@RequiredArgsConstructor
@SuppressWarnings("PMD.CyclomaticComplexity")
public class ProcessaPagamentoLoteFintelService extends WebServiceGatewaySupport {

    /**
     * Base for ISS homologado sub-debts: the reference month is added to it, so month 7 gives
     * sub-debt 107.
     */
    private final Long SUB_DIVIDA_ISS_HOMOLOGADO = 100L;

    public static final String BAIXA_MANUAL = "BAIXAMANUALFINTEL";
    /**
     * mountObservacaoDebito compares the request's origem with this value to word the debit
     * observation, and the origem itself is stored as the debit's program.
     */
    public static final String BAIXA_AUTOMATICA = "BAIXAAUTOMATICAFINTEL";

    private final DividaService dividaService;
    private final TipoMensagemService tipoMensagemService;
    private final GeraDebitoService geraDebitoService;
    private final GeraBoletoService geraBoletoService;
    private final EntityManager entityManager;
    private final ExercicioService exercicioService;
    private final DebitoService debitoService;
    /**
     * Source of the Fintel boleto data for both public methods.
     */
    private final ConsultaBoletoFintelService consultaBoletoFintelService;

    /**
     * True as soon as any non-null group has a total equal to zero by compareTo, so 0.00 counts.
     * Null groups and null totals never set the flag.
     */
    private boolean validaBoletoZerado(BloquetoFintelDTO bloquetoFintel) {
        boolean retorno = false;
        for (BaixaAutomaticaBloquetoValoresFintelDTO valores : bloquetoFintel.getValoresAgrupados().getAgrupados()) {
            if (valores != null) {
                BigDecimal valorTotal = valores.getValorTotal();
                if (valorTotal != null && valorTotal.compareTo(BigDecimal.ZERO) == 0) {
                    retorno = true;
                }
            }
        }

        return retorno;
    }

    /**
     * Looks up the message type for the enum and copies its classification into situacao. The text
     * comes from formatting the enum's description with args, so the number and order of args must
     * match that template's placeholders. Returns the same detail object it was given.
     */
    private BaixaAutomaticaDetalhe mensagemRetorno(
            BaixaAutomaticaDetalhe baixaAutomaticaDetalhe,
            TipoMensagemEnum tipoMensagemEnum, Object... args) {
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(tipoMensagemEnum);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagem(String.format(tipoMensagemEnum.getDescricao(), args));

        return baixaAutomaticaDetalhe;
    }

    /**
     * Checks run in this order: lookup, cadastro, paid amount against the calculated total, zero
     * group, then bloqueto total against calculated total. The first failing check decides the
     * message.
     */
    public BaixaAutomaticaDetalhe verificarLoteSequenciaFintel(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {

        String nossoNumero = baixaAutomaticaDetalhe.getNossoNumero();

        Optional<BloquetoFintelDTO> bloquetoFintelResponse;
        try {
            bloquetoFintelResponse = consultaBoletoFintelService.loadBloquetoFintel(nossoNumero);
        } catch (Exception e) {
            // A lookup failure is reported as ERRO_NAO_IDENTIFICADO with the exception's own text,
            // not a formatted template, so the caller receives a detail rather than an exception.
            TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.ERRO_NAO_IDENTIFICADO);
            baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
            baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
            baixaAutomaticaDetalhe.setMensagem(e.getMessage());
            return baixaAutomaticaDetalhe;
        }

        if (bloquetoFintelResponse.isEmpty()) {
            return mensagemRetorno(baixaAutomaticaDetalhe, TipoMensagemEnum.BOLETO_NAO_IDENTIFICADO);
        }

        BloquetoFintelDTO bloquetoFintel = bloquetoFintelResponse.get();

        // A missing cadastro geral or one equal to zero stops validation before any amount is
        // compared.
        if (Objects.isNull(bloquetoFintel.getCadastroGeral()) || bloquetoFintel.getCadastroGeral().equals(0L)) {
            return mensagemRetorno(baixaAutomaticaDetalhe, TipoMensagemEnum.CADASTRO_MOBILIARIO_NAO_ENCONTRADO);
        }

        // A null or empty grouping is reported as BOLETO_ZERADO. The sums below are built only
        // from non-null groups, and a group's missing total is left out, as in the zero check.
        if (!Objects.isNull(bloquetoFintel.getValoresAgrupados())
                && !bloquetoFintel.getValoresAgrupados().getAgrupados().isEmpty()) {

            BigDecimal valorTotalCalculado = BigDecimal.ZERO;
            BigDecimal valorTotalBloqueto = BigDecimal.ZERO;
            for (BaixaAutomaticaBloquetoValoresFintelDTO valores : bloquetoFintel.getValoresAgrupados()
                    .getAgrupados()) {
                if (valores != null) {
                    // The calculated totals are summed as returned. Only the bloqueto total treats
                    // null as zero.
                    valorTotalCalculado = valorTotalCalculado.add(valores.getValorTotalCalculado());
                    valorTotalBloqueto = valorTotalBloqueto.add(Objects.requireNonNullElse(valores.getValorTotal(), BigDecimal.ZERO));
                }
            }

            // Compares as doubles, so scale does not matter: paid 100.00 against a calculated
            // 100.0 passes.
            if (baixaAutomaticaDetalhe.getValorPago().doubleValue() != valorTotalCalculado.doubleValue()) {
                return mensagemRetorno(baixaAutomaticaDetalhe,
                        TipoMensagemEnum.VALORTOTAL_DIFERENTE_VALORPAGO_FINTEL,
                        valorTotalCalculado, baixaAutomaticaDetalhe.getValorPago());
            }
            // VALIDAR SE O BOLETO ESTA ZERADO
            if (validaBoletoZerado(bloquetoFintel)) {
                // Runs after the paid-amount check, so a boleto with a zero group whose payment
                // also differs is reported as a value mismatch, not as zeroed.
                return mensagemRetorno(baixaAutomaticaDetalhe, TipoMensagemEnum.BOLETO_ZERADO);
            }

            // compareTo ignores scale, so 10.0 and 10.00 are treated here as equal totals.
            if (valorTotalBloqueto.compareTo(valorTotalCalculado) != 0) {
                // Example: groups with totals 60.00 and null, and calculated 60.00 and 40.00, paid
                // 100.00. The payment check passes at 100.00, but the bloqueto total of 60.00
                // differs and is reported here.
                return mensagemRetorno(baixaAutomaticaDetalhe,
                        TipoMensagemEnum.VALORES_TOTAIS_DIFERENTES_FINTEL,
                        valorTotalBloqueto, valorTotalCalculado, baixaAutomaticaDetalhe.getMesMovimento(),
                        baixaAutomaticaDetalhe.getAnoMovimento());
            }

        } else {
            return mensagemRetorno(baixaAutomaticaDetalhe, TipoMensagemEnum.BOLETO_ZERADO);
        }

        // Reached only when every check passed. The text names the debt code instead of using the
        // enum template.
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.BOLETO_VALIDADO);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagem(String.format("Dívida %d validada com sucesso",
                bloquetoFintel.getCodigoTributo()));

        return baixaAutomaticaDetalhe;
    }

    /**
     * Reads the grouped values without a null check, so a boleto without groupings throws
     * NullPointerException here. verificarLoteSequenciaFintel reports that case as BOLETO_ZERADO
     * instead.
     */
    private List<Debito> gerarDebito(FetchBoletoFintelResourcesDTO dadosConsulta, BloquetoFintelDTO bloquetoFintel) {

        log.debug("Gerando debito para o boleto. NossoNumero: [{}]", bloquetoFintel.getNossoNumero());

        // variaveis compartilhadas entre as etapas do stream
        AtomicLong mesReferencia = new AtomicLong(0);
        // The month, year and value are carried from the first peek to the later map through these
        // holders. This relies on the sequential stream pushing each group through every stage
        // before the next group starts, so a parallel stream would mix values between groups.
        AtomicLong anoReferencia = new AtomicLong(0);
        AtomicDouble valorPago = new AtomicDouble(0);

        // Fluent API para gerar os debitos
        return bloquetoFintel.getValoresAgrupados().getAgrupados().stream()
                .peek(agrupado -> {
                    log.debug("Consultando Dívida / Tributo para o mês de referência [{}]",
                            agrupado.getMesReferencia());
                    mesReferencia.set(getMesReferencia(agrupado.getMesReferencia()));
                    anoReferencia.set(getAnoReferencia(agrupado.getMesReferencia()));
                    // The value passes through a double, so BigDecimal.valueOf later yields its
                    // shortest decimal form: 10.50 becomes 10.5.
                    valorPago.set(agrupado.getValorTotalCalculado().doubleValue());
                })
                .map(agrupado -> {
                    Long dividaId = bloquetoFintel.getCodigoTributo();
                    // If the debt does not exist for that year, getDividaTributo throws and the
                    // whole list is abandoned. A debt with no default-revenue tributo yields an
                    // empty Optional, and that group is filtered out instead.
                    return getDividaTributo(dividaId, dadosConsulta.getEntidade(), anoReferencia.get());
                })
                .filter(Optional::isPresent)
                .peek(dividaTributo -> log.debug("Encontrado Dívida [{}] / Tributo [{}]",
                        dividaTributo.get().getDivida()
                                .getDivida(),
                        dividaTributo.get().getTributo()
                                .getTributo()))
                .map(dividaTributo -> {
                    Long mes = mesReferencia.get();
                    Long ano = anoReferencia.get();
                    BigDecimal valor = BigDecimal.valueOf(valorPago.get());
                    // The debt type chooses the generator. Each one returns an Optional, and the
                    // later filter drops empty results.
                    return TipoDivida.ISS_HOMOLOGADO.equals(dividaTributo.get().getDivida().getTipoDivida()) ?
                            geraDebitoFintelIss(dadosConsulta, bloquetoFintel, dividaTributo, mes, ano, valor) :
                            geraDebitoFintel(dadosConsulta, bloquetoFintel, dividaTributo, mes, ano, valor);
                })
                .filter(Optional::isPresent)
                .peek(debito -> log.debug("Debito Gerado [{}]", debito.get().getId()))
                .map(Optional::get)
                .collect(Collectors.toList());

    }

    /**
     * Expects a non-empty list, which gerarDebitoEBoleto guarantees through its filter.
     */
    private Bloqueto gerarBoleto(BloquetoFintelDTO bloquetoFintel, List<DebitoParcelaDTO> debitoParcelaDTOS) {

        GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setEmiteBoletoFintel(true);
        geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE);
        // One debit gives a PARCELADO boleto, and two or more give an AGRUPADO one.
        geraBoletoDTO.setTipoBoleto(debitoParcelaDTOS.size() == 1 ? TipoBloqueto.PARCELADO : TipoBloqueto.AGRUPADO);
        geraBoletoDTO.setDebitos(debitoParcelaDTOS);
        geraBoletoDTO.setGeraBoletoSemRegistro(Boolean.TRUE);

        // Only the first boleto returned is used. An empty result throws IllegalStateException.
        Bloqueto boleto = geraBoletoService.geraBoletoSuperSimples(geraBoletoDTO).stream()
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Erro ao gerar boleto"));

        // The locally generated boleto is then overwritten with the Fintel barcode and dates.
        boleto.setUtilizaValorBloqueto(Boolean.TRUE);
        boleto.setCodigoBarras(bloquetoFintel.getCodigoBarra());
        // Keeps the barcode from index 27 to its end, so a 44-character barcode gives its last 17
        // characters. A barcode shorter than 27 characters throws StringIndexOutOfBoundsException.
        boleto.setNossoNumero(bloquetoFintel.getCodigoBarra().substring(27));
        boleto.setDvNossoNumero("");
        boleto.setDataVencimento(bloquetoFintel.getDataVencimento());
        boleto.setDataEmissao(bloquetoFintel.getDataEmissao());
        boleto.setDataLimitePagamento(bloquetoFintel.getDataValidade());
        // The digitable-line fields and the formatted barcode are set to empty strings rather than
        // derived from the Fintel barcode.
        boleto.setCampo1("");
        boleto.setCampo2("");
        boleto.setCampo3("");
        boleto.setCampo4("");
        boleto.setCampo5("");
        boleto.setCodigoBarrasFormatado("");

        // Sends the pending persistence-context changes to the database now, before the
        // transaction commits, so database errors surface inside this call.
        entityManager.flush();

        return boleto;
    }

    /**
     * Returns the response as created when no boleto is found. When no debit is generated, the
     * response carries the empty list and no boleto.
     */
    public GeracaoDebitoEBoletoFintelResponse gerarDebitoEBoleto(FetchBoletoFintelResourcesDTO dadosConsulta) {

        String nossoNumero = dadosConsulta.getNossoNumero();

        GeracaoDebitoEBoletoFintelResponse response = GeracaoDebitoEBoletoFintelResponse.create();

        // Unlike verificarLoteSequenciaFintel, a lookup failure here propagates to the caller.
        Optional<BloquetoFintelDTO> bloquetoFintel = consultaBoletoFintelService.loadBloquetoFintel(nossoNumero);

        // The Optional chain's result is discarded. It is used for its side effects on response,
        // which run eagerly because Optional.map evaluates immediately.
        bloquetoFintel
                .map(dto -> gerarDebito(dadosConsulta, bloquetoFintel.get()))
                .map(debitos -> {
                    // Debits are stored on the response before the boleto step, so they are
                    // present even when that step is skipped.
                    response.withDebitos(debitos);
                    // Each debit contributes its last installment to the boleto.
                    return debitos.stream()
                            .map(DebitoParcelaDTO::fromUltimaParcelaDebito)
                            .toList();
                })
                .filter(e -> !e.isEmpty())
                .map(debitoParcelaDTOS -> {
                    Bloqueto bloqueto = gerarBoleto(bloquetoFintel.get(), debitoParcelaDTOS);
                    response.withBloqueto(bloqueto);
                    return bloqueto;
                });

        return response;
    }

    /**
     * Reads characters 5 and 6 as the month of a year-first competência. An empty string gives 0,
     * a non-empty string shorter than seven characters throws StringIndexOutOfBoundsException, and
     * non-digits throw NumberFormatException.
     */
    private Long getMesReferencia(String competencia) {
        return !competencia.isEmpty() ? Long.parseLong(competencia.substring(5, 7)) : 0L;
    }

    /**
     * Reads the first four characters as the year. An empty string gives 0.
     */
    private Long getAnoReferencia(String competencia) {
        return !competencia.isEmpty() ? Long.parseLong(competencia.substring(0, 4)) : 0L;
    }

    private Optional<Debito> geraDebitoFintel(FetchBoletoFintelResourcesDTO dadosConsulta,
                                              BloquetoFintelDTO bloquetoFintel,
                                              Optional<DividaTributo> dividaTributo,
                                              Long mesReferencia, Long anoReferencia, BigDecimal valorPago) {

        Long dividaId = bloquetoFintel.getCodigoTributo();

        DebitoManualDTO debitoManualDTO = new DebitoManualDTO();

        DebitoManualTributoDTO debitoManualTributoDTO = new DebitoManualTributoDTO();

        // The tributo fields are filled only when a DividaTributo is present, but the tributo
        // entry is added to the DTO further down in either case.
        if (dividaTributo.isPresent()) {
            debitoManualTributoDTO.setTributo(dividaTributo.get().getTributo().getTributo());
            debitoManualTributoDTO.setValorTributo(valorPago);
            debitoManualTributoDTO.setValorRenuncia(BigDecimal.ZERO);
            debitoManualTributoDTO.setValorBaseCalculo(BigDecimal.ZERO);
        }

        // Caps the exercício at the current one: a reference year after the current exercício uses
        // the current exercício. Earlier years, including 0 from an empty competência, are kept.
        if (anoReferencia > exercicioService.getExercicio()) {
            debitoManualDTO.setExercicio(exercicioService.getExercicio());
        } else {
            debitoManualDTO.setExercicio(anoReferencia);
        }

        debitoManualDTO.setTipoCadastro(TipoCadastro.fromValue(bloquetoFintel.getTipoCadastro()));
        debitoManualDTO.setCadastroGeral(bloquetoFintel.getCadastroGeral());
        debitoManualDTO.setDivida(dividaId);
        debitoManualDTO.setDataLancamento(dadosConsulta.getDataMovimentoLote());
        debitoManualDTO.setDataInclusao(dadosConsulta.getDataMovimentoLote());
        debitoManualDTO.setPrograma(dadosConsulta.getOrigem());

        DebitoManualObservacaoDTO debitoManualObservacaoDTO =
                DebitoManualObservacaoDTO.of(mountObservacaoDebito(dadosConsulta));
        debitoManualDTO.getObservacoes().add(debitoManualObservacaoDTO);

        DebitoManualParcelaDTO debitoManualParcelaDTO = new DebitoManualParcelaDTO();
        // A single installment, numbered 1, carries the whole group value.
        debitoManualParcelaDTO.setParcela(1L);
        // The due date comes from the request, not from the Fintel boleto.
        debitoManualParcelaDTO.setDataVencimento(dadosConsulta.getDataVencimento());
        debitoManualParcelaDTO.setValor(valorPago);
        debitoManualParcelaDTO.setDataSituacao(dadosConsulta.getDataMovimentoLote());
        debitoManualParcelaDTO.setAnoReferencia(anoReferencia);
        debitoManualParcelaDTO.setMesReferencia(mesReferencia);
        debitoManualDTO.getParcelas().add(debitoManualParcelaDTO);

        debitoManualDTO.getTributos().add(debitoManualTributoDTO);

        // geraDebitoManual returns only the key of the new debit.
        DebitoIdDTO debitoIdDTO = geraDebitoService.geraDebitoManual(debitoManualDTO);

        // Writes the new rows before the composite-key lookup, so the query sees the debit just
        // generated.
        entityManager.flush();

        return debitoService.findByCompositeKey(
                debitoIdDTO.getEntidade(),
                debitoIdDTO.getExercicio(),
                debitoIdDTO.getTipoCadastro(),
                debitoIdDTO.getCadastroGeral(),
                debitoIdDTO.getDivida(),
                debitoIdDTO.getSubDivida());
    }

    private Optional<Debito> geraDebitoFintelIss(FetchBoletoFintelResourcesDTO dadosConsulta,
                                                 BloquetoFintelDTO bloquetoFintel,
                                                 Optional<DividaTributo> dividaTributo,
                                                 Long mesReferencia, Long anoReferencia, BigDecimal valorPago) {

        // SubDivida do ISS homologado conforme o mes de referencia

        Long dividaId = bloquetoFintel.getCodigoTributo();
        // Example: month 3 gives sub-debt 103, and an empty competência (month 0) gives 100.
        Long novaSubDivida = SUB_DIVIDA_ISS_HOMOLOGADO + mesReferencia;

        DebitoManualIssDTO debitoManualIssDTO = new DebitoManualIssDTO();

        // Here the whole DividaTributo is passed on, not just its tributo code.
        dividaTributo.ifPresent(debitoManualIssDTO::setTributo);

        if (anoReferencia > exercicioService.getExercicio()) {
            debitoManualIssDTO.setExercicio(exercicioService.getExercicio());
        } else {
            debitoManualIssDTO.setExercicio(anoReferencia);
        }

        debitoManualIssDTO.setBaixaAutomatica(Boolean.TRUE);
        debitoManualIssDTO.setTipoCadastro(TipoCadastro.fromValue(bloquetoFintel.getTipoCadastro()));
        debitoManualIssDTO.setCadastroGeral(bloquetoFintel.getCadastroGeral());
        debitoManualIssDTO.setDivida(dividaId);
        debitoManualIssDTO.setSubDivida(novaSubDivida);
        debitoManualIssDTO.setDataLancamento(dadosConsulta.getDataMovimentoLote());
        debitoManualIssDTO.setDataInclusao(dadosConsulta.getDataMovimentoLote());
        debitoManualIssDTO.setProgram(dadosConsulta.getOrigem());

        DebitoManualObservacaoDTO debitoManualObservacaoDTO =
                DebitoManualObservacaoDTO.of(mountObservacaoDebito(dadosConsulta));
        debitoManualIssDTO.getObservacoes().add(debitoManualObservacaoDTO);

        // No installment number is set on this installment.
        DebitoManualParcelaDTO debitoManualParcelaDTO = new DebitoManualParcelaDTO();
        debitoManualParcelaDTO.setDataVencimento(dadosConsulta.getDataVencimento());
        debitoManualParcelaDTO.setValor(valorPago);
        debitoManualParcelaDTO.setDataSituacao(dadosConsulta.getDataMovimentoLote());
        debitoManualParcelaDTO.setAnoReferencia(anoReferencia);
        debitoManualParcelaDTO.setMesReferencia(mesReferencia);
        debitoManualIssDTO.getParcelas().add(debitoManualParcelaDTO);

        // Only the first debit returned is kept. An empty result becomes an empty Optional, which
        // gerarDebito filters out.
        Optional<Debito> debito = geraDebitoService.geraDebitoManualIss(debitoManualIssDTO).stream().findFirst();

        // Flushes only when a debit was actually generated.
        debito.ifPresent(debitoGerado -> entityManager.flush());

        return debito;
    }

    private Optional<DividaTributo> getDividaTributo(Long dividaId, Long entidade, Long anoMovimento) {
        Long exercicioAtual = exercicioService.getExercicio();
        // Same cap as the generators, so the debt is looked up in the exercício the debit will be
        // created in.
        Long exercicio = anoMovimento > exercicioAtual ? exercicioAtual : anoMovimento;

        // A missing debt throws EloValidationException naming the debt, exercício and entidade. A
        // debt whose tributos have no default revenue returns an empty Optional. Otherwise the
        // first default-revenue tributo is returned.
        return dividaService.findByEntidadeAndExercicioAndDivida(entidade, exercicio, dividaId)
                .map(Divida::getTributos)
                .map(tributos -> tributos.stream().filter(DividaTributo::getReceitaPadrao).findFirst())
                .orElseThrow(() -> new EloValidationException(String.format(
                        "Dívida %d não encontrada no exercício %d para entidade %d",
                        dividaId, exercicio, entidade)));
    }

    private String mountObservacaoDebito(FetchBoletoFintelResourcesDTO dadosConsulta) {

        // Only an exact match with BAIXA_AUTOMATICA counts as automatic. Any other origem, null
        // included, is worded as manual.
        boolean isBaixaAutomatica = BAIXA_AUTOMATICA.equals(dadosConsulta.getOrigem());

        // Example: lote 12 with sequence 3 gives "Débito gerado pela baixa automática de lote 12/"
        // followed by the exercício and " sequencia 3".
        String mainMessage = String.format("Débito gerado pela baixa %s de lote %d/%d",
                isBaixaAutomatica ? "automática" : "manual",
                Long.valueOf(dadosConsulta.getLote()), Long.valueOf(dadosConsulta.getExercicio())
        );

        // The file sequence number is appended only for automatic batches.
        if (isBaixaAutomatica) {
            mainMessage = mainMessage.concat(String.format(" sequencia %d",
                    Long.valueOf(dadosConsulta.getSequenciaArquivo())));
        }

        return mainMessage;
    }

}
