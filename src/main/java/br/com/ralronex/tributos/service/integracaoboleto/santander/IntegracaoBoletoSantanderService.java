/*
 * Creates Pix charges for a Bloqueto with the bank code Banco.CODIGO_SANTANDER, relying on the
 * inherited IntegracaoBoleto support for tokens, parameters, certificate HTTP clients and log
 * saving. generateQrCodePix gives the boleto a new txid and reads URLs and OAuth credentials from
 * general parameters. It takes the entity's certificate from ParametroPix, gets a token using the
 * body built by authBodyBuilder, and PUTs the charge to <url>/cob/<txid>. geraPixCopiaECola turns
 * the response into copy-and-paste Pix text by joining fixed segments with length-prefixed values
 * from the tenant, the amount and the returned location, then appending a CRC. Each call records
 * its request and its response or error in an IntegracaoBoletoPixLog, which the finally block
 * saves.
 */
package br.com.ralronex.tributos.service.integracaoboleto.santander;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.DadosCertificadoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.DadosIntegracaoOauth;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.santander.QrCodePixSantanderRequestDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.santander.QrCodePixSantanderResponseDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.TipoIntegracaoToken;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoleto;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPix;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoTokenService;
import br.com.ralronex.tributos.util.AmbienteUtils;
import br.com.ralronex.tributos.util.StringUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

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
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Service
@Slf4j
public class IntegracaoBoletoSantanderService extends IntegracaoBoleto implements IntegracaoPix {

  private static final String AUTHORIZATION = "Authorization";
  private static final String BEARER = "Bearer %s";

  private final ParametroPixRepository parametroPixRepository;
  /**
   * Serialises the request and response DTOs into the log record.
   */
  private final ObjectMapper mapper;
  /**
   * Read by the two length helpers to tell the "oxy" environment from the others.
   */
  private final ConfigurableEnvironment configurableEnvironment;

