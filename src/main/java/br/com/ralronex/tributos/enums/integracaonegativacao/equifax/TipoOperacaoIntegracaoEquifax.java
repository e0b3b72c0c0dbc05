/*
 * Equifax operation codes 1 to 4; from maps an integration type only to INCLUSAO or EXCLUSAO, so
 * CONSULTA and LISTAGEM_DE_DIVIDAS never come from it.
 */
package br.com.ralronex.tributos.enums.integracaonegativacao.equifax;

import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;

import lombok.Getter;

@Getter
public enum TipoOperacaoIntegracaoEquifax {

    INCLUSAO(1L),
    EXCLUSAO(2L),
    CONSULTA(3L),
    LISTAGEM_DE_DIVIDAS(4L);

    private final Long codigo;

    TipoOperacaoIntegracaoEquifax(Long codigo) {
        this.codigo = codigo;
    }

    public static TipoOperacaoIntegracaoEquifax from(TipoIntegracaoNegativacao tipoIntegracao) {
        // A null tipoIntegracao throws NullPointerException when isInclusao is called.
        return tipoIntegracao.isInclusao() ? INCLUSAO : EXCLUSAO;
    }
}
