/*
 * Holds a specific signature as an immutable value: builder or constructors only, getters and no
 * setters. Equality uses all four fields, while ordering uses only cargoDescricao.
 */
package br.com.ralronex.orcamento.client.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AssinaturaEspecificaDTO implements Comparable<AssinaturaEspecificaDTO> {

    private String nomePessoa;
    private String tipoDocumento;
    
    private String numeroDocumento;
    private String cargoDescricao;

    @Override
    public int compareTo(AssinaturaEspecificaDTO assinatura) {
        return this.cargoDescricao.compareTo(assinatura.getCargoDescricao());
    }

}
