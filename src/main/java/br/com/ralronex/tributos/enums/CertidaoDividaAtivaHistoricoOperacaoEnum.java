/*
 * Enumerates the kinds of operation recorded in the history of an active-debt certificate, each
 * with fixed display text read through getDescricao.
 */
package br.com.ralronex.tributos.enums;

public enum CertidaoDividaAtivaHistoricoOperacaoEnum {

    ATUALIZACAO_VALOR("Atualização valor"),
    ADICAO_PROPRIETARIO("Adição proprietário"),
    REMOCAO_PROPRIETARIO("Remoção proprietário"),
    NOVO_PROPRIETARIO_PRINCIPAL("Define novo proprietário principal"),
    REMOCAO_DEBITO("Remoção débito"),
    CANCELAMENTO("Cancelamento"),
    INCLUSAO_DEBITO("Inclusão Débito"),
    INCLUSAO_NUMERO_PAF("Inclusão número PAF"),
    ALTERACAO_FUNDAMENTO_LEGAL("Alteração fundamento legal");

    /**
     * Set once by the constructor. No lookup from code to constant is declared, so callers work
     * with the constant or its name().
     */
    private final String descricao;

    CertidaoDividaAtivaHistoricoOperacaoEnum(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
