/*
 * Registers and cancels bank slips (boletos) through a SOAP client for the bank's maintenance
 * service, and builds the slip's nosso número. generateBoleto and cancelarBoleto take the same
 * path: check that the slip's model has a convenio with a registering entity, build a request from
 * the slip, record request, URL and time in an IntegracaoBoletoPixLog, call the client, check the
 * return codes, then map the result or throw. Both end by saving that log in a separate
 * transaction from their finally block, so the log is written on success and on failure alike.
 * beforeGenerateBoleto fills a blank nosso número and sets the carteira modality that
 * generateBoleto later reads for its check digit.
 */
package br.com.ralronex.tributos.service.manutencaobancariacef;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.soap.webservice.caixa.manutencao.DadosSaidaType;
import br.com.ralronex.soap.webservice.caixa.manutencao.IncluiBoletoSaidaType;
import br.com.ralronex.soap.webservice.caixa.manutencao.ServicoEntradaNegocialType;
import br.com.ralronex.soap.webservice.caixa.manutencao.ServicoSaidaNegocialType;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.BoletoRegistradoRequestDTO;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ResultadoCancelamentoBoletoDTO;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.exception.ManutencaoBancariaCEFException;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistrado;
import br.com.ralronex.tributos.ws.soap.client.ManutencaoBancariaCEFClient;
import br.com.ralronex.tributos.ws.soap.client.dto.ManutecaoCobrancaBancariaCEFDTO;
import br.gov.obletor.sibar.CONTROLENEGOCIALTYPE;
import br.gov.obletor.sibar.MensagensControleNegocialType;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Implementation of IntegracaoBoletoRegistrado whose fields are all final except the constants, so
 * one Spring singleton can serve concurrent calls; each call keeps its log entry in a local
 * variable.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ManutencaoBancariaCEFService implements IntegracaoBoletoRegistrado {

    /**
     * Expected value of the top-level COD_RETORNO string; anything else, including null, counts as
     * failure.
     */
    private static final String CODIGO_RETORNO_SUCESSO = "00";
    private static final String MENSAGEM_ERRO_ENVIO_BOLETO_REGISTRADO_PARA_CEF = "Erro ao enviar o boleto registrado para CEF";

    /**
     * Written onto every slip by beforeGenerateBoleto, overwriting any modality it already had.
     */
    private static final String MODALIDADE_CARTEIRA_CEF = "14";

    /**
     * Used twice: as the list index 0 to pick the first CONTROLE_NEGOCIAL entry, and as the string
     * "0" that entry's COD_RETORNO must equal.
     */
    private static final Integer CODIGO_RETORNO_SUCESSO_CONTROLE_NEGOCIO = 0;

    private final ManutencaoBancariaCEFClient manutencaoBancariaCEFClient;

    private final ObjectMapper mapper;

    private final PlatformTransactionManager transactionManager;

    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;

    private final ParametroGeralService parametroGeralService;

    // The integration log is saved in its own transaction so it survives a rollback of the caller
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    /**
     * Registers the slip and returns its barcode data; any failure, including a null slip or a
     * rejected response, reaches the caller as ManutencaoBancariaCEFException with BAD_REQUEST.
     */
    @Override
    public CodigoBarrasDTO generateBoleto(BoletoRegistradoRequestDTO boletoRegistradoRequestDTO) {
        Bloqueto boleto = boletoRegistradoRequestDTO.getBoleto();
        ParametroCNAB240 parametroCNAB240 = boletoRegistradoRequestDTO.getParametrosCNAB240();
        CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();
        // Built before the null check because resolverTipoLog accepts null and then yields
        // GERA_BOLETO, so even a missing slip leaves a log row.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(resolverTipoLog(boleto));
        try {
            // Thrown inside the try so it is wrapped by the catch below and still saved to the
            // log, with no bloqueto id set.
            if (Objects.isNull(boleto)) {
                throw new EloValidationException("Boleto não informado!");
            }
            log.debug("generateBoleto - Boleto - id: {}, bloqueto: {}, exercicio: {}, tipoCadastro: {}, cadastroGeral: {}, nossoNumero: {}, dataVencimento: {}, valor: {}",
                    boleto.getId(), boleto.getBloqueto(), boleto.getExercicioBloqueto(), Optional.ofNullable(boleto.getCadastroGeral()).map(c -> c.getTipoCadastro().getValue()).orElse(0L),
                    Optional.ofNullable(boleto.getCadastroGeral()).map(CadastroGeral::getCadastroGeral).orElse(0L), boleto.getNossoNumero(), boleto.getDataVencimento(), boleto.getValorBloqueto());
            // Must precede the next line, whose getter chain would otherwise fail with a
            // NullPointerException instead of a descriptive validation error.
            validarModeloBoletoEntidadeRegistro(boleto);
            Entidade entidade = boleto.getModeloBloqueto().getConvenio().getEntidadeRegistro();
            log.debug("generateBoleto - Entidade - entidade: {}, cnpj: {}", entidade.getId(), entidade.getCnpj());
            ServicoEntradaNegocialType request = ManutecaoCobrancaBancariaCEFDTO.from(boleto, parametroCNAB240, entidade).getRequest();
            integracaoBoletoPixLog.setBloqueto(boleto.getId());
            integracaoBoletoPixLog.setDataIntegracao(LocalDateTime.now());
            integracaoBoletoPixLog.setJsonRequest(serializarParaJson(request));
            integracaoBoletoPixLog.setHttpMethod(HttpMethod.POST);
            // Only for the log; a null here does not stop the call.
            integracaoBoletoPixLog.setUrlRequest(getUrlApiCef());
            ServicoSaidaNegocialType response = manutencaoBancariaCEFClient.includeRegistryBoleto(request);
            integracaoBoletoPixLog.setJsonResponse(serializarParaJson(response));
            // The error text is stored in the log before throwing so the catch keeps this
            // response-derived message rather than its generic one.
            if (!isResponseSucess(response)) {
                String errorMsg = getErrorResponse(response);
                integracaoBoletoPixLog.setDescricaoErro(errorMsg);
                throw new EloValidationException(errorMsg);
            }
            log.info("Boleto registrado CEF enviado com sucesso!");
            // A response without DADOS or INCLUI_BOLETO leaves the barcode and the digitable line
            // null instead of failing.
            codigoBarrasDTO.setCodigoBarras(Optional.ofNullable(response.getDADOS()).map(DadosSaidaType::getINCLUIBOLETO).map(IncluiBoletoSaidaType::getCODIGOBARRAS).orElse(null));
            codigoBarrasDTO.setLinhaDigitavel(Optional.ofNullable(response.getDADOS()).map(DadosSaidaType::getINCLUIBOLETO).map(IncluiBoletoSaidaType::getLINHADIGITAVEL).orElse(null));
            // Splits the digitable line at offsets 0-10, 10-21, 21-32, 32-33 and 33-47, giving
            // fields of 10, 11, 11, 1 and 14 characters for a 47-character line;
            // StringUtils.substring returns null for a null line and clamps at its end, so a short
            // line yields short or empty fields without an exception.
            codigoBarrasDTO.setCampo1(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 0, 10));
            codigoBarrasDTO.setCampo2(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 10, 21));
            codigoBarrasDTO.setCampo3(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 21, 32));
            codigoBarrasDTO.setCampo4(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 32, 33));
            codigoBarrasDTO.setCampo5(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 33, 47));
            codigoBarrasDTO.setNossoNumero(boleto.getNossoNumero());
            codigoBarrasDTO.generateCodigoBarrasFormatadoIntervalo2Of5();
            // Reads the modality that beforeGenerateBoleto set, so that step has to run first for
            // the "14" carteira to be used.
            codigoBarrasDTO.generateDigitoVerificadorMod11(boleto.getModalidadeCarteira());
            // A null flag counts as false, so the QR code text is copied only when the convenio is
            // explicitly hybrid.
            if (Boolean.TRUE.equals(boleto.getModeloBloqueto().getConvenio().getBoletoHibridoComPix())) {
                boleto.setTextoQrCode(Optional.ofNullable(response.getDADOS()).map(DadosSaidaType::getINCLUIBOLETO).map(IncluiBoletoSaidaType::getQRCODE).orElse(null));
            }
            return codigoBarrasDTO;
        } catch (Exception ex) {
            String mensagemError = String.format("%s: %s", MENSAGEM_ERRO_ENVIO_BOLETO_REGISTRADO_PARA_CEF, ex.getMessage());
            log.error(mensagemError, ex);
            // Keeps a message already taken from the response; only failures before that point get
            // the generic text.
            if (integracaoBoletoPixLog.getDescricaoErro() == null) {
                integracaoBoletoPixLog.setDescricaoErro(mensagemError);
            }
            throw new ManutencaoBancariaCEFException(HttpStatus.BAD_REQUEST, mensagemError, ex);
        } finally {
            // Runs on both success and failure paths, after the catch has filled the error
            // description.
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    @Override
    public ResultadoCancelamentoBoletoDTO cancelarBoleto(Bloqueto boleto) {
        // Log type is fixed here, unlike generateBoleto which depends on the convenio's Pix flag.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CANCELAR_BOLETO);
        try {
            if (Objects.isNull(boleto)) {
                throw new EloValidationException("Boleto não informado!");
            }
            validarModeloBoletoEntidadeRegistro(boleto);
            Entidade entidade = boleto.getModeloBloqueto().getConvenio().getEntidadeRegistro();
            ServicoEntradaNegocialType request = ManutecaoCobrancaBancariaCEFDTO.fromBaixa(boleto, entidade).getRequest();
            integracaoBoletoPixLog.setBloqueto(boleto.getId());
            integracaoBoletoPixLog.setDataIntegracao(LocalDateTime.now());
            integracaoBoletoPixLog.setJsonRequest(serializarParaJson(request));
            integracaoBoletoPixLog.setHttpMethod(HttpMethod.POST);
            integracaoBoletoPixLog.setUrlRequest(getUrlApiCef());
            ServicoSaidaNegocialType response = manutencaoBancariaCEFClient.baixarBoleto(request);
            integracaoBoletoPixLog.setJsonResponse(serializarParaJson(response));
            if (!isResponseSucess(response)) {
                String mensagemErroIntegracao = getErrorResponse(response);
                integracaoBoletoPixLog.setDescricaoErro(mensagemErroIntegracao);
                throw new EloValidationException(mensagemErroIntegracao);
            }
            ResultadoCancelamentoBoletoDTO dto = new ResultadoCancelamentoBoletoDTO();
            // The write-off date is the server's local time at success, formatted by
            // LocalDateTime.toString, not a value read from the response.
            dto.setDataBaixa(java.time.LocalDateTime.now().toString());
            return dto;
        } catch (ManutencaoBancariaCEFException ex) {
            if (integracaoBoletoPixLog.getDescricaoErro() == null) {
                integracaoBoletoPixLog.setDescricaoErro(String.format("Erro na integração de baixa/cancelamento CEF: %s", ex.getMessage()));
            }
            throw ex;
        } catch (Exception ex) {
            String mensagemError = String.format("Erro ao baixar/cancelar boleto registrado na CEF: %s", ex.getMessage());
            log.error(mensagemError, ex);
            if (integracaoBoletoPixLog.getDescricaoErro() == null) {
                integracaoBoletoPixLog.setDescricaoErro(mensagemError);
            }
            throw new ManutencaoBancariaCEFException(HttpStatus.BAD_REQUEST, mensagemError, ex);
        } finally {
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    /**
     * True only when the response exists, COD_RETORNO is "00", DADOS exists, CONTROLE_NEGOCIAL is
     * non-empty and its first entry's COD_RETORNO is "0"; for example "00" with an empty control
     * list is still a failure.
     */
    private boolean isResponseSucess(ServicoSaidaNegocialType response) {
        return Objects.nonNull(response)
                && Objects.nonNull(response.getCODRETORNO()) && response.getCODRETORNO().equals(CODIGO_RETORNO_SUCESSO)
                && Objects.nonNull(response.getDADOS())
                && Optional.ofNullable(response.getDADOS().getCONTROLENEGOCIAL())
                .filter(controleNegocial -> !controleNegocial.isEmpty())
                .map(controleNegocial -> controleNegocial.get(CODIGO_RETORNO_SUCESSO_CONTROLE_NEGOCIO))
                .map(CONTROLENEGOCIALTYPE::getCODRETORNO)
                .map(codRetorno -> codRetorno.equals(CODIGO_RETORNO_SUCESSO_CONTROLE_NEGOCIO.toString()))
                .orElse(false);
    }

    /**
     * Builds the failure text from the same fields isResponseSucess checks, looking first at the
     * top-level code and then at the first business-control entry.
     */
    private String getErrorResponse(ServicoSaidaNegocialType response) {
        if (Objects.isNull(response)) {
            return "Retorno da integração boleto registrado CEF inválido!";
        }
        // For a non-"00" code the result reads "code - message", followed on a new line by
        // DADOS.EXCECAO when DADOS exists (printed as "null" if that field is null).
        if (Objects.nonNull(response.getCODRETORNO()) && !response.getCODRETORNO().equals(CODIGO_RETORNO_SUCESSO)) {
            StringBuilder messageError = new StringBuilder(String.format("%s - %s", response.getCODRETORNO(), response.getMSGRETORNO()));
            if (Objects.nonNull(response.getDADOS())) {
                messageError.append(String.format("%n%s", response.getDADOS().getEXCECAO()));
            }
            return messageError.toString();
        } else if (Objects.nonNull(response.getDADOS()) && Objects.nonNull(response.getDADOS().getCONTROLENEGOCIAL()) && !response.getDADOS().getCONTROLENEGOCIAL().isEmpty()) {
            CONTROLENEGOCIALTYPE businessControl = response.getDADOS().getCONTROLENEGOCIAL().get(CODIGO_RETORNO_SUCESSO_CONTROLE_NEGOCIO);
            return String.format("%s - %s", businessControl.getCODRETORNO(), Optional.ofNullable(businessControl.getMENSAGENS())
                    .map(MensagensControleNegocialType::getRETORNO).orElse(businessControl.getMSGRETORNO()));
        }
        // With no matching case the text is empty, so the log's error description becomes ""
        // rather than null and the callers' catch blocks leave it unchanged.
        return "";
    }

    /**
     * Runs the save under the REQUIRES_NEW definition; save errors are only logged so that, when
     * called from finally, they do not replace the exception already propagating.
     */
    private void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        try {
            new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Reads the configured URL from the tax module's general parameters purely for the log; any
     * lookup error gives null.
     */
    private String getUrlApiCef() {
        try {
            return parametroGeralService.getParamValueAsString(ParametroGeralEnum.BOLETO_CEF_URLAPI, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        } catch (Exception e) {
            log.error("Não foi possível obter a URL da API CEF para log: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Returns GERA_BOLETO_COM_PIX only when the convenio's flag is TRUE; a null slip, model,
     * convenio or flag gives GERA_BOLETO.
     */
    private TipoIntegracaoBoletoPix resolverTipoLog(Bloqueto boleto) {
        return Optional.ofNullable(boleto)
                .map(Bloqueto::getModeloBloqueto)
                .map(ModeloBoleto::getConvenio)
                .map(Convenio::getBoletoHibridoComPix)
                .filter(Boolean.TRUE::equals)
                .map(value -> TipoIntegracaoBoletoPix.GERA_BOLETO_COM_PIX)
                .orElse(TipoIntegracaoBoletoPix.GERA_BOLETO);
    }

    /**
     * Returns null when Jackson cannot serialize the object, so a bad payload only blanks the log
     * field instead of aborting the call.
     */
    private String serializarParaJson(Object objeto) {
        try {
            return mapper.writeValueAsString(objeto);
        } catch (Exception e) {
            log.error("Não foi possível serializar objeto CEF para log: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Distinguishes a slip model without convenio from a convenio without registering entity by
     * throwing a different validation exception for each.
     */
    private void validarModeloBoletoEntidadeRegistro(Bloqueto boleto) {
        Convenio convenio = Optional.ofNullable(boleto)
                .map(Bloqueto::getModeloBloqueto)
                .map(ModeloBoleto::getConvenio)
                .orElseThrow(ConvenioBancoValidationException::convenioNaoVinculadoAoModeloBloqueto);
        Optional.ofNullable(convenio.getEntidadeRegistro())
                .orElseThrow(() -> ConvenioBancoValidationException.entidadeRegistroObrigatoria(convenio));
    }

    /**
     * Barcode type this integration reports to callers through the interface.
     */
    @Override
    public TipoCodigoBarras getTipoCodigoBarras() {
        return TipoCodigoBarras.BOLETO_BANCARIO_CAIXA_SIGCB_REGISTRADA;
    }

    /**
     * A slip that already has a non-blank nosso número keeps it; otherwise one is generated from
     * its entity, exercício and number.
     */
    @Override
    public void beforeGenerateBoleto(Bloqueto boleto) {
        if (StringUtils.isBlank(boleto.getNossoNumero())) {
            CodigoBarrasDTO codigoBarrasDTO = generateNossoNumero(boleto);
            boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
        }
        boleto.setModalidadeCarteira(MODALIDADE_CARTEIRA_CEF);
    }

    /**
     * Only the nosso número is filled on the returned DTO; its other fields stay at their
     * defaults.
     */
    @Override
    public CodigoBarrasDTO generateNossoNumero(Bloqueto boleto) {
        CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();
        log.debug("Iniciou a geração do nosso número para o CEF");
        codigoBarrasDTO.setNossoNumero(gerarNossoNumero(boleto));
        log.debug("Finalizou a geração do nosso número para o CEF");
        log.debug("NOSSONUMERO CEF: {}", codigoBarrasDTO.getNossoNumero());
        return codigoBarrasDTO;
    }

    // entidade + last two digits of the year + bloqueto left-padded to 12 digits
    private String gerarNossoNumero(Bloqueto boleto) {
        // For entidade 7, a four-digit exercício ending in 31 and bloqueto 45 this gives "7" +
        // "31" + "000000000045" = "731000000000045"; a null bloqueto pads to twelve zeros, leftPad
        // does not shorten numbers longer than twelve digits, and a null exercício fails on
        // toString.
        return String.format("%s%s%s",
                boleto.getEntidade(),
                StringUtils.substring(boleto.getExercicioBloqueto().toString(), 2),
                StringUtils.leftPad(Optional.ofNullable(boleto.getBloqueto()).orElse(0L).toString(), 12, "0"));
    }

}
