/*
 * Lists exemption fields for table tribisencao, each paired through AutoCompleteDetail with a
 * display label: the exemption code and whether tax or fee is exempt.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;

@Data
@AutoCompleteDetail(table = "tribisencao")
public class CampoIsencaoDTO {

    @AutoCompleteDetail(label = "Código Isenção")
    private Long isencao;

    @AutoCompleteDetail(label = "Isento Imposto")
    private Boolean isentoImposto;

    @AutoCompleteDetail(label = "Isento Taxa")
    private Boolean isentoTaxa;

}
