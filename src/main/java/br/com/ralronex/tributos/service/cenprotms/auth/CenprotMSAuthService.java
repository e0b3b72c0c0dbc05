/*
 * Reads the CENPROTMS settings from the tax-module general parameters and uses them to
 * authenticate through a client that the caller supplies. The token is stored in a token manager
 * that the caller also supplies, so this service keeps no token of its own. obterTokenValido hands
 * back the manager's cached token while it is still valid and calls autenticar only otherwise.
 * autenticar builds the config, configures the client, sends the credentials, checks the response
 * and stores the token with its validity. Any failure on that path clears the manager's token and
 * is rethrown as EloValidationException carrying the original message.
 */
package br.com.ralronex.tributos.service.cenprotms.auth;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSConfigDTO;
import br.com.ralronex.tributos.integration.cenprotms.generated.AutenticarRequestData;
import br.com.ralronex.tributos.integration.cenprotms.generated.AutenticarResponseData;
import br.com.ralronex.tributos.integration.cenprotms.generated.StatusResponse;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.cenprotms.client.CenprotMSClient;
import br.com.ralronex.tributos.service.cenprotms.request.CenprotMSRequestBuilder;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Serviço responsável pela autenticação no CENPROTMS
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class CenprotMSAuthService {

    private final ParametroGeralService parametroGeralService;

    /**
     * Verifica se a integração CENPROTMS está habilitada
     */
    public boolean isCenprotMSHabilitado() {
        // The flag is read under MODULO_TRIBUTARIO, and CenprotMSService.isCenprotMSDisponivel
        // delegates straight to this method.
        return parametroGeralService.getParamValueAsBoolean(
            ParametroGeralEnum.CENPROTMS_HABILITADO, 
            ModuloEnum.MODULO_TRIBUTARIO.getValue()
        );
    }

    /**
     * Valida se o CENPROTMS está habilitado nos parâmetros
     */
    private void validateConfig() {
        if (!isCenprotMSHabilitado()) {
            throw new EloValidationException("CENPROTMS não está habilitado nos parâmetros do sistema");
        }
    }

    /**
     * Obtém configurações CENPROTMS dos parâmetros gerais
     */
    private CenprotMSConfigDTO getConfig() {
        // The flag check runs first, so a disabled integration fails before any URL, user or
        // password parameter is read.
        validateConfig();

        String modulo = ModuloEnum.MODULO_TRIBUTARIO.getValue();
        
        return CenprotMSConfigDTO.builder()
            .wsdlUrl(parametroGeralService.getParamValueAsString(
                ParametroGeralEnum.CENPROTMS_URL_WEBSERVICE, modulo))
            .usuario(parametroGeralService.getParamValueAsString(
                ParametroGeralEnum.CENPROTMS_USUARIO, modulo))
            .senha(parametroGeralService.getParamValueAsString(
                ParametroGeralEnum.CENPROTMS_SENHA, modulo))
            .apresentante(parametroGeralService.getParamValueAsString(
                ParametroGeralEnum.CENPROTMS_APRESENTANTE, modulo))
            .timeout(parametroGeralService.getParamValueAsInteger(
                ParametroGeralEnum.CENPROTMS_TIMEOUT, modulo))
            .build();
    }

    /**
     * Obtém token válido (reutiliza se possível, autentica se necessário)
     */
    public String obterTokenValido(CenprotMSClient client, CenprotMSTokenManager tokenManager) {
        // orElseGet calls autenticar only when the manager has no token or the token is inside the
        // manager's one-hour expiry buffer; orElse would authenticate on every call.
        return tokenManager.getValidToken()
            .orElseGet(() -> autenticar(client, tokenManager));
    }

    /**
     * Autentica no CENPROTMS e retorna o token
     * 
     * @param client Cliente CENPROTMS para fazer a autenticação
     * @param tokenManager Gerenciador de token
     * @return Token de autenticação
     * @throws EloValidationException se houver falha na autenticação
     */
    public String autenticar(CenprotMSClient client, CenprotMSTokenManager tokenManager) {
        try {
            // getConfig sits inside the try, so a disabled flag is also caught, clears the token
            // and gets the "Falha na autenticação" prefix.
            CenprotMSConfigDTO config = getConfig();
            
            log.debug("Iniciando autenticação CENPROTMS - Usuário: {}", config.getUsuario());

            // Configurar cliente
            client.configurar(config.getWsdlUrl(), config.getTimeout());

            // Preparar request de autenticação
            AutenticarRequestData credenciais = CenprotMSRequestBuilder.criarAutenticarRequest(config);

            // Fazer chamada de autenticação
            AutenticarResponseData response = client.getProtestoInterface().autenticar(credenciais);

            // Processar resposta
            return processarRespostaAutenticacao(response, config.getUsuario(), tokenManager);

        } catch (Exception e) {
            log.error("Erro na autenticação CENPROTMS", e);
            // Clearing the token means a later obterTokenValido cannot return an earlier token
            // after an authentication attempt has failed.
            tokenManager.clearToken();
            throw new EloValidationException("Falha na autenticação com CENPROTMS: " + e.getMessage());
        }
    }

    /**
     * Processa a resposta da autenticação
     */
    private String processarRespostaAutenticacao(
        AutenticarResponseData response, 
        String usuario, 
        CenprotMSTokenManager tokenManager
    ) {
        // Validar resposta
        validateResponse(response);

        String token = response.getToken();
        // setToken expects this value as "yyyy-MM-dd HH:mm:ss" and throws IllegalArgumentException
        // otherwise; autenticar catches that, clears the token and wraps the error.
        String validade = response.getValidade();

        // Armazenar token
        tokenManager.setToken(token, validade, usuario);

        log.info("Autenticação CENPROTMS realizada com sucesso");
        log.debug("Validade do token: {}", validade);

        return token;
    }

    /**
     * Valida a resposta da autenticação
     */
    private void validateResponse(AutenticarResponseData response) {
        if (response == null) {
            throw new EloValidationException("Resposta de autenticação inválida");
        }

        StatusResponse status = response.getResposta();
        // A null status block counts as success, and only an explicit false status is rejected.
        // For example, a false status with a null codigo and null mensagem produces "Autenticação
        // CENPROTMS negada []: Erro desconhecido".
        if (status != null && !status.isStatus()) {
            String codigo = status.getCodigo() != null ? status.getCodigo() : "";
            String mensagem = status.getMensagem() != null ? status.getMensagem() : "Erro desconhecido";
            
            throw new EloValidationException(
                String.format("Autenticação CENPROTMS negada [%s]: %s", codigo, mensagem)
            );
        }

        // A blank token is rejected even when the status reports success, because setToken would
        // quietly skip storing it while autenticar still returned it.
        if (response.getToken() == null || response.getToken().isBlank()) {
            throw new EloValidationException("Token não retornado pela autenticação CENPROTMS");
        }
    }
}
