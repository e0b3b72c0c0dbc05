package br.com.ralronex.tributos.dto.integracaoboleto.cef;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO para conter os dados necessários para a construção do Header HTTP para a CEF.
 * */

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DadosHeaderCef {

    /**
     * Token data used to build the CEF request headers.
     */
    private DadosTokenCef dadosTokenCef;

}
