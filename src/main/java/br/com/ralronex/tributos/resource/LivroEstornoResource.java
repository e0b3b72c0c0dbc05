/*
 * Adds four POST endpoints to the CrudResource handlers for LivroEstorno and hands reversal
 * requests to LivroEstornoService. Two endpoints carry out reversals, either of a whole livro or
 * of selected registros. The other two only ask the service whether such a movement is valid and
 * return its Boolean.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.LivroEstorno;
import br.com.ralronex.tributos.dto.LivroEstornoDTO;
import br.com.ralronex.tributos.dto.LivroEstornoRegistroDTO;
import br.com.ralronex.tributos.service.LivroEstornoService;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/livros-estorno")
public class LivroEstornoResource extends CrudResource<LivroEstorno, Long> {

	private final LivroEstornoService livroEstornoService;

	public LivroEstornoResource(LivroEstornoService livroEstornoService) {
		this.livroEstornoService = livroEstornoService;
	}

	@PostMapping("/por-livro")
	public ResponseEntity<Void> estornarLivro(
		@RequestBody @Valid LivroEstornoDTO livroEstornoLivroDTO
	) {
		this.livroEstornoService.estornarPorLivro(livroEstornoLivroDTO.getEstornoComMotivoDeducao());
		return ResponseEntity.ok().build();
	}

	@PostMapping("/por-registros")
	public ResponseEntity<Void> estornarLivroRegistros(
			@RequestBody @Valid LivroEstornoRegistroDTO livroEstornoRegistroDTO
	) {
		this.livroEstornoService.estornarPorRegistros(livroEstornoRegistroDTO.getEstornosComMotivoDeducao());
		return ResponseEntity.ok().build();
	}

	@PostMapping("/validate-movimentacao-item")
	public ResponseEntity<Boolean> validateMovimentacaoItem(@RequestBody LivroEstornoRegistroDTO livroEstornoDTO) {
		return ResponseEntity.ok(this.livroEstornoService.validateMovimentacaoItem(livroEstornoDTO));
	}

	@PostMapping("/validate-movimentacao-livro")
	public ResponseEntity<Boolean> validateMovimentacaoLivro(@RequestBody LivroEstornoDTO livroEstornoDTO) {
		return ResponseEntity.ok(this.livroEstornoService.validateMovimentacaoLivro(livroEstornoDTO.getEstornoComMotivoDeducao()));
	}

}
