/*
 * Lists the CIB fields, each with a display label and a temDominio flag, which Lombok exposes as
 * isTemDominio.
 */
package br.com.ralronex.tributos.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum CampoCibEnum {
    DESTINACAO_IMOVEL("Destinação Imóvel", true),
    PADRAO_CONSTRUTIVO("Padrão Construtivo", true),
    QTD_GARAGEM("Quantidade de Garagens", false),
    TEM_PISCINA("Tem Piscina", false),
    BICE("Bice", true),
    ANO_CONSTRUTIVO("Ano Construtivo", false);

    private final String descricao;
    /**
     * True for only three of the six fields: DESTINACAO_IMOVEL, PADRAO_CONSTRUTIVO and BICE.
     */
    private final boolean temDominio;
}
