/*
 * Adds three endpoints to the CrudResource endpoints for Usuario, whose ids are Strings. Two POST
 * actions call updatePermissaoTotalDivida and updatePermissaoTotalParcelamento for a given user,
 * and a GET returns RolesUsuarioDTO for an optional entidade. Each endpoint delegates straight to
 * UsuarioService and wraps the result in 200 OK.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.console.dto.RolesUsuarioDTO;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Usuario;
import br.com.ralronex.tributos.service.UsuarioService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tributos-usuarios")
public class UsuarioResource extends CrudResource<Usuario, String> {

  private final UsuarioService usuarioService;

  public UsuarioResource(UsuarioService usuarioService) {
    this.usuarioService = usuarioService;
  }


  /**
   * No request body is read; the user is identified only by the idUsuario path segment, and the
   * service's returned Usuario is sent back.
   */
  @PostMapping("/update-permissao-total-divida/{idUsuario}")
  public ResponseEntity<Usuario> updatePermissaoTotalDivida(@PathVariable String idUsuario) {
    return ResponseEntity.ok(usuarioService.updatePermissaoTotalDivida(idUsuario));
  }

  /**
   * Same shape as the endpoint above, with idUsuario from the path handed to
   * updatePermissaoTotalParcelamento.
   */
  @PostMapping("/update-permissao-total-parcelamento/{idUsuario}")
  public ResponseEntity<Usuario> updatePermissaoTotalParcelamento(@PathVariable String idUsuario) {
    return ResponseEntity.ok(usuarioService.updatePermissaoTotalParcelamento(idUsuario));
  }

  /**
   * entidade is optional; when the query parameter is absent, null reaches getPermissoesUsuario.
   */
  @GetMapping("/permissoes")
  public ResponseEntity<RolesUsuarioDTO> getPermissoesUsuario(@RequestParam(required = false) Long entidade) {
    return ResponseEntity.ok(usuarioService.getPermissoesUsuario(entidade));
  }
}
