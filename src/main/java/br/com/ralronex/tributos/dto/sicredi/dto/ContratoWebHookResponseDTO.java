/*
 * Mirrors the request DTO's fields and adds enviarIdTituloEmpresa, header and token; Lombok @Data
 * supplies accessors, equals, hashCode and toString, and the no-args constructor lets a JSON
 * mapper populate it.
 */
package br.com.ralronex.tributos.dto.sicredi.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ContratoWebHookResponseDTO {

    private String idContrato;
    private String cooperativa;
    private String posto;
    private String codBeneficiario;
    private List<String> eventos;
    private String url;
    private String urlStatus;
    private String contratoStatus;
    private String nomeResponsavel;
    private String email;
    private String telefone;
    private String enviarIdTituloEmpresa;
    private String header;
    private String token;
}
