/*
 * Lists the Previnity document types, each a two-letter code paired with a fixed uppercase
 * description, with Lombok generating getters for both. No lookup or conversion logic is defined
 * here; callers pick a constant and read its code or description.
 */
package br.com.ralronex.tributos.enums.integracaonegativacao.Previnity;

import lombok.Getter;

@Getter
public enum TipoDocumentoPrevinity {

    CONTRATO_CAMBIO("CB", "CONTRATO DE CAMBIO"),
    DEBENTURES("DB", "DEBENTURES"),
    CONFISSAO_DIVIDA("CD", "CONFISSAO DE DIVIDAS"),
    NOTA_PROMISSORIA("NP", "NOTA PROMISSORIA"),
    CHEQUE("CH", "CHEQUE"),
    DUPLICATA("DP", "DUPLICATA"),
    CEDULA_CREDITO_INDUSTRIAL("CI", "CEDULA DE CREDITO INDUSTRIAL"),
    LETRA_CAMBIO("LC", "LETRA DE CAMBIO"),
    CONHECIMENTO_DEPOSITO("CP", "CONHECIMENTO DE DEPOSITO"),
    SEM_ACEITE("SA", "SEM ACEITE"),
    CEDULA_RURAL_PIGNORATICIA("CR", "CEDULA RURAL PIGNORATICIA"),
    SENTENCA_JUDICIAL("SJ", "SENTENCA JUDICIAL"),
    NOTA_CREDITO_EXPORTACAO("NE", "NOTA CREDITO DE EXPORTACAO"),
    VERIFICACAO_CONTAS_LIVRO("VC", "VERIF. DE CONTAS/LIVRO"),
    CONTRATOS_DIVERSOS("CS", "CONTRATOS (DIVERSOS)"),
    FALTA_PAGAMENTO("FP", "FALTA DE PAGAMENTO"),
    LIVRO_FALENCIA("LF", "LIVRO FALENCIA"),
    NATUREZA_NAO_ESPECIFICADA("XX", "NATUREZA NAO ESPECIFICADA");

    /**
     * Codes are unique within this enum, but CD also appears in TipoRegistroPrevinity with another
     * meaning.
     */
    private final String codigo;
    private final String descricao;

    TipoDocumentoPrevinity(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }
}
