/*
 * Chooses the maintenance service for a TipoRegistroSimAm. Spring injects every
 * ManutencaoArquivoSimAmService bean into the constructor, which indexes them by
 * getTipoRegistroSimAm; getService then looks up the requested type.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ManutencaoArquivoSimAmFactory {

	private final Map<TipoRegistroSimAm, ManutencaoArquivoSimAmService> services;

	/**
	 * Collectors.toMap throws IllegalStateException if two services report the same type, so
	 * startup fails rather than letting one service override the other.
	 */
	public ManutencaoArquivoSimAmFactory(List<ManutencaoArquivoSimAmService> basePessoaArquivoSimAmParaDTOService) {
		this.services = basePessoaArquivoSimAmParaDTOService.stream()
				.collect(Collectors.toMap(ManutencaoArquivoSimAmService::getTipoRegistroSimAm, Function.identity()));
	}

	public ManutencaoArquivoSimAmService getService(TipoRegistroSimAm tipoRegistroSimAm) {
		// A type with no registered service raises EloValidationException instead of returning
		// null.
		if (!services.containsKey(tipoRegistroSimAm)) {
			throw new EloValidationException(
					String.format("Não foi implementado manutenção para o arquivo %s", tipoRegistroSimAm));
		}

		return services.get(tipoRegistroSimAm);
	}
}
