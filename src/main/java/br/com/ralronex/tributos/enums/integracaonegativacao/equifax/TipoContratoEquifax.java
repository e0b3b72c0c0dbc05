/*
 * Lists the Equifax contract types, each with a two-character code, a readable description and the
 * person type it is tagged with. Only DEVEDOR and AVALISTA have numeric codes, 15 and 16, and
 * carry TipoPessoa.FISICA; every other entry has a letter or letter-digit code and is tagged
 * JURIDICA. No lookup is defined here, so callers read the constants through the Lombok getters.
 */
package br.com.ralronex.tributos.enums.integracaonegativacao.equifax;

import br.com.ralronex.core.enumerable.common.TipoPessoa;

import lombok.Getter;

@Getter
public enum TipoContratoEquifax {

    /**
     * Filtering values() by TipoPessoa.FISICA yields exactly this entry and the next.
     */
    DEVEDOR("15", "Devedor", TipoPessoa.FISICA),
    AVALISTA("16", "Avalista", TipoPessoa.FISICA),
    ADIANTAMENTO_A_DEPOSITANTES("AD", "Adiantamento a depositantes", TipoPessoa.JURIDICA),
    EMPRESTIMO_FINANCIAMENTO_AGRICOLA("AG", "Empréstimo/Financiamento Agrícola", TipoPessoa.JURIDICA),
    ALUGUEL("AL", "Aluguel", TipoPessoa.JURIDICA),
    ARRENDAMENTO_LEASING("AR", "Arrendamento, inclusive Leasing", TipoPessoa.JURIDICA),
    /**
     * C1 to C6 number the consortium kinds in order: property, heavy vehicles, vehicles,
     * motorcycles, other movable goods, air tickets.
     */
    CONSORCIO_IMOVEL("C1", "Consórcio Imóvel", TipoPessoa.JURIDICA),
    CONSORCIO_VEICULOS_PESADOS("C2", "Consórcio Veículos Pesados", TipoPessoa.JURIDICA),
    CONSORCIO_VEICULOS("C3", "Consórcio Veículos", TipoPessoa.JURIDICA),
    CONSORCIO_MOTOCICLETAS("C4", "Consórcio Motocicletas", TipoPessoa.JURIDICA),
    CONSORCIO_OUTROS_BENS_MOVEIS("C5", "Consórcio outros bens Móveis", TipoPessoa.JURIDICA),
    CONSORCIO_PASSAGENS_AEREAS("C6", "Consórcio passagens Aéreas", TipoPessoa.JURIDICA),
    OPERACOES_FINANCIAMENTO_CAMBIO("CA", "Operações de Financiamento de Câmbio", TipoPessoa.JURIDICA),
    CONTRATO_CAMBIO("CB", "Contrato de Câmbio", TipoPessoa.JURIDICA),
    CONTA_CONDOMINIAL("CC", "Conta Condominial", TipoPessoa.JURIDICA),
    /**
     * CD means direct credit here, while TipoDocumentoPrevinity uses CD for debt confession; the
     * two code sets are separate vocabularies.
     */
    CREDITO_DIRETO_CREDIARIO("CD", "Crédito Direto – Crediário", TipoPessoa.JURIDICA),
    CHEQUE("CH", "Cheque", TipoPessoa.JURIDICA),
    CEDULA_CREDITO_INDUSTRIAL("CI", "Cédula de Crédito Industrial", TipoPessoa.JURIDICA),
    CONSORCIO_CONTEMPLADO("CO", "Consórcio Contemplado", TipoPessoa.JURIDICA),
    /**
     * CP is personal credit here but a deposit certificate in TipoDocumentoPrevinity, so a
     * matching code does not imply a matching meaning between providers.
     */
    CREDITO_PESSOAL("CP", "Crédito Pessoal", TipoPessoa.JURIDICA),
    CEDULA_RURAL_PIGNORATICIA("CR", "Cédula Rural Pignoratícia", TipoPessoa.JURIDICA),
    CONTRATOS_DIVERSOS("CS", "Contratos(Diversos)", TipoPessoa.JURIDICA),
    OPERACOES_CARTAO_CREDITO("CT", "Operações com Cartão de Crédito", TipoPessoa.JURIDICA),
    DIVIDAS_ORIGINARIAS_CHEQUES("DC", "Dívidas Originárias de Cheques", TipoPessoa.JURIDICA),
    /**
     * Declaration order does not follow code order: DB comes after DC here, and IM after LC below,
     * so ordinal order differs from alphabetical code order.
     */
    DEBENTURES("DB", "Debêntures", TipoPessoa.JURIDICA),
    DIVIDAS_CHEQUE_ELETRONICO("DE", "Dívidas Originárias de Cheque Eletrônico", TipoPessoa.JURIDICA),
    DUPLICATA("DP", "Duplicata", TipoPessoa.JURIDICA),
    EMPRESTIMO_EM_CONTA_CORRENTE(
        "EC",
        "Empréstimo em conta, conta corrente garantida, e etc...", TipoPessoa.JURIDICA
    ),
    ENERGIA_ELETRICA("EE", "Energia Elétrica", TipoPessoa.JURIDICA),
    EMPRESTIMO_CONSIGNADO("EG", "Empréstimo Consignado", TipoPessoa.JURIDICA),
    FATURA_FORNECIMENTO_GAS("FG", "Faturas de Fornecimento de Gás", TipoPessoa.JURIDICA),
    CREDITOS_FINANCIAMENTOS("FI", "Créditos e Financiamentos", TipoPessoa.JURIDICA),
    DESPESAS_HOSPITALARES("HO", "Despesas com Hospitais", TipoPessoa.JURIDICA),
    INSTITUICAO_ENSINO("IE", "Instituição de Ensino", TipoPessoa.JURIDICA),
    LETRA_CAMBIO("LC", "Letra de Câmbio", TipoPessoa.JURIDICA),
    OPERACOES_IMOBILIARIAS("IM", "Operações Imobiliárias", TipoPessoa.JURIDICA),
    MENSALIDADES_ESCOLARES("ME", "Mensalidades Escolares", TipoPessoa.JURIDICA),
    NOTA_CREDITO_EXPORTACAO("NE", "Nota de Crédito Exportação", TipoPessoa.JURIDICA),
    NOTAS_FISCAIS("NF", "Notas Fiscais", TipoPessoa.JURIDICA),
    NOTA_PROMISSORIA("NP", "Nota Promissória", TipoPessoa.JURIDICA),
    /**
     * XX is the catch-all entry, with the same code and meaning as NATUREZA_NAO_ESPECIFICADA in
     * TipoDocumentoPrevinity.
     */
    NATUREZA_NAO_ESPECIFICADA("XX", "Natureza não Especificada", TipoPessoa.JURIDICA);

    /**
     * Every code has two characters and is unique within this enum; the descriptions keep accents,
     * unlike the uppercase Previnity enums.
     */
    private final String codigo;
    private final String descricao;
    private final TipoPessoa tipoPessoa;

    TipoContratoEquifax(String codigo, String descricao, TipoPessoa tipoPessoa) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.tipoPessoa = tipoPessoa;
    }
}
