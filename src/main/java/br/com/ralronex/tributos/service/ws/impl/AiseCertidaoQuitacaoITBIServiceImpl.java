/*
 * Requests an ITBI payment clearance certificate from the SOAP web service. The call logs in and
 * converts the parameters with the injected mapper, then sets the user key from the login on the
 * request. It then sends the request and logs the reply. The reply's document number and retorno
 * go to AiseWebServiceHandler.checkDocumento before the reply itself is returned. The bean exists
 * only when the "rest" profile is not active.
 */
package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.tributos.params.CertidaoQuitacaoITBIParams;
import br.com.ralronex.tributos.service.CertidaoQuitacaoITBIService;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoQuitacaoITBIEnvio;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoQuitacaoITBIEnvioMapper;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoQuitacaoITBIResposta;
import br.com.ralronex.tributos.ws.domain.LoginResposta;
import br.com.ralronex.tributos.ws.util.AiseWebServiceHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.ws.client.core.WebServiceTemplate;

@Service
@Profile("!rest")
public class AiseCertidaoQuitacaoITBIServiceImpl implements CertidaoQuitacaoITBIService {

    private static final Logger LOG = LoggerFactory.getLogger(AiseCertidaoQuitacaoITBIServiceImpl.class);

    private final WebServiceTemplate aiseWebServiceTemplate;
    /**
     * Depends on the concrete AiseLoginServiceImpl rather than the AiseLoginService interface used
     * elsewhere.
     */
    private final AiseLoginServiceImpl aiseLoginService;
    private final GeraCertidaoQuitacaoITBIEnvioMapper geraCertidaoQuitacaoITBIEnvioMapper;

    public AiseCertidaoQuitacaoITBIServiceImpl(WebServiceTemplate aiseWebServiceTemplate,
                                               AiseLoginServiceImpl aiseLoginService,
                                               GeraCertidaoQuitacaoITBIEnvioMapper geraCertidaoQuitacaoITBIEnvioMapper) {
        this.aiseWebServiceTemplate = aiseWebServiceTemplate;
        this.aiseLoginService = aiseLoginService;
        this.geraCertidaoQuitacaoITBIEnvioMapper = geraCertidaoQuitacaoITBIEnvioMapper;
    }

    @Override
    public GeraCertidaoQuitacaoITBIResposta geraCertidaoQuitacaoITBI(CertidaoQuitacaoITBIParams params) {
        LoginResposta loginResposta = aiseLoginService.login();

        GeraCertidaoQuitacaoITBIEnvio wsParams = geraCertidaoQuitacaoITBIEnvioMapper.toGeraCertidaoQuitacaoITBIEnvio(params);
        // The mapper works only from the params, so the user key must be set here, after login and
        // before sending.
        wsParams.setUserKey(loginResposta.getUserKey());

        GeraCertidaoQuitacaoITBIResposta resposta =
                (GeraCertidaoQuitacaoITBIResposta) aiseWebServiceTemplate.marshalSendAndReceive(wsParams);

        LOG.debug("Resposta da geração de Certidão de Quitação {}", resposta);

        // The document is unboxed with longValue() before the check, so the response must carry a
        // document number.
        AiseWebServiceHandler.checkDocumento(resposta.getDocumento().longValue(), resposta.getRetorno());

        return resposta;
    }
}
