/*
 * Copies the five fields of one ComunicadoCadastroNotificacaoEmail into a Lombok data object,
 * getter to setter, with no conversion; ComunicadoCadastroDto uses it for the last entry of its
 * notification list.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ComunicadoCadastroNotificacaoEmail;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ComunicadoCadastroNotificacaoEmailDTO {

    private String emailDestinatario;
    private String conteudo;
    private LocalDateTime dataEnvioEmail;
    private Boolean enviado;
    private String descricaoErro;

    /**
     * The argument must be non-null; each value, including a null enviado, passes through
     * unchanged.
     */
    public static ComunicadoCadastroNotificacaoEmailDTO from(ComunicadoCadastroNotificacaoEmail comunicadoCadastroNotificacaoEmail) {
        ComunicadoCadastroNotificacaoEmailDTO dto = new ComunicadoCadastroNotificacaoEmailDTO();

        dto.setEmailDestinatario(comunicadoCadastroNotificacaoEmail.getEmailDestinatario());
        dto.setConteudo(comunicadoCadastroNotificacaoEmail.getConteudo());
        dto.setDataEnvioEmail(comunicadoCadastroNotificacaoEmail.getDataEnvioEmail());
        dto.setEnviado(comunicadoCadastroNotificacaoEmail.getEnviado());
        dto.setDescricaoErro(comunicadoCadastroNotificacaoEmail.getDescricaoErro());

        return dto;
    }

}
