package br.com.ralronex.tributos.calculo.domain.arquivografica;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Widths total 102. They match SegmentoD's name, verification, person type, document and code
 * widths (60, 1, 1, 20, 20) one for one.
 */
@AllArgsConstructor
@Getter
public enum SegmentoJ implements SegmentoArquivoGrafica {

    /**
     * INTEIRO, CAMPO DE PREENCHIMENTO AUXILIAR DA IMPRESSAO
     */
    NOME_CONTRIBUINTE_COMPROMISSARIO(60L),

    /**
     * INTEIRO, VER VALOR NO SEGMENTO D
     */
    VERIFICACAO_CPF_CNPJ_COMPROMISSARIO(1L),

    /**
     * INTEIRO, VER VALOR NO SEGMENTO D
     */
    TIPO_PESSOA_COMPROMISSARIO(1L),

    /**
     * INTEIRO, VER VALOR NO SEGMENTO D
     */
    DOCUMENTO_COMPROMISSARIO(20L),

    /**
     * INTEIRO, VER VALOR NO SEGMENTO D
     */
    CODIGO_CONTRIBUINTE_COMPROMISSARIO(20L);

    private final Long tamanho;
}
