/*
 * Adds no members, so it carries exactly the fields and behaviour of
 * IntegracaoNovoRequerimentoRequest under its own type name.
 */
package br.com.ralronex.tributos.dto.integracoes.disponibilizados.aprova;

import br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos.IntegracaoNovoRequerimentoRequest;

public class GeracaoTaxaAprovaRequest extends IntegracaoNovoRequerimentoRequest {
	
}
