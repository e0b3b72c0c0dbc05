/*
 * Bundles a message with a communication id, entity, exercise and the list of sequence entries.
 * Lombok generates its accessors and equality methods.
 */
package br.com.ralronex.tributos.dto.simam;

import br.com.ralronex.tributos.dto.ComunicadoCadastroAdminDTO;

import java.util.List;

import lombok.Data;

@Data
public class NotificacaoComunicadoContribuinteDTO {

    private String mensagem;
    private Long idComunicado;
    private Long entidade;
    private Long exercicio;
    private List<ComunicadoCadastroAdminDTO> sequencias;

}
