/*
 * Exposes REST endpoints under /api/caucoes for cauções, adding routes to those inherited from
 * CrudResource. The added routes cover a lookup by entity and caução number, create and update, a
 * per-cadastro summary list, a release toggle and a paginated history. Each method is a thin
 * pass-through: it reads path, header, query or body values, makes one call to the repository or
 * the service, and wraps the result in a 200 response. Only the natural-key lookup uses the
 * repository directly; the other routes go through CaucaoService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Caucao;
import br.com.ralronex.tributos.dto.CaucaoDTO;
import br.com.ralronex.tributos.dto.caucao.CaucaoCadastroItemDTO;
import br.com.ralronex.tributos.dto.caucao.CaucaoHistoricoDTO;
import br.com.ralronex.tributos.dto.caucao.CaucaoResumoImobiliarioDTO;
import br.com.ralronex.tributos.repository.CaucaoRepository;
import br.com.ralronex.tributos.service.CaucaoService;

import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/caucoes")
@AllArgsConstructor
public class CaucaoResource extends CrudResource<Caucao, Long> {

	/**
	 * Both dependencies are final and set by the Lombok all-args constructor, so Spring injects
	 * them through that constructor.
	 */
	private final CaucaoRepository caucaoRepository;
	private final CaucaoService caucaoService;
	
	/**
	 * The required 'entidade' header scopes the caução number to one entity. If the repository
	 * returns null, ok(null) still answers 200 with an empty body.
	 */
	@GetMapping("/caucao/{caucao}")
	public ResponseEntity<Caucao> findOneNaturalKey(
			@PathVariable("caucao") Long caucao,
			@RequestHeader("entidade") Long entidade) {
		Caucao caucaoObj = caucaoRepository.findByEntidadeIdAndCaucao(entidade, caucao);
		return ResponseEntity.ok(caucaoObj);
	}

    @GetMapping("/cadastro-idkey/{idCadastro}")
    public ResponseEntity<List<CaucaoResumoImobiliarioDTO>> findByIdCadastro(@PathVariable("idCadastro") Long idCadastro){
		return ResponseEntity.ok(caucaoService.findByIdCadastro(idCadastro));
    }
	
	/**
	 * Create and update both pass the validated DTO to the same caucaoService.save, so the service
	 * and the body content decide what is written.
	 */
	@PostMapping("/create")
	public ResponseEntity<Caucao> create(@RequestBody @Valid CaucaoDTO caucao) {
		Caucao caucaoObj = caucaoService.save(caucao);
		return ResponseEntity.ok(caucaoObj);
	}

	/**
	 * The {id} segment only shapes the URL here; no parameter binds it, and the body alone reaches
	 * the service.
	 */
	@PutMapping("/update/{id}")
	public ResponseEntity<Caucao> update(@RequestBody @Valid CaucaoDTO caucao) {
		Caucao caucaoObj = caucaoService.save(caucao);
		return ResponseEntity.ok(caucaoObj);
	}
	
	@GetMapping("/find/{id}")
	public ResponseEntity<CaucaoDTO> findOneById(@PathVariable("id") Long caucao) {
		return ResponseEntity.ok(caucaoService.findOneById(caucao));
	}

	/**
	 * Omitting the required liberado query parameter fails binding before the service runs. The
	 * entity the service returns is mapped through CaucaoCadastroItemDTO.from for the response.
	 */
	@PutMapping("/atualizar-liberacao/{idCadastroImobiliarioCaucao}")
	public ResponseEntity<CaucaoCadastroItemDTO> atualizarLiberacao(@PathVariable Long idCadastroImobiliarioCaucao, @RequestParam Boolean liberado) {
		return ResponseEntity.ok(CaucaoCadastroItemDTO.from(caucaoService.atualizarLiberacao(idCadastroImobiliarioCaucao, liberado)));
	}

	/**
	 * Retorna histórico paginado da caução
	 *
	 * @param id ID da caução
	 * @param search Texto de busca opcional
	 * @param pageable Parâmetros de paginação
	 * @return Página de histórico
	 */
	@GetMapping("/{id}/historico")
	public ResponseEntity<Page<CaucaoHistoricoDTO>> findHistorico(
			@PathVariable("id") Long id,
			@RequestParam(value = "search", required = false, defaultValue = "") String search,
			Pageable pageable) {
		// An absent search reaches the service as an empty string, not null. Spring Data web
		// support builds the Pageable from the page, size and sort query parameters.
		return ResponseEntity.ok(caucaoService.findHistoricoByCaucaoId(id, search, pageable));
	}

}
