/*
 * Character widths of the trailer fields of a protest remittance file; like the header, they sum
 * to 600, with 521 of filler.
 */
package br.com.ralronex.tributos.enums.protestoremessa;

import lombok.Getter;

@Getter
public enum RodapeProtestoRemessa {
    IDENTIFICADOR_REGISTRO(1L),
    CODIGO_PORTADOR(3L),
    NOME_PORTADOR(40L),
    DATA_MOVIMENTO(8L),
    SOMATORIO_SEGURANCA_QTDE_REMESSA(5L),
    SOMATORIO_SEGURANCA_VALOR_REMESSA(18L),
    COMPLEMENTO_REGISTRO(521L),
    NUMERO_SEQUENCIAL_REGISTRO_ARQUIVO(4L);

    private final Long tamanho;

    RodapeProtestoRemessa(Long tamanho) {
        this.tamanho = tamanho;
    }
}
