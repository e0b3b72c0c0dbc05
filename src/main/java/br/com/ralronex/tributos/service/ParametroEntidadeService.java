/*
 * Reads per-entity parameters for the main entity of the current context, by module and parameter
 * key, and returns their text values as strings or booleans. Single-value reads all pass through
 * findByParametroAndModulo. That method throws when no row exists and the enum declares no
 * default, so the string and boolean readers return either a stored value or an empty string for a
 * missing row that has a default. The batch lookup gets the entity id from ContextService, while
 * the single lookup gets it from EntidadeRepository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ParametroEntidade;
import br.com.ralronex.tributos.domain.ParametroEntidadeEnum;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.ParametroEntidadeRepository;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ParametroEntidadeService extends CrudService<ParametroEntidade, Long> {

	private final Logger log = LoggerFactory.getLogger(ParametroEntidadeService.class);
	private final ParametroEntidadeRepository parametroEntidadeRepository;
	private final EntidadeRepository entidadeRepository;
	private final ContextService contextService;

	public ParametroEntidadeService(ParametroEntidadeRepository parametroEntidadeRepository,
			EntidadeRepository entidadeRepository, 
			ContextService contextService) {
		this.parametroEntidadeRepository = parametroEntidadeRepository;
		this.entidadeRepository = entidadeRepository;
		this.contextService = contextService;
	}

	/**
	 * Keyed by each row's parameter key, so requested keys with no row are simply absent from the
	 * map. Collectors.toMap throws IllegalStateException if two returned rows share the same key.
	 */
	public Map<String, ParametroEntidade> findByEntidadeAndParametroAndModulo(String modulo, List<String> parametros) {
		List<ParametroEntidade> list = parametroEntidadeRepository.findAllByEntidadeAndModuloAndParametro(contextService.getEntidadePrincipal(), modulo, parametros);
		return list.stream().collect(Collectors.toMap(ParametroEntidade::getParametro, Function.identity()));
	}

	/**
	 * Returns null only when no row exists and the enum reports a default value; every other
	 * missing case throws in validaParametro.
	 */
	public ParametroEntidade findByParametroAndModulo(ParametroEntidadeEnum parametro, String modulo) {
		ParametroEntidade parametroEntidade = parametroEntidadeRepository.findByEntidadeAndModuloAndParametro(
				entidadeRepository.findByEntidadeprincipal().getId(),
				modulo,
				parametro.getValue());

		validaParametro(parametro, parametroEntidade);

		return parametroEntidade;
	}

	public void updateAll(List<ParametroEntidade> parametroEntidade) {
		parametroEntidadeRepository.saveAll(parametroEntidade);
	}

	/**
	 * A null row, or a row whose valor is null, becomes "", so callers of this method never
	 * receive null.
	 */
	public String getParamValueAsString(ParametroEntidadeEnum parametro, String modulo) {
		ParametroEntidade param = this.findByParametroAndModulo(parametro, modulo);
		log.info("O valor do pârametro {} é {}. ", parametro.getValue(), param);
		return Optional.ofNullable(param).map(ParametroEntidade::getValor).orElse("");
	}

	/**
	 * The text, possibly "", goes to SimNao.toBoolean with Boolean.FALSE as the fallback argument.
	 */
	public Boolean getParamValueAsBoolean(ParametroEntidadeEnum parametro, String modulo) {
		String paramValue = this.getParamValueAsString(parametro, modulo);
		return SimNao.toBoolean(paramValue, Boolean.FALSE);
	}

	/**
	 * Returns true on an empty list, because noneMatch on an empty stream is true. It stops at the
	 * first parameter that reads false, and each parameter costs its own repository lookup.
	 */
	public Boolean paramsValueAreTrue(List<ParametroEntidadeEnum> parametros, String modulo) {
		return parametros.stream()
				.noneMatch(param -> this.getParamValueAsBoolean(param, modulo).equals(false));
	}

	/**
	 * Throws only when both conditions hold: the row is missing and the enum has no default.
	 */
	private void validaParametro(ParametroEntidadeEnum parametro, ParametroEntidade parametroEntidade) {
		if (Objects.isNull(parametroEntidade) && !parametro.possuiValorPadrao()) {
			throw new ParametroNaoEncontradoException(parametro.getDescricao());
		}
	}
}
