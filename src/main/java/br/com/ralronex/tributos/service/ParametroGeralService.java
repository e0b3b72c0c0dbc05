/*
 * Reads and writes global parameters stored by module and parameter key, and converts their text
 * values to string, numeric and boolean types. Every typed getter goes through
 * getParamValueAsString. That method turns a missing row that has a default into "", and the
 * numeric getters then turn "" into null. A Convenio can supply a per-parameter credential that is
 * returned instead of the stored value. Some lookups are cached through Spring's @Cacheable under
 * fixed cache names.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.repository.ParametroGeralRepository;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class ParametroGeralService extends CrudService<ParametroGeral, Long> {

	private final Logger log = LoggerFactory.getLogger(ParametroGeralService.class);
	private final ParametroGeralRepository parametroGeralRepository;

	public ParametroGeralService(final ParametroGeralRepository parametroGeralRepository) {
		this.parametroGeralRepository = parametroGeralRepository;
	}

	/**
	 * Only entries that already have an id are kept, so entries without an id are dropped without
	 * error. Boolean text is normalized before saving.
	 */
	public void updateAll(List<ParametroGeral> parametros) {
		List<ParametroGeral> withIds = parametros.stream()
				.filter(p -> Objects.nonNull(p.getId()))
				.map(this::handleBooleanValue)
				.collect(Collectors.toList());

		// After filtering, an empty list logs at debug level and skips the repository call
		// entirely.
		if (withIds.isEmpty()) {
			log.debug("Não foi informado nenhum parâmetro existente para atualizar");
			return;
		}

		parametroGeralRepository.saveAll(withIds);
	}

	/**
	 * Only the exact lowercase texts "true" and "false" are rewritten through
	 * BooleanToStringUtils; "TRUE" or any other text stays as is. The passed object is changed in
	 * place and then returned.
	 */
	private ParametroGeral handleBooleanValue(ParametroGeral parametro) {
		if ("true".equals(parametro.getValor()) || "false".equals(parametro.getValor())) {
			parametro.setValor(BooleanToStringUtils.getBooleanAsString(Boolean.valueOf(parametro.getValor())));
		}

		return parametro;
	}

	@Cacheable(cacheNames = "findByParametroAndModulo")
	public ParametroGeral findByParametroAndModulo(ParametroGeralEnum parametro, String modulo) {
		ParametroGeral parametroGeral = parametroGeralRepository.findByModuloAndParametro(modulo, parametro.getValue());
		validaParametro(parametro, parametroGeral);
		return parametroGeral;
	}

	/**
	 * This string-key overload has no notion of a default: a missing row always throws, with the
	 * raw key as the message.
	 */
	public ParametroGeral findByParametroAndModulo(String parametro, String modulo) {
		return Optional.ofNullable(parametroGeralRepository.findByModuloAndParametro(modulo, parametro))
				.orElseThrow(() -> new ParametroNaoEncontradoException(parametro));
	}

	public String getParamValueAsString(ParametroGeralEnum parametro, String modulo) {
		ParametroGeral param = this.findByParametroAndModulo(parametro, modulo);
		log.debug("O valor do pârametro {} é {}. ", parametro.getValue(), param);
		return Optional.ofNullable(param).map(ParametroGeral::getValor).orElse("");
	}

	/**
	 * A non-null Convenio whose getCredencial returns a value short-circuits the repository, so
	 * that parameter cannot raise ParametroNaoEncontradoException even if it has no stored row.
	 */
	public String getParamValueAsString(Convenio convenio, ParametroGeralEnum parametro, String modulo) {
		if(convenio != null) {
		    Optional<String> override = convenio.getCredencial(parametro);
		    if(override.isPresent()) {
		        return override.get();
            }
		}
		return getParamValueAsString(parametro, modulo);
	}

	public Long getParamValueAsLong(ParametroGeralEnum parametro, String modulo) {
		String paramValue = this.getParamValueAsString(parametro, modulo);
		// An empty value yields null; any other non-numeric text makes Long.valueOf throw
		// NumberFormatException.
		if ("".equals(paramValue)) {
			return null;
		}
		return Long.valueOf(paramValue);
	}

	public Integer getParamValueAsInteger(ParametroGeralEnum parametro, String modulo) {
		String paramValue = this.getParamValueAsString(parametro, modulo);
		if ("".equals(paramValue)) {
			return null;
		}
		return Integer.valueOf(paramValue);
	}

	public BigDecimal getParamValueAsBigDecimal(ParametroGeralEnum parametro) {
		// The one-argument form always reads from the MODULO_TRIBUTARIO module.
		return this.getParamValueAsBigDecimal(parametro, ModuloEnum.MODULO_TRIBUTARIO.getValue());
	}

	public BigDecimal getParamValueAsBigDecimal(ParametroGeralEnum parametro, String modulo) {
		String paramValue = this.getParamValueAsString(parametro, modulo);
		if ("".equals(paramValue)) {
			return null;
		}
		// Commas become dots, so "1,5" parses as 1.5. "1.234,5" becomes "1.234.5", which the
		// BigDecimal constructor rejects with NumberFormatException.
		return new BigDecimal(paramValue.replace(",","."));
	}

	@Cacheable(cacheNames = "getParamValueAsBoolean")
	public Boolean getParamValueAsBoolean(ParametroGeralEnum parametro, String modulo) {
		String paramValue = this.getParamValueAsString(parametro, modulo);
		return SimNao.toBoolean(paramValue, Boolean.FALSE);
	}

	/**
	 * Shares the cache name of the two-argument overload but always reads the MODULO_TRIBUTARIO
	 * module.
	 */
	@Cacheable(cacheNames = "getParamValueAsBoolean")
	public Boolean getParamValueAsBoolean(ParametroGeralEnum parametro) {
		String paramValue = this.getParamValueAsString(parametro, ModuloEnum.MODULO_TRIBUTARIO.getValue());
		return SimNao.toBoolean(paramValue, Boolean.FALSE);
	}

	/**
	 * Returns true for an empty list and stops at the first parameter that reads false.
	 */
	public Boolean paramsValueAreTrue(List<ParametroGeralEnum> parametros, String modulo) {
		return parametros.stream()
				.noneMatch(param -> this.getParamValueAsBoolean(param, modulo).equals(false));
	}

	private void validaParametro(ParametroGeralEnum parametro, ParametroGeral parametroGeral) {
		if (Objects.isNull(parametroGeral) && !parametro.possuiValorPadrao()) {
			throw new ParametroNaoEncontradoException(parametro.getDescricao());
		}
	}

	/**
	 * Builds the map by hand instead of with toMap, so a repeated parameter key does not throw.
	 * The row later in repository order replaces the earlier one.
	 */
	public Map<String, ParametroGeral> findByModuloAndParametroIn(String modulo, List<String> parametros) {
		List<ParametroGeral> list = parametroGeralRepository.findByModuloAndParametroIn(modulo, parametros);
		HashMap<String, ParametroGeral> map = new HashMap<>(list.size());
		for (ParametroGeral p : list) {
			map.put(p.getParametro(), p);
		}
		return map;
	}

	/**
	 * Keys are only the parameter name, not the module. If the same parameter exists in two
	 * requested modules, only the one later in repository order survives.
	 */
	public Map<String, ParametroGeral> findByModulosAndParametroIn(List<String> modulos, List<String> parametros) {
		List<ParametroGeral> list = parametroGeralRepository.findByModuloInAndParametroIn(modulos, parametros);
		HashMap<String, ParametroGeral> map = new HashMap<>(list.size());
		for (ParametroGeral p : list) {
			map.put(p.getParametro(), p);
		}
		return map;
	}

	public String getParametroObrigatorio(ParametroGeralEnum parametro, String modulo, Convenio convenio) {
		String valor = getParamValueAsString(convenio, parametro, modulo);
		// "" here can come from a missing row with a default, a null or empty stored value, or an
		// empty override. All of these throw.
		if ("".equals(valor)) {
			throw new ParametroNaoEncontradoException(parametro.getDescricao());
		}
		return valor;
	}
}
