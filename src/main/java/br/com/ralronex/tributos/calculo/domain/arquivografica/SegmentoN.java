package br.com.ralronex.tributos.calculo.domain.arquivografica;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Widths total 100. The receita widths 5, 15, 50 and 15 equal those at the end of SegmentoO.
 */
@AllArgsConstructor
@Getter
public enum SegmentoN implements SegmentoArquivoGrafica {

    /**
     * Valor do total da parcela
     */
    VALOR_TOTAL_DEBITO(15L),

    /**
     * Codigo da receita de cada debito contida na parcela
     */
    CODIGO_RECEITA(5L),

    /**
     * Valor cobrado da receita contida na parcela
     */
    VALOR_RECEITA(15L),

    /**
     * Codigo da receita cadastrada na aba de receitas
     */
    DESCRICAO_RECEITA(50L),

    /**
     * Apelido cadastrado para a receita obs este campo nao é obrigatório para todas as parcelas
     */
    APELIDO_RECEITA(15L);

    private final Long tamanho;
}
