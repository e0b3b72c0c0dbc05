/*
 * Requests an appraisal report from AISE when the "rest" profile is not active; the other three
 * operations are not supported and throw. geraLaudoAvaliacao logs in and builds the request from
 * the registration number, the login's userKey and the current exercise taken from
 * ExercicioService. It sends the request over the SOAP template and passes the returned document
 * to AiseWebServiceHandler for checking. The raw reply is then returned.
 */
package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.ParamGeraDebitoLaudoDTO;
import br.com.ralronex.tributos.dto.ValoresLaudoDTO;
import br.com.ralronex.tributos.service.ExercicioService;
import br.com.ralronex.tributos.service.LaudoAvaliacaoService;
import br.com.ralronex.tributos.ws.domain.GeraLaudoAvaliacaoEnvio;
import br.com.ralronex.tributos.ws.domain.GeraLaudoAvaliacaoResposta;
import br.com.ralronex.tributos.ws.domain.LoginResposta;
import br.com.ralronex.tributos.dto.GerarDebitoResponseDTO;
import br.com.ralronex.tributos.ws.util.AiseWebServiceHandler;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.ws.client.core.WebServiceTemplate;

@Service
@Profile("!rest")
public class AiseLaudoAvaliacaoServiceImpl implements LaudoAvaliacaoService {

    private final static Logger LOG = LoggerFactory.getLogger(AiseLaudoAvaliacaoServiceImpl.class);

    private final WebServiceTemplate aiseWebServiceTemplate;
    private final AiseLoginServiceImpl aiseLoginService;
    private final ExercicioService exercicioService;

    public AiseLaudoAvaliacaoServiceImpl(WebServiceTemplate aiseWebServiceTemplate, AiseLoginServiceImpl aiseLoginService, ExercicioService exercicioService) {
        this.aiseWebServiceTemplate = aiseWebServiceTemplate;
        this.aiseLoginService = aiseLoginService;
        this.exercicioService = exercicioService;
    }

    @Override
    public GeraLaudoAvaliacaoResposta geraLaudoAvaliacao(Long cadastroGeral) {
        // A login runs on every report request because the request must carry its userKey.
        LoginResposta loginResposta = aiseLoginService.login();
        // The exercise is resolved at call time from ExercicioService, not supplied by the caller,
        // and the reply is cast straight to GeraLaudoAvaliacaoResposta.
        GeraLaudoAvaliacaoResposta resposta = (GeraLaudoAvaliacaoResposta) aiseWebServiceTemplate
                .marshalSendAndReceive(new GeraLaudoAvaliacaoEnvio(cadastroGeral, loginResposta.getUserKey(), exercicioService.getExercicio()));
        // The reply's documento and retorno go to AiseWebServiceHandler.checkDocumento before the
        // debug log and the return; the reply object is returned as received, not mapped to a DTO.
        AiseWebServiceHandler.checkDocumento(resposta.getDocumento(), resposta.getRetorno());
        LOG.debug("Resposta da geração de laudo de avaliação {}", resposta);
        return resposta;
    }

    /**
     * <p>Operação não suportada nesta implementação.</p>
     */
    @Override
    public ValoresLaudoDTO calcularValorLaudo(List<Long> listCadastroGeral) {
        throw new UnsupportedOperationException("Unsupported Operation.");
    }

    /**
     * <p>Operação não suportada nesta implementação.</p>
     */
    @Override
    public GerarDebitoResponseDTO gerarDebito(ParamGeraDebitoLaudoDTO param) {
        throw new UnsupportedOperationException("Unsupported Operation.");
    }

    @Override
    public List<DocumentoDTO> gerarDocumentoLoteLaudoAvaliacao(List<DocumentoDTO> listCadastro) {
        // Throws without reading listCadastro, so no login or service call happens.
        throw new UnsupportedOperationException("Unsupported Operation.");
    }
}
