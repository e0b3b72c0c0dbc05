/*
 * Holds ID lists for batches and CDAs, which start empty rather than null, matching filter
 * strings, two flags that default to false, and the process number to set.
 */
package br.com.ralronex.tributos.dto.certidaodividaativa;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * DTO para atualização em lote do número do processo judicial.
 */
@Data
public class AtualizaNumeroProcessoJudicialDTO {

	private List<Long> identificadoresLote = new ArrayList<>();

	private List<Long> identificadoresCda = new ArrayList<>();

	private String filtroLote;

	private String filtroCda;
	
	private boolean porFiltro = false;

	private boolean porLote = false;

	private String numeroProcessoJudicial;

}
