package br.com.ralronex.tributos.calculo.domain.arquivografica;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Widths total 183. This includes CONSTA_DEBITO_DIVIDA_ATIVA, which is marked unused, so dropping
 * it would shrink the segment to 182.
 */
@AllArgsConstructor
@Getter
public enum SegmentoC implements SegmentoArquivoGrafica {

    /**
     * F-Fisica J-Juridica
     */
    TIPO_CADASTRO(2L),

    /**
     * Numero da inscrição imobiliaria ou código cadastral do contrbuinte
     */
    CADASTRO_GERAL(10L),

    /**
     * Espaço para localização fisica da inscrição imobiliaria caso seja utilizada indicacao fiscal
     */
    INSCRICAO_CADASTRAL(40L),

    /**
     * Inf conforme legislacao tributaria municipal
     */
    DESCRICAO_DIVIDA(100L),

    /**
     * CODIGO DA DIVIDA, verificar na modalidade 001 AS DIVIDAS NA TABELA DE DEBITOS
     */
    DIVIDA(10L),

    /**
     * Codigo da Subdivida ou apelido fantasia quando houver codigo de divida superior a 90
     */
    SUBDIVIDA(10L),

    /**
     * Identifica se o boleto é cota união ou não mostra o 1 caso seja cota única
     */
    NUMERO_PARCELAS(10L),

    /**
     * Não utilizado
     */
    CONSTA_DEBITO_DIVIDA_ATIVA(1L);

    /**
     * Final and set only through the generated constructor, so a width cannot change at run time.
     */
    private final Long tamanho;
}
