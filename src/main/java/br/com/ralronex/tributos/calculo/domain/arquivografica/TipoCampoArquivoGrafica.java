package br.com.ralronex.tributos.calculo.domain.arquivografica;

/**
 * Tipos de campos dentro de um arquivo.
 */
public enum TipoCampoArquivoGrafica {

    /**
     * Only two kinds, so a switch over this enum covers every case with these two labels.
     */
    STRING, NUMBER
}
