/*
 * Holds the character width of each header field of a fixed-width protest remittance file, read
 * through the Lombok getter.
 */
package br.com.ralronex.tributos.enums.protestoremessa;

import lombok.Getter;

@Getter
public enum CabecalhoProtestoRemessa {
    IDENTIFICADOR_REGISTRO(1L),
    CODIGO_PORTADOR(3L),
    NOME_PORTADOR(40L),
    DATA_MOVIMENTO(8L),
    IDENTIFICACAO_TRANSACAO_REMETENTE(3L),
    IDENTIFICACAO_TRANSACAO_DESTINATARIO(3L),
    IDENTIFICACAO_TRANSACAO_TIPO(3L),
    NUMERO_SEQUENCIAL_REMESSA(6L),
    QUANTIDADE_REGISTROS_REMESSA(4L),
    QUANTIDADE_TITULOS_REMESSA(4L),
    QUANTIDADE_INDICACOES_REMESSA(4L),
    QUANTIDADE_ORIGINAIS_REMESSA(4L),
    IDENTIFICACAO_AGENCIA_CENTRALIZADORA(6L),
    VERSAO_LAYOUT(3L),
    CODIGO_MUNICIPIO_PRACA_PAGAMENTO(7L),
    /**
     * This filler sets the header's total width: the other sixteen fields sum to 103, and adding
     * 497 gives 600 characters.
     */
    COMPLEMENTO_REGISTRO(497L),
    NUMERO_SEQUENCIAL_REGISTRO_ARQUIVO(4L);

    private final Long tamanho;

    CabecalhoProtestoRemessa(Long tamanho) {
        this.tamanho = tamanho;
    }
}
