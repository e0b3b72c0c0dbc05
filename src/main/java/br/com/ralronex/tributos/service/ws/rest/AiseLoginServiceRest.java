package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ws.AiseLoginService;
import br.com.ralronex.tributos.ws.domain.LoginEnvioRest;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@CacheConfig(cacheNames = "loginRest")
public class AiseLoginServiceRest implements AiseLoginService {

  private static final Logger LOGGER = LoggerFactory.getLogger(AiseLoginServiceRest.class);

  private final RestTemplate restTemplate;
  private final TributosProperties tributosProperties;

  public AiseLoginServiceRest(RestTemplate restTemplate,
                              TributosProperties tributosProperties) {
    this.restTemplate = restTemplate;
    this.tributosProperties = tributosProperties;
  }

  /**
   * Cached per key from tenantCustomKeyGenerator, so the remote login and the log line happen only
   * on a cache miss. A cached token is reused as is, and no expiry is checked here.
   */
  @Override
  @Cacheable(keyGenerator = "tenantCustomKeyGenerator")
  public LoginRespostaRest login() {
    LOGGER.info("Efetuando login no webservice do Delphi");
    LoginEnvioRest loginEnvio =
        new LoginEnvioRest(tributosProperties.getAise().getWsUsername(),
            tributosProperties.getAise().getWsPassword());
    return restTemplate.postForObject(

        tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tauth/login",
        loginEnvio, LoginRespostaRest.class);
  }

  /**
   * this.login() bypasses the Spring proxy, so the login cache is not consulted here. The whole
   * header set, including usuario-aise, is cached under this method instead.
   */
  @Cacheable(keyGenerator = "tenantCustomKeyGenerator")
  public HttpHeaders getHttpAuthorizationHeaders() {
    var loginResposta = this.login();
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_JSON);
    headers.set("Authorization", "Bearer " + loginResposta.getIdToken());
    headers.set("usuario-aise", SecurityUtils.getUserAise());
    return headers;
  }
}
