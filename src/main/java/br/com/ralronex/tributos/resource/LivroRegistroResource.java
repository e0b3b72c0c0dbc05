/*
 * Adds two GET endpoints to the ReadOnlyResource handlers for LivroRegistro, which is keyed by the
 * composite LivroRegistroId, and delegates both to LivroRegistroService. A livro's registros are
 * addressed by the entidade, exercicio and livro path segments. Parcelas need sequencia as well,
 * to pick a single registro.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.domain.LivroRegistroId;
import br.com.ralronex.tributos.dto.dividaativa.LivroRegistroDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroRegistroParcelaDTO;
import br.com.ralronex.tributos.service.LivroRegistroService;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/livro-registros")
public class LivroRegistroResource extends ReadOnlyResource<LivroRegistro, LivroRegistroId> {

  private final LivroRegistroService livroRegistroService;

  public LivroRegistroResource(LivroRegistroService livroRegistroService) {
		this.livroRegistroService = livroRegistroService;
	}

  /**
   * An absent search parameter becomes an empty string, so the service always receives a non-null
   * term. Spring builds page from the request's paging parameters, and the service's Page of DTOs
   * is returned as the 200 body.
   */
  @GetMapping("/{entidade}/{exercicio}/{livro}/search")
  public ResponseEntity<Page<LivroRegistroDTO>> getLivroRegistros(
    @PathVariable("entidade") Long entidade,
    @PathVariable("exercicio") Long exercicio,
    @PathVariable("livro") Long livro,
    @RequestParam Optional<String> search,
    Pageable page
  ) {
    return ResponseEntity.ok(livroRegistroService.searchItens(entidade, exercicio, livro, search.orElse(""), page));
  }

  /**
   * The four path values are passed in the same order to getParcelaTributosByLivroRegistro, and
   * the list it returns becomes the 200 body.
   */
  @GetMapping("/{entidade}/{exercicio}/{livro}/{sequencia}/parcelas")
  public ResponseEntity<List<LivroRegistroParcelaDTO>> getParcelaTributosByLivroRegistro(
    @PathVariable("entidade") Long entidade,
    @PathVariable("exercicio") Long exercicio,
    @PathVariable("livro") Long livro,
    @PathVariable("sequencia") Long sequencia
    ) {
    return ResponseEntity.ok(livroRegistroService.getParcelaTributosByLivroRegistro(entidade, exercicio, livro, sequencia));
  }
}
