/*
 * Manages protest notary offices (CartorioProtesto) at /api/cartorioprotesto. Inherited CRUD
 * endpoints are combined with one extra save route that validates the body and hands it to
 * CartorioProtestoService.
 */
package br.com.ralronex.tributos.resource.documento.protesto;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.protesto.CartorioProtesto;
import br.com.ralronex.tributos.service.CartorioProtestoService;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cartorioprotesto")
@RequiredArgsConstructor
public class CartorioProtestoResource extends CrudResource<CartorioProtesto, Long> {

    private final CartorioProtestoService cartorioProtestoService;

    @PostMapping("/new")
    public ResponseEntity<CartorioProtesto> save(@RequestBody @Valid CartorioProtesto cartorioProtesto) {
        return ResponseEntity.ok(cartorioProtestoService.save(cartorioProtesto));
    }
}
