package br.com.ralronex.tributos.calculo.domain.arquivografica;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A single field 10 wide, so the whole segment is 10 characters long.
 */
@AllArgsConstructor
@Getter
public enum SegmentoZ implements SegmentoArquivoGrafica {

    /**
     * Numero inteiro contando o total de registros nos segmentos contidos no cadastro
     */
    TOTAL_REGISTROS(10L);

    private final Long tamanho;
}
