/*
 * Builds the request that registers a webhook for a documento. The static factory sets fixed
 * layout, registration-type and notice-type codes, and takes the document, the delivery URL and
 * the webhook flag from the caller.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WebHookBradescoRequestDTO {

    /**
     * Fixed codes written into every request made by from; the builder and setters can still set
     * other values.
     */
    private static final String WEBHOOK_VERSAO_LAYOUT = "1";
    private static final String WEBHOOK_TIPO_CADASTRO = "I";
    private static final String WEBHOOK_AVISO_PAGAMENTO = "1";

    private DocumentoBradescoDTO documento;
    private String versaoLayout;
    private String tipoCadastro;
    private String utilizaWebhook;
    private String urlEnvio;
    private String tipoAviso;

    public static WebHookBradescoRequestDTO from (DocumentoBradescoDTO documentoBradescoDTO,
                                                  String urlRecebimento,
                                                  String utilizaWebhook) {
        return WebHookBradescoRequestDTO.builder()
                .documento(documentoBradescoDTO)
                .versaoLayout(WEBHOOK_VERSAO_LAYOUT)
                .tipoCadastro(WEBHOOK_TIPO_CADASTRO)
                .utilizaWebhook(utilizaWebhook)
                .urlEnvio(urlRecebimento)
                .tipoAviso(WEBHOOK_AVISO_PAGAMENTO)
                .build();
    }

}
