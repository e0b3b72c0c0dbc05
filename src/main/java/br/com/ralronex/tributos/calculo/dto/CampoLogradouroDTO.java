/*
 * Declares, via AutoCompleteDetail, the logradouro table and a display label for its descricao
 * field.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;

@Data
@AutoCompleteDetail(table = "logradouro")
public class CampoLogradouroDTO {

    @AutoCompleteDetail(label = "Descrição do logradouro")
    private String descricao;

}
