/*
 * Declares no behaviour of its own. The class annotation ties the fields to their table, and each
 * field annotation supplies the label for the column of the same name, so renaming a field changes
 * the column it refers to. @Data adds accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import java.time.LocalDate;

import lombok.Data;

/**
 * Columns of tribcadastrogeral offered as filter, order and print fields (field name = column name).
 */
@Data
@AutoCompleteDetail(table = "tribcadastrogeral")
public class CampoCadastroGeralDTO {

    @AutoCompleteDetail(label = "Tipo de cadastro")
    private Long tipocadastro;

    @AutoCompleteDetail(label = "Código do cadastro")
    private Long cadastrogeral;

    @AutoCompleteDetail(label = "Código do contribuinte")
    private Long pessoa;

    @AutoCompleteDetail(label = "Código do logradouro")
    private Long logradouro;

    @AutoCompleteDetail(label = "Número")
    private String numero;

    @AutoCompleteDetail(label = "Complemento")
    private String complemento;

    @AutoCompleteDetail(label = "Código do bairro")
    private Long bairro;

    @AutoCompleteDetail(label = "Código da cidade")
    private Long cidade;

    /**
     * Held as a Long, so a leading zero is not kept: a CEP written 01310100 comes back as 1310100,
     * unlike cepcorrespondencia, which is text.
     */
    @AutoCompleteDetail(label = "CEP")
    private Long cep;

    /**
     * The S/N flags are plain text, not booleans, so any string the column holds passes through
     * unchanged.
     */
    @AutoCompleteDetail(label = "Englobado (S/N)")
    private String englobado;

    @AutoCompleteDetail(label = "Correspondência no local (S/N)")
    private String correspondencialocal;

    @AutoCompleteDetail(label = "Endereço de correspondência")
    private String enderecocorrespondencia;

    @AutoCompleteDetail(label = "Número de correspondência")
    private String numerocorrespondencia;

    @AutoCompleteDetail(label = "Complemento de correspondência")
    private String complementocorrespondencia;

    @AutoCompleteDetail(label = "Bairro de correspondência")
    private String bairrocorrespondencia;

    @AutoCompleteDetail(label = "CEP de correspondência")
    private String cepcorrespondencia;

    @AutoCompleteDetail(label = "UF de correspondência")
    private String ufcorrespondencia;

    /**
     * LocalDate keeps only the day, with no time of day or zone.
     */
    @AutoCompleteDetail(label = "Data de inclusão do cadastro")
    private LocalDate datainclusao;

    @AutoCompleteDetail(label = "Data de alteração do cadastro")
    private LocalDate dataalteracao;
}
