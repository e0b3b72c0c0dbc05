package br.com.ralronex.tributos.calculo.domain.arquivografica;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Widths total 5 + 8 + 100 = 113. values() returns the constants in declaration order.
 */
@AllArgsConstructor
@Getter
public enum SegmentoA implements SegmentoArquivoGrafica {

    /**
     * Número sequencial da remessa
     */
    NUMERO_REMESSA(5L),

    /**
     * Data do processamento
     */
    DATA_PROCESSAMENTO(8L),

    /**
     * Nome do Ente Tributante
     */
    PREFEITURA_MUNICIPAL(100L);

    private final Long tamanho;
}
