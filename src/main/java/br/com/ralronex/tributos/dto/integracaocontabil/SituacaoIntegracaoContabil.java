/*
 * Enumerates the five states of an accounting integration, each carrying a code string and a
 * Portuguese display label.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

public enum SituacaoIntegracaoContabil {
    AGUARDANDO_CONTABILIZACAO("AGUARDANDO_CONTABILIZACAO", "Aguardando Contabilização"),
    CONTABILIZANDO("CONTABILIZANDO", "Contabilizando"),
    CONTABILIZADO("CONTABILIZADO", "Contabilizado"),
    ESTORNADO_CONTABILIDADE("ESTORNADO_CONTABILIDADE", "Estornado na Contabilidade"),
    ERRO_CONTABILIZACAO("ERRO_CONTABILIZACAO", "Erro na Contabilização");

    private final String valor;
    private final String descricao;

    SituacaoIntegracaoContabil(String valor, String descricao) {
        this.valor = valor;
        this.descricao = descricao;
    }

    /**
     * For every constant the code string equals name(), so this matches what the enum's default
     * serialization would produce.
     */
    public String getValue() {
        return valor;
    }

    /**
     * Human-readable label for screens; it is not unique-safe for lookups, so use getValue for
     * matching.
     */
    public String getDescricao() {
        return descricao;
    }
}
