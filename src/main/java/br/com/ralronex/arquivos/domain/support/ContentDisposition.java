package br.com.ralronex.arquivos.domain.support;

/**
 * Valores do cabeçalho Content-Disposition devolvidos no download de um arquivo.
 */
public enum ContentDisposition {

    INLINE("inline"),
    ATTACHMENT("attachment");

    private final String type;

    ContentDisposition(final String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }
}
