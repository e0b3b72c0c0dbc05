/*
 * Holds the issuing party of a boleto, identified by inscription type, inscription number and
 * name.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class EmissaoBoletoBBBeneficiario {
    /**
     * Value 2 for tipoInscricao when numeroInscricao holds a CNPJ.
     */
    @JsonIgnore
    public static Integer TIPO_INSCRICAO_CNPJ = 2;
    private Integer tipoInscricao;
    private String numeroInscricao;
    private String nome;
}
