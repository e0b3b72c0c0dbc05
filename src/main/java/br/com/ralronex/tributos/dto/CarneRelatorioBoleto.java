/*
 * Exposes a report type as text and a report number as an Integer.
 */
package br.com.ralronex.tributos.dto;

public interface CarneRelatorioBoleto {
	String getTipoRelatorioBoletoCarne();
	Integer getRelatorioBoletoCarne();
}
