/*
 * Describes a sector by a Long id and two strings, nesting a DistritoDTO so the district's data
 * travels with it.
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
public class SetorDTO {
    private Long id;
    private String setor;
    private String apelido;
    private DistritoDTO distrito;
}
