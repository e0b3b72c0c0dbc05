/*
 * Turns Pix payment notifications from a bank webhook into either direct parcel payments or
 * automatic settlement records grouped in a payment lot, for one convenio.
 * processarPixPagosWebHook checks the convenio flags and parses the JSON into ItauPixPago items.
 * It then sets the log's reference date to the earliest payment date and branches on
 * getCriarLotePgtPix. Both branches find each payment's boleto by txid, asking the bank by
 * end-to-end id when the txid is blank, and add a detail row to the shared IntegracaoPixPagoLog.
 * Log rows are saved in their own new transaction, so they are written even when the surrounding
 * work fails. togglePixBoletoPagoWebhook registers or removes the webhook on the bank side using
 * the entity's client certificate.
 */
package br.com.ralronex.tributos.service.integracaoboleto.itau;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoDebitoID;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoDetalhe;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.itau.ItauPixPago;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.dto.pagamento.solicitacaopagamento.SolicitacaoPagamentoDTO;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoPixPagoLogRepository;
import br.com.ralronex.tributos.service.BaixaAutomaticaDetalheService;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.TipoMensagemService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixPagoService;
import br.com.ralronex.tributos.util.AmbienteUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

import static br.com.ralronex.tributos.domain.Banco.CODIGO_BANCO_ITAU;
import static br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento.RETORNO_PIX;
import static br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote.ABERTO;
import static br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote.PIX;
import static br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix.CONSULTA_PIX_E2E;
import static br.com.ralronex.tributos.util.RestTemplateUtils.getRestTemplateComCertificado;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.math.BigDecimal.ZERO;
import static java.util.stream.Collectors.toList;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.PUT;

@Slf4j
@Service
@RequiredArgsConstructor
public class ItauPixPagoService implements IntegracaoPixPagoService {

