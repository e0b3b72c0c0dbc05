/*
 * Paid-Pix response that pairs its parameters block with the list of returned Pix entries.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import java.util.List;

import lombok.Data;

@Data
public class BradescoPixPagoResponseDTO {

    private BradescoPixPagoParametrosDTO parametros;
    private List<BradescoPixPagoDTO> pix;

}
