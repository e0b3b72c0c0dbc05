/*
 * Adds POST /api/rol/gerar to the inherited CRUD endpoints for Rol. The route starts rol
 * generation through RolService.gerarRolAsync and answers 202 Accepted.
 */
package br.com.ralronex.tributos.resource.rol;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.rol.Rol;
import br.com.ralronex.tributos.dto.rol.GeraRolDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.rol.RolService;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/rol")
@AllArgsConstructor
public class RolResource extends CrudResource<Rol, Long> {

    private final RolService rolService;

    @PostMapping("/gerar")
    public ResponseEntity<Void> gerarRol(@RequestBody GeraRolDTO dto) {
        // The current user's security data is captured while the request is handled and passed
        // explicitly along with the DTO. The 202 reply carries no result of the generation.
        rolService.gerarRolAsync(dto, SecurityUtils.getUserSecurityDTO());
        return ResponseEntity.accepted().build();
    }

}
