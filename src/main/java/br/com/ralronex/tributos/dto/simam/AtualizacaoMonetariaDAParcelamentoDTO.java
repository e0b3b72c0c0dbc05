/*
 * Mutable Lombok holder of an idParcelamento, three String codes, a date, an update-type id and a
 * BigDecimal value; generated equals and hashCode cover every field.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class AtualizacaoMonetariaDAParcelamentoDTO {

    private Long idTipoAtualizacaoCredito;
    private LocalDate dtAtualizacao;
    private String receitaPrincipal, receita, classificacao;
    private Long idParcelamento;
    private BigDecimal vlAtualizacao;

}
