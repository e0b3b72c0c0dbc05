/*
 * Mutable data holder grouping the ids of an item, its general registration, person and convention
 * with a Negativacao and a debit list that starts empty rather than null; Lombok generates
 * accessors, equality and toString.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.geracaonegativacao;

import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.lotenegativacao.DebitoLoteNegativacaoDTO;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ItemGeracaoNegativacao {
	
	private Long idItem;
	private Long idCadastroGeral;
	private Long pessoa;
	private List<DebitoLoteNegativacaoDTO> debitos = new ArrayList<>();
	private Long idConvenioNegativacao;
	private Negativacao negativacao;

}
