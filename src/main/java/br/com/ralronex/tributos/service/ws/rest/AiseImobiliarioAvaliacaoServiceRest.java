package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.tributos.config.HttpEntityFactory;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.ValoresAvaliacaoImobiliarioDTO;
import br.com.ralronex.tributos.params.ImobiliarioSegmentoParams;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ImobiliarioAvaliacaoValoresService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Implementação do serviço de ImobiliarioAvaliacaoValores através do webservice rest da AISE.
 *
 */
@Service
@Profile("onpremise")
public class AiseImobiliarioAvaliacaoServiceRest implements ImobiliarioAvaliacaoValoresService {

  private final AiseLoginServiceRest aiseLoginServiceRest;
  private final CadastroGeralService cadastroGeralService;
  private final RestTemplate restTemplate;
  private final TributosProperties tributosProperties;

  public AiseImobiliarioAvaliacaoServiceRest(AiseLoginServiceRest aiseLoginServiceRest,
                                             CadastroGeralService cadastroGeralService,
                                             RestTemplate restTemplate,
                                             TributosProperties tributosProperties) {
    this.aiseLoginServiceRest = aiseLoginServiceRest;
    this.cadastroGeralService = cadastroGeralService;
    this.restTemplate = restTemplate;
    this.tributosProperties = tributosProperties;
  }

  /**
   * Looks up the registration locally before calling AISE. An unknown registration throws
   * CadastroNaoEncontradoException and makes no remote call.
   */
  @Override
  public ValoresAvaliacaoImobiliarioDTO calcularValoresAvaliacao(Long tipoCadastro,
                                                                 Long cadastroGeral) {
    return cadastroGeralService.findByTipoCadastroAndCadastroGeral(
        TipoCadastro.fromValue(tipoCadastro), cadastroGeral)
        .map((cadastro -> getValoresItbiAise(tipoCadastro, cadastroGeral)))
        .orElseThrow(
            () -> new CadastroNaoEncontradoException(TipoCadastro.fromValue(tipoCadastro),
                cadastroGeral));
  }

  /**
   * Asks AISE for the assessment values of one registration. It takes the token from login(),
   * which is called through the injected bean, so its cache applies.
   */
  private ValoresAvaliacaoImobiliarioDTO getValoresItbiAise(Long tipoCadastro, Long cadastroGeral) {
    LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_JSON);
    headers.set("Authorization", "Bearer " + loginResposta.getIdToken());

    // Both ids go into the path, giving e.g. ".../calcularvaloresavaliacao/1/42" for tipoCadastro
    // 1 and cadastroGeral 42.
    return restTemplate
        .exchange(
            String.format("%s/datasnap/rest/timobiliario/calcularvaloresavaliacao/%d/%d",
                tributosProperties
                    .getAise().getWsBaseUrl(), tipoCadastro, cadastroGeral), HttpMethod.GET,
            HttpEntityFactory.createHttpEntity("", headers), ValoresAvaliacaoImobiliarioDTO.class)
        .getBody();
  }

  /**
   * Calls the single-registration version once per id, so each id costs one local lookup and one
   * AISE request.
   */
  @Override
  public Map<Long, ValoresAvaliacaoImobiliarioDTO> calcularValoresAvaliacao(Long tipoCadastro,
                                                                            List<Long> cadastrosGerais) {
    // LinkedHashMap keeps the input order. A repeated id is requested again and its later result
    // replaces the earlier one. An empty list gives an empty map.
    Map<Long, ValoresAvaliacaoImobiliarioDTO> valoresPorCadastro = new LinkedHashMap<>();

    // The first unknown registration throws and discards every value already collected.
    for (Long cadastroGeral : cadastrosGerais) {
      valoresPorCadastro.put(cadastroGeral, calcularValoresAvaliacao(tipoCadastro, cadastroGeral));
    }

    return valoresPorCadastro;
  }

  /**
   * Sends the whole segment as the JSON body of a POST.
   */
  @Override
  public ValoresAvaliacaoImobiliarioDTO calcularValoresSegmento(ImobiliarioSegmentoParams segmento) {
    LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_JSON);
    headers.set("Authorization", "Bearer " + loginResposta.getIdToken());

    return restTemplate
        .exchange(
            String.format("%s/datasnap/rest/timobiliario/calcularvaloressegmento", tributosProperties
                .getAise().getWsBaseUrl()), HttpMethod.POST,
            HttpEntityFactory.createHttpEntity(segmento, headers),
            ValoresAvaliacaoImobiliarioDTO.class).getBody();
  }

}
