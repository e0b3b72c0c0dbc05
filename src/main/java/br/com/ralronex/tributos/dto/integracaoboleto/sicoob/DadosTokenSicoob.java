/*
 * Holds a token request's scope, client id and operation kind as a mutable bean with
 * Lombok-generated accessors, builder and constructors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob;

import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DadosTokenSicoob{

    private String scope;

    private String clientId;

    private IntegracaoTokenOperation integracaoTokenOperation;
}
