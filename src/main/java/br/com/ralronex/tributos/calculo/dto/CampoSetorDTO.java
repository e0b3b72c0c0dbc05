/*
 * Binds the tribsetor table through AutoCompleteDetail and labels its setor field as zone or
 * sector.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;

@Data
@AutoCompleteDetail(table = "tribsetor")
public class CampoSetorDTO {

    @AutoCompleteDetail(label = "Zona / Setor")
    private String setor;

}
