/*
 * Base for a calculation subject keyed by a generic id that collects results per calculation
 * configuration in three maps, one per configuration kind. addResultado builds a result from the
 * config and the context, then files it in the map matching the config's runtime type.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacao;
import br.com.ralronex.tributos.domain.calculo.CalculoConfigBase;
import br.com.ralronex.tributos.domain.calculo.CalculoProjeto;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(exclude = { "tipoCadastro", "cadastroGeral", "resultado", "resultadoAvaliacao", "resultadoCalculoProjeto" })
@ToString
public abstract class CadastroCalculoDTO<K> {

	// Of the fields declared here, only this one feeds equals and hashCode, so two subjects with
	// the same id match whatever results they hold.
	private K id;

	private Long tipoCadastro;

	private Long cadastroGeral;

	private Map<CalculoTributo, CalculoResultadoDTO> resultado = new HashMap<>();

	private Map<CalculoAvaliacao, CalculoResultadoDTO> resultadoAvaliacao = new HashMap<>();

	private Map<CalculoProjeto, CalculoResultadoDTO> resultadoCalculoProjeto = new HashMap<>();

	public void addResultado(CalculoConfigBase config, CalculoContext context) {

		CalculoResultadoDTO resultadoDTO = CalculoResultadoDTO.from(config, context);

		// A config equal to an existing key replaces its earlier result, and any other config
		// subtype is rejected with a validation error.
		if (config instanceof CalculoTributo)
			resultado.put((CalculoTributo) config, resultadoDTO);
		else if (config instanceof CalculoAvaliacao)
			resultadoAvaliacao.put((CalculoAvaliacao) config, resultadoDTO);
		else if (config instanceof CalculoProjeto)
			resultadoCalculoProjeto.put((CalculoProjeto) config, resultadoDTO);
		else
			throw new EloValidationException("Tipo de configuração de cálculo não implementado ainda: "
					+ config.getClass().getSimpleName());
	}
}
