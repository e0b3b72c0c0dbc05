/*
 * Fixed set of ownership-document kinds, each with a Long code and a display description. Jackson
 * writes a constant as its code through getValue and reads a code back through fromValue, which
 * looks it up in the ENUM_VALUES map built from the constants. toEntity copies the same code and
 * description into a DocumentoTitularidadeDominio.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DocumentoTitularidade implements EnumConverter<DocumentoTitularidade, Long> {
    ESCRITURA_PUBLICA(1L, "Escritura Pública"),
    CONTRATO_COM_FORCA_DE_ESCRITURA(2L, "Contrato com força de Escritura"),
    INSTRUMENTO_PARTICULAR(3L, "Instrumento Particular"),
    SENTENCA_JUDICIAL(4L, "Sentença Judicial"),
    DOCUMENTO_DE_POSSE_EMITIDO_POR_ORGAO_PUBLICO(5L, "Documento de Posse Emitido por Órgão Público");

    private final Long codigo;
    private final String descricao;
    /**
     * Static fields of an enum are initialized after its constants, so this map is built when
     * every constant already exists.
     */
    public static final EnumValues<DocumentoTitularidade, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(DocumentoTitularidade.class);

    DocumentoTitularidade(final Long codigo, final String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static DocumentoTitularidade fromValue(final Long codigo) {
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
     * Creates a new entity on each call, with id equal to the code; for example, SENTENCA_JUDICIAL
     * gives id 4 and description "Sentença Judicial".
     */
    public DocumentoTitularidadeDominio toEntity() {
        DocumentoTitularidadeDominio dominio = new DocumentoTitularidadeDominio();
        dominio.setId(this.codigo);
        dominio.setDescricao(this.descricao);
        return dominio;
    }

}
