/*
 * Lists the kinds of payment-integration operation as bare constants with no code or label of
 * their own.
 */
package br.com.ralronex.tributos.enums.integracaoboleto;

public enum TipoIntegracaoBoletoPix {
    /**
     * No constant carries a value, so only name() and ordinal() identify it; renaming one changes
     * its name, and reordering changes ordinals.
     */
    GERA_BOLETO,
    GERA_PIX,
    CONSULTA_PIX_E2E,
    CONSULTA_PIX_TXID,
    CONSULTA_PIX_NOSSO_NUMERO,
    ALTERA_CODIGO_BARRAS_QR_CODE,
    GERA_BOLETO_COM_PIX,
    WEBHOOK_PAGAMENTO,
    CANCELAR_BOLETO,
    SOLICITACAO_BBPAY,
    CONSULTA_PAGAMENTO_BBPAY,
    CONSULTA_PIX_RECEBIDOS,
    CONSULTA_CERTIFICADO,
    GERA_LINK_CARTAO,
    CONSULTA_PAGAMENTO_CARTAO;
}
