/*
 * Exposes the inherited CrudResource operations for Cartorio under /api/cartorios. It adds GET
 * /tipos, which returns the TipoCartorio values as EnumValue entries from CartorioService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Cartorio;
import br.com.ralronex.tributos.enums.cartorio.TipoCartorio;
import br.com.ralronex.tributos.service.CartorioService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cartorios")
@RequiredArgsConstructor
public class CartorioResource extends CrudResource<Cartorio, Long> {

    /**
     * Filled through the Lombok-generated constructor. It is used only by the /tipos endpoint, not
     * by the inherited CRUD operations.
     */
    private final CartorioService cartorioService;

    @GetMapping("/tipos")
    public ResponseEntity<List<EnumValue<TipoCartorio, String>>> findTipos() {
        // The list comes back unchanged inside a 200 response.
        return ResponseEntity.ok(cartorioService.findTipos());
    }

}
