/*
 * Maps one violation from an error response: the property, the reason and the value.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob;

import lombok.Data;

@Data
public class QrCodePixSicoobErroViolacoesDto {

    private String propriedade;
    private String razao;
    private String valor;

}
