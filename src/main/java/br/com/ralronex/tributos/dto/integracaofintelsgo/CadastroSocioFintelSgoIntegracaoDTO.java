/*
 * Lombok @Data generates accessors, equals, hashCode and toString for a registration key and its
 * list of partner entries.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CadastroSocioFintelSgoIntegracaoDTO implements Serializable {
    private Long tipoCadastro;
    private Long cadastroGeral;
    private List<SocioFintelSgoIntegracaoDTO> socios;
}
