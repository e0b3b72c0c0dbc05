/*
 * Property usage types, each with a fixed numeric code and a display label. Codes run 1 to 17, and
 * code 99 stands for non-residential. Jackson writes each constant as its code and reads a code
 * back through fromValue, which uses the lookup map. toEntity turns a constant into a
 * database-side domain object with the same id and label.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DestinacaoImovel implements EnumConverter<DestinacaoImovel, Long> {
    RESIDENCIAL(1L, "Residencial"),
    COMERCIAL(2L, "Comercial"),
    PRESTACAO_DE_SERVICO(3L, "Prestação de serviço"),
    INDUSTRIAL(4L, "Industrial"),
    EDUCACIONAL(5L, "Educacional"),
    LAZER(6L, "Lazer"),
    DESPORTOS(7L, "Desportos"),
    RELIGIOSO(8L, "Religioso"),
    INSTITUCIONAL(9L, "Institucional"),
    TRANSPORTE(10L, "Transporte"),
    COMUNICACAO(11L, "Comunicação"),
    SAUDE(12L, "Saúde"),
    HOTELARIA(13L, "Hotelaria"),
    USO_MISTO(14L, "Uso misto"),
    URBANO_COM_DESTINACAO_RURAL(15L, "Urbano com destinação rural"),
    BEM_DE_USO_COMUM_DO_POVO(16L, "Bem de uso comum do povo"),
    SANEAMENTO(17L, "Saneamento"),
    NAO_RESIDENCIAL(99L, "Não Residencial");

    /**
     * Built in a static initializer, which runs after the constants above exist, so the map sees
     * them all.
     */
    public static final EnumValues<DestinacaoImovel, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(DestinacaoImovel.class);

    private final Long codigo;
    private final String descricao;

    DestinacaoImovel(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static DestinacaoImovel fromValue(Long codigo) {
        // Resolves through the shared map rather than looping over values(), so reading JSON 3
        // gives PRESTACAO_DE_SERVICO.
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Builds a new, unmanaged object on every call. Its id equals the code, so COMERCIAL gives id
     * 2 with label "Comercial".
     */
    public DestinacaoImovelDominio toEntity() {
        DestinacaoImovelDominio dominio = new DestinacaoImovelDominio();
        dominio.setId(codigo);
        dominio.setDescricao(descricao);
        return dominio;
    }
}
