/*
 * Spring service for Usuario records that adds two permission toggles and a lookup of the current
 * user's roles to the CRUD operations it inherits. Each toggle loads a user by id, inverts one
 * flag and saves the user. The roles lookup resolves an Entidade, either the principal one or one
 * found by id. It then asks the console client for the roles that the token's subject holds in
 * that entity's console mapping for the OXY_TRIBUTOS module.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.console.client.UsuarioClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.RolesUsuarioDTO;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.Usuario;
import br.com.ralronex.tributos.repository.UsuarioRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;

import java.util.Objects;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.keycloak.representations.AccessToken;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor(onConstructor_ = @Autowired)
public class UsuarioService extends CrudService<Usuario, String> {
        
    private final UsuarioRepository usuarioRepository;
    private final UsuarioClient usuarioClient;
    private final EntidadeServiceImpl entidadeServiceImpl;

    public Usuario updatePermissaoTotalDivida(String idUsuario) {
        Usuario usuario = usuarioRepository.findOne(idUsuario);

        // Unlike the parcelamento toggle, this negation unboxes the stored Boolean directly, so
        // the user's flag must be non-null.
        usuario.setPermissaoTotalDivida(!usuario.getPermissaoTotalDivida());

        return usuarioRepository.save(usuario);
    }

    public Usuario updatePermissaoTotalParcelamento(String idUsuario) {
        Usuario usuario = usuarioRepository.findOne(idUsuario);

        // Boolean.TRUE.equals treats a null flag as false, so the first toggle on a null value
        // stores true.
        usuario.setPermissaoTotalParcelamento(!Boolean.TRUE.equals(usuario.getPermissaoTotalParcelamento()));

        return usuarioRepository.save(usuario);
    }

    public RolesUsuarioDTO getPermissoesUsuario(Long idEntidade) {
        // A null id selects the principal entity. Either branch throws EloValidationException when
        // no entity is found, and the lookup by id puts the id in the message.
        Entidade entidade = Objects.isNull(idEntidade) ? entidadeServiceImpl.getEntidadePrincipal()
                .orElseThrow(() -> new EloValidationException("Entidade principal não encontrada."))
                : entidadeServiceImpl.findById(idEntidade)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar entidade com o id %d.", idEntidade)));
        if (Objects.isNull(entidade.getEntidadeConsole())) {
            throw new EloValidationException("Necessário configurar o campo \"entidadeconsole\" no cadastro da entidade.");
        }
        // The token subject is parsed as a UUID, so a subject not in UUID form raises
        // IllegalArgumentException before the client is called.
        AccessToken accessToken = SecurityUtils.getAccessToken();
        return usuarioClient.findAllRolesByUsuarioAndEntidadeAndModulo(
                UUID.fromString(accessToken.getSubject()), entidade.getEntidadeConsole(), Modulo.OXY_TRIBUTOS);

    }
    
}
