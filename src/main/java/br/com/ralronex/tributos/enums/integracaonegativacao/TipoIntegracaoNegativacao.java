/*
 * Separates including a negativation from excluding one. For each of the two, it bundles a display
 * label, an audit operation pattern, and the lot situations to record on full success, on error
 * and on partial success. TipoOperacaoIntegracaoEquifax and TipoOperacaoIntegracaoPrevinity both
 * branch on this type.
 */
package br.com.ralronex.tributos.enums.integracaonegativacao;

import br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao;

import lombok.Getter;

@Getter
public enum TipoIntegracaoNegativacao {

    INCLUSAO(
        "Inclusão",
        "inclusaoNegativacao%s",
        SituacaoLoteNegativacao.NEGATIVACOES_REGISTRADAS,
        SituacaoLoteNegativacao.ERRO_REGISTRANDO_NEGATIVACOES,
        SituacaoLoteNegativacao.NEGATIVACOES_REGISTRADAS_PARCIALMENTE),

    EXCLUSAO(
        "Exclusão",
        "exclusaoNegativacao%s",
        SituacaoLoteNegativacao.NEGATIVACOES_EXCLUIDAS,
        SituacaoLoteNegativacao.ERRO_EXCLUINDO_REGISTRO_NEGATIVACAO,
        SituacaoLoteNegativacao.NEGATIVACOES_EXCLUIDAS_PARCIALMENTE);

    private final String descricao;

    /**
     * Holds one %s placeholder, so String.format(operacaoAuditoria, X) on INCLUSAO would yield
     * inclusaoNegativacaoX.
     */
    private final String operacaoAuditoria;
    private final SituacaoLoteNegativacao situacaoSucesso;
    private final SituacaoLoteNegativacao situacaoErro;
    private final SituacaoLoteNegativacao situacaoParcial;

    TipoIntegracaoNegativacao(
        String descricao,
        String operacaoAuditoria,
        SituacaoLoteNegativacao situacaoSucesso,
        SituacaoLoteNegativacao situacaoErro,
        SituacaoLoteNegativacao situacaoParcial) {

        this.descricao = descricao;
        this.operacaoAuditoria = operacaoAuditoria;
        this.situacaoSucesso = situacaoSucesso;
        this.situacaoErro = situacaoErro;
        this.situacaoParcial = situacaoParcial;
    }

    /**
     * Returns a boxed Boolean; because the enum has only two constants, false always means
     * EXCLUSAO.
     */
    public Boolean isInclusao() {
        return this.equals(INCLUSAO);
    }
}
