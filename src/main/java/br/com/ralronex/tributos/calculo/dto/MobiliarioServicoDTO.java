/*
 * Holds the main service's code, rates, calculation base, period and type, plus the service count.
 * Each public field carries an autocomplete label, but the class names no table.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;

@Data
public class MobiliarioServicoDTO {

    @AutoCompleteDetail(label = "Serviço principal")
    public Long codigo;
    @AutoCompleteDetail(label = "Total de serviços")
    public Long totalservicos;
    @AutoCompleteDetail(label = "Alíquota do serviço principal")
    public Double aliquota;
    @AutoCompleteDetail(label = "Alíquota homologada do serviço principal")
    public Double aliquotahomologada;
    /**
     * Expected to hold F, H or E, as the label lists.
     */
    @AutoCompleteDetail(label = "Base de cálculo (F/H/E) do serviço principal")
    public String basecalculo;
    /**
     * M or A, per the label.
     */
    @AutoCompleteDetail(label = "Periodicidade do cálculo (M/A)")
    public String periodo;
    @AutoCompleteDetail(label = "Tipo serviço principal")
    public String tiposervico;

}
