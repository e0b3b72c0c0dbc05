/*
 * Registers and cancels boletos through the Credisis SOAP client, and tries to keep a log entry
 * for each call. generateBoleto and cancelarBoleto follow the same path: validate the boleto and
 * its convenio, build credentials from two general parameters and the convenio number, map the
 * boleto to a request, call the client, and treat a null response or a non-empty error list as
 * failure. The URL, request JSON, response JSON and error text are copied into an
 * IntegracaoBoletoPixLog as each becomes available. The finally block saves that log in a new
 * transaction whether the call returned or threw. beforeGenerateBoleto fills a blank nosso número
 * before generation.
 */
package br.com.ralronex.tributos.service.integracaoboleto.credisis;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.soap.webservice.credisis.BaixarBoletoRequest;
import br.com.ralronex.soap.webservice.credisis.BaixarBoletoResponse;
import br.com.ralronex.soap.webservice.credisis.BoletoResponse;
import br.com.ralronex.soap.webservice.credisis.Erro;
import br.com.ralronex.soap.webservice.credisis.Erros;
import br.com.ralronex.soap.webservice.credisis.TituloRequest;
import br.com.ralronex.soap.webservice.credisis.TituloResponse;
import br.com.ralronex.soap.webservice.credisis.TitulosRequest;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.BoletoRegistradoRequestDTO;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ResultadoCancelamentoBoletoDTO;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.exception.integracao.boleto.credisis.CredisisBoletoException;
import br.com.ralronex.tributos.exception.integracao.boleto.credisis.CredisisValidationException;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistrado;
import br.com.ralronex.tributos.ws.soap.client.credisis.CredisisBoletoClient;
import br.com.ralronex.tributos.ws.soap.client.dto.CredisisBaixarBoletoMapper;
import br.com.ralronex.tributos.ws.soap.client.dto.CredisisTituloRequestMapper;
import br.com.ralronex.tributos.ws.soap.client.dto.CredisisTituloResponseMapper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Geração e cancelamento de boleto para clientes que utilizam a Credisis como entidade de registro.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class IntegracaoBoletoCredisisService implements IntegracaoBoletoRegistrado {

  /**
   * Prefix for every log line written by this class, so its entries can be told apart.
   */
  private static final String INTEGRACAO_CREDISIS = "Integração Credisis";

  private final CredisisBoletoClient credisisBoletoClient;
  private final ParametroGeralService parametroGeralService;
  private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
  private final ObjectMapper mapper;
  private final PlatformTransactionManager transactionManager;
  /**
   * REQUIRES_NEW suspends any caller transaction and commits the log on its own, so a rollback of
   * the caller's work does not discard the integration log.
   */
  private final TransactionDefinition transactionDefinition =
      new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

  @Override
  public CodigoBarrasDTO generateBoleto(final BoletoRegistradoRequestDTO boletoRegistradoRequestDTO) {
    final Bloqueto boleto = boletoRegistradoRequestDTO.getBoleto();
    final ParametroCNAB240 parametroCNAB240 = boletoRegistradoRequestDTO.getParametrosCNAB240();
    final IntegracaoBoletoPixLog integracaoBoletoPixLog =
        new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_BOLETO);

    // RestException and EloValidationException are rethrown unchanged after their message is
    // recorded. Any other exception, including a Jackson serialization failure, is wrapped in
    // CredisisBoletoException and logged with its stack trace.
    try {
      this.validarBoleto(boleto);
      // The boleto id is set only after validation, so a log for a null or invalid boleto is saved
      // without it.
      integracaoBoletoPixLog.setBloqueto(boleto.getId());
      final CredisisAutenticacao autenticacao = autenticar(boleto);
      integracaoBoletoPixLog.setUrlRequest(autenticacao.urlApi());

      final TituloRequest tituloRequest = CredisisTituloRequestMapper.from(boleto, parametroCNAB240);
      final TitulosRequest titulosRequest = CredisisTituloRequestMapper.toTitulosRequest(tituloRequest);
      // The request is serialized before the remote call, so the log keeps it even when the client
      // throws.
      integracaoBoletoPixLog.setJsonRequest(this.mapper.writeValueAsString(titulosRequest));

      final BoletoResponse response = this.credisisBoletoClient.gerarBoletos(
          autenticacao.urlApi(),
          autenticacao.token(),
          autenticacao.convenio(),
          "default",
          titulosRequest);
      integracaoBoletoPixLog.setJsonResponse(this.mapper.writeValueAsString(response));

      // A null response is also a failure; getErrorResponse then returns the "inválido" text
      // instead of reading errors.
      if (!isResponseSuccess(response)) {
        final String mensagemErroIntegracao = getErrorResponse(response);
        integracaoBoletoPixLog.setDescricaoErro(mensagemErroIntegracao);
        throw new EloValidationException(mensagemErroIntegracao);
      }

      final TituloResponse tituloResponse = CredisisTituloResponseMapper.extrairTituloResponse(response);
      // This changes the boleto only in memory. Nothing in this class persists it, yet
      // cancelarBoleto later needs this value as nossoNumeroGeradoBanco.
      atualizarIdWebCredisis(boleto, tituloResponse);
      return CredisisTituloResponseMapper.toCodigoBarrasDTO(boleto, tituloResponse);
    } catch (RestException e) {
      // getParametro raises this with status 422 when the URL or token parameter is blank.
      integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
      throw e;
    } catch (EloValidationException e) {
      integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
      throw e;
    } catch (Exception e) {
      final CredisisBoletoException credisisBoletoException = CredisisBoletoException.erroInesperado(e);
      log.error("{} - {}", INTEGRACAO_CREDISIS, credisisBoletoException.getMessage(), e);
      integracaoBoletoPixLog.setDescricaoErro(credisisBoletoException.getMessage());
      throw credisisBoletoException;
    } finally {
      // This runs on success and on every exception path, so the log holds whatever fields were
      // set before the point of failure.
      this.salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
    }
  }

  @Override
  public ResultadoCancelamentoBoletoDTO cancelarBoleto(final Bloqueto boleto) {
    final IntegracaoBoletoPixLog integracaoBoletoPixLog =
        new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CANCELAR_BOLETO);

    try {
      this.validarBoleto(boleto);
      integracaoBoletoPixLog.setBloqueto(boleto.getId());
      // Cancellation needs a boleto registered online that carries the bank-side id stored by
      // atualizarIdWebCredisis during generation. Otherwise it fails before any credentials are
      // read.
      this.validarBoletoParaCancelamento(boleto);

      log.debug(
          "{} - Iniciando cancelamento. nossoNumero={}",
          INTEGRACAO_CREDISIS,
          boleto.getNossoNumero());

      final CredisisAutenticacao autenticacao = autenticar(boleto);
      integracaoBoletoPixLog.setUrlRequest(autenticacao.urlApi());

      final BaixarBoletoRequest request = CredisisBaixarBoletoMapper.fromCancelamento(boleto);
      integracaoBoletoPixLog.setJsonRequest(this.mapper.writeValueAsString(request));

      final BaixarBoletoResponse response = this.credisisBoletoClient.baixarBoleto(
          autenticacao.urlApi(),
          autenticacao.token(),
          autenticacao.convenio(),
          request);
      integracaoBoletoPixLog.setJsonResponse(this.mapper.writeValueAsString(response));

      if (!isResponseSuccess(response)) {
        final String mensagemErroIntegracao = getErrorResponse(response);
        integracaoBoletoPixLog.setDescricaoErro(mensagemErroIntegracao);
        throw new EloValidationException(mensagemErroIntegracao);
      }

      // On success an empty result DTO is returned; nothing from the response is copied into it.
      return new ResultadoCancelamentoBoletoDTO();
    } catch (RestException e) {
      integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
      throw e;
    } catch (EloValidationException e) {
      integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
      throw e;
    } catch (Exception e) {
      final CredisisBoletoException credisisBoletoException =
          CredisisBoletoException.erroInesperadoCancelamento(e);
      log.error("{} - {}", INTEGRACAO_CREDISIS, credisisBoletoException.getMessage(), e);
      integracaoBoletoPixLog.setDescricaoErro(credisisBoletoException.getMessage());
      throw credisisBoletoException;
    } finally {
      this.salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
    }
  }

  @Override
  public TipoCodigoBarras getTipoCodigoBarras() {
    return TipoCodigoBarras.BOLETO_BANCARIO_CREDISIS_COM_REGISTRO;
  }

  @Override
  public List<String> getParametrosObrigatorios() {
    // These are the same two parameters that autenticar reads through getParametro.
    return List.of(
        ParametroGeralEnum.BOLETO_CREDISIS_URL_API.getValue(),
        ParametroGeralEnum.BOLETO_CREDISIS_TOKEN.getValue());
  }

  @Override
  public void beforeGenerateBoleto(final Bloqueto boleto) {
    // An existing nosso número is kept; a new one is generated only when the field is null, empty
    // or whitespace.
    if (StringUtils.isBlank(boleto.getNossoNumero())) {
      final CodigoBarrasDTO codigoBarrasDTO = this.generateNossoNumero(boleto);
      boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
    }
  }

  @Override
  public CodigoBarrasDTO generateNossoNumero(final Bloqueto boleto) {
    // Generation is delegated to the nosso número generator of this class's bar-code type,
    // BOLETO_BANCARIO_CREDISIS_COM_REGISTRO.
    final CodigoBarrasDTO codigoBarrasDTO = this.getTipoCodigoBarras().getNossoNumero().gerar(boleto);
    log.debug(
        "{} - Nosso número gerado: {}",
        INTEGRACAO_CREDISIS,
        codigoBarrasDTO.getNossoNumero());
    return codigoBarrasDTO;
  }

  /**
   * Success means the response is non-null and isErrosAusentes holds for its error list.
   */
  private boolean isResponseSuccess(final BoletoResponse response) {
    return Objects.nonNull(response) && isErrosAusentes(response.getErros());
  }

  private boolean isResponseSuccess(final BaixarBoletoResponse response) {
    return Objects.nonNull(response) && isErrosAusentes(response.getErros());
  }

  /**
   * A null Erros or a null item list counts as no errors, the same as an empty list. Only a list
   * with at least one Erro makes this false.
   */
  private boolean isErrosAusentes(final Erros erros) {
    return Optional.ofNullable(erros)
        .map(Erros::getItem)
        .map(List::isEmpty)
        .orElse(true);
  }

  /**
   * Called only after isResponseSuccess failed, so a non-null response here normally carries
   * errors.
   */
  private String getErrorResponse(final BoletoResponse response) {
    if (Objects.isNull(response)) {
      return "Retorno da integração boleto registrado Credisis inválido!";
    }

    return extrairMensagemErro(response.getErros());
  }

  private String getErrorResponse(final BaixarBoletoResponse response) {
    if (Objects.isNull(response)) {
      return "Retorno da integração de baixa/cancelamento Credisis inválido!";
    }

    return extrairMensagemErro(response.getErros());
  }

  /**
   * With items (code "E1", message "X") and (code "E2", message "Y"), the result is "Erro
   * retornado pela Credisis: E1 - X; E2 - Y". A null or empty list gives the generic
   * invalid-return text.
   */
  private String extrairMensagemErro(final Erros erros) {
    return Optional.ofNullable(erros)
        .map(Erros::getItem)
        .filter(items -> !items.isEmpty())
        .map(this::formatarErros)
        .map(mensagem -> String.format("Erro retornado pela Credisis: %s", mensagem))
        .orElse("Retorno da integração Credisis inválido!");
  }

  /**
   * Each Erro becomes "code - message", and entries are joined with "; ". A null code or message
   * appears as the text "null".
   */
  private String formatarErros(final List<Erro> erros) {
    return erros.stream()
        .map(erro -> erro.getCode() + " - " + erro.getMessage())
        .collect(Collectors.joining("; "));
  }

  /**
   * The checks run in order: boleto present, then a model with a convenio, then a registration
   * entity on that convenio. The first missing item throws its own exception.
   */
  private void validarBoleto(final Bloqueto boleto) {
    if (Objects.isNull(boleto)) {
      throw CredisisValidationException.boletoNaoInformado();
    }

    final Convenio convenio = Optional.ofNullable(boleto.getModeloBloqueto())
        .map(ModeloBoleto::getConvenio)
        .orElseThrow(ConvenioBancoValidationException::convenioNaoVinculadoAoModeloBloqueto);

    // The entity's value is not used; only its presence is required.
    Optional.ofNullable(convenio.getEntidadeRegistro())
        .orElseThrow(() -> ConvenioBancoValidationException.entidadeRegistroObrigatoria(convenio));
  }

  /**
   * registroOnline must be exactly Boolean.TRUE, so null counts the same as false.
   */
  private void validarBoletoParaCancelamento(final Bloqueto boleto) {
    if (!Boolean.TRUE.equals(boleto.getRegistroOnline())) {
      throw CredisisValidationException.boletoNaoRegistradoOnline();
    }

    if (StringUtils.isBlank(boleto.getNossoNumeroGeradoBanco())) {
      throw CredisisValidationException.idWebNaoInformado();
    }
  }

  /**
   * A blank idWeb leaves any existing nossoNumeroGeradoBanco unchanged rather than clearing it.
   */
  private void atualizarIdWebCredisis(final Bloqueto boleto, final TituloResponse tituloResponse) {
    if (StringUtils.isNotBlank(tituloResponse.getIdWeb())) {
      boleto.setNossoNumeroGeradoBanco(tituloResponse.getIdWeb());
    }
  }

  /**
   * This repeats the model-to-convenio lookup from validarBoleto but also requires a non-blank
   * convenio number. A missing model or convenio here also ends in numeroConvenioObrigatorio.
   */
  private String getNumeroConvenio(final Bloqueto boleto) {
    return Optional.ofNullable(boleto.getModeloBloqueto())
        .map(ModeloBoleto::getConvenio)
        .map(Convenio::getNumeroConvenio)
        .filter(StringUtils::isNotBlank)
        .orElseThrow(CredisisValidationException::numeroConvenioObrigatorio);
  }

  /**
   * Values are read for the tax module. A blank value becomes a 422 RestException that names the
   * enum constant, and both public methods rethrow it unchanged.
   */
  private String getParametro(final ParametroGeralEnum parametroGeralEnum) {
    final String valor = this.parametroGeralService.getParamValueAsString(
        parametroGeralEnum,
        ModuloEnum.MODULO_TRIBUTARIO.getValue());

    if (StringUtils.isBlank(valor)) {
      throw new RestException(
          HttpStatus.UNPROCESSABLE_ENTITY,
          String.format("O parâmetro %s não foi configurado.", parametroGeralEnum.name()));
    }

    return valor;
  }

  private void salvarIntegracaoBoletoPixLog(final IntegracaoBoletoPixLog integracaoBoletoPixLog) {
    // A failure to persist the log, also at commit, is only logged, so it never replaces the
    // boleto result or the exception already being thrown.
    try {
      // A new TransactionTemplate is built on each call from the shared manager and REQUIRES_NEW
      // definition. The save and its commit both happen inside execute.
      new TransactionTemplate(this.transactionManager, this.transactionDefinition).execute(status -> this.integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
    } catch (Exception ex) {
      log.error("{} - Erro ao salvar log de integração online", INTEGRACAO_CREDISIS, ex);
    }
  }

  /**
   * Arguments are evaluated in order: URL, then token, then convenio number. The first failure
   * throws, and because setUrlRequest runs only after this returns, the log then has no URL.
   */
  private CredisisAutenticacao autenticar(final Bloqueto boleto) {
    return new CredisisAutenticacao(
        this.getParametro(ParametroGeralEnum.BOLETO_CREDISIS_URL_API),
        this.getParametro(ParametroGeralEnum.BOLETO_CREDISIS_TOKEN),
        getNumeroConvenio(boleto));
  }

  /**
   * Groups the three values passed to each client call so they are read once per operation.
   */
  private record CredisisAutenticacao(String urlApi, String token, String convenio) {}
}
