/*
 * Holds the fields labelled as a testada genérica as public fields, each tagged with a label
 * through AutoCompleteDetail; Lombok @Data adds accessors, equals, hashCode and toString over all
 * eight fields.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;

@Data
public class ImobiliarioTestadaGenericaDTO {

    @AutoCompleteDetail(label = "Código da testada genérica")
    public Long codigotestadagenerica;

    @AutoCompleteDetail(label = "Código da cidade da testada genérica")
    public Long cidade;

    @AutoCompleteDetail(label = "Código do logradouro da testada genérica")
    public Long logradouro;

    /**
     * Size and depth are boxed Doubles, so an unset value stays null rather than zero.
     */
    @AutoCompleteDetail(label = "Tamanho da testada genérica")
    public Double tamanho;

    @AutoCompleteDetail(label = "Profundidade da testada genérica")
    public Double profundidade;

    @AutoCompleteDetail(label = "Face da testada genérica")
    public String face;

    @AutoCompleteDetail(label = "Valor do metro quadrado da testada genérica")
    public Double valorm2;

    @AutoCompleteDetail(label = "Número do imóvel na testada genérica")
    public String numero;

}
