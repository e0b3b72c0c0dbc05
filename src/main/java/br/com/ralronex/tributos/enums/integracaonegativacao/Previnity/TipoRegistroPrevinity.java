/*
 * Lists the Previnity record types as two-letter codes with uppercase descriptions. CD, CR and CI
 * also appear in TipoDocumentoPrevinity with different meanings, so a code can only be read once
 * its enum is known.
 */
package br.com.ralronex.tributos.enums.integracaonegativacao.Previnity;

import lombok.Getter;

@Getter
public enum TipoRegistroPrevinity {

    REGISTRO("RT", "REGISTRO"),
    TITULO_PROTESTADO("TP", "TITULO PROTESTADO"),
    CONCORDATA_DECRETADA("CD", "CONCORDATA DECRETADA"),
    CONCORDATA_REQUERIDA("CR", "CONCORDATA REQUERIDA"),
    CONCORDATA_INFORMADA("CI", "CONCORDATA INFORMADA"),
    FALENCIA_REQUERIDA("FR", "FALENCIA REQUERIDA"),
    FALENCIA_DECRETADA("FD", "FALENCIA DECRETADA"),
    ALERTA("AL", "ALERTA"),
    AVALISTA("AV", "AVALISTA");

    private final String codigo;
    private final String descricao;

    TipoRegistroPrevinity(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }
}
