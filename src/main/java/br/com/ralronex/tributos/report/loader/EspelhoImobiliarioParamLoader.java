/*
 * Builds "name=value" parameter lines for the real-estate mirror report. It reads the main entity
 * and its state description, the year from ExercicioService, and that entity's taxation settings
 * for that year. From the settings it takes the registration-number mask. A "PDataTitulo" line
 * carries the current timestamp prefixed with "Atual - ".
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.EntidadeTributacao;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.service.EntidadeTributacaoService;
import br.com.ralronex.tributos.service.ExercicioService;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.springframework.stereotype.Component;

@Component
public class EspelhoImobiliarioParamLoader {

	/**
	 * One parameter line per format call, ended by the platform line separator.
	 */
	private static final String PARAM_FORMAT = "%s=%s%n";

	private final EntidadeRepository entidadeRepository;
	private final ExercicioService exercicioService;
	private final EntidadeTributacaoService entidadeTributacaoService;

	public EspelhoImobiliarioParamLoader(EntidadeRepository entidadeRepository, ExercicioService exercicioService,
			EntidadeTributacaoService entidadeTributacaoService) {
		this.entidadeRepository = entidadeRepository;
		this.exercicioService = exercicioService;
		this.entidadeTributacaoService = entidadeTributacaoService;
	}

	public String load() {
		Entidade entidadeprincipal = this.entidadeRepository.findByEntidadeprincipal();
		String unidadeFederacaoDescr = this.entidadeRepository.findDescricaoUfEntidadeprincipal();
		Long exercicio = this.exercicioService.getExercicio();
		// Taxation settings are looked up by the main entity's id and the year read just above. If
		// the service returns null, the getMascaraInscricaoCadastral call below throws.
		EntidadeTributacao entidadeTributacao = this.entidadeTributacaoService
				.findByEntidadeIdAndExercicio(entidadeprincipal.getId(), exercicio);

		// The state description is passed without a prefix; null values of name, description or
		// year print as "null".
		return String.format(PARAM_FORMAT, "PNomeEntidade", entidadeprincipal.getNome())
				.concat(String.format(PARAM_FORMAT, "PDescUF", unidadeFederacaoDescr))
				.concat(String.format(PARAM_FORMAT, "PExercicio", exercicio))
				.concat(String.format(PARAM_FORMAT, "PDataTitulo", String.format("Atual - %s", this.formattedDate())))
				.concat(String.format(PARAM_FORMAT, "PMascaraInscricao",
						entidadeTributacao.getMascaraInscricaoCadastral()));
	}

	/**
	 * Public, so callers can get the same timestamp text. It uses the system default time zone and
	 * the pattern day/month/four-digit year with 24-hour time.
	 */
	public String formattedDate() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
	}
}
