/*
 * Holds one construction project item as a data carrier: its area measurements, several
 * classification codes held as Long identifiers, and a flag for calculation by use. Every field
 * has an AutoCompleteDetail annotation giving a display label and a table name. Lombok's Data
 * generates accessors, equals, hashCode and toString for the fields declared here.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class ProjetoItemDTO extends CadastroDTO {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProjetoItemDTO.class);

    /**
     * Codes are boxed Long values, so an unset reference stays null instead of defaulting to zero.
     */
    @AutoCompleteDetail(label = "Item de construção", table = "tribprojetoitem")
    public Long item;

    /**
     * Areas are boxed Double values, so null means "not given" and is distinct from an area of
     * 0.0.
     */
    @AutoCompleteDetail(label = "Área total do item", table = "tribprojetoitem")
    public Double areaTotal;

    @AutoCompleteDetail(label = "Área coberta do item", table = "tribprojetoitem")
    public Double areaCoberta;

    @AutoCompleteDetail(label = "Área descoberta do item", table = "tribprojetoitem")
    public Double areaDescoberta;

    @AutoCompleteDetail(label = "Tipo de edificação do item", table = "tribprojetoitem")
    public Long tipoEdificacao;

    @AutoCompleteDetail(label = "Utilização do item", table = "tribprojetoitem")
    public Long utilizacao;

    @AutoCompleteDetail(label = "Categoria Sisobra do item", table = "tribprojetoitem")
    public Long categoriaSisobra;

    @AutoCompleteDetail(label = "Destinação Sisobra do item", table = "tribprojetoitem")
    public Long destinacaoSisobra;

    @AutoCompleteDetail(label = "Tipo de Obra do item", table = "tribprojetoitem")
    public Long tipoObra;

    @AutoCompleteDetail(label = "Tipo de construção do item", table = "tribprojetoitem")
    public Long tipoConstrucao;

    @AutoCompleteDetail(label = "Item de construção civil", table = "tribprojetoitem")
    public Long itemConstrucaoCivil;

    @AutoCompleteDetail(label = "Tipo do item da construção civil", table = "tribprojetoitem")
    public Long tipoItemConstrucaoCivil;

    /**
     * Unlike the other fields, this one is a String, and its annotation names table tributilizacao
     * rather than tribprojetoitem.
     */
    @AutoCompleteDetail(label = "Cálculo por utilização?", table = "tributilizacao")
    public String calculoPorUtilizacao;

    /**
     * These three fields repeat the total, covered and uncovered areas above, for their
     * substituted values.
     */
    @AutoCompleteDetail(label = "Área total do item substituída", table = "tribprojetoitem")
    public Double areaTotalSubstituida;

    @AutoCompleteDetail(label = "Área coberta do item substituída", table = "tribprojetoitem")
    public Double areaCobertaSubstituida;

    @AutoCompleteDetail(label = "Área descoberta do item substituída", table = "tribprojetoitem")
    public Double areaDescobertaSubstituida;

}
