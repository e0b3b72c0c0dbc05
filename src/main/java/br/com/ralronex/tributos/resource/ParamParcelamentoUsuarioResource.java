/*
 * Manages links between an installment parameter and a user name under
 * /api/paramparcelamento-usuario. Delete and save address a link by the pair of path variables id
 * and user, listing takes only the user, and copy takes a source user and a target user. Every
 * handler forwards straight to ParamParcelamentoUsuarioService and answers 200.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoUsuario;
import br.com.ralronex.tributos.repository.projections.ParamParcelamentoUsuarioProjection;
import br.com.ralronex.tributos.service.ParamParcelamentoUsuarioService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/paramparcelamento-usuario")
public class ParamParcelamentoUsuarioResource {

    private final ParamParcelamentoUsuarioService paramUsuarioService;

    public ParamParcelamentoUsuarioResource(final ParamParcelamentoUsuarioService paramUsuarioService) {
        this.paramUsuarioService = paramUsuarioService;
    }

    /**
     * Removes the link for this id and user and answers 200 with no body; an exception from the
     * service propagates instead of producing this response.
     */
    @DeleteMapping("/{idParametroParcelamento}/{usuario}")
    public ResponseEntity<Void> delete(@PathVariable Long idParametroParcelamento, @PathVariable String usuario) {
        paramUsuarioService.delete(idParametroParcelamento, usuario);
        return ResponseEntity.ok().build();
    }

    /**
     * Same path as delete but with POST; the body of the response is the saved link entity
     * returned by the service.
     */
    @PostMapping("/{idParametroParcelamento}/{usuario}")
    public ResponseEntity<ParamParcelamentoUsuario> save(@PathVariable Long idParametroParcelamento, @PathVariable String usuario) {
        return ResponseEntity.ok(paramUsuarioService.save(idParametroParcelamento, usuario));
    }

    /**
     * Returns the user's links as repository projection views rather than full entities.
     */
    @GetMapping("/{usuario}")
    public ResponseEntity<List<ParamParcelamentoUsuarioProjection>> getAllByUsuario(@PathVariable String usuario) {
        return ResponseEntity.ok(paramUsuarioService.getAllByUsuario(usuario));
    }

    /**
     * The order of the path variables matters: the first is the user copied from and the second is
     * the user receiving. Swapping them copies in the opposite direction. The response holds the
     * link entities the service returns.
     */
    @PostMapping("/copy/{usuarioASerCopiado}/{usuarioAReceber}")
    public ResponseEntity<List<ParamParcelamentoUsuario>> copy(@PathVariable String usuarioASerCopiado, @PathVariable String usuarioAReceber) {
        return ResponseEntity.ok(paramUsuarioService.copy(usuarioASerCopiado, usuarioAReceber));
    }

}
