/*
 * Turns a bank webhook on or off for a payment agreement, sending each supported webhook type to
 * its integration; only PIX_PAGO is supported, via IntegracaoPixPagoContext.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.WebhookBancario;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixPagoContext;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WebhookService {

    private final IntegracaoPixPagoContext integracaoPixPagoContext;

    @Autowired
    public WebhookService(IntegracaoPixPagoContext integracaoPixPagoContext) {
        this.integracaoPixPagoContext = integracaoPixPagoContext;
    }

    public void toggleWebhook(Long idConvenio, WebhookBancario webhook) {
        if (Objects.isNull(webhook)) {
            // A null webhook is rejected up front, since switching on a null enum would throw.
            throw new EloValidationException("Nenhum webhook selecionado.");
        }
        switch (webhook) {
            case PIX_PAGO:
                integracaoPixPagoContext.togglePixBoletoPagoWebhook(idConvenio);
                break;
            // Any other webhook value is rejected with a validation error instead of being
            // ignored.
            default:
                throw new EloValidationException("Não implementado o webhook.");
        }
    }
}
