/*
 * Carries the barcode, typeable line and nosso número check digit of an issued boleto.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.cresol;

import lombok.Data;

@Data
public class RetornoCresolDTO {

    private String codigoBarras;
    /**
     * linha digitavel do boleto
     */
    private String linhaDigitavel;
    private String dvNossoNumero;

}
