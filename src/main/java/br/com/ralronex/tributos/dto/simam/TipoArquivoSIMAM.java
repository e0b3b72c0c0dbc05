package br.com.ralronex.tributos.dto.simam;

/**
 * Direction of a SIM-AM file in the conferência: CREDITO files add to the total, DEBITO files subtract. Read
 * by constant name from the conferência query's tipoArquivo column.
 */
public enum TipoArquivoSIMAM {

    CREDITO,
    DEBITO

}
