/*
 * Lists the command instructions that can be sent for a title, such as write-off, rebate, due-date
 * change and protest handling, as bare constants.
 */
package br.com.ralronex.tributos.enums.integracaoboleto.sicredi;

public enum TipoInstrucaoComandoSicredi {
    PEDIDO_BAIXA,
    CONCESSAO_ABATIMENTO,
    CANCELAMENTO_ABATIMENTO_CONCEDIDO,
    ALTERACAO_VENCIMENTO,
    ALTERACAO_SEU_NUMERO,
    PEDIDO_PROTESTO,
    SUSTAR_PROTESTO_BAIXAR_TITULO,
    SUSTAR_PROTESTO_MANTER_CARTEIRA,
    ALTERACAO_OUTROS_DADOS;
}