    /**
     * Pattern for the timestamp part of a generated lot file name: eight date digits, an
     * underscore, then six time digits.
     */
    private static final DateTimeFormatter FORMATO_NOME_ARQUIVO = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    private final ContextService contextService;
    private final ObjectMapper objectMapper;
    private final TipoMensagemService tipoMensagemService;
    private final BloquetoService bloquetoService;
    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final PagamentoLoteService pagamentoLoteService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final ParametroPixRepository parametroPixRepository;
    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
    private final IntegracaoPixPagoLogRepository integracaoPixPagoLogRepository;
    private final DebitoParcelaService debitoParcelaService;
    private final ItauUtilsService itauUtilsService;
    private final PlatformTransactionManager transactionManager;
    /**
     * REQUIRES_NEW makes every TransactionTemplate built from this definition suspend the caller's
     * transaction and commit on its own. Log rows saved through it therefore remain even if the
     * caller's transaction later rolls back.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    private final ConfigurableEnvironment environment;

    @Override
    public Boolean accept(Convenio convenio) {
        // Selection is by bank id alone, so convenio.getBanco() must not be null.
        return CODIGO_BANCO_ITAU.equals(convenio.getBanco().getId());
    }

    @Override
    public ImportacaoPixPagoResultadoDTO importarPixPago(Convenio convenio, LocalDate dataReferencia) {
        // Always throws. On this path paid Pix reach the system only through
        // processarPixPagosWebHook.
        throw new EloValidationException("Integração para receber pix pagos para o banco Itau não implementada.");
    }

    @Override
    public SolicitacaoPagamentoDTO solicitarArquivoPagamento(Convenio convenio, LocalDate dataReferencia) {
        // Always throws the factory exception for a bank without payment-file requests.
        throw ConvenioBancoValidationException.bancoSemSolicitacaoArquivoPagamento(convenio);
    }

    @Override
    public List<ImportacaoPixPagoResultadoDTO> importarSolicitacaoPagamento(Convenio convenio, LocalDate dataReferencia, Long codigoSolicitacao) {
        // Always throws the factory exception for a bank without payment-file import.
        throw ConvenioBancoValidationException.bancoSemImportacaoArquivoPagamento(convenio);
    }


    @Override
    public IntegracaoPixPagoLog processarPixPagosWebHook(JsonNode pixPagos, Convenio convenio, IntegracaoPixPagoLog log) {
        // FALSE.equals lets a null flag through, so only an explicit false rejects the call. The
        // same holds for getUtilizaPix below, where a non-matching bank id also rejects.
        if (FALSE.equals(convenio.getWebhookPixAtivo())) {
            throw ConvenioBancoValidationException.webhookNaoAtivo(convenio);
        }
        if (FALSE.equals(convenio.getUtilizaPix()) || !CODIGO_BANCO_ITAU.equals(convenio.getBanco().getId())) {
            throw ConvenioBancoValidationException.bancoNaoPossuiPix(convenio);
        }
        // The entity comes from the request context, not from the convenio. It is used for the
        // daily-movement check and for the key of a new lot.
        Long entidade = contextService.getEntidadePrincipal();
        List<ItauPixPago> itauPixPagos = ItauPixPago.from(pixPagos, objectMapper);
        // Throws when no parsed item has a horario, so an empty payload fails before the log is
        // filled or saved here.
        LocalDate dataReferencia = getDataReferencia(itauPixPagos);
        log.setDataReferencia(dataReferencia);
        log.setQuantidadeRegistros(itauPixPagos.size());

        // Only an explicit true selects the lot path; null or false pays the parcels directly.
        if (Boolean.TRUE.equals(convenio.getCriarLotePgtPix())) {
            processaLotePagamentoPix(convenio, log, itauPixPagos, dataReferencia, entidade);
        } else {
            processarPixPago(itauPixPagos, log);
        }
        // The returned log is the same instance, already saved by the finally block of whichever
        // branch ran.
        return log;
    }

    @Override
    public void togglePixBoletoPagoWebhook(Convenio convenio) {
        ParametroPix parametroPix = getParametroPixByEntidade(convenio.getEntidade());
        byte[] certificado = getCertificadoByParametroPix(parametroPix);
        String senhaCertificado = getSenhaCertificadoByParametroPix(parametroPix);
        String nomeCertificado = getNomeCertificadoByParametroPix(parametroPix);
        // The new state is the opposite of the stored flag, with null counted as inactive, so null
        // leads to activation. This method does not change the convenio's flag itself.
        boolean status = !TRUE.equals(convenio.getWebhookPixAtivo());
        if (status) {
            activatePixWebhook(convenio, certificado, senhaCertificado, nomeCertificado);
        } else {
            deactivatePixWebhook(convenio, certificado, senhaCertificado, nomeCertificado);
        }
    }

    private byte[] getCertificadoByParametroPix(ParametroPix parametroPix) {
        // Each of these three getters returns null when the entity has no ParametroPix, and the
        // null is then passed on to the token and RestTemplate helpers.
        return Optional.ofNullable(parametroPix).map(ParametroPix::getCertificadoItau).orElse(null);
    }

    private String getSenhaCertificadoByParametroPix(ParametroPix parametroPix) {
        return Optional.ofNullable(parametroPix).map(ParametroPix::getSenhaCertificadoItau).orElse(null);
    }

    private String getNomeCertificadoByParametroPix(ParametroPix parametroPix) {
        return Optional.ofNullable(parametroPix).map(ParametroPix::getNomeArquivoCertificadoItau).orElse(null);
    }

    private ParametroPix getParametroPixByEntidade(Long entidade) {
        return this.parametroPixRepository.getByEntidade(entidade);
    }

    private void activatePixWebhook(Convenio convenio, byte[] certificado, String senhaCertificado, String nomeCertificado) {
        try {
            // Gets an access token with the entity's certificate, then sends a PUT to the
            // configured Pix API URL plus /webhook/ and the convenio's Pix key.
            String accessToken = itauUtilsService.getAccessToken(certificado, senhaCertificado, nomeCertificado,
                    "ActivateWebhook", "activateWebhook");
            String url = String.format("%s/webhook/%s", itauUtilsService.getParametro(ParametroGeralEnum.BOLETO_ITAU_API_PIX_URL), convenio.getChavePix());
            HashMap<String, String> body = new HashMap<>();
            // Callback address built from this application's current URL. For convenio id 15 it
            // ends in /api/integracao-boleto/15/webhook, which ties incoming notifications to that
            // convenio.
            body.put("webhookUrl", String.format("%s/api/integracao-boleto/%d/webhook", AmbienteUtils.getCurrentURL(environment), convenio.getId()));
            HttpEntity<?> headers = itauUtilsService.createHeaders(accessToken, body, "ActivateWebHook", "");
            getRestTemplateComCertificado(certificado, senhaCertificado, nomeCertificado)
                    .exchange(url, PUT, headers, JsonNode.class);
        } catch (Exception e) {
            // Any failure, whether token, URL parameter or HTTP call, becomes an
            // EloValidationException carrying only the original message text.
            throw new EloValidationException(String.format("Erro ao ativar webhook do pix, %s", e.getMessage()));
        }
    }

    private void deactivatePixWebhook(Convenio convenio, byte[] certificado, String senhaCertificado, String nomeCertificado) {
        try {
            String accessToken = itauUtilsService.getAccessToken(certificado, senhaCertificado, nomeCertificado,
                    "ActivateWebhook", "activateWebhook");
            String url = String.format("%s/webhook/%s", itauUtilsService.getParametro(ParametroGeralEnum.BOLETO_ITAU_API_PIX_URL), convenio.getChavePix());
            // Removal uses the same webhook URL as activation, sent as a DELETE with no body.
            HttpEntity<?> headers = itauUtilsService.createHeaders(accessToken, null, "ActivateWebHook", "");
            getRestTemplateComCertificado(certificado, senhaCertificado, nomeCertificado)
                    .exchange(url, DELETE, headers, JsonNode.class);
        } catch (Exception e) {
            throw new EloValidationException(String.format("Erro ao desativar webhook do pix, %s", e.getMessage()));
        }
    }

    private LocalDate getDataReferencia(List<ItauPixPago> itauPixPagos) {
        // The earliest calendar date among the payment times, skipping null times. With payments
        // on day 10 at 23:50 and on day 11 at 00:10, the result is day 10.
        return itauPixPagos.stream()
                .map(ItauPixPago::getHorario)
                .filter(Objects::nonNull)
                .map(LocalDateTime::toLocalDate)
                .min(Comparator.naturalOrder())
                .orElseThrow(() -> new EloValidationException("Não foi possível obter a data de referência dos pix pagos."));
    }

    private void processaLotePagamentoPix(Convenio convenio, IntegracaoPixPagoLog log, List<ItauPixPago> itauPixPagos, LocalDate dataReferencia, Long entidade) {
        try {
            // Failures for single payments are caught inside processarPixPagoLote and kept on
            // their detail rows. This list therefore holds only payments whose boleto was found
            // and not already settled.
            List<BaixaAutomaticaDetalhe> baixaAutomaticaDetalhes = processarPixPagoLote(itauPixPagos, log);
            // When nothing new was found, no lot is looked up or created and the daily-movement
            // check is not run.
            if (!baixaAutomaticaDetalhes.isEmpty()) {
                PagamentoLote lote = getPagamentoLote(convenio, dataReferencia, entidade, new ImportacaoPixPagoResultadoDTO());
                // Sequence numbers continue after the lot's current highest one. With a last
                // sequence of 7 and three new items, they receive 8, 9 and 10.
                AtomicLong sequence = new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()));
                salvarItensGerados(baixaAutomaticaDetalhes, lote, sequence);
                log.setQuantidadeBaixasGeradas(baixaAutomaticaDetalhes.size());
            }
        } catch (Exception e) {
            // The log keeps the message plus the full stack trace, and the exception is rethrown.
            // The finally block still saves the log with this error.
            final String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            log.setErro(mensagemErro);
            throw e;
        } finally {
            saveLog(log);
        }
    }

    private void processarPixPago(List<ItauPixPago> itauPixPago, IntegracaoPixPagoLog log) {
        try {
            itauPixPago.forEach(pix -> {
                IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
                // The detail is added before the boleto lookup, so payments whose txid or boleto
                // cannot be resolved still leave a row with their observation.
                log.getDetalhes().add(detalhe);

                Bloqueto bloqueto = getBloqueto(pix, detalhe);
                // Returning from the lambda only skips this payment; the forEach moves on to the
                // next one.
                if (Objects.isNull(bloqueto)) return;

                // A boleto can list several debit rows from the same parcel. distinct() pays each
                // DebitoParcela once per boleto, comparing them by their equals.
                bloqueto.getDebitos().stream()
                        .map(BoletoDebito::getId)
                        .map(BoletoDebitoID::getDebitoParcelaTributo)
                        .map(DebitoParcelaTributo::getDebitoParcela)
                        .distinct()
                        .forEach(debitoParcelaService::pagarParcelaWebHookPix);
            });
        } catch (Exception e) {
            // There is no per-item catch here, so the first exception stops the remaining
            // payments. It is recorded on the log and rethrown, and the finally block still saves
            // the log.
            final String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            log.setErro(mensagemErro);
            throw e;
        } finally {
            saveLog(log);
        }
    }

    private List<BaixaAutomaticaDetalhe> processarPixPagoLote(List<ItauPixPago> itauPixPago, IntegracaoPixPagoLog log) {
        // The IMPORTADO message type is loaded once and shared by every settlement built in this
        // call.
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.IMPORTADO);

        return itauPixPago.stream().map(pix -> {
            IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
            log.getDetalhes().add(detalhe);

            // Errors are caught per payment, so one bad payment is recorded on its own detail and
            // skipped while the rest continue.
            try {
                Bloqueto bloqueto = getBloqueto(pix, detalhe);
                if (Objects.isNull(bloqueto)) return null;

                // Prevents a second settlement for a boleto that already has one, for example when
                // the same payment is notified again.
                if (baixaAutomaticaDetalheService.existsByBoleto(bloqueto)) {
                    detalhe.setObservacao("Boleto já importado");
                    return null;
                }

                // The success observation is set before the settlement object is built. Nothing is
                // saved yet; the caller persists the returned items.
                detalhe.setObservacao("Boleto importado com sucesso");
                return getBaixaAutomaticaDetalhe(pix, bloqueto, tipoMensagem);
            } catch (Exception ex) {
                detalhe.setMensagemErro(ex.toString());
                ItauPixPagoService.log.error("Ocorreu um erro ao processar pix pagos ", ex.getMessage(), ex);
                return null;
            }
        }).filter(Objects::nonNull).collect(toList());
    }

    private Bloqueto getBloqueto(ItauPixPago pix, IntegracaoPixPagoDetalhe detalhe) {
        // Fills the detail with the end-to-end id, the txid, whether it came from a remote lookup,
        // and the boleto key. Returns null, with an observation, when no boleto can be matched.
        detalhe.setE2eid(pix.getEndToEndId());

        if (StringUtils.isNotBlank(pix.getTxid())) {
            detalhe.setTxid(pix.getTxid());
            detalhe.setBuscaPorE2E(FALSE);
        } else {
            // With no txid in the notification, the bank is asked for the payment by end-to-end
            // id. A failure of that call propagates to the caller.
            ItauPixPago pagamentoByE2E = getPagamentoByE2E(pix.getEndToEndId());
            detalhe.setTxid(pagamentoByE2E.getTxid());
            detalhe.setBuscaPorE2E(TRUE);
        }
        // Covers both sources: a blank txid in the notification's own data or in the lookup
        // response ends the match here.
        if (StringUtils.isBlank(detalhe.getTxid())) {
            detalhe.setObservacao("Não foi possivel encontrar o Txid do pagamento Pix");
            return null;
        }

        Optional<Bloqueto> bloqueto = bloquetoService.findByTxid(detalhe.getTxid());
        if (bloqueto.isEmpty()) {
            detalhe.setObservacao("Não foi possivel encontrar o boleto com o Txid informado");
            return null;
        }
        // Boleto number, exercise and entity are copied onto the detail so the log row identifies
        // the matched boleto.
        detalhe.setBoleto(bloqueto.get().getBloqueto());
        detalhe.setExercicioboleto(bloqueto.get().getExercicioBloqueto());
        detalhe.setEntidade(bloqueto.get().getEntidade());

        return bloqueto.get();
    }

    /**
     * Builds an IMPORTADO settlement that books the whole paid amount as principal, with interest
     * and fine at zero and every difference or discount flag false. Its key, lot, dates, account,
     * convenio and bank are filled later by salvarItensGerados.
     */
    private static BaixaAutomaticaDetalhe getBaixaAutomaticaDetalhe(ItauPixPago pix, Bloqueto bloqueto, TipoMensagem tipoMensagem) {
        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = new BaixaAutomaticaDetalhe();

        baixaAutomaticaDetalhe.setBoleto(bloqueto);
        baixaAutomaticaDetalhe.setNossoNumero(bloqueto.getNossoNumero());
        baixaAutomaticaDetalhe.setSituacao(ClassificacaoTipoMensagem.IMPORTADO);
        baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.IMPORTADO.getDescricao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setDataVencimento(bloqueto.getDataVencimento());
        baixaAutomaticaDetalhe.setDataCreditoArquivo(FALSE);
        baixaAutomaticaDetalhe.setDataPagamentoArquivo(FALSE);
        baixaAutomaticaDetalhe.setDiferencaEmValor(FALSE);
        baixaAutomaticaDetalhe.setDiferencaMaxima(ZERO);
        baixaAutomaticaDetalhe.setAlterado(FALSE);
        baixaAutomaticaDetalhe.setDescontoConcedido(FALSE);
        baixaAutomaticaDetalhe.setCreditoConcedido(FALSE);
        baixaAutomaticaDetalhe.setValor(ZERO);
        baixaAutomaticaDetalhe.setValorPago(pix.getValor());
        baixaAutomaticaDetalhe.setValorPagoPrincipal(pix.getValor());
        baixaAutomaticaDetalhe.setValorPagoJuros(ZERO);
        baixaAutomaticaDetalhe.setValorPagoMulta(ZERO);
        baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.NENHUMA_OPERACAO);

