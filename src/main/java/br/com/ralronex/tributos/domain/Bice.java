/*
 * Enumerates twelve categories, each with a Long code that is both its stored value and its JSON
 * number, and turns a constant into a BiceDominio entity through toEntity.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum Bice implements EnumConverter<Bice, Long> {

    USINAS_NUCLEARES_HIDRELETRICAS_E_TERMOELETRICAS(
      1L, "Usinas nucleares, hidrelétricas e termoelétricas"
    ),
    PARQUES_EOLICOS_E_PLANTAS_SOLARES(
      2L, "Parques eólicos e plantas solares"
    ),
    PLATAFORMAS_SONDAS_DE_PROSPECCAO_E_PLANTAS_DE_REFINO_DE_PETROLEO_E_GAS(
      3L, "Plataformas, sondas de prospecção e plantas de refino de petróleo e gás"
    ),
    PORTOS_ECLUSAS_AEROPORTOS_TERMINAIS_RODOVIARIOS_FERROVIARIOS_E_HIDROVIARIOS(
      4L, "Portos, eclusas, aeroportos, terminais rodoviários, ferroviários e hidroviários"
    ),
    AQUEDUTOS_GASODUTOS_E_MINERODUTOS(
      5L, "Aquedutos, gasodutos e minerodutos"
    ),
    AQUIFEROS_E_JAZIDAS_MINERAIS(
      6L, "Aquíferos e jazidas minerais"
    ),
    RODOVIAS_ESTRADAS_VIAS_VICINAIS_TUNEIS_PONTES_E_VIADUTOS(
      7L, "Rodovias, estradas, vias vicinais, túneis, pontes e viadutos"
    ),
    PRACAS_E_LOGRADOUROS(
      8L, "Praças e logradouros"
    ),
    MUSEUS_PREDIOS_MONUMENTOS_HISTORICOS_E_SITIOS_ARQUEOLOGICOS(
      9L, "Museus, prédios e monumentos históricos e sítios arqueológicos"
    ),
    TERRAS_INDIGENAS_E_TERRAS_DEVOLUTAS(
      10L, "Terras indígenas e terras devolutas"
    ),
    LAGOS_LAGOAS_RIOS_QUEDAS_DAGUA_RESERVATORIOS_DE_BARRAGENS_ACUDES_CURSOS_DAGUA_NAVEGAVEIS_MANANCIAIS_E_ESPELHO_DAGUA(
      11L, "Lagos, lagoas, rios, quedas d'água, reservatórios de barragens, açudes, cursos d'água navegáveis, mananciais e espelho d'água"
    ),
    PARQUES_FLORESTAS_AREAS_AMBIENTAIS_E_UNIDADES_DE_CONSERVACAO(
      12L, "Parques, florestas, áreas ambientais e unidades de conservação"
    );

    /**
     * Codes run from 1 through 12 in declaration order, so for every constant the ordinal plus one
     * equals the code.
     */
    private final Long codigo;
    private final String descricao;

    Bice(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Jackson reads the numeric code through this, resolving it against ENUM_VALUES, which is
     * built once at class initialization after every constant exists.
     */
    @JsonCreator
    public static Bice fromValue(Long codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    public static final EnumValues<Bice, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(Bice.class);

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * JsonValue sits on this getter rather than on a separate one, so a constant is written as its
     * number, for example 5 for AQUEDUTOS_GASODUTOS_E_MINERODUTOS.
     */
    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    /**
     * Builds a new BiceDominio on each call, with the code as its id and the label as its
     * description, for example id 8 with Praças e logradouros.
     */
    public BiceDominio toEntity() {
        BiceDominio dominio = new BiceDominio();
        dominio.setId( codigo );
        dominio.setDescricao(descricao);
        return dominio;
    }

}
