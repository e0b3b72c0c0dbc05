package br.com.ralronex.tributos.enums.agendamentorotina;

/**
 * Kinds of scheduled routine. The constants carry no code of their own, so anything that stores
 * them can only rely on name or ordinal. Keep existing names and add new kinds at the end.
 */
public enum TipoAgendamentoRotina {

    /** Processo que envia os débitos para inscrição na dívida ativa. */
    INSCRICAO_DIVIDA_ATIVA,
    /** Processo que realiza o estorno dos parcelamentos. */
    ESTORNO_PARCELAMENTO,
    /** Processo que atualiza o alvará mobiliário para vencido */
    ATUALIZA_ALVARA_VENCIDO_MOBILIARIO,
    /** Processo que dispara a atualização monetária dos débitos. */
    ATUALIZACAO_MONETARIA,
    /** Processo que gera os arquivos de exportação CSV */
    EXPORTACAO_SQL_CSV,
    /** Processo que realiza a importação dos débitos gerados no webiss */
    IMPORTACAO_DEBITOS_WEBISS,
    /** Processo que realiza a importação dos débitos bloqueados gerados no webiss */
    IMPORTACAO_DEBITOS_BLOQUEADOS_WEBISS,
    /** Processo que exclui os registros de negativações */
    EXCLUSAO_REGISTRO_NEGATIVACOES,
    /** Processo que realiza a integração com a cra para confirmação dos protestos */
    INTEGRACAO_CONFIRMACAO_CRA,
    /** Processo que realiza a integração com a cra para pegar o retorno dos protestos */
    INTEGRACAO_RETORNO_CRA
    
    
}
