/*
 * Enumerates the kinds of asynchronous task, each pairing a constant with a Portuguese label
 * exposed through the Lombok getDescricao getter. Constants are listed in alphabetical order of
 * name.
 */
package br.com.ralronex.tributos.domain.tarefaassincrona;

import lombok.Getter;

/**
 * Kind of an asynchronous task; stored by constant name in tarefaassincrona.tipo.
 */
@Getter
public enum TipoTarefaAssincrona {

    /**
     * Since values are stored by name, a new constant can go anywhere in this list without
     * touching stored rows. Renaming a constant, however, leaves existing rows holding a name that
     * no longer exists.
     */
    ATUALIZACAO_MOBILIARIO_ALVARA_VENCIDO("Atualização de mobiliários com alvará vencido"),
    ATUALIZACAO_MONETARIA_DIRETA("Atualização monetária direta"),
    ATUALIZACAO_MONETARIA_PARCELAMENTO("Atualização monetária de parcelamento"),
    ATUALIZACAO_REGIME_FISCAL_SUPER_SIMPLES_EVENTO("Atualização de regime fiscal por evento do Simples Nacional"),
    CANCELAMENTO_BOLETO("Cancelamento de boleto"),
    CANCELAMENTO_DEBITO("Cancelamento de débito"),
    CANCELAMENTO_DEBITO_POR_PARCELA("Cancelamento de débito por parcela"),
    CANCELAMENTO_PROTESTO("Cancelamento de protesto"),
    ESTORNO_ATUALIZACAO_MONETARIA_DIRETA("Estorno de atualização monetária direta"),
    EXPORTACAO_COMUNICADO_ECARTA("Exportação de comunicado para e-Carta"),
    GERACAO_ARQUIVO_GRAFICA("Geração de arquivo para gráfica"),
    GERACAO_ARQUIVO_UNIFICADO_PETICAO_CDA("Geração de arquivo unificado de petição e CDA"),
    GERACAO_DEBITOS_HONORARIOS_CERTIDAO("Geração de débitos de honorários da certidão"),
    GERACAO_DEBITOS_HONORARIOS_LOTE_PETICAO("Geração de débitos de honorários do lote de petição"),
    GERACAO_DEBITOS_HONORARIOS_PETICAO("Geração de débitos de honorários da petição"),
    GERACAO_DEBITO_ROCADA("Geração de débito de roçada"),
    GERACAO_LOTE_CDA("Geração de lote de CDA"),
    GERACAO_PARCELAMENTO("Geração de parcelamento"),
    GERACAO_ROL("Geração de rol"),
    IMPORTACAO_DEBITOS_BLOQUEADOS_WEBISS("Importação de débitos bloqueados do WebISS"),
    IMPORTACAO_DEBITOS_WEBISS("Importação de débitos do WebISS"),
    IMPRESSAO_CARNE_LOTE_CONSULTA("Impressão de carnês em lote pela consulta"),
    IMPRESSAO_CARNE_LOTE_PDF("Impressão de carnês em lote em PDF"),
    IMPRESSAO_CDA_LOTE("Impressão de CDA em lote"),
    IMPRESSAO_COMUNICADO_LOTE("Impressão de comunicado em lote"),
    IMPRESSAO_PETICAO_LOTE("Impressão de petição em lote"),
    INTEGRACAO_CONTABIL_DIA("Integração contábil do dia"),
    INUTILIZACAO_DEVOLUCAO_CREDITO("Inutilização de devolução de crédito"),
    PARCELAMENTO_GERACAO_CARNE("Geração de carnê de parcelamento"),
    VERIFICACAO_PAGAMENTO_LOTE("Verificação de pagamento em lote");

    /**
     * Display label only, final and set once in the constructor. It is not what gets stored, so
     * editing it leaves existing rows valid.
     */
    private final String descricao;

    /**
     * Enum constructors are implicitly private, so only the constants above create instances.
     */
    TipoTarefaAssincrona(String descricao) {
        this.descricao = descricao;
    }
}
