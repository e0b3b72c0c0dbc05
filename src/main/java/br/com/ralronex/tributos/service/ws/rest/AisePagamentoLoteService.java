package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.tributos.config.HttpEntityFactory;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.dto.pagamento.AiseImportacaoArquivoRetornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.AiseImportacaoArquivoRetornoPagamentoResultDTO;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Serviços de pagamento em lote prestados pela Aise.
 *
 */
@Service
public class AisePagamentoLoteService {

  private final RestTemplate restTemplate;
  private final TributosProperties tributosProperties;
  private final AiseLoginServiceRest aiseLoginServiceRest;

  public AisePagamentoLoteService(RestTemplate restTemplate,
                                  TributosProperties tributosProperties,
                                  AiseLoginServiceRest aiseLoginServiceRest) {
    this.restTemplate = restTemplate;
    this.tributosProperties = tributosProperties;
    this.aiseLoginServiceRest = aiseLoginServiceRest;
  }

  /**
   * Chama o método de importar arquivo retorno do pagamento no AISE.
   *
   * @param arquivoRetornoPagamentoAiseDTO DTO utilizado para enviar os dados necessários ao AISE
   *                                       para realizar a importação da baixa de pagamento.
   * @return Retorna o resultado da execução..
   */
  public AiseImportacaoArquivoRetornoPagamentoResultDTO aiseImportarArquivoRetorno(
      AiseImportacaoArquivoRetornoPagamentoDTO arquivoRetornoPagamentoAiseDTO) {

    // The shared headers also carry usuario-aise, unlike the services that build their own headers
    // from login().
    HttpHeaders headers = aiseLoginServiceRest.getHttpAuthorizationHeaders();

    // The trailing slash is part of the path that is sent. The result is taken from the response
    // body.
    return restTemplate
        .exchange(
            tributosProperties.getAise().getWsBaseUrl()
                + "/datasnap/rest/tpagamentos/ImportarArquivoBancario/",
            HttpMethod.POST,
            HttpEntityFactory.createHttpEntity(arquivoRetornoPagamentoAiseDTO, headers),
            AiseImportacaoArquivoRetornoPagamentoResultDTO.class)
        .getBody();
  }
}
