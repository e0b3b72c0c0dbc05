/*
 * Mutable Lombok holder of receita, classificacao and idParcelamento; generated equals and
 * hashCode compare all three fields.
 */
package br.com.ralronex.tributos.dto.simam;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class AtualizacaoMonetariaDAParcelamentoReceitaDTO {

    private String receita, classificacao;
    private Long idParcelamento;

}
