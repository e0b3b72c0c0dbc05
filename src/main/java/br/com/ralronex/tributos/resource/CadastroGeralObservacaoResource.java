/*
 * Serves the registration observation endpoints. The class extends CrudResource with
 * CadastroGeralObservacao as the entity type and CadastroGeralObservacaoId as its id type, and
 * adds two read queries keyed by registration id.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.CadastroGeralObservacao;
import br.com.ralronex.tributos.domain.CadastroGeralObservacaoId;
import br.com.ralronex.tributos.dto.ObservacaoContribuinteGrupoDTO;
import br.com.ralronex.tributos.dto.ObservacaoRestritivaDTO;
import br.com.ralronex.tributos.service.CadastroGeralObservacaoService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cadastro-geral-observacao")
@RequiredArgsConstructor
public class CadastroGeralObservacaoResource extends
		CrudResource<CadastroGeralObservacao, CadastroGeralObservacaoId> {

	/**
	 * The only field in the Lombok-generated constructor, which calls the base class's no-argument
	 * constructor implicitly.
	 */
	private final CadastroGeralObservacaoService cadastroGeralObservacaoService;

	@GetMapping("/restritiva/{idCadastro}")
	public ResponseEntity<ObservacaoRestritivaDTO> findAllRestritiva(@PathVariable Long idCadastro) {
		// Both queries take the registration id, not an observation key, and return the service
		// result untouched: one ObservacaoRestritivaDTO here, and a list of
		// ObservacaoContribuinteGrupoDTO below.
		return ResponseEntity.ok(cadastroGeralObservacaoService.findObsRestritiva(idCadastro));
	}

	@GetMapping("/restritiva-contribuinte/{idCadastro}")
	public ResponseEntity<List<ObservacaoContribuinteGrupoDTO>> findAllRestritivaContribuinte(@PathVariable Long idCadastro) {
		return ResponseEntity.ok(cadastroGeralObservacaoService.findObsRestritivaContribuinte(idCadastro));
	}
}
