package br.com.ralronex.tributos.dto;

/**
 * Debt situation a citizen's cadastro search filters on: overdue debts, debts not yet due, or no debt.
 */
public enum TipoSituacaoDebitoCadastro {

    VENCIDO,
    NAO_VENCIDO,
    SEM_DEBITO

}
