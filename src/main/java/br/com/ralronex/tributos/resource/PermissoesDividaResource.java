/*
 * Exposes REST endpoints under /api/permissoes-divida that list, save and copy a user's debt
 * permissions for an exercise, and that check a single permission for the logged-in user. Every
 * handler passes its inputs unchanged to PermissoesDividaService and only wraps the result.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.DividaUsuario;
import br.com.ralronex.tributos.dto.DividaUsuarioDTO;
import br.com.ralronex.tributos.dto.PermissaoDividaUsuarioDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.PermissoesDividaService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/permissoes-divida")
public class PermissoesDividaResource {

  private final PermissoesDividaService permissoesDividaService;


  /**
   * Plain constructor injection of the single service dependency.
   */
  public PermissoesDividaResource(PermissoesDividaService permissoesDividaService) {
    this.permissoesDividaService = permissoesDividaService;
  }

  /**
   * exercicio is an optional query parameter, so the service receives null when it is absent.
   */
  @GetMapping("/{usuario}")
  public ResponseEntity<List<DividaUsuarioDTO>> getPermissoesDividaByUsuario(
      @PathVariable String usuario, @RequestParam(required = false) Long exercicio) {
    return ResponseEntity.ok(
        permissoesDividaService.getPermissoesDividaByUsuario(usuario, exercicio));
  }

  @PostMapping("/save")
  public ResponseEntity<DividaUsuario> save(@RequestBody @Valid DividaUsuarioDTO dividaUsuarioDTO) {
    return ResponseEntity.ok(permissoesDividaService.save(dividaUsuarioDTO));
  }

  /**
   * Copies permissions from the first user to the second for the given exercise; all three path
   * segments are required.
   */
  @PostMapping("/copy/{usuarioASerCopiado}/{usuarioAReceber}/{exercicio}")
  public ResponseEntity<PermissaoDividaUsuarioDTO> copiarPermissoes(
      @PathVariable String usuarioASerCopiado,
      @PathVariable String usuarioAReceber, @PathVariable Long exercicio) {
    return ResponseEntity.ok(
        permissoesDividaService.copiarPermissoes(
            usuarioASerCopiado, usuarioAReceber, exercicio
        )
    );
  }

  /**
   * The user checked is the one from SecurityUtils.getUserAise, not a path value. The empty 200 is
   * reached only if the service call returns normally, and any exception it throws propagates
   * instead.
   */
  @GetMapping("/valida-permissao/{entidade}/{exercicio}/{divida}")
  public ResponseEntity<Void> validaPermissaoDividaByUsuario(
      @PathVariable Long entidade, @PathVariable Long exercicio, @PathVariable Long divida) {
    permissoesDividaService
        .validaPermissaoDividaByUsuario(entidade, exercicio, divida, SecurityUtils.getUserAise());
    return ResponseEntity.ok().build();
  }
}
