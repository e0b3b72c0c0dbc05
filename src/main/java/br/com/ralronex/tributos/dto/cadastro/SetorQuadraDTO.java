/*
 * Nests a SetorDTO, which in turn nests a DistritoDTO, so one instance carries the whole chain of
 * block, sector and district.
 */
package br.com.ralronex.tributos.dto.cadastro;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SetorQuadraDTO {
    private Long id;
    private SetorDTO setor;
    private String quadra;
    private String observacao;
    /**
     * Boxed Boolean, so it may be null as well as true or false.
     */
    private Boolean aprovada;
    private String quadraFiscal;
}
