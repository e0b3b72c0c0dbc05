/*
 * Copies a CadastroGeralMemoria's tipoCadastro and cadastroGeral into a Lombok @Data DTO.
 */
package br.com.ralronex.tributos.dto.memoria;

import br.com.ralronex.tributos.domain.memoria.CadastroGeralMemoria;

import lombok.Data;

@Data
public class CadastroGeralMemoriaDTO {

    private Long tipoCadastro;
    private Long cadastroGeral;

    /**
     * The entity must be non-null, and no other entity field is carried over.
     */
    public static CadastroGeralMemoriaDTO from(CadastroGeralMemoria entity) {
        var dto = new CadastroGeralMemoriaDTO();
        dto.setTipoCadastro(entity.getTipoCadastro());
        dto.setCadastroGeral(entity.getCadastroGeral());
        return dto;
    }
}
