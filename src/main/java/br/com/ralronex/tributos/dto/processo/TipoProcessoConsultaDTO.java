/*
 * Process type id and description nested in a lookup result; adapters leave it null when absent.
 */
package br.com.ralronex.tributos.dto.processo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TipoProcessoConsultaDTO {

    private Long id;
    private String descricao;
}
