/*
 * REST endpoints under /api/livros add search, summary and print operations to the generic CRUD
 * endpoints inherited from CrudResource for Livro entities keyed by LivroId. Each handler
 * delegates to LivroService. Printing takes a second step: the ImprimirRelatorioDTO built by the
 * service is handed to RelatorioResource, which writes the report into the servlet response.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroDTO;
import br.com.ralronex.tributos.service.LivroService;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/livros")
public class LivroResource extends CrudResource<Livro, LivroId> {

    private final LivroService livroService;
    /**
     * Another controller injected as a bean, used only to render the report that imprimirLivro
     * prepares.
     */
    private final RelatorioResource relatorioResource;

    public LivroResource(LivroService livroService, RelatorioResource relatorioResource) {
        this.livroService = livroService;
        this.relatorioResource = relatorioResource;
    }

    @GetMapping("/search")
    public ResponseEntity<Page<LivroDTO>> getLivros(@RequestParam Optional<String> search, Pageable page) {
        // An absent search parameter is turned into null before it reaches the service, so the
        // service sees null rather than an empty Optional. Spring fills the Pageable from the
        // page, size and sort request parameters.
        return ResponseEntity.ok(livroService.getLivros(search.orElse(null), page));
    }

    @GetMapping("/{entidade}/{exercicio}/{livro}/resumo")
    public ResponseEntity<LivroDTO> getLivroResumo(@PathVariable("entidade") Long entidade,
                                                   @PathVariable("exercicio") Long exercicio,
                                                   @PathVariable("livro") Long livro) {
        // The body is whatever the service builds, returned with status 200. This handler has no
        // not-found branch, so missing data is handled by LivroService.
        return ResponseEntity.ok(livroService.getLivroResumo(entidade, exercicio, livro));
    }

    @GetMapping("/{entidade}/{exercicio}/{livro}/imprimir")
    public void imprimirLivro(@PathVariable("entidade") Long entidade,
                              @PathVariable("exercicio") Long exercicio,
                              @PathVariable("livro") Long livro,
                              HttpServletResponse response) throws IOException {
        // The report request is built first, and RelatorioResource then writes it into the
        // response. The method returns void because the output goes straight to
        // HttpServletResponse, and an IOException from writing propagates to the caller.
        ImprimirRelatorioDTO imprimirRelatorioDTO = livroService.getImprimirLivro(entidade, exercicio, livro);
        relatorioResource.imprimirRelatorioGenerico(imprimirRelatorioDTO, response);
    }
}
