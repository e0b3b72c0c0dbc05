/*
 * Resolves who answers for a registration by scanning its owner list twice, each scan keeping the
 * first owner with both a true flag and a link of the matching type, before falling back to the
 * registration's own person; a Guava Stopwatch times the lookup.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoVinculo;

import com.google.common.base.Stopwatch;

import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PessoaCadastroUtils {

	/**
	 * Define a pessoa responsável pelo cadastro:
	 * 1- Corresponsavel Principal
	 * 2- Se não houver, Proprietario Principal
	 * 3- Se não houver, a pessoa do próprio cadastro
	 * Cadastros mobiliários retornam sempre a pessoa do cadastro.
	 */
	public static Pessoa getPessoaResponsavel(CadastroGeral cadastroGeral) {
		Stopwatch stopwatch = Stopwatch.createStarted();

		if (cadastroGeral.getTipoCadastro().isMobiliario()) {
			return cadastroGeral.getPessoa();
		}

		// Boolean.TRUE.equals treats a null flag as false, and a null link excludes the owner
		// rather than failing; when several owners qualify, the first in list order wins.
		Optional<Proprietario> proprietario = cadastroGeral.getProprietarios().stream()
				.filter(prop -> Boolean.TRUE.equals(prop.getCoResponsavelPrincipal()) && Objects.nonNull(prop.getVinculo()) &&
						TipoVinculo.CORESPONSAVEL.equals(prop.getVinculo().getTipoVinculo()))
				.findFirst();

		if (proprietario.isPresent()) {
			return proprietario.get().getPessoa();
		}

		proprietario = cadastroGeral.getProprietarios().stream()
				.filter(prop -> Boolean.TRUE.equals(prop.getPrincipal()) && Objects.nonNull(prop.getVinculo()) &&
						TipoVinculo.PRINCIPAL.equals(prop.getVinculo().getTipoVinculo()))
				.findFirst();

		if (proprietario.isPresent()) {
			return proprietario.get().getPessoa();
		}

		// Only this fallback path reaches the debug log; the earlier returns leave without logging
		// the elapsed time.
		stopwatch.stop();
		log.debug("Busca do Proprietário Responsável do CadastroGeral Id {} levou - {}", cadastroGeral.getId(), stopwatch);

		return cadastroGeral.getPessoa();
	}

}
