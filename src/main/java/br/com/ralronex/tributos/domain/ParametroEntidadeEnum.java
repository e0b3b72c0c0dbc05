/*
 * Lists the known entity-level parameter codes, each paired with a description and a flag. The
 * enum converts to and from its code for JSON through Jackson and the shared EnumValues lookup.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ParametroEntidadeEnum implements EnumConverter<ParametroEntidadeEnum, String> {

    UTILIZA_SETOR_IMOBILIARIO("UTILIZASETORCADASTROIMOB", "Utiliza Setor no Cadastro Imobiliário", true),
    INFORMA_CADASTRO_MANUAL("INFORMACADASTROMANUAL", "Informa o Cadastro Imobiliário manual", true),
    INFORMA_CADASTRO_RURAL_MANUAL("INFORMACADASTRORURALMANUAL", "Informa o Cadastro Rural manual", true),
    UTILIZA_SITUACAO_SEGMENTO("UTILIZASITUACAOSEGMENTOIMOB", "Utiliza Situacao Imobiliário Segmento", true),
    ALTERACONTADEVOLUCAO("ALTERACONTADEVOLUCAO", "Pode alterar Conta bancária no momento da devolução", true),
    /**
     * CONTADEVOLUCAO is the only constant whose possuiValorPadrao flag is false.
     */
    CONTADEVOLUCAO("CONTADEVOLUCAO", "Conta bancária para devolução", false),
    ORIGEM_CONSULTA_PROCESSO("ORIGEMCONSULTAPROCESSO", "Origem da consulta de processos (Projetos)", true);

    private final String parametro;
    private final String descricao;
    /**
     * This is a boxed Boolean, but every constant passes a literal, so possuiValorPadrao() never
     * returns null.
     */
    private final Boolean possuiValorPadrao;

    ParametroEntidadeEnum(String parametro, String descricao, Boolean possuiValorPadrao) {
        this.parametro = parametro;
        this.descricao = descricao;
        this.possuiValorPadrao = possuiValorPadrao;
    }

    /**
     * The constants are initialized before this static field, so the map built from them is
     * complete before fromValue can run.
     */
    public static final EnumValues<ParametroEntidadeEnum, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(ParametroEntidadeEnum.class);

    /**
     * Jackson calls this method to turn a JSON string into a constant by looking the code up in
     * ENUM_VALUES.
     */
    @JsonCreator
    public static ParametroEntidadeEnum fromValue(String parametro) {
        return ENUM_VALUES.getEnum(parametro);
    }

    @JsonValue
    @Override
    public String getValue() {
        return parametro;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    public Boolean possuiValorPadrao() {
        return possuiValorPadrao;
    }

}
