/*
 * Holds one document linked to a project as a serializable Lombok data object, plus a derived key.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ProjetoDocumentoFintelSgoIntegracaoDTO implements Serializable {

    private Long entidade;

    private Long tipoDocumento;

    private Long documento;

    private Long exercicioDocumento;

    private LocalDate dataEmissaoDoc;

    private Long exercicioProjeto;

    private Long projeto;

    private String cancelado;

    /**
     * Joins six fields with hyphens; the order differs from the declaration order, with project
     * fields before the document ones, and the emission date and cancel flag are left out.
     */
    public String getId() {
        return String.format("%s-%s-%s-%s-%s-%s", entidade, exercicioProjeto,
                projeto, exercicioDocumento, tipoDocumento, documento);
    }
}
