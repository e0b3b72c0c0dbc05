package br.com.ralronex.tributos.service;

import br.com.ralronex.core.common.dto.EntidadeInfo;
import br.com.ralronex.tributos.dto.EntidadeWithCnpjInfo;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;

import java.time.LocalDate;

import org.springframework.stereotype.Service;

/**
 * Serviço proxy para obtenção de valores atualmente de contexto,
 * como exercicio atual, entidade de origem, etc => Esse serviços não devem conter regras de negócio,
 * apenas uma camada para retorno do conteúdo
 */
@Service
public class ContextService {

	private static final String UF_PARANA = "PR";

	private final ExercicioService exercicioService;
	private final EntidadeServiceImpl entidadeServiceImpl;

	public ContextService(final ExercicioService exercicioService,
			final EntidadeServiceImpl entidadeServiceImpl) {
		this.exercicioService = exercicioService;
		this.entidadeServiceImpl = entidadeServiceImpl;
	}

	public Long getExercicioAtual() {
		return exercicioService.getExercicio();
	}

	public Long getEntidadePrincipal() {
		return entidadeServiceImpl.findEntidadePrincipal().getId();
	}

	public EntidadeInfo getEntidadePrincipalInfo() {
		return entidadeServiceImpl.findEntidadePrincipal();
	}

	public EntidadeWithCnpjInfo getEntidadePrincipalWithCnpjInfo() {
		return entidadeServiceImpl.findEntidadePrincipalWithCnpj();
	}

	public LocalDate getDataAtual() {
		return exercicioService.getDataAtual();
	}

	/**
	 * equalsIgnoreCase on the constant makes a null or lower-case UF safe: null gives false, "pr"
	 * gives true.
	 */
	public boolean isEntidadeDoParana() {
		String ufEntidade = entidadeServiceImpl.getUfEntidade(getEntidadePrincipal());

		return UF_PARANA.equalsIgnoreCase(ufEntidade);
	}

	/**
	 * Unlike the other getters, this yields null instead of failing when no main entity is found, or when it
	 * has no city or the city no IBGE code. The IBGE code is returned as text.
	 */
	public String getIbgeCidadeEntidadePrincipal() {
		return entidadeServiceImpl.getEntidadePrincipal()
				.map(e -> e.getCidade())
				.map(cidade -> cidade.getCodigoIbge())
				.map(String::valueOf)
				.orElse(null);
	}

}
