/*
 * Declares no members, so it holds only what IntegracaoNovoRequerimentoResponse defines, exposed
 * under a distinct type.
 */
package br.com.ralronex.tributos.dto.integracoes.disponibilizados.aprova;

import br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos.IntegracaoNovoRequerimentoResponse;

public class GeracaoTaxaAprovaResponse extends IntegracaoNovoRequerimentoResponse {
	
}
