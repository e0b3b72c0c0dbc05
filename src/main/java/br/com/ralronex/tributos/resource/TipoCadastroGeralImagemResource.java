/*
 * Adds a /all listing of TipoCadastroGeralImagem to the inherited CrudResource endpoints, served
 * by a separately injected service.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.TipoCadastroGeralImagem;
import br.com.ralronex.tributos.service.TipoCadastroGeralImagemService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequiredArgsConstructor
@RestController
@RequestMapping("/api/tipo-cadastro-geral-imagem")
public class TipoCadastroGeralImagemResource extends CrudResource<TipoCadastroGeralImagem, Long> {

    private final TipoCadastroGeralImagemService tipoCadastroGeralImagemService;

    /**
     * Returns the list directly instead of a ResponseEntity. Spring serializes it as the body with
     * status 200, and the result has no paging.
     */
    @GetMapping("/all")
    public List<TipoCadastroGeralImagem> findAll() {
        return tipoCadastroGeralImagemService.findAll();
    }
}
