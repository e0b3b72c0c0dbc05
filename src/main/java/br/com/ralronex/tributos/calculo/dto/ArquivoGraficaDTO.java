/*
 * Carries a generated print file's date, URL and calculation situation, all set through the
 * all-arguments constructor.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ArquivoGraficaDTO {
	private LocalDate dataGeracao;
	private String url;
	private SituacaoCalculo situacaoCalculo;
}
