/*
 * Holds a webhook registration response: the flag, the delivery URL, the update timestamp as text
 * and a list of error entries.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class WebHookResponseBradescoDTO implements Serializable {
    private String utilizaWebhook;
    private String urlEnvio;
    private String datahoraAtualizacao;
    private List<WebHookErrosResponseBradescoDTO> listaErros;

}
