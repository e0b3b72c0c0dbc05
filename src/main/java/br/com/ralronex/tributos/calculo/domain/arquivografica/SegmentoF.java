package br.com.ralronex.tributos.calculo.domain.arquivografica;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Widths total 202. AREA_TOTAL_INSCRICAO is 15 wide, while the two areas it sums are 11 wide each.
 * Two 11-digit values add up to at most 12 digits, so the total fits.
 */
@AllArgsConstructor
@Getter
public enum SegmentoF implements SegmentoArquivoGrafica {

    /**
     * Informação do tipo INTEIRO
     * Área total do lote
     */
    AREA_LOTE(11L),

    /**
     * Tipo INTEIRO
     * Área total contruida do lote obs preencher zero caso solo
     */
    AREA_TOTAL_CONSTRUIDA(11L),

    /**
     * Valor venal referente a área total do lote
     */
    VALOR_VENAL_TERRITORIAL(15L),

    /**
     * Valor venal referente a construção do lote
     */
    VALOR_VENAL_PREDIAL(15L),

    /**
     * Soma das testadas da inscrição obs valor em centavos
     */
    SOMA_TESTADAS(15L),

    /**
     * Testada principal do lote
     */
    TESTADA_PRINCIPAL(15L),

    /**
     * Aliquota utilizada
     */
    ALIQUOTA(15L),

    /**
     * Codigo do loteamento cadastrado na Tabela de Loteamento
     */
    LOTEAMENTO(15L),

    /**
     * Nome do loteamento cadastrado conforme a Tabela de Loteamento
     */
    DESCRICAO_LOTEAMENTO(60L),

    /**
     * Soma do valor venal territorial com o predial
     */
    SOMA_VALOR_TERRITORIAL_PREDIAL(15L),

    /**
     * INTEIRO, soma a area total contruida e a area do lote
     */
    AREA_TOTAL_INSCRICAO(15L);

    private final Long tamanho;
}
