package br.com.ralronex.tributos.enums.integracaonegativacao.Previnity;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;

import lombok.Getter;

/**
 * Enum que define os tipos de operação disponíveis na integração com a Previnity.
 *
 * Cada valor possui um código correspondente, que varia conforme a operação e o tipo de pessoa.
 */
@Getter
public enum TipoOperacaoIntegracaoPrevinity {

    /**
     * Codes are not contiguous: 1 and 2 for individuals, 5 and 6 for companies.
     */
    INCLUSAO_PF(1L),
    EXCLUSAO_PF(2L),
    INCLUSAO_PJ(5L),
    EXCLUSAO_PJ(6L);

    private final Long codigo;

    /**
     * Construtor que associa o código da Previnity a cada tipo de operação.
     *
     * @param codigo Código correspondente ao tipo de operação
     */
    TipoOperacaoIntegracaoPrevinity(Long codigo) {
        this.codigo = codigo;
    }

    public static TipoOperacaoIntegracaoPrevinity from(
        TipoIntegracaoNegativacao tipoIntegracao, TipoPessoa tipoPessoa) {

        // Nested switches have no default. A constant added to either enum must be mapped here
        // before this compiles again. A null argument throws NullPointerException.
        return switch (tipoPessoa) {
            case FISICA -> switch (tipoIntegracao) {
                case INCLUSAO -> INCLUSAO_PF;
                case EXCLUSAO -> EXCLUSAO_PF;
            };
            case JURIDICA -> switch (tipoIntegracao) {
                case INCLUSAO -> INCLUSAO_PJ;
                case EXCLUSAO -> EXCLUSAO_PJ;
            };
        };
    }
}
