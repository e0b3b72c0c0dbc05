/*
 * Holds one value as text, tagged both by a CampoCibEnum constant and by a dynamic-field
 * description; Lombok generates accessors, equals/hashCode and constructors.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.enums.CampoCibEnum;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CibCampoVinculoValorDTO {
    private CampoCibEnum campoCib;
    private String descricaoCampoDinamico;
    private String valor;
}
