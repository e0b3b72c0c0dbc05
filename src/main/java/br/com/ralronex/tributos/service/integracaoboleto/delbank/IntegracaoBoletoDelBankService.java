/*
 * Registers boletos and creates dynamic Pix QR codes through the bank's HTTP API, and builds each
 * boleto's nosso número and check digit locally. generateBoleto and generateQrCodePix follow the
 * same path. Each builds a request DTO from the bloqueto and CNAB240 parameters, takes headers,
 * the base URL and the certificate from delBankService, POSTs through a RestTemplate built from
 * that certificate, and parses the JSON reply. Both record an IntegracaoBoletoPixLog in their
 * finally block, so every call leaves a log row whether it succeeds or fails. beforeGenerateBoleto
 * must fill nosso número and DV before generateBoleto, because getCodigoBarrasDTO copies them from
 * the boleto, not from the response.
 */
package br.com.ralronex.tributos.service.integracaoboleto.delbank;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.domain.registroboletoonline.ErroBoletoRegistroOnline;
import br.com.ralronex.tributos.dto.BoletoRegistradoRequestDTO;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ResultadoCancelamentoBoletoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.CertificadoDelBankDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.EmissaoBoletoDelBankDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.EmissaoBoletoDelBankResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.GerarQrCodePixDelBankRequestDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.GerarQrCodePixDelBankResponseDTO;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.cnab240.ParametroCNAB240Repository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.repository.registroboletoonline.ErroBoletoRegistradoOnlineRepository;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistrado;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPix;
import br.com.ralronex.tributos.util.GeradorDigitoVerificador;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.NotNull;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

@AllArgsConstructor
@Slf4j
@Service
public class IntegracaoBoletoDelBankService implements IntegracaoBoletoRegistrado, IntegracaoPix {

  private final ObjectMapper mapper;
  private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
  private final PlatformTransactionManager transactionManager;
  private final TransactionDefinition transactionDefinition =
      new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
  private final ErroBoletoRegistradoOnlineRepository erroBoletoRegistradoOnlineRepository;
  private final DelBankService delBankService;
  private final ParametroCNAB240Repository parametroCNAB240Repository;

  /**
   * Both paths are appended to the base URL held in parameter BOLETO_DELBANK_URL.
   */
  private static String END_BOLETO = "/v1/charges";
  private static String END_QR_CODE_DINAMICO = "/baas/api/v2/pix/qrcode/dynamic";

  /**
   * Registers the boleto remotely and turns the reply into a CodigoBarrasDTO. As side effects it
   * sets observacao, possibly nossoNumeroGeradoBanco, and the Pix text and txid on the boleto.
   * Every failure is rethrown as RestException.
   */
  @Override
  public CodigoBarrasDTO generateBoleto(BoletoRegistradoRequestDTO boletoRegistradoRequestDTO) {
    Bloqueto boleto = boletoRegistradoRequestDTO.getBoleto();
    ParametroCNAB240 parametroCNAB240 = boletoRegistradoRequestDTO.getParametrosCNAB240();
    IntegracaoBoletoPixLog integracaoBoletoPixLog =
        new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_BOLETO);
    
    // Declared outside the try so the catch blocks can pass it to saveRespostaErro. It is still
    // null when the failure happens before the entity is built, and then no request body is
    // stored.
    HttpEntity<EmissaoBoletoDelBankDTO> request = null;
    try {
      // Runs first: a boleto with no model, convenio or registration entity fails here, before any
      // log fields are set.
      validarModeloBoletoEntidadeRegistro(boleto);
      integracaoBoletoPixLog.setBloqueto(boleto.getId());
      integracaoBoletoPixLog.setDataIntegracao(LocalDateTime.now());
      EmissaoBoletoDelBankDTO dto = EmissaoBoletoDelBankDTO.from(boleto, parametroCNAB240);
      // The correlation id is written onto the boleto before sending, so it is there even if the
      // call fails.
      boleto.setObservacao(dto.getCorrelationId());

      HttpHeaders headers = delBankService.criarHeaders();
      request = new HttpEntity<>(dto, headers);
      String url = String.format("%s%s", delBankService.getParametro(
          ParametroGeralEnum.BOLETO_DELBANK_URL), END_BOLETO);
      // The body is serialized before the exchange, so the log keeps the request even when the
      // HTTP call throws.
      integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(request.getBody()));
      integracaoBoletoPixLog.setUrlRequest(url);
      integracaoBoletoPixLog.setHttpMethod(HttpMethod.POST);
      CertificadoDelBankDTO certificadoDelBankDTO = delBankService.getCertificado();
      // A new RestTemplate is built on every call from the certificate file, password and file
      // name that getCertificado returns.
      JsonNode response = delBankService.getRestTemplate(certificadoDelBankDTO.getArquivoCertificado(),certificadoDelBankDTO.getSenhaCertificado(), certificadoDelBankDTO.getNomeArquivo())
              .exchange(
                      url,
                      HttpMethod.POST,
                      request,
                      JsonNode.class
              )
              .getBody();


