/*
 * Wraps a petition lot's id in a DTO. The from method reads only getId, so the lot passed must not
 * be null.
 */
package br.com.ralronex.tributos.dto.documento.peticao;

import br.com.ralronex.tributos.domain.documento.peticao.LotePeticao;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Carries only the id of a petition lot.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LotePeticaoIdDTO {

    private Long id;

    public static LotePeticaoIdDTO from(LotePeticao lotePeticao) {
        return new LotePeticaoIdDTO(lotePeticao.getId());
    }

}