  public IntegracaoBoletoSantanderService(final List<IntegracaoTokenService> integracaoTokenServices,
                                          final ParametroGeralService parametroGeralService,
                                          final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository,
                                          final PlatformTransactionManager transactionManager,
                                          final ParametroPixRepository parametroPixRepository,
                                          final ObjectMapper mapper,
                                          final ConfigurableEnvironment configurableEnvironment) {
    // The superclass gets a definition with REQUIRES_NEW propagation, which in Spring runs a
    // transaction independently of any transaction the caller already has open.
    super(integracaoTokenServices,
          parametroGeralService,
          integracaoBoletoPixLogRepository,
          transactionManager,
          new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW));
    this.parametroPixRepository = parametroPixRepository;
    this.mapper = mapper;
    this.configurableEnvironment = configurableEnvironment;
  }

  // ********
  // IntegracaoPix
  // ********
  @Override
  public IntegracaoPixResponseDTO generateQrCodePix(Bloqueto boleto) {
    // Created before the try so the finally block has a log to save even when the boleto is null
    // or a parameter lookup fails.
    IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_PIX);

    try {
      if (Objects.isNull(boleto)) {
        throw new EloValidationException("Boleto não informado para a integração pix.");
      }

      // Overwrites any txid the boleto already had, and the passed-in object stays changed even if
      // the call later fails.
      boleto.setTxidPix(boleto.generateTxIdPix());

      String url = getParametro(ParametroGeralEnum.BOLETO_SANTANDER_API_PIX_URL);
      String oauthUrl = getParametro(ParametroGeralEnum.BOLETO_SANTANDER_OAUTH_URL);
      String clienId = getParametro(ParametroGeralEnum.BOLETO_SANTANDER_CLIENTID);
      String clientSecret = getParametro(ParametroGeralEnum.BOLETO_SANTANDER_CLIENTSECRET);

      // Example: with url "base/v2" and txid "T1", the charge goes to "base/v2/cob/T1".
      String finalUrl = url.concat(String.format("/cob/%s", boleto.getTxidPix()));

      DadosIntegracaoOauth dadosOauth = DadosIntegracaoOauth.builder()
        .oauthUrl(oauthUrl)
        .clientId(clienId)
        .clientSecret(clientSecret)
        .build();

      ParametroPix parametroPix = parametroPixRepository.getByEntidade(boleto.getEntidade());

      // Null when the entity has no ParametroPix or that record holds no certificate; the null is
      // then passed as is to the token call and to getHttpClientTemplate.
      DadosCertificadoDTO certificadoSantander = Optional.ofNullable(parametroPix)
        .map(ParametroPix::getCertificadoSantander)
        .map(DadosCertificadoDTO::from)
        .orElse(null);

      QrCodePixSantanderRequestDTO dto = QrCodePixSantanderRequestDTO.from(boleto);
      HttpHeaders headers = new HttpHeaders();

      // Gera token
      String token = getAccessToken(
        getCodigoBanco(),
        IntegracaoTokenOperation.BOLETO,
        dadosOauth,
        certificadoSantander,
        authBodyBuilder(dadosOauth),
        TipoIntegracaoToken.DEFAULT.name()
      );

      headers.set(AUTHORIZATION, String.format(BEARER, token));

      headers.set(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE);

      HttpEntity<QrCodePixSantanderRequestDTO> requestEntity = new HttpEntity<>(dto, headers);

      // Request details are stored before the exchange so a failed call still leaves them in the
      // saved log.
      integracaoBoletoPixLog.setBloqueto(boleto.getId());
      integracaoBoletoPixLog.setTxid(boleto.getTxidPix());
      integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(dto));
      integracaoBoletoPixLog.setUrlRequest(finalUrl);
      integracaoBoletoPixLog.setHttpMethod(HttpMethod.PUT);

      // The same certificate data used to obtain the token also configures the client that sends
      // the PUT.
      QrCodePixSantanderResponseDTO response = getHttpClientTemplate(certificadoSantander)
        .exchange(
          finalUrl,
          HttpMethod.PUT,
          requestEntity,
          QrCodePixSantanderResponseDTO.class
        ).getBody();

      // A null body makes the method return null and leaves no response JSON in the log, but the
      // finally block still saves the log.
      if (!Objects.nonNull(response)) {
        return null;
      }

      integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));

      IntegracaoPixResponseDTO resultDto = new IntegracaoPixResponseDTO();
      // The tenant supplies the receiver and city, the response's original value the amount, and
      // its location the location segment.
      resultDto.setTextoQrCode(
        geraPixCopiaECola(
          AmbienteUtils.getTenant(),
          response.getValor().getOriginal(),
          response.getLocation()
        )
      );
      resultDto.setTxid(response.getTxid());

      return resultDto;
    } catch (RestException ex) {
      integracaoBoletoPixLog.setDescricaoErro(ex.getMessage());
      throw new RestException(ex.getStatus(), ex.getMessage(), ex);
    } catch (Exception e) {
      integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
      throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
    } finally {
      salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
    }
  }
  
  // ********
  // Implementação
  // ********
  
  @Override
  public Long getCodigoBanco() {
    return Banco.CODIGO_SANTANDER;
  }
  
  @Override
  protected MultiValueMap<String, String> authBodyBuilder(DadosIntegracaoOauth dadosOauth) {
    MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
    body.add("grant_type", "client_credentials");
    body.add("client_id", dadosOauth.getClientId());
    body.add("client_secret", dadosOauth.getClientSecret());
    return body;
  }
  
  // ********
  // Pix copia e cola
  // ********
  
  
  private String geraPixCopiaECola(String tenant, String valor, String location) {
    StringBuilder urlBuilder = new StringBuilder("00020101021226");
    urlBuilder.append(obterTamanhoTotalLocation());
    urlBuilder.append("0014br.gov.bcb.pix25");
    urlBuilder.append(obterTamanhoLocation());
    urlBuilder.append(location);
    urlBuilder.append("52040000530398654");
    adicionarValor(urlBuilder, valor);
    urlBuilder.append("5802BR59");
    adicionarRecebedor(urlBuilder, tenant);
    urlBuilder.append("60");
    adicionarCidade(urlBuilder, tenant);
    urlBuilder.append("62070503***");
    urlBuilder.append("6304");
    adicionarCrc(urlBuilder);
    
    return urlBuilder.toString();
  }
  
  /**
   * These fixed strings are picked by environment, not computed from location. In both this helper
   * and the next one, the value used outside "oxy" is 2 larger.
   */
  private String obterTamanhoTotalLocation() {
    return AmbienteUtils.getAmbiente(configurableEnvironment).equals("oxy") ? "85" : "87";
  }
  
  private String obterTamanhoLocation() {
    return AmbienteUtils.getAmbiente(configurableEnvironment).equals("oxy") ? "63" : "65";
  }
  
  /**
   * Example: valor "150.00" has 6 characters, so "06150.00" is appended.
   */
  private void adicionarValor(StringBuilder urlBuilder, String valor) {
    urlBuilder.append(String.format("%02d", valor.length()));
    urlBuilder.append(valor);
  }
  
  /**
   * The receiver is "PREFEITURA " followed by the tenant in upper case without accents, and
   * anything over 25 characters is cut to its first 24. Since the 11-character prefix is always
   * present, the length is always between 11 and 25, so the unpadded length appended here always
   * has two digits. Example: tenant "abc" appends "14PREFEITURA ABC".
   */
  private void adicionarRecebedor(StringBuilder urlBuilder, String tenant) {
    String cidade = StringUtils.retiraAcentos(tenant.toUpperCase());
    String recebedor = "PREFEITURA " + cidade;
    String recebedorFinal = recebedor.length() > 25 ? recebedor.substring(0, 24) : recebedor;
    urlBuilder.append(recebedorFinal.length());
    urlBuilder.append(recebedorFinal);
  }
  
  /**
   * Normalised the same way as the receiver, and names over 15 characters are cut to their first
   * 14. Example: "ABCDEFGHIJKLMNOPQ" (17 characters) becomes "14ABCDEFGHIJKLMN". An empty tenant
   * appends only "00".
   */
  private void adicionarCidade(StringBuilder urlBuilder, String tenant) {
    String cidade = StringUtils.retiraAcentos(tenant.toUpperCase());
    String cidadeFinal = cidade.length() > 15 ? cidade.substring(0, 14) : cidade;
    urlBuilder.append(String.format("%02d", cidadeFinal.length()));
    urlBuilder.append(cidadeFinal);
  }
  
  /**
   * The inherited calculateCRC16CCITT runs over the bytes of the whole text built so far,
   * including the trailing "6304". Its result is appended as four uppercase hex digits, padded
   * with zeros.
   */
  private void adicionarCrc(StringBuilder urlBuilder) {
    String crc = String.format("%04X", calculateCRC16CCITT(urlBuilder.toString().getBytes()));
    urlBuilder.append(crc);
  }
  
}