      // A null body serializes as "null" here, but response.toString() on the next line then
      // throws NullPointerException. That ends in the generic catch as a 500.
      integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
      EmissaoBoletoDelBankResponseDTO boletoResponse =
          mapper.readValue(response.toString(), EmissaoBoletoDelBankResponseDTO.class);

      // The bank's number replaces the stored one only when the reply carries it; otherwise the
      // existing value stays.
      if (boletoResponse.getOurNumber() != null){
        boleto.setNossoNumeroGeradoBanco(boletoResponse.getOurNumber());
      }

      CodigoBarrasDTO codigoBarrasDTO = getCodigoBarrasDTO(boleto, boletoResponse);

      return codigoBarrasDTO;
    } catch (RestException e) {
      String stackTrace = Arrays.stream(e.getStackTrace())
              .map(StackTraceElement::toString)
              .collect(Collectors.joining("\n"));
      saveRespostaErro(request, e.getMessage(), boleto, stackTrace);

      integracaoBoletoPixLog = delBankService.builderErrorRegistro(integracaoBoletoPixLog, e);
      throw new RestException(e.getStatus(), "Erro ao enviar o boleto registrado para o Delbank: " + integracaoBoletoPixLog.getDescricaoErro(), e);
    } catch (Exception e) {
      log.error("Erro ao integrar o boleto com o Delbank", e);
      String stackTrace = Arrays.stream(e.getStackTrace())
          .map(StackTraceElement::toString)
          .collect(Collectors.joining("\n"));
      saveRespostaErro(request, e.getMessage(), boleto, stackTrace);
      integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
      throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
    } finally {
      // Runs on success and on failure, so the log holds the response or the error description.
      salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
    }
  }

  /**
   * Requests a dynamic Pix QR code for the bloqueto and returns its payload text with the
   * correlation id as txid. Unlike generateBoleto, failures here write no ErroBoletoRegistroOnline
   * row.
   */
  @Override
  public IntegracaoPixResponseDTO generateQrCodePix(Bloqueto bloqueto) {
    IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_PIX);
    try {
      validarModeloBoletoEntidadeRegistro(bloqueto);
      Validate.notNull(bloqueto);
      integracaoBoletoPixLog.setBloqueto(bloqueto.getId());

      String url = String.format("%s%s", delBankService.getParametro(
              ParametroGeralEnum.BOLETO_DELBANK_URL), END_QR_CODE_DINAMICO);

      // Parameters come from the first CNAB240 row of the bank code rather than from the caller.
      // If no row exists, orElseThrow raises NoSuchElementException, which becomes a 500.
      ParametroCNAB240 parametroCNAB240 = parametroCNAB240Repository.findFirstByBancoId(
              Banco.CODIGO_DELBANK).orElseThrow();

      GerarQrCodePixDelBankRequestDTO dto = GerarQrCodePixDelBankRequestDTO.from(bloqueto, parametroCNAB240);

      HttpHeaders headers = delBankService.criarHeaders();
      HttpEntity<GerarQrCodePixDelBankRequestDTO> requestEntity = new HttpEntity<>(dto, headers);

      integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
      integracaoBoletoPixLog.setUrlRequest(url);
      integracaoBoletoPixLog.setHttpMethod(HttpMethod.POST);

      CertificadoDelBankDTO certificadoDelBankDTO = delBankService.getCertificado();
      JsonNode response = delBankService.getRestTemplate(certificadoDelBankDTO.getArquivoCertificado(),
                      certificadoDelBankDTO.getSenhaCertificado(),
                      certificadoDelBankDTO.getNomeArquivo())
              .exchange(url,
                      HttpMethod.POST,
                      requestEntity,
                      JsonNode.class)
              .getBody();
      integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
      GerarQrCodePixDelBankResponseDTO boletoResponse = mapper.readValue(mapper.writeValueAsString(response), GerarQrCodePixDelBankResponseDTO.class);
      integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));

      IntegracaoPixResponseDTO resultDto = new IntegracaoPixResponseDTO();
      resultDto.setTextoQrCode(boletoResponse.getPayloadPix());
      resultDto.setTxid(boletoResponse.getCorrelationId());
      return resultDto;
    } catch (RestException e) {
      integracaoBoletoPixLog = delBankService.builderErrorRegistro(integracaoBoletoPixLog, e);
      // This rethrow does not chain the original exception as its cause.
      throw new RestException(e.getStatus(), integracaoBoletoPixLog.getDescricaoErro());
    } catch (Exception e) {
      integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
      throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
    } finally {
      salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
    }
  }

  /**
   * Splits the 47-digit digitable line at fixed offsets. For a full line, fields 1 to 5 get 10,
   * 11, 11, 1 and 14 characters (0–10, 10–21, 21–32, 32–33, 33–47). StringUtils.substring returns
   * shorter or empty pieces for a short line and null for a null one, instead of throwing.
   */
  @NotNull
  public CodigoBarrasDTO getCodigoBarrasDTO(Bloqueto boleto,
                                                     EmissaoBoletoDelBankResponseDTO emissaoBoletoDelBankResponseDTO) {
    CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();
    codigoBarrasDTO.setCodigoBarras(emissaoBoletoDelBankResponseDTO.getBarCode());
    codigoBarrasDTO.setLinhaDigitavel(emissaoBoletoDelBankResponseDTO.getDigitableLine());
    codigoBarrasDTO.setCampo1(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 0, 10));
    codigoBarrasDTO.setCampo2(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 10, 21));
    codigoBarrasDTO.setCampo3(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 21, 32));
    codigoBarrasDTO.setCampo4(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 32, 33));
    codigoBarrasDTO.setCampo5(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 33, 47));
    // Nosso número and DV come from the boleto, so they must already be set, normally by
    // beforeGenerateBoleto.
    codigoBarrasDTO.setNossoNumero(boleto.getNossoNumero());
    codigoBarrasDTO.setDvNossoNumero(boleto.getDvNossoNumero());
    codigoBarrasDTO.generateCodigoBarrasFormatadoIntervalo2Of5();

    // The Pix text and txid are copied onto the boleto only when the reply includes a QR code;
    // otherwise the boleto's values are left untouched.
    if (Objects.nonNull(emissaoBoletoDelBankResponseDTO.getQrCode())) {
      boleto.setTextoQrCode(emissaoBoletoDelBankResponseDTO.getQrCode());
      boleto.setTxidPix(emissaoBoletoDelBankResponseDTO.getCorrelationId());
    }

    return codigoBarrasDTO;
  }

  /**
   * Save failures are only logged, so a logging problem never hides the result or the exception of
   * the integration call.
   */
  private void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
    try {
      new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
    }
  }

  /**
   * Stores a failed registration attempt. response carries the exception message, saved as bytes
   * in the platform default charset, and observacao carries the stack trace saved as detalhes. The
   * inner catch covers building and saving the entity; the outer one covers the transaction
   * itself. Neither lets an exception out.
   */
  public void saveRespostaErro(HttpEntity<EmissaoBoletoDelBankDTO> request, String response, Bloqueto boleto, String observacao) {
    try {
      new TransactionTemplate(transactionManager, transactionDefinition).execute(
              status -> {
                try {
                  ErroBoletoRegistroOnline erroRegistroBoletoOnlineEntity = new ErroBoletoRegistroOnline();
                  erroRegistroBoletoOnlineEntity.setRequest(
                          Objects.nonNull(request) ? mapper.writeValueAsBytes(request.getBody()) : null);
                  erroRegistroBoletoOnlineEntity.setResponse(
                          Optional.ofNullable(response)
                                  .map(String::getBytes)
                                  .orElse(null));
                  erroRegistroBoletoOnlineEntity.setDataHoraIntegracao(LocalDateTime.now());
                  // A null boleto throws here, and the inner catch swallows it, so no row is
                  // written.
                  erroRegistroBoletoOnlineEntity.setIdBoleto(boleto.getId());
                  erroRegistroBoletoOnlineEntity.setDetalhes(observacao);
                  return erroBoletoRegistradoOnlineRepository.save(erroRegistroBoletoOnlineEntity);
                } catch (Exception ex) {
                  log.error(ex.getMessage(), ex);
                  return null;
                }
              });
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
    }
  }

  @Override
  public void beforeGenerateBoleto(Bloqueto boleto) {
    if (StringUtils.isBlank(boleto.getNossoNumero())) {
      CodigoBarrasDTO codigoBarrasDTO = generateNossoNumero(boleto);
      boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
      boleto.setDvNossoNumero(codigoBarrasDTO.getDvNossoNumero());
    }
  }

  /**
   * Concatenates the entidade, the third and fourth characters of the exercise year and the first
   * 7 characters of the bloqueto number, left-padded with zeros to 7. Example: entidade 12,
   * exercise 2024, bloqueto 345 gives "12" + "24" + "0000345" = "12240000345". Longer bloqueto
   * numbers keep only their leading 7 digits. An exercise shorter than 4 characters throws
   * StringIndexOutOfBoundsException.
   */
  public String gerarNossoNumero(Bloqueto boleto) {
    return boleto.getEntidade() + boleto.getExercicioBloqueto().toString().substring(2, 4) +
        StringUtils.leftPad(StringUtils.substring(boleto.getBloqueto().toString(), 0, 7), 7, "0");
  }

  /**
   * Any mod-11 result above 9 becomes 0, so the DV is always one character; a result of 10 gives
   * "0".
   */
  public String gerarDVNossoNumero(String nossoNumero) {
    Integer nossoNumeroDV = GeradorDigitoVerificador.geradorDigitoVerificadorMod11(nossoNumero);
    if (nossoNumeroDV > 9) {
      nossoNumeroDV = 0;
    }
    return String.valueOf(nossoNumeroDV);
  }

  @Override
  public TipoCodigoBarras getTipoCodigoBarras() {
    return TipoCodigoBarras.BOLETO_BANCARIO_DELBANK_COM_REGISTRO;
  }

  @Override
  public Long getCodigoBanco() {
    return Banco.CODIGO_DELBANK;
  }

  @Override
  public ConsultaPixResponseDTO getPagamentoByE2E(String endToendIdentification) {
    return null;
  }

  @Override
  public ConsultaPixResponseDTO getPagamentoByTxid(String txid, String numeroConvenio) {
    return null;
  }

  @Override
  public ConsultaPixResponseDTO getPagamento(Optional<String> txid, Optional<String> endToendIdentification, Convenio convenio) {
    return null;
  }

  @Override
  public ResultadoCancelamentoBoletoDTO cancelarBoleto(Bloqueto boleto) {
    return null;
  }

  /**
   * Fails with convenioNaoVinculadoAoModeloBloqueto when the boleto, its model or the model's
   * convenio is null. It fails with entidadeRegistroObrigatoria when the convenio has no
   * registration entity.
   */
  private void validarModeloBoletoEntidadeRegistro(Bloqueto boleto) {
    Convenio convenio = Optional.ofNullable(boleto)
        .map(Bloqueto::getModeloBloqueto)
        .map(ModeloBoleto::getConvenio)
        .orElseThrow(ConvenioBancoValidationException::convenioNaoVinculadoAoModeloBloqueto);
    Optional.ofNullable(convenio.getEntidadeRegistro())
        .orElseThrow(() -> ConvenioBancoValidationException.entidadeRegistroObrigatoria(convenio));
  }

  @Override
  public CodigoBarrasDTO generateNossoNumero(Bloqueto boleto) {
    // Checked first because gerarNossoNumero calls toString on the exercise and would otherwise
    // throw NullPointerException.
    if (Objects.isNull(boleto.getExercicioBloqueto())) {
      throw new EloValidationException("É necessário o exercício do bloqueto para gerar o nosso número.");
    }
    CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();
    log.debug("Iniciou a geração do nosso número para o DELBANK");
    codigoBarrasDTO.setNossoNumero(gerarNossoNumero(boleto));
    codigoBarrasDTO.setDvNossoNumero(gerarDVNossoNumero(codigoBarrasDTO.getNossoNumero()));
    log.debug("Finalizou a geração do nosso número para o DELBANK");
    log.debug("NOSSONUMERO + DIV DELBANK: {}/{}", codigoBarrasDTO.getNossoNumero(), codigoBarrasDTO.getDvNossoNumero());
    return codigoBarrasDTO;
  }
}