        return baixaAutomaticaDetalhe;
    }

    private PagamentoLote getPagamentoLote(Convenio convenio, LocalDate dataReferencia, Long entidade, ImportacaoPixPagoResultadoDTO resultado) {
        // The daily-movement check for the entity and reference date runs before any lot is looked
        // up or created.
        validaMovimentacao(entidade, dataReferencia);
        Optional<PagamentoLote> loteJaExistente = pagamentoLoteService.findAbertoByConvenioAndData(convenio, dataReferencia);
        // Marks whether a new lot was needed, on the result object passed in by the caller.
        resultado.setLoteNovo(loteJaExistente.isEmpty());
        // An open lot of the same convenio and reference date is reused, so repeated notifications
        // for one day add to the same lot.
        return loteJaExistente.orElseGet(() -> createPagamentoLote(convenio, entidade, dataReferencia));
    }

    private void validaMovimentacao(Long entidade, LocalDate dataReferencia) {
        MovimentacaoDiariaId movimentacaoDiariaId = new MovimentacaoDiariaId();
        movimentacaoDiariaId.setEntidade(entidade);
        movimentacaoDiariaId.setData(dataReferencia);
        validaDataMovimentacaoService.verificaMovimentacaoDiaria(movimentacaoDiariaId);
    }

    private PagamentoLote createPagamentoLote(Convenio convenio, Long entidade, LocalDate dataReferencia) {
        // The exercise comes from the request context rather than from the reference date. The lot
        // number is not set here; salvarItensGerados reads it from the id of the lot returned by
        // save.
        Long exercicio = contextService.getExercicioAtual();
        PagamentoLoteId id = new PagamentoLoteId();
        id.setEntidade(entidade);
        id.setExercicio(exercicio);

        PagamentoLote pagamentoLote = new PagamentoLote();
        pagamentoLote.setId(id);
        // The lot date is today, while the movement and credit dates are the payment reference
        // date. Settlements later copy these two dates.
        pagamentoLote.setDataLote(LocalDate.now());
        pagamentoLote.setDataMovimento(dataReferencia);
        pagamentoLote.setDataCredito(dataReferencia);
        pagamentoLote.setSituacao(ABERTO);
        pagamentoLote.setTipo(PIX);
        pagamentoLote.setConvenio(convenio);
        pagamentoLote.setContaBancaria(convenio.getContaBancaria());
        pagamentoLote.setBanco(convenio.getBanco());
        pagamentoLote.setArquivoRetorno(FALSE);
        pagamentoLote.setLoteManual(FALSE);
        pagamentoLote.setNumeroBaixas(0L);
        pagamentoLote.setTipoArquivo(RETORNO_PIX);
        pagamentoLote.setObservacao("Lote gerado pela importação de pix");

        LocalDateTime now = LocalDateTime.now();
        // The file name joins the reference date with the current clock time. For convenio 1234
        // and a clock time of 14:05:09, it becomes importacao_pix_1234_ followed by the reference
        // date's eight digits and _140509.
        LocalDateTime dataReferenciaComHoraAtual = dataReferencia.atTime(now.getHour(), now.getMinute(), now.getSecond());
        pagamentoLote.setNomeArquivo(String.format("importacao_pix_%d_%s", convenio.getConvenio(), FORMATO_NOME_ARQUIVO.format(dataReferenciaComHoraAtual)));
        return pagamentoLoteService.save(pagamentoLote, null);
    }

    private void salvarItensGerados(List<BaixaAutomaticaDetalhe> itensGerados, PagamentoLote lote, AtomicLong sequencia) {
        itensGerados.forEach(baixaAutomaticaDetalhe -> {
            BaixaAutomaticaDetalheId id = new BaixaAutomaticaDetalheId();
            // incrementAndGet runs before use, so the first item receives the starting value plus
            // one.
            id.setSequenciaArquivo(sequencia.incrementAndGet());
            // The settlement key reuses the lot's lot, entity and exercise, plus a sequence that
            // is unique within that lot.
            id.setLote(lote.getId().getLote());
            id.setEntidade(lote.getId().getEntidade());
            id.setExercicio(lote.getId().getExercicio());
            baixaAutomaticaDetalhe.setId(id);
            baixaAutomaticaDetalhe.setPagamentoLote(lote);
            // Credit and payment dates come from the lot, so they equal the reference date and not
            // each payment's own time.
            baixaAutomaticaDetalhe.setDataCredito(lote.getDataCredito());
            baixaAutomaticaDetalhe.setDataPagamento(lote.getDataMovimento());
            baixaAutomaticaDetalhe.setContaBancaria(lote.getContaBancaria());
            baixaAutomaticaDetalhe.setConvenio(lote.getConvenio());
            baixaAutomaticaDetalhe.setBanco(lote.getBanco());
            baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        });
        // A null count is treated as zero and raised by the number of items saved. The new count
        // is set on the lot instance only; this method makes no save call for the lot.
        Long numeroBaixasAtual = Optional.ofNullable(lote.getNumeroBaixas()).orElse(0L);
        lote.setNumeroBaixas(numeroBaixasAtual + itensGerados.size());
    }

    private void saveLog(IntegracaoPixPagoLog integracaoPixPagoLog) {
        try {
            // Runs in its own new transaction. Any failure is only logged, so a failed log save
            // never replaces the exception the caller is rethrowing.
            new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> integracaoPixPagoLogRepository.save(integracaoPixPagoLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private ItauPixPago getPagamentoByE2E(final String endToEndId) throws RuntimeException {
        // Records one consultation per end-to-end id. It is filled step by step and saved in the
        // finally block whether the call succeeds or fails.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(CONSULTA_PIX_E2E);
        try {
            integracaoBoletoPixLog.setCodigoE2E(endToEndId);
            String url = String.format("%s/pix/%s", itauUtilsService.getParametro(ParametroGeralEnum.BOLETO_ITAU_API_PIX_URL), endToEndId);
            // Uses the certificate of the context's main entity, the same entity the webhook
            // handler reads.
            ParametroPix parametroPix = parametroPixRepository.getByEntidade(contextService.getEntidadePrincipal());
            byte[] certificado = Optional.ofNullable(parametroPix).map(ParametroPix::getCertificadoItau).orElse(null);
            String senhaCertificado = Optional.ofNullable(parametroPix).map(ParametroPix::getSenhaCertificadoItau).orElse(null);
            String nomeCertificado = Optional.ofNullable(parametroPix).map(ParametroPix::getNomeArquivoCertificadoItau).orElse(null);

            // The last two arguments label the token request with the operation name and the
            // end-to-end id being queried.
            String accessToken = itauUtilsService.getAccessToken(certificado, senhaCertificado, nomeCertificado,
                    "E2E", endToEndId);

            HttpEntity<ConsultaPixResponseDTO> requestEntity = itauUtilsService.createHeaders(accessToken, null, "E2E", endToEndId);
            HttpMethod httpMethod = HttpMethod.GET;

            // The request body serialized here is whatever createHeaders placed in the entity,
            // which was given a null body.
            integracaoBoletoPixLog.setJsonRequest(objectMapper.writeValueAsString(requestEntity.getBody()));
            integracaoBoletoPixLog.setUrlRequest(url);
            integracaoBoletoPixLog.setHttpMethod(httpMethod);

            // The response body is returned as an ItauPixPago, and getBloqueto reads only its
            // txid.
            return getRestTemplateComCertificado(certificado, senhaCertificado, nomeCertificado)
                    .exchange(url, httpMethod, requestEntity, ItauPixPago.class)
                    .getBody();
        } catch (RestException e) {
            // Rest errors are rethrown with their original status. Any other error becomes a plain
            // RuntimeException carrying only its message.
            throw new RestException(e.getStatus(), e.getMessage(), e);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        } finally {
            // Saved on every outcome, including thrown errors. The response itself is not stored
            // in this log.
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    private void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        try {
            // Same independent transaction and error handling as saveLog, so the consultation log
            // is written even if the webhook processing rolls back.
            new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

}
