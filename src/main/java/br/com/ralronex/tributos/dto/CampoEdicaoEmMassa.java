/*
 * Form bean holding three text fields for bulk editing, each tagged with a label and an origin for
 * autocomplete.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.batch.alteracaocadastroemmassa.AutoCompleteFieldType;

import lombok.Data;

@Data
public class CampoEdicaoEmMassa {

    /**
     * The annotations use the top-level enum br.com.ralronex.tributos.enums.OrigemCampo by full
     * name, not the nested enum of the same name declared below.
     */
    @AutoCompleteFieldType(label = "Logradouro", origin = br.com.ralronex.tributos.enums.OrigemCampo.LOGRADOURO)
    private String logradouro;

    @AutoCompleteFieldType(label = "Bairro", origin = br.com.ralronex.tributos.enums.OrigemCampo.BAIRRO)
    private String bairro;

    @AutoCompleteFieldType(label = "Situação", origin = br.com.ralronex.tributos.enums.OrigemCampo.SITUACAO)
    private String situacao;

    /**
     * Nested enum with one more constant, DINAMICO, than there are fields above; no field in this
     * class refers to it.
     */
    public enum OrigemCampo {
        LOGRADOURO,
        BAIRRO,
        SITUACAO,
        DINAMICO
    }
}
