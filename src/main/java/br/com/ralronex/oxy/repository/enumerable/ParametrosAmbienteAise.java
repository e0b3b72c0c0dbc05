/*
 * Builds a map of named environment parameters. Each constant pairs an external parameter key with
 * a generator that computes its value from an EntidadeDTO and the filters in use. toMap runs every
 * generator once and collects the results by key.
 */
package br.com.ralronex.oxy.repository.enumerable;

import br.com.ralronex.console.dto.EntidadeDTO;
import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.web.request.ContextHolder;
import br.com.ralronex.oxy.repository.dto.FiltroDTO;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum ParametrosAmbienteAise implements EnumConverter<ParametrosAmbienteAise, String> {
	NOME_ENTIDADE("PNomeEntidade", (entidade , filtros) -> entidade.getNome()),
	/**
	 * Uses ContextHolder.getHeaderValueExercicio() unless it returns 0, in which case it uses the
	 * current year from the system clock.
	 */
	EXERCICIO("PExercicio", (entidade , filtros) -> ContextHolder.getHeaderValueExercicio() != 0 ? ContextHolder.getHeaderValueExercicio() : LocalDate.now().getYear()),
	DESCRICAO_UF("PDescUF", (entidade , filtros) -> "Estado do " + entidade.getEndereco().getUf()),
	DATA("PData", (entidade , filtros) -> DateTimeFormatter.ofPattern("dd/MM/yyyy").format(LocalDate.now())),
	/**
	 * This constant and the four after it ignore both arguments and return fixed mask strings.
	 */
	PCNPJ("PCNPJ", (entidade , filtros) -> "XX.XXX.XXX/XXXX-XX"),
	MASK_CNPJ("PMaskCNPJ", (entidade , filtros) -> "XX.XXX.XXX/XXXX-XX"),
	PCPF("PCPF", (entidade , filtros) -> "XXX.XXX.XXX-XX"),
	MASK_CPF("PMaskCPF", (entidade , filtros) -> "XXX.XXX.XXX-XX"),
	MASK_CEP("PMaskCEP", (entidade , filtros) -> "XXXXX-XXX"),
	/**
	 * Skips filters whose value is null and joins the rest as caption=value, separated by single
	 * spaces, e.g. "A=1 B=x"; an empty list gives "".
	 */
	DESCRICAO_FILTRO("PFiltroRelatorio", (entidade , filtros) -> filtros.stream().filter(filtro -> Objects.nonNull(filtro.getValue())).map(f -> String.format("%s=%s", f.getCaption(), f.getValue())).collect(Collectors.joining(" ")));

	private final String parametroAise;
	private final ApplyParametroAmbienteAise generateValue;

	public String getDescricao(){
		return this.name();
	}

	@Override
	public String getValue() {
		return this.name();
	}

	@JsonCreator
	public static ParametrosAmbienteAise create(@JsonProperty("value") String value) {
		return ParametrosAmbienteAise.valueOf(value);
	}

	/**
	 * Every generator runs, so entidade, its getEndereco() and filtros must all be non-null, or a
	 * NullPointerException escapes. All keys are distinct, so no value overwrites another, and the
	 * HashMap keeps no order.
	 */
	public static Map<String, Object> toMap(EntidadeDTO entidade, List<FiltroDTO> filtros) {
		Map<String, Object> parametros = new HashMap<>();
		Arrays.stream(ParametrosAmbienteAise.values())
			.forEach(parametrosAmbienteAise -> parametros.put(parametrosAmbienteAise.getParametroAise(), parametrosAmbienteAise.getGenerateValue().apply(entidade, filtros)));
		return parametros;
	}

}
