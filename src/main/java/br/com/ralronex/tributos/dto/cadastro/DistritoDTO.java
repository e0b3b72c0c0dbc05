/*
 * Plain value object of three strings; Lombok adds accessors, both constructors and a builder.
 */
package br.com.ralronex.tributos.dto.cadastro;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DistritoDTO {
    /**
     * The identifier is a String here, unlike the Long ids of SetorDTO and SetorQuadraDTO.
     */
    private String id;
    private String distrito;
    private String descricao;
}
