/*
 * Holds fields for a main CNAE alongside figures labelled as totals and maxima over all CNAEs,
 * each tagged with a label through AutoCompleteDetail; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;

@Data
public class MobiliarioCnaeDTO {

    @AutoCompleteDetail(label = "Cnae principal")
    public Long codigo;

    /**
     * Start and end dates are kept as Strings, so no date format is enforced by this type.
     */
    @AutoCompleteDetail(label = "Data de início da atividade principal")
    public String datainicio;

    @AutoCompleteDetail(label = "Data final da atividade principal")
    public String datatermino;

    @AutoCompleteDetail(label = "Total de cnae's")
    public Long totalcnae;

    /**
     * Risk grade is a String here, unlike the Long graurisco in MobiliarioAtividadeDTO.
     */
    @AutoCompleteDetail(label = "Grau de risco da atividade principal")
    public String graurisco;

    @AutoCompleteDetail(label = "Valor base de cálculo da atividade principal")
    public Double valorbasecalculo;	

    @AutoCompleteDetail(label = "Maior grau de risco")
    public String maiorgraurisco;

    @AutoCompleteDetail(label = "Maior valor base de cálculo")
    public Double maiorvalorbasecalculo;

    @AutoCompleteDetail(label = "Classificacão do cnae")
    public Long classificacaoatividade;

    @AutoCompleteDetail(label = "Cnae possui vigilância sanitária")
    public Double possuivigilanciasanitaria;

}
