/*
 * Requests a certificate (certidão) from the remote REST service. When a register number is given,
 * it first confirms that register exists locally. It then logs in for a bearer token, converts the
 * parameters with CertidaoParamsToGeraCertidaoEnvio, posts them, and returns the response body as
 * received.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.params.CertidaoParams;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoEnvio;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoResposta;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;
import br.com.ralronex.tributos.ws.function.CertidaoParamsToGeraCertidaoEnvio;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@AllArgsConstructor
@Slf4j
public class AiseCertidaoServiceRest  {

    private final RestTemplate restTemplate;
    private final TributosProperties tributosProperties;
    private final AiseLoginServiceRest aiseLoginServiceRest;
    private final CadastroGeralService cadastroGeralService;

    public GeraCertidaoResposta geraCertidao(CertidaoParams params) {
        log.debug("Executando geração certidão via WebService com os parâmetros {}", params);

        // The existence check runs only when cadastroGeral is set; tipoCadastro is then read
        // through its long value, so such params need a tipoCadastro too.
        if (params.getCadastroGeral() != null &&
                !cadastroGeralService.exists(TipoCadastro.fromValue(params.getTipoCadastro().longValue()), params.getCadastroGeral())) {
            // An absent register fails here, before login or any remote call.
            throw new CadastroNaoEncontradoException(TipoCadastro.fromValue(params.getTipoCadastro().longValue()),
                    params.getCadastroGeral());
        }

        final LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
        // Builds the same JSON and bearer headers that the other services build through their
        // getHttpHeaders helpers.
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + loginResposta.getIdToken());

        // A new converter is created per call; it maps the local params into the remote request
        // shape.
        CertidaoParamsToGeraCertidaoEnvio toGeraCertidaoEnvio = new CertidaoParamsToGeraCertidaoEnvio();
        GeraCertidaoEnvio wsParams = toGeraCertidaoEnvio.apply(params);

        final HttpEntity<GeraCertidaoEnvio> entity = new HttpEntity<>(wsParams, headers);

        final ResponseEntity<GeraCertidaoResposta> response = restTemplate.exchange(
                tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tcertidao/gerar/", HttpMethod.POST,
                entity, GeraCertidaoResposta.class);

        return response.getBody();
    }
}
