package br.com.ralronex.tributos.domain.tarefaassincrona;

import lombok.Getter;

/**
 * State of one execution of an asynchronous task; stored by constant name in tarefaassincronaexecucao.situacao.
 */
@Getter
public enum SituacaoTarefaAssincrona {

    PROCESSANDO("Processando"),
    FINALIZADO("Finalizado"),
    ERRO("Erro");

    private final String descricao;

    SituacaoTarefaAssincrona(String descricao) {
        this.descricao = descricao;
    }

    /**
     * The stored value: the constant name.
     */
    public String getValue() {
        return name();
    }

    /**
     * Only a failed execution may be started again.
     */
    public boolean podeReiniciar() {
        return ERRO.equals(this);
    }
}
