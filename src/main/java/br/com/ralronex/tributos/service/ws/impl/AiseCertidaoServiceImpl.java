/*
 * Generates a certificate through the SOAP web service after checking that any given cadastro
 * exists locally. Validation runs before login, so an unknown cadastro fails without contacting
 * the service. The params are converted to a GeraCertidaoEnvio, the login's user key is added, and
 * the request is sent. The response's document and retorno are passed to
 * AiseWebServiceHandler.checkDocumento. Active only outside the "rest" profile.
 */
package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.params.CertidaoParams;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CertidaoService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoEnvio;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoResposta;
import br.com.ralronex.tributos.ws.function.CertidaoParamsToGeraCertidaoEnvio;
import br.com.ralronex.tributos.ws.util.AiseWebServiceHandler;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.ws.client.core.WebServiceTemplate;

@Service
@Profile("!rest")
public class AiseCertidaoServiceImpl implements CertidaoService {

    private final WebServiceTemplate aiseWebServiceTemplate;
    private final AiseLoginServiceImpl aiseLoginService;
    private final CadastroGeralService cadastroGeralService;


    public AiseCertidaoServiceImpl(WebServiceTemplate aiseWebServiceTemplate, AiseLoginServiceImpl aiseLoginService,
                                   CadastroGeralService cadastroGeralService) {
        this.aiseWebServiceTemplate = aiseWebServiceTemplate;
        this.aiseLoginService = aiseLoginService;
        this.cadastroGeralService = cadastroGeralService;
    }

    @Override
    public GeraCertidaoResposta geraCertidao(CertidaoParams params) {

        validaCadastroGeral(params);
        // A new converter is built on each call instead of being injected.
        CertidaoParamsToGeraCertidaoEnvio toGeraCertidaoEnvio = new CertidaoParamsToGeraCertidaoEnvio();

        GeraCertidaoEnvio wsParams = toGeraCertidaoEnvio.apply(params);
        wsParams.setUserKey(aiseLoginService.login().getUserKey());

        GeraCertidaoResposta resposta =
                (GeraCertidaoResposta)aiseWebServiceTemplate.marshalSendAndReceive(wsParams);

        AiseWebServiceHandler.checkDocumento(resposta.getDocumento(), resposta.getRetorno());

        return resposta;
    }

    /**
     * With no cadastroGeral there is nothing to check and the request goes on. When one is given,
     * tipoCadastro must be non-null, since its long value picks the TipoCadastro. A missing record
     * throws CadastroNaoEncontradoException with that type and number.
     */
    private void validaCadastroGeral(CertidaoParams params) {
        if(params.getCadastroGeral() != null &&
                !cadastroGeralService.exists(TipoCadastro.fromValue(params.getTipoCadastro().longValue()) ,params.getCadastroGeral()) ) {
            throw new CadastroNaoEncontradoException(TipoCadastro.fromValue(params.getTipoCadastro().longValue()), params.getCadastroGeral());
        }
    }
}
