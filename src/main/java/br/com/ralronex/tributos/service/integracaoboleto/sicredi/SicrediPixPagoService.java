/*
 * Takes Pix payments that the bank reports by webhook for an agreement (Convenio) and applies them
 * to payment slips, and also registers or toggles that webhook at the bank. The incoming JSON
 * becomes a list of webhook records; the reference date is taken from the first record, and each
 * record is matched to a slip by nosso número (cobrança records) or by txid (arrecadação records).
 * When the agreement asks for payment batches, matched slips become automatic write-off details
 * saved into an open Pix batch; otherwise the debt installments behind each slip are paid
 * directly. In both paths a log holding one detail per record is saved in its own transaction,
 * even when processing fails. Webhook toggling goes either to the boleto contract endpoints, using
 * an API key and a bearer token, or to the Pix webhook endpoint, using a client certificate.
 */
package br.com.ralronex.tributos.service.integracaoboleto.sicredi;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoDebitoID;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ConvenioCertificado;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoDetalhe;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.enums.TipoConvenioWebHook;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.dto.pagamento.solicitacaopagamento.SolicitacaoPagamentoDTO;
import br.com.ralronex.tributos.dto.sicredi.SicrediPixCertificado;
import br.com.ralronex.tributos.dto.sicredi.dto.ContratoWebHookRequestDTO;
import br.com.ralronex.tributos.dto.sicredi.dto.ContratoWebHookResponseDTO;
import br.com.ralronex.tributos.dto.sicredi.dto.ContratoWebHookResponseErrorDTO;
import br.com.ralronex.tributos.dto.sicredi.dto.SicrediDadosWebHookDTO;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoPixPagoLogRepository;
import br.com.ralronex.tributos.service.BaixaAutomaticaDetalheService;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.TipoMensagemService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixPagoService;
import br.com.ralronex.tributos.util.AmbienteUtils;
import br.com.ralronex.tributos.util.RestTemplateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Lombok builds a constructor for every final field that has no initializer, so
 * transactionDefinition is created here and is not injected.
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class SicrediPixPagoService implements IntegracaoPixPagoService {

    /**
     * Used only for file names: year, month, day, an underscore, then hour, minute and second,
     * with no separators.
     */
    private static final DateTimeFormatter FORMATO_NOME_ARQUIVO = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    /**
     * Parses cobrança reference dates, which must be a date alone; any trailing time text makes
     * LocalDate.parse fail.
     */
    private static final DateTimeFormatter DATE_FORMATTER_BR = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Parses arrecadação reference dates after getDataReferencia has cut off any fractional
     * seconds, since this pattern accepts none.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER_BR = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String HEADER_API_KEY = "x-api-key";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    /**
     * The %s receives the access token returned by the authentication service.
     */
    private static final String HEADER_AUTHORIZATION_BEARER = "Bearer %s";
    /**
     * GET lookup path; the cooperative, posto and beneficiary are added as query parameters by
     * buildUrlWebHook.
     */
    private static final String URL_GET_WEB_HOOK = "/cobranca/boleto/v1/webhook/contratos/";
    /**
     * POST creates a contract at this path; PUT appends the contract id to update one.
     */
    private static final String URL_CONTRATOS_WEB_HOOK = "/cobranca/boleto/v1/webhook/contrato/";
    private static final String QUERY_PARAM_COOPERATIVA = "cooperativa";
    private static final String QUERY_PARAM_POSTO = "posto";
    private static final String QUERY_PARAM_BENEFICIARIO = "beneficiario";
    /**
     * Both status values are sent in contract requests; setWebhookStatus picks the opposite of the
     * bank's current one.
     */
    private static final String WEBHOOK_STATUS_ATIVO = "ATIVO";
    private static final String WEBHOOK_STATUS_INATIVO = "INATIVO";
    private static final String WEBHOOK_BODY = "webhookUrl";
    /**
     * Last path segment of the callback URL handed to the bank, in both the hosted and the
     * on-premise form.
     */
    private static final String WEBHOOK_PIX_PATH = "webhook/pix";

    private final PagamentoLoteService pagamentoLoteService;
    private final ContextService contextService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final BloquetoService boletoService;
    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final ParametroGeralService parametroGeralService;
    private final ParametroPixRepository parametroPixRepository;
    private final TipoMensagemService tipoMensagemService;
    private final IntegracaoPixPagoLogRepository integracaoPixPagoLogRepository;
    private final PlatformTransactionManager transactionManager;
    /**
     * REQUIRES_NEW makes saveLog commit the log in a separate transaction, so the log survives
     * even if the caller's transaction rolls back after an error.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    private final DebitoParcelaService debitoParcelaService;
    private final ConfigurableEnvironment environment;
    private final AutenticacaoSicrediService autenticacaoSicrediService;
    /**
     * Injected client used for the contract GET and POST; the PUT calls build their own
     * RestTemplate instances.
     */
    private final RestTemplate restTemplate;

    @Override
    public Boolean accept(Convenio convenio) {
        // The agreement is accepted when its bank id equals the bank's code constant.
        return Banco.CODIGO_SICREDI.equals(convenio.getBanco().getId());
    }

    @Override
    public ImportacaoPixPagoResultadoDTO importarPixPago(Convenio convenio, LocalDate dataReferencia) {
        // File import is not available for this bank, so the call is rejected with a validation
        // exception.
        throw ConvenioBancoValidationException.bancoSemImportacaoPixPago(convenio);
    }

    @Override
    public SolicitacaoPagamentoDTO solicitarArquivoPagamento(Convenio convenio, LocalDate dataReferencia) {
        throw ConvenioBancoValidationException.bancoSemSolicitacaoArquivoPagamento(convenio);
    }

    @Override
    public List<ImportacaoPixPagoResultadoDTO> importarSolicitacaoPagamento(
            Convenio convenio, LocalDate dataReferencia, Long codigoSolicitacao) {
        throw ConvenioBancoValidationException.bancoSemImportacaoArquivoPagamento(convenio);
    }

    /**
     * Gives each detail a composite id made of the batch's lote, entidade and exercicio plus the
     * next sequence number, and copies the batch's dates, account, agreement and bank.
     * incrementAndGet runs before use, so with a last sequence of 7 and three items the ids get 8,
     * 9 and 10. The batch count is updated only on the object; this method does not save the
     * batch.
     */
    private void salvarItensGerados(List<BaixaAutomaticaDetalhe> itensGerados, PagamentoLote lote, AtomicLong sequencia) {
        itensGerados.forEach(baixaAutomaticaDetalhe -> {
            BaixaAutomaticaDetalheId id = new BaixaAutomaticaDetalheId();
            id.setSequenciaArquivo(sequencia.incrementAndGet());
            id.setLote(lote.getId().getLote());
            id.setEntidade(lote.getId().getEntidade());
            id.setExercicio(lote.getId().getExercicio());

            baixaAutomaticaDetalhe.setId(id);
            baixaAutomaticaDetalhe.setPagamentoLote(lote);
            baixaAutomaticaDetalhe.setDataCredito(lote.getDataCredito());
            baixaAutomaticaDetalhe.setDataPagamento(lote.getDataMovimento());
            baixaAutomaticaDetalhe.setContaBancaria(lote.getContaBancaria());
            baixaAutomaticaDetalhe.setConvenio(lote.getConvenio());
            baixaAutomaticaDetalhe.setBanco(lote.getBanco());

            baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        });
        // A null count counts as zero, so a batch with 5 write-offs plus three new items ends at
        // 8.
        Long numeroBaixasAtual = Optional.ofNullable(lote.getNumeroBaixas()).orElse(0L);
        lote.setNumeroBaixas(numeroBaixasAtual + itensGerados.size());
    }

    private void saveLog(IntegracaoPixPagoLog integracaoPixPagoLog) {
        // Runs the save in a new transaction. Any failure is only logged and never rethrown, so it
        // cannot hide the exception that the processing methods rethrow after their finally
        // blocks.
        try {
            new TransactionTemplate(transactionManager, this.transactionDefinition).execute(status -> integracaoPixPagoLogRepository.save(integracaoPixPagoLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Adds a detail to the log for every record before any check, so skipped and failed records
     * still show up with their reason. A record yields a write-off only when a slip is found, no
     * write-off exists for it yet, and the paid value is present. Any other outcome maps to null
     * and is filtered out. An exception on one record is stored in its detail and skips only that
     * record.
     */
    private List<BaixaAutomaticaDetalhe> processarPixPagos(
            List<SicrediDadosWebHookDTO> pixPagos, IntegracaoPixPagoLog integracaoPixPagoLog) {

        // Looked up once and shared by every write-off built in this call.
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.IMPORTADO);
        log.debug("processarPixPagos " + pixPagos.size());
        return pixPagos.stream().map(pix -> {
                    IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
                    integracaoPixPagoLog.getDetalhes().add(detalhe);

                    try {
                        log.debug("Vai Recuperar o bloqueto " + pix.getNossoNumero());
                        Bloqueto boleto = getBloqueto(pix, detalhe);

                        if (Objects.isNull(boleto)) {
                            // Replaces the more specific reason that getBloqueto wrote to the
                            // detail with this generic text.
                            detalhe.setObservacao("Boleto não encontrado.");
                            return null;

                        } else {
                            detalhe.setBoleto(boleto.getBloqueto());
                            detalhe.setExercicioboleto(boleto.getExercicioBloqueto());
                            detalhe.setEntidade(boleto.getEntidade());
                        }

                        // Skips slips that already have a write-off, so a redelivered webhook does
                        // not pay the same slip twice.
                        boolean jaImportado = baixaAutomaticaDetalheService.existsByBoleto(boleto);
                        if (jaImportado) {
                            detalhe.setObservacao("Boleto já importado.");
                            return null;
                        }

                        if (pix.getValor() == null) {
                            detalhe.setObservacao("Valor Pago recebido pela integração esta nullo.");
                            return null;
                        }
                        // Set before the write-off is built; if a later step throws, this text
                        // remains and the error message is stored next to it.
                        detalhe.setObservacao("Boleto importado com sucesso.");

                        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = new BaixaAutomaticaDetalhe();
                        baixaAutomaticaDetalhe.setBoleto(boleto);
                        baixaAutomaticaDetalhe.setNossoNumero(boleto.getNossoNumero());
                        baixaAutomaticaDetalhe.setSituacao(ClassificacaoTipoMensagem.IMPORTADO);
                        baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.IMPORTADO.getDescricao());
                        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                        baixaAutomaticaDetalhe.setDataVencimento(boleto.getDataVencimento());

                        // Every comparison flag starts false and the expected value starts at
                        // zero; only the paid amount comes from the record.
                        baixaAutomaticaDetalhe.setDataCreditoArquivo(Boolean.FALSE);
                        baixaAutomaticaDetalhe.setDataPagamentoArquivo(Boolean.FALSE);
                        baixaAutomaticaDetalhe.setDiferencaEmValor(Boolean.FALSE);
                        baixaAutomaticaDetalhe.setDiferencaMaxima(BigDecimal.ZERO);
                        baixaAutomaticaDetalhe.setAlterado(Boolean.FALSE);
                        baixaAutomaticaDetalhe.setDescontoConcedido(Boolean.FALSE);
                        baixaAutomaticaDetalhe.setCreditoConcedido(Boolean.FALSE);
                        baixaAutomaticaDetalhe.setValor(BigDecimal.ZERO);

                        // The whole Pix amount counts as principal: a record of 150.00 gives paid
                        // 150.00, principal 150.00, and zero interest and fine.
                        baixaAutomaticaDetalhe.setValorPago(pix.getValor());
                        baixaAutomaticaDetalhe.setValorPagoPrincipal(pix.getValor());
                        baixaAutomaticaDetalhe.setValorPagoJuros(BigDecimal.ZERO);
                        baixaAutomaticaDetalhe.setValorPagoMulta(BigDecimal.ZERO);

                        baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.NENHUMA_OPERACAO);
                        return baixaAutomaticaDetalhe;
                    } catch (Exception ex) {
                        detalhe.setMensagemErro(ex.toString());
                        // The message argument fills no placeholder; the exception is logged as
                        // the throwable.
                        log.error("Ocorreu um erro ao processar pix pagos ", ex.getMessage(),ex);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Calls the daily movement check for the entity and date before anything else, then reuses the
     * open batch for this agreement and date or creates one. loteNovo on the result is true only
     * when no open batch existed.
     */
    private PagamentoLote getPagamentoLote(
            Convenio convenio,
            LocalDate dataReferencia,
            Long entidade,
            ImportacaoPixPagoResultadoDTO resultado,
            String nomeArquivo) {
        validaMovimentacao(entidade, dataReferencia);

        Optional<PagamentoLote> loteJaExistente = pagamentoLoteService.findAbertoByConvenioAndData(convenio, dataReferencia);
        resultado.setLoteNovo(loteJaExistente.isEmpty());

        return loteJaExistente.orElseGet(() -> createPagamentoLote(convenio, entidade, dataReferencia, nomeArquivo));
    }

    private void validaMovimentacao(Long entidade, LocalDate dataReferencia) {
        // The movement key is the entity plus the reference date.
        MovimentacaoDiariaId movimentacaoDiariaId = new MovimentacaoDiariaId();
        movimentacaoDiariaId.setEntidade(entidade);
        movimentacaoDiariaId.setData(dataReferencia);
        validaDataMovimentacaoService.verificaMovimentacaoDiaria(movimentacaoDiariaId);
    }

    /**
     * The id holds only the entity and the current exercise taken from the context. The batch date
     * is today, while the movement and credit dates are both the reference date. The count starts
     * at 0 so that salvarItensGerados can add to it.
     */
    private PagamentoLote createPagamentoLote(
            Convenio convenio,
            Long entidade,
            LocalDate dataReferencia,
            String nomeArquivo) {

        Long exercicio = contextService.getExercicioAtual();
        PagamentoLoteId id = new PagamentoLoteId();
        id.setEntidade(entidade);
        id.setExercicio(exercicio);

        PagamentoLote pagamentoLote = new PagamentoLote();
        pagamentoLote.setId(id);
        pagamentoLote.setDataLote(LocalDate.now());
        pagamentoLote.setDataMovimento(dataReferencia);
        pagamentoLote.setDataCredito(dataReferencia);
        pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
        pagamentoLote.setTipo(TipoPagamentoLote.PIX);
        pagamentoLote.setConvenio(convenio);
        pagamentoLote.setContaBancaria(convenio.getContaBancaria());
        pagamentoLote.setBanco(convenio.getBanco());
        pagamentoLote.setArquivoRetorno(Boolean.FALSE);
        pagamentoLote.setLoteManual(Boolean.FALSE);
        pagamentoLote.setNumeroBaixas(0L);
        pagamentoLote.setTipoArquivo(TipoArquivoRetornoPagamento.RETORNO_PIX);
        pagamentoLote.setObservacao("Lote gerado pela importação de pix");
        pagamentoLote.setNomeArquivo(nomeArquivo);

        return pagamentoLoteService.save(pagamentoLote, null);
    }

    /**
     * Combines the reference date with the current clock time. For agreement 123 the name is
     * "importacao_pix_123_", then the reference date as yyyyMMdd, an underscore and the current
     * time as HHmmss. Reprocessing an earlier day therefore gets that day's date with today's
     * time.
     */
    private String getNomeArquivoPixPago(Long convenio, LocalDate dataReferencia) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime dataReferenciaComHoraAtual = dataReferencia.atTime(now.getHour(), now.getMinute(), now.getSecond());

        return String.format(
                "importacao_pix_%d_%s",
                convenio,
                FORMATO_NOME_ARQUIVO.format(dataReferenciaComHoraAtual));
    }

    /**
     * @param convenio convenio que sera usado na chamada tipo GLOBAL ou CONVENIO
     * @return retorna o parametro com base no tipo (global ou convenio) e o valor informado pelo parametroGeralEnum
     */
    private String getParametro(ParametroGeralEnum parametroGeralEnum, Convenio convenio) {
        // A null agreement reads the global value; a missing required parameter is turned into a
        // 500 RestException.
        try {
            return parametroGeralService.getParametroObrigatorio(parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue(), convenio);
        } catch (ParametroNaoEncontradoException e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
    }

    @Override
    public IntegracaoPixPagoLog processarPixPagosWebHook(JsonNode pixPagos, Convenio convenio, IntegracaoPixPagoLog integracaoPixPagoLog) {
        // Only an explicit FALSE rejects the call; a null flag passes this check.
        if (Boolean.FALSE.equals(convenio.getWebhookPixAtivo())) {
            throw ConvenioBancoValidationException.webhookNaoAtivo(convenio);
        }
        // Rejects agreements that do not allow webhooks or that belong to a different bank.
        if (Boolean.FALSE.equals(convenio.permiteWebhook()) || !Banco.CODIGO_SICREDI.equals(convenio.getBanco().getId())) {
            throw ConvenioBancoValidationException.bancoNaoPermiteWebHook(convenio);
        }

        log.debug("Chegou para processar os pixPagos do Sicredi. JSON " + pixPagos.asText());
        Long entidade = contextService.getEntidadePrincipal();
        List<SicrediDadosWebHookDTO> listDadosWebHookDTO = SicrediDadosWebHookDTO.from(pixPagos);
        LocalDate dataReferencia = getDataReferencia(listDadosWebHookDTO.get(0));
        log.debug("Data de Referência " + dataReferencia);
        integracaoPixPagoLog.setDataReferencia(dataReferencia);
        integracaoPixPagoLog.setQuantidadeRegistros(listDadosWebHookDTO.size());
        // Filled in place by processarLotePagamentoPix; unused on the direct payment path.
        List<BaixaAutomaticaDetalhe> baixaAutomaticaDetalhes = new ArrayList<>();

        log.debug("Cria Lote PIX " + convenio.getCriarLotePgtPix());
        // Null and FALSE both take the direct payment path.
        if (Boolean.TRUE.equals(convenio.getCriarLotePgtPix())) {
            processarLotePagamentoPix(convenio, integracaoPixPagoLog, baixaAutomaticaDetalhes, listDadosWebHookDTO, dataReferencia, entidade);
        } else {
            processarPixPago(listDadosWebHookDTO, integracaoPixPagoLog);
        }
        return integracaoPixPagoLog;
    }

    /**
     * Returns null, with a reason stored in the detail, when the record has no agreement type tag,
     * has a blank key, has an unknown type, or matches no slip. On a match it copies the slip's
     * number, exercise and entity into the detail.
     */
    private Bloqueto getBloqueto(SicrediDadosWebHookDTO pix, IntegracaoPixPagoDetalhe detalhe) {
        if (pix.getSicrediTipoConvenioWebHook() == null) {
            detalhe.setObservacao("Recebimento do webHook não possui a tag para os convênios esperados.");
            return null;
        }

        Optional<Bloqueto> bloqueto = Optional.empty();
        String dadosBusca = "";

        log.debug("Vai recuperar o bloqueto.Tipo de convênio " + pix.getSicrediTipoConvenioWebHook());
        switch (pix.getSicrediTipoConvenioWebHook()) {
            case COBRANCA_SICREDI:
                detalheCobranca(pix, detalhe);
                // The blank check runs on the raw value, and the lookup trims surrounding spaces.
                if (StringUtils.isBlank(pix.getNossoNumero())) {
                    detalhe.setObservacao("Não foi possível encontrar o Nosso Número do pagamento Pix.");
                    return null;
                }
                log.debug("NOSSO NUMERO da cobrança " + pix.getNossoNumero());
                bloqueto = boletoService.findByNossoNumero(pix.getNossoNumero().trim());
                if (bloqueto.isEmpty()) {
                    log.debug("Bloqueto não econtrado para o NOSSONUMERO " + pix.getNossoNumero());
                    dadosBusca = "NOSSONUMERO: " + pix.getNossoNumero();
                }
                break;
            case ARRECADACAO_INTEGRADA_PIX:
                detalheArrecadacao(pix, detalhe);
                // Reads the txid from the detail, where detalheArrecadacao has just copied it from
                // the record.
                if (StringUtils.isBlank(detalhe.getTxid())) {
                    detalhe.setObservacao("Não foi possível encontrar o Txid do pagamento Pix.");
                    return null;
                }
                log.debug("TXID da arrecadação " + pix.getTxid());
                bloqueto = boletoService.findByTxid(detalhe.getTxid());
                if (bloqueto.isEmpty()) {
                    log.debug("Bloqueto não econtrado para o TXID " + pix.getTxid());
                    dadosBusca = "TXID: " + detalhe.getTxid();
                }
                break;
            default:
                detalhe.setObservacao("Tipo de convênio não reconhecido.");
                return null;
        }

        if (bloqueto.isEmpty()) {
            // No separator is added, so the text ends like "...fornecidos.TXID: abc".
            detalhe.setObservacao("Não foi possível encontrar o boleto com os dados fornecidos." + dadosBusca);
            return null;
        }
        Bloqueto encontrado = bloqueto.get();
        detalhe.setBoleto(encontrado.getBloqueto());
        detalhe.setExercicioboleto(encontrado.getExercicioBloqueto());
        detalhe.setEntidade(encontrado.getEntidade());
        log.debug("Bloqueto encontrado  " + encontrado.getBloqueto());

        return encontrado;
    }

    /**
     * Cobrança records are looked up by nosso número, which is stored in the detail's txid field;
     * the E2E flag stays false.
     */
    private void detalheCobranca(SicrediDadosWebHookDTO pix, IntegracaoPixPagoDetalhe detalhe) {
        detalhe.setTxid(pix.getNossoNumero());
        detalhe.setBuscaPorE2E(Boolean.FALSE);
    }

    /**
     * Both ids are recorded, but only the txid is used for the lookup.
     */
    private void detalheArrecadacao(SicrediDadosWebHookDTO pix, IntegracaoPixPagoDetalhe detalhe) {
        detalhe.setE2eid(pix.getEndToEndId());
        detalhe.setTxid(pix.getTxid());
        detalhe.setBuscaPorE2E(Boolean.FALSE);
    }

    /**
     * A batch is fetched or created only when at least one write-off was built; otherwise no batch
     * is touched. The sequence continues from the last one stored for that batch. On failure the
     * message and stack trace go into the log before rethrowing, and the finally block then saves
     * the log in its own transaction.
     */
    private void processarLotePagamentoPix(Convenio convenio, IntegracaoPixPagoLog integracaoPixPagoLog,
                                           List<BaixaAutomaticaDetalhe> baixaAutomaticaDetalhes,
                                           List<SicrediDadosWebHookDTO> sicrediPixPagos, LocalDate dataReferencia, Long entidade) {
        try {
            baixaAutomaticaDetalhes.addAll(processarPixPagos(sicrediPixPagos, integracaoPixPagoLog));

            if (!baixaAutomaticaDetalhes.isEmpty()) {
                // A fresh result object is passed in, and its loteNovo flag is not read
                // afterwards.
                PagamentoLote lote = getPagamentoLote(convenio, dataReferencia, entidade, new ImportacaoPixPagoResultadoDTO(),
                        getNomeArquivoPixPago(convenio.getConvenio(), dataReferencia));
                // AtomicLong serves as a counter that the lambda in salvarItensGerados can change.
                AtomicLong sequencia = new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()));
                salvarItensGerados(baixaAutomaticaDetalhes, lote, sequencia);
                integracaoPixPagoLog.setQuantidadeBaixasGeradas(baixaAutomaticaDetalhes.size());
            }
        } catch (Exception e) {
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            integracaoPixPagoLog.setErro(mensagemErro);
            throw e;
        } finally {
            saveLog(integracaoPixPagoLog);
        }
    }

    /**
     * With the on-premise profile the URL is the external URL property (empty by default), plus
     * the context path, plus /api/integracao-boleto/{id}/webhook/pix, so agreement 42 ends in
     * "/api/integracao-boleto/42/webhook/pix". Otherwise a hosted URL is built from the
     * environment name, the tenant and the agreement id, ending in the same suffix.
     */
    private String getUrlWebHookRalronex(Convenio convenio) {
        if (environment.acceptsProfiles("onpremise")) {
            String externalUrl = environment.getProperty("tributos.externalUrl", "");
            return externalUrl + AmbienteUtils.getContextPath(environment) + "/api/integracao-boleto/"
                    + convenio.getId() + "/" + WEBHOOK_PIX_PATH;
        }
        return String.format("https://webhook.%s.tributos.example/%s/%d/" + WEBHOOK_PIX_PATH,
                AmbienteUtils.getAmbiente(environment), AmbienteUtils.getTenant(), convenio.getId());
    }

    @Override
    public void togglePixBoletoPagoWebhook(Convenio convenio) {
        // Toggling and registering both go through getWebHook, which picks the API by barcode
        // type.
        getWebHook(convenio);
    }

    /**
     * The parameter named log hides the class logger, so inside this method log is the integration
     * log. There is no per-record catch: the first exception stops the remaining records, is
     * stored on the log and rethrown, and the finally block still saves the log. Records that are
     * handled get their detail added whether or not a slip was found.
     */
    private void processarPixPago(List<SicrediDadosWebHookDTO> sicrediPixPagos, IntegracaoPixPagoLog log) {
        try {
            sicrediPixPagos.forEach(pix -> {
                IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
                Bloqueto bloqueto = getBloqueto(pix, detalhe);

                if (Objects.isNull(bloqueto)) {
                    log.getDetalhes().add(detalhe);
                    return;
                }

                // Walks slip debit, then tribute installment, then installment. distinct collapses
                // repeats, so an installment reached through two tributes of the same slip is paid
                // once.
                bloqueto.getDebitos().stream()
                        .map(BoletoDebito::getId)
                        .map(BoletoDebitoID::getDebitoParcelaTributo)
                        .map(DebitoParcelaTributo::getDebitoParcela)
                        .distinct()
                        .forEach(debitoParcelaService::pagarParcelaWebHookPix);

                log.getDetalhes().add(detalhe);
            });
        } catch (Exception e) {
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            log.setErro(mensagemErro);
            throw e;
        } finally {
            saveLog(log);
        }
    }

    /**
     * Fails with a validation exception when the record has no date. Any fraction is cut at the
     * first dot. Cobrança records are then parsed as a date alone, and every other type as a
     * date-time whose time is dropped, so a value with a T time and ".123" ends up as just its
     * date.
     */
    public LocalDate getDataReferencia(SicrediDadosWebHookDTO dadosWebHookDTO) {
        String dataReferencia = Optional.ofNullable(dadosWebHookDTO.getDataReferencia())
                .orElseThrow(() -> new EloValidationException("Não foi possível obter a data de referência dos pix pagos."));

        try {
            // Remove a fração de segundos
            if (dataReferencia.contains(".")) {
                dataReferencia = dataReferencia.substring(0, dataReferencia.indexOf('.'));
            }
            // Verifica o tipo de conversão a ser feita
            if (dadosWebHookDTO.getSicrediTipoConvenioWebHook().equals(TipoConvenioWebHook.COBRANCA_SICREDI)) {
                return LocalDate.parse(dataReferencia, DATE_FORMATTER_BR);
            } else {
                LocalDateTime localDateTime = LocalDateTime.parse(dataReferencia, DATE_TIME_FORMATTER_BR);
                return localDateTime.toLocalDate();
            }
        } catch (DateTimeParseException e) {
            throw new EloValidationException("Erro ao converter a data de referência: " + e.getMessage());
        }
    }

    public void getWebHook(Convenio convenio) {
        // Only the registered CNAB240 boleto barcode type uses the cobrança contract API; every
        // other type uses the certificate-based Pix webhook.
        if (convenio.getTipoCodigoBarras().equals(TipoCodigoBarras.BOLETO_BANCARIO_SICRED_CNAB240_COM_REGISTRO)) {
            webHookCobranca(convenio);
        } else {
            webHookArrecadacaoPix(convenio);
        }
    }

    public void webHookCobranca(Convenio convenio) {
        // The API URL is global, while the API key is read per agreement.
        String apiUrl = getParametro(ParametroGeralEnum.BOLETO_SICREDI_API_PIX_URL, null);
        String sicrediToken = getParametro(ParametroGeralEnum.BOLETO_SICREDI_TOKEN, convenio);

        // Autenticação e obtenção do token de acesso
        String accessToken = autenticacaoSicrediService.getAccessToken(
                apiUrl,
                convenio.getNumeroConvenio(),
                convenio.getContaBancaria().getAgencia().getAgencia(),
                convenio
        );

        // Configuração dos cabeçalhos HTTP
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        httpHeaders.set(HEADER_AUTHORIZATION, String.format(HEADER_AUTHORIZATION_BEARER, accessToken));
        httpHeaders.set(HEADER_API_KEY, sicrediToken);

        // Construção da URL do WebHook
        String getUrlContratoWebHook = buildUrlWebHook(apiUrl, convenio);

        // A RestException from the lookup or the update goes to handleWebhookArrecadacao, which
        // treats 404 as "no contract yet" and creates one.
        try {
            // Obtenção das informações do WebHook
            ContratoWebHookResponseDTO contratoWebHookResponseDTO = restTemplate.exchange(
                    getUrlContratoWebHook,
                    HttpMethod.GET,
                    new HttpEntity<>(null, httpHeaders),
                    ContratoWebHookResponseDTO.class
            ).getBody();

            // Verificação do ID do contrato
            if (contratoWebHookResponseDTO.getIdContrato() == null) {
                throw new EloValidationException(String.format("Id do contrato de WEBHOOK não presente no retorno do webHook"));
            }

            // Definição do status do WebHook (ativo ou inativo)
            String status = setWebhookStatus(contratoWebHookResponseDTO.getContratoStatus());

            // Atualizar WebHook de arrecadação com o status correto
            atualizarWebHookArrecadacao(convenio, httpHeaders, apiUrl, status, contratoWebHookResponseDTO);

        } catch (RestException ex) {
            // Tratar erros relacionados ao webhook de arrecadação.
            // Verifica se o erro é 404, caso seja, cadastra um novo webhook
            handleWebhookArrecadacao(convenio, httpHeaders, ex);
        }
    }

    /**
     * All whitespace is removed from the global Pix URL, not only at the ends, and
     * "api/v2/webhook/" is appended directly, so the stored base has to end with a slash. The
     * agreement's Pix key is then added as the last path segment.
     */
    private URI buildWebhookURI(Convenio convenio) {
        String baseUrl = getParametro(ParametroGeralEnum.PIX_SICREDI_URL, null);
        if (baseUrl != null) {
            baseUrl = baseUrl.trim().replaceAll("\\s+", ""); // Remove espaços em branco da URL
            baseUrl = baseUrl + "api/v2/webhook/";
        }
        return UriComponentsBuilder.fromHttpUrl(baseUrl)
                .path("/" + convenio.getChavePix())
                .build()
                .toUri();
    }

    /**
     * Obtém o certificado a ser utilizado, seja o específico do convênio ou o certificado padrão.
     */
    private SicrediPixCertificado builderCertificado(Convenio convenio) {
        // An agreement with its own certificate uses that one. Otherwise the entity's Pix
        // parameters supply it, and a missing parameter row gives three nulls rather than an
        // exception here.
        if (convenio.possuiCertificadoProprio()) {
            ConvenioCertificado certificadoConvenio = convenio.getCertificadoConvenio();
            return SicrediPixCertificado
                    .builder()
                    .certificado(certificadoConvenio.getCertificado())
                    .senhaCertificado(certificadoConvenio.getSenhaCertificado())
                    .nomeArquivoCertificado(certificadoConvenio.getNomeArquivo())
                    .build();
        }
        ParametroPix parametroPix = parametroPixRepository.getByEntidade(convenio.getEntidade());
        return SicrediPixCertificado
                .builder()
                .certificado(Optional.ofNullable(parametroPix).map(ParametroPix::getCertificadoSicredi).orElse(null))
                .senhaCertificado(Optional.ofNullable(parametroPix).map(ParametroPix::getSenhaCertificadoSicredi).orElse(null))
                .nomeArquivoCertificado(Optional.ofNullable(parametroPix).map(ParametroPix::getNomeArquivoCertificadoSicredi).orElse(null))
                .build();
    }

    /**
     * Gets the access token with the certificate, then sets a JSON content type and the bearer
     * header; unlike the cobrança calls, no API key header is added.
     */
    public HttpHeaders buildHeaderWebHokCertificado(Convenio convenio) {
        SicrediPixCertificado sicrediPixCertificado = builderCertificado(convenio);

        // Obtenção do token de acesso através do certificado
        String accessToken = autenticacaoSicrediService.getAccessTokenWithCertificate(
                sicrediPixCertificado.getCertificado(),
                sicrediPixCertificado.getSenhaCertificado(),
                sicrediPixCertificado.getNomeArquivoCertificado(),
                convenio
        );

        // Configurar os cabeçalhos da requisição com o token de autorização
        HttpHeaders headersRequest = new HttpHeaders();
        headersRequest.setContentType(MediaType.APPLICATION_JSON);
        headersRequest.set(HEADER_AUTHORIZATION, String.format(HEADER_AUTHORIZATION_BEARER, accessToken));
        return headersRequest;
    }

    /**
     * Ativa ou desativa o webhook Pix do convênio utilizando um certificado.
     */
    public void webHookArrecadacaoPix(Convenio convenio) {
        HttpHeaders headersRequest = buildHeaderWebHokCertificado(convenio);

        // Builds the certificate a second time, this time for the RestTemplate; the header builder
        // above built its own copy.
        SicrediPixCertificado sicrediPixCertificado = builderCertificado(convenio);

        // true when the webhook is not currently TRUE (null or false), which activates it; a TRUE
        // flag deactivates it.
        boolean status = !Boolean.TRUE.equals(convenio.getWebhookPixAtivo());

        if (status) {
            activePixWebhook(convenio, sicrediPixCertificado, headersRequest);
        } else {
            deactivatePixWebhook(convenio, sicrediPixCertificado, headersRequest);
        }
    }

    /**
     * Sends a PUT whose body is {"webhookUrl": callback URL} to the key-specific URI, using a
     * RestTemplate built from the certificate; the local variable hides the injected client.
     */
    private void activePixWebhook(Convenio convenio, SicrediPixCertificado sicrediPixCertificado, HttpHeaders headersRequest) {
        Map<String, String> body = new HashMap<>();
        body.put(WEBHOOK_BODY, getUrlWebHookRalronex(convenio));

        RestTemplate restTemplate = getRestTemplate(sicrediPixCertificado);
        restTemplate.exchange(
                buildWebhookURI(convenio),
                HttpMethod.PUT,
                new HttpEntity<>(body, headersRequest),
                JsonNode.class);
    }

    /**
     * Same URI and certificate as activation, but a DELETE with no body.
     */
    private void deactivatePixWebhook(Convenio convenio, SicrediPixCertificado sicrediPixCertificado, HttpHeaders headersRequest) {
        RestTemplate restTemplate = getRestTemplate(sicrediPixCertificado);
        restTemplate.exchange(
                buildWebhookURI(convenio),
                HttpMethod.DELETE,
                new HttpEntity<>(null, headersRequest),
                JsonNode.class);
    }

    /**
     * Yields apiUrl +
     * "/cobranca/boleto/v1/webhook/contratos/?cooperativa=<agency>&posto=<posto>&beneficiario=<agreement
     * number>".
     */
    private String buildUrlWebHook(String apiUrl, Convenio convenio) {
        return UriComponentsBuilder.fromHttpUrl(apiUrl)
                .path(URL_GET_WEB_HOOK)
                .queryParam(QUERY_PARAM_COOPERATIVA, convenio.getContaBancaria().getAgencia().getAgencia())
                .queryParam(QUERY_PARAM_POSTO, convenio.getCodigoPosto())
                .queryParam(QUERY_PARAM_BENEFICIARIO, convenio.getNumeroConvenio())
                .build()
                .toString();
    }

    /**
     * Flips the bank's status: "INATIVO" becomes "ATIVO", while "ATIVO", null or any other value
     * becomes "INATIVO".
     */
    private String setWebhookStatus(String statusContrato) {
        return WEBHOOK_STATUS_INATIVO.equals(statusContrato) ? WEBHOOK_STATUS_ATIVO : WEBHOOK_STATUS_INATIVO;
    }

    private void handleWebhookArrecadacao(Convenio convenio, HttpHeaders httpHeaders, RestException ex) {
        // A 404 means no contract exists, so one is created as active. Any other status is
        // rethrown as a 500 that keeps the original as its cause.
        if (ex.getStatus() == HttpStatus.NOT_FOUND) {
            // Cadastrar novo webhook com status "ATIVO"
            cadastrarWebHookArrecadacao(convenio, httpHeaders, "ATIVO");
        } else {
            // Tratar outros erros de forma genérica
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, "Erro ao buscar as informações do WebHook.", ex);
        }
    }

    /**
     * Reads the API URL again and POSTs a new contract to apiUrl plus the contract path, reusing
     * the headers that hold the token and API key.
     */
    private void cadastrarWebHookArrecadacao(Convenio convenio, HttpHeaders httpHeaders, String status) {

        String apiUrl = getParametro(ParametroGeralEnum.BOLETO_SICREDI_API_PIX_URL, null);

        String urlWebHook = getUrlWebHookRalronex(convenio);
        ContratoWebHookRequestDTO request = ContratoWebHookRequestDTO.from(convenio, urlWebHook, status);

        // Construindo a URL de cadastro do webhook
        String urlCadastroContratoWebHook = String.format("%s%s", apiUrl, URL_CONTRATOS_WEB_HOOK);

        try {
            // Fazendo a requisição POST para cadastrar o webhook
            ContratoWebHookResponseDTO body = restTemplate.exchange(
                    urlCadastroContratoWebHook,
                    HttpMethod.POST,
                    new HttpEntity<>(request, httpHeaders),
                    ContratoWebHookResponseDTO.class
            ).getBody();
        } catch (HttpClientErrorException e) {
            // Tratar erro 4xx (erro do cliente)
            convertClientError(e);
        } catch (Exception e) {
            // Tratar outros erros (ex: problema de rede, erro de parsing)
            throw new EloValidationException(String.format("Erro ao tentar cadastrar as informações do WebHook. %s", e.getMessage()));
        }
    }

    /**
     * Updates the contract with a PUT to apiUrl + "/cobranca/boleto/v1/webhook/contrato/" + the
     * contract id, carrying the new status and the current callback URL. Any failure, including a
     * non-2xx response rejected by the default error handler, becomes a validation exception
     * holding its message.
     */
    private void atualizarWebHookArrecadacao(Convenio convenio, HttpHeaders httpHeaders, String apiUrl,
                                             String status, ContratoWebHookResponseDTO contratoWebHookResponseDTO) {
        String urlWebHook = getUrlWebHookRalronex(convenio);
        ContratoWebHookRequestDTO request = ContratoWebHookRequestDTO.from(convenio, urlWebHook, status);
        String urlAtualizarContratoWebHook = String.format("%s%s%s", apiUrl,
                URL_CONTRATOS_WEB_HOOK, contratoWebHookResponseDTO.getIdContrato());

        try {

            RestTemplate restTemplate = new RestTemplate();
            restTemplate.setErrorHandler(new DefaultResponseErrorHandler());
            // Atualizar o webhook existente com novo status
            restTemplate.exchange(
                    urlAtualizarContratoWebHook,
                    HttpMethod.PUT,
                    new HttpEntity<>(request, httpHeaders),
                    ContratoWebHookResponseDTO.class
            );
        } catch (Exception e) {
            // Tratar erro genérico
            throw new EloValidationException(String.format("Erro ao tentar atualizar as informações do WebHook. %s", e.getMessage()));
        }
    }

    /**
     * Wraps the checked key-store, certificate and TLS setup exceptions from RestTemplateUtils
     * into a 500 RestException.
     */
    private RestTemplate getRestTemplate(SicrediPixCertificado sicrediPixCertificado) {
        try {
            return RestTemplateUtils.getRestTemplateComCertificado(sicrediPixCertificado.getCertificado(), sicrediPixCertificado.getSenhaCertificado(), sicrediPixCertificado.getNomeArquivoCertificado());
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException |
                 UnrecoverableKeyException | KeyManagementException e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
    }

    /**
     * Always throws. A parseable error body gives a RestException with the original 4xx status and
     * the error object's text, while an unreadable body gives a 400. The RestException thrown
     * inside the try is not a JsonProcessingException, so the catch lets it pass.
     */
    private void convertClientError(HttpClientErrorException e) {
        try {
            String responseBody = e.getResponseBodyAsString();
            ObjectMapper objectMapper = new ObjectMapper();
            ContratoWebHookResponseErrorDTO error = objectMapper.readValue(responseBody, ContratoWebHookResponseErrorDTO.class);
            throw new RestException(e.getStatusCode(), error.toString(), e);
        } catch (JsonProcessingException jsonEx) {
            // Erro ao converter JSON
            throw new RestException(HttpStatus.BAD_REQUEST, "Erro ao processar resposta", jsonEx);
        }

    }

}
