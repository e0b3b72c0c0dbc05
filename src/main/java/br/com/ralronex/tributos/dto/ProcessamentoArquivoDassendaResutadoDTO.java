/*
 * Read-only result of processing a file: its original header and footer text plus the count of
 * filtered records.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ProcessamentoArquivoDassendaResutadoDTO {
	
	private final String cabecalhoOriginal;
	private final String rodapeOriginal;
	private final int totalRegistrosFiltrados;
}
