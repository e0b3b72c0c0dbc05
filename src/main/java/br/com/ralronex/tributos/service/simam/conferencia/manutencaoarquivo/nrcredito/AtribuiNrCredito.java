/*
 * Writes a credit number and year into a wrapped DTO and returns that DTO as its base type.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.nrcredito;

import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;

public interface AtribuiNrCredito {
	BaseArquivoSimAmDTO atribui(Long nrCredito, Long nrAnoCredito);
}
