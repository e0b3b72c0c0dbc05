/*
 * Holds the date range and optional filters for querying collection by batch, with bean validation
 * requiring both dates. buildFiltro turns the optional fields into SQL predicate fragments to
 * append to a query. getSearch renders a readable summary of the filter, and validaDatas rejects a
 * start after the end. Both getSearch and validaDatas dereference the dates, so they expect the
 * @NotNull checks to have passed first.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class FiltroArrecadacaoPorLoteDTO {

	@NotNull(message = "É obrigatório o preenchimento da Data Início.")
	private LocalDate dataInicio;

	@NotNull(message = "É obrigatório o preenchimento da Data Fim.")
	private LocalDate dataFim;

	private ContaBancaria contaBancaria;

	private Long exercicio;

	private Long lote;

	private Convenio convenio;

	private TipoPagamentoLote tipoLote;

	/**
	 * Null optional fields print as the text null and are then stripped by the replace, so a
	 * missing value leaves only its label, e.g. " lote: " when no batch is set.
	 */
	public String getSearch() {
		String search = "dataInicio: " + dataInicio.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
						+ " dataFim: " + dataFim.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
						+ " contaBancaria: "
							+ Optional.ofNullable(contaBancaria).map(ContaBancaria::getDescricao).orElse(null)
						+ " lote: " + lote
						+ " convenio: " + Optional.ofNullable(convenio).map(Convenio::getDescricao).orElse(null)
						+ " Ano: " + exercicio;

		return search.replace("null", "");
	}

	/**
	 * Each non-null field adds a clause starting with " and ", so the result follows an existing
	 * WHERE condition, and with nothing set it is empty. Example: convenio id 7 and lote 12 give "
	 * and convenio.id = 7 and lote.lote = 12".
	 */
	public String buildFiltro() {
		StringBuilder filtro = new StringBuilder();

		if (Objects.nonNull(contaBancaria)) {
			filtro.append(String.format(" and contabancaria.id = %d", contaBancaria.getId()));
		}

		if (Objects.nonNull(convenio)) {
			filtro.append(String.format(" and convenio.id = %d", convenio.getId()));
		}

		if (Objects.nonNull(exercicio)) {
			filtro.append(String.format(" and lote.exercicio = %d", exercicio));
		}

		if (Objects.nonNull(lote)) {
			filtro.append(String.format(" and lote.lote = %d", lote));
		}

		if (Objects.nonNull(tipoLote)) {
			// A SANEPAR batch is matched by the presence of sanepar.idbaixa rather than by the
			// lote.tipo column.
			if (TipoPagamentoLote.SANEPAR.equals(tipoLote)) {
				filtro.append(" and sanepar.idbaixa is not null");
			} else {
				filtro.append(String.format(" and lote.tipo = '%s'", tipoLote.getValue()));
			}
		}

		return filtro.toString();
	}

	public void validaDatas() {
		// Equal dates pass, and only a start strictly after the end throws.
		if (dataInicio.isAfter(dataFim)) {
			throw new EloValidationException("Intervalo de datas inválido, favor corrija para prosseguir.");
		}
	}

	/**
	 * Returns null when no batch type is set.
	 */
	public String getTipoLoteValue() {
		return Optional.ofNullable(tipoLote)
						.map(TipoPagamentoLote::getValue)
						.orElse(null);
	}

}
