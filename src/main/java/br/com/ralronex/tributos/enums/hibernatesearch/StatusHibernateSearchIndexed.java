/*
 * Lists the states an indexing run can be reported in, each with a display label.
 */
package br.com.ralronex.tributos.enums.hibernatesearch;

public enum StatusHibernateSearchIndexed {
    EXECUTANDO("Executando"),
    SUCESSO("Sucesso"),
    ERRO("Erro"),
    CONCLUIDO_COM_ERROS("Concluído com erros"),
    ATRASADO("Integração em atraso"),
    PARADO("Integração parada");

    /**
     * Set once in the constructor; only getDescricao exposes it.
     */
    private final String descricao;

    StatusHibernateSearchIndexed(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
