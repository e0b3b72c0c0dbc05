/*
 * Exposes a lookup of the webhook certificate key set for an agreement id by passing the id to
 * IntegracaoPixPagoContext and returning its response unchanged.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.dto.integracaoboleto.cef.CefJwksResponseDTO;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ConsultaCertificadoWebhookService {

    private final IntegracaoPixPagoContext integracaoPixPagoContext;

    public CefJwksResponseDTO consultarCertificadoJwks(Long idConvenio) {
        return integracaoPixPagoContext.consultarCertificadosWebHook(idConvenio);
    }

}
