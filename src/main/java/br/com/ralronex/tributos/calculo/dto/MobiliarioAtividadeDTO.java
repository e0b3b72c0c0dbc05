/*
 * Holds three Long fields labelled as activity figures, each tagged through AutoCompleteDetail,
 * with Lombok @Data generating accessors and equality.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;

@Data
public class MobiliarioAtividadeDTO {

    @AutoCompleteDetail(label = "Atividade principal")
    public Long codigo;

    @AutoCompleteDetail(label = "Total de atividades")
    public Long totalatividade;

    @AutoCompleteDetail(label = "Grau de risco da atividade")
    public Long graurisco;

}
