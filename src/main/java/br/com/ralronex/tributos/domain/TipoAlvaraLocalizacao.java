/*
 * Catalogue of location licence types, each a one-letter code plus a label. Jackson reads a code
 * through fromValue and writes it through getValue, so JSON carries only the letter. Lookup by
 * code goes through the static ENUM_VALUES map, built once from all constants.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoAlvaraLocalizacao implements EnumConverter<TipoAlvaraLocalizacao, String> {

    ALVARA_LICENCA("N", "Alvará de Licença"),
    EMPREENDEDOR_INDIVIDUAL("C", "Empreendedor Individual"),
    EMPREENDEDOR_INDIVIDUAL_SEM_ATIVIDADE("R", "Empreendedor Individual - Sem Atividade no Local"),
    EMPREENDEDOR_INDIVIDUAL_SEM_ATIVIDADE_MERCANCIA("S", "Empreendedor Individual - Sem Atividade de Mercância no Local"),
    INSCRICAO_CADASTRO_MOBILIARIO("M", "Inscrição Cadastro Mobiliário"),
    INSCRICAO_PRESTADORES_SERVICOS("I", "Inscrição de Prestadores de Serviços"),
    PRESTADOR_SERVICO_AUTONOMO("A", "Prestador de Serviço Autônomo"),
    FOOD_TRUCK_FOOD_BIKE("F", "Food Truck / Food Bike"),
    INSCRICAO_ESCRITORIO_ADMNISTRATIVO("E", "Inscrição de Escritórios Administrativos");

    /**
     * Static fields initialize after the constants, so the map is filled only once all nine
     * constants exist; fromValue depends on it.
     */
    public static final EnumValues<TipoAlvaraLocalizacao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoAlvaraLocalizacao.class);
    private final String codigo;
    private final String descricao;


    TipoAlvaraLocalizacao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoAlvaraLocalizacao fromValue(String codigo) {
        // Example: fromValue("F") returns FOOD_TRUCK_FOOD_BIKE; what an unknown or null code
        // yields is decided by EnumValues.getEnum.
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public String getValue() {
        // Codes must stay unique across constants, since the same letter is the key fromValue
        // looks up.
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }



}
