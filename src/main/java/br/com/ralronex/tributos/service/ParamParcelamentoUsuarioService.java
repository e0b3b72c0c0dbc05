/*
 * Manages the links that grant a user access to an installment parameter, each keyed by the pair
 * of parameter id and user login. Saving a link loads the parameter and fails with 404 if it is
 * missing. Deleting works directly on the composite key. Copying replaces every link of the target
 * user with links to the same parameters as the source user, built on the same key helper.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.Usuario;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoUsuario;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoUsuarioPk;
import br.com.ralronex.tributos.repository.UsuarioRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParamParcelamentoRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParamParcelamentoUsuarioRepository;
import br.com.ralronex.tributos.repository.projections.ParamParcelamentoUsuarioProjection;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class ParamParcelamentoUsuarioService {

    private final ParamParcelamentoUsuarioRepository paramUsuarioRepository;
    private final ParamParcelamentoRepository paramParcelamentoRepository;
    private final UsuarioRepository usuarioRepository;

    public ParamParcelamentoUsuarioService(ParamParcelamentoUsuarioRepository paramUsuarioRepository,
                                           ParamParcelamentoRepository paramParcelamentoRepository,
                                           UsuarioRepository usuarioRepository) {
        this.paramUsuarioRepository = paramUsuarioRepository;
        this.paramParcelamentoRepository = paramParcelamentoRepository;
        this.usuarioRepository = usuarioRepository;
    }

    /**
     * Deletes by the composite key built from the two arguments; no lookup of the parameter or
     * user is made first.
     */
    public void delete(Long idParametroParcelamento, String usuario) {
        paramUsuarioRepository.deleteById(getId(idParametroParcelamento, usuario));
    }

    /**
     * The key is set before the parameter is loaded; a missing parameter id ends in
     * ResponseStatusException NOT_FOUND, and nothing is saved.
     */
    public ParamParcelamentoUsuario save(Long idParametroParcelamento, String usuario){
        ParamParcelamentoUsuario paramUsuario = new ParamParcelamentoUsuario();
        paramUsuario.setId(getId(idParametroParcelamento, usuario));

        ParamParcelamento parametroParcelamento = paramParcelamentoRepository.findById(idParametroParcelamento)
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, String.format("Não foi encontrado Parâmetro Parcelamento com id %d", idParametroParcelamento)));
        paramUsuario.setParametroParcelamento(parametroParcelamento);

        paramUsuario.setUsuario(usuarioRepository.findOne(usuario));

        return paramUsuarioRepository.save(paramUsuario);
    }

    /**
     * Builds the composite key from the raw arguments without any checks; save, delete and copy
     * all use it.
     */
    private ParamParcelamentoUsuarioPk getId(Long idParametroParcelamento, String usuario){
        ParamParcelamentoUsuarioPk id = new ParamParcelamentoUsuarioPk();
        id.setIdParametroParcelamento(idParametroParcelamento);
        id.setUsuario(usuario);

        return id;
    }

    private List<ParamParcelamentoUsuario> findByIdUsuario(String usuario){
        return this.paramUsuarioRepository.findByIdUsuario(usuario);
    }

    /**
     * Resolves a user by login and turns an absent row into a 404 that names the login.
     */
    private Usuario findUsuario(String usuario) {
        return usuarioRepository.findById(usuario)
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, String.format("Não foi encontrado o usuário %s", usuario)));
    }

    /**
     * Both users are resolved before anything is deleted, so an unknown login on either side fails
     * with 404 and leaves the target's links intact. For example, if the source holds parameters 3
     * and 7 and the target holds 5, the target ends with 3 and 7 and loses 5.
     */
    public List<ParamParcelamentoUsuario> copy(String usuarioASerCopiado, String usuarioAReceber) {
        Usuario usuarioOrigem = findUsuario(usuarioASerCopiado);
        Usuario usuario = findUsuario(usuarioAReceber);

        this.deleteAllByUsuario(usuarioAReceber);

        List<ParamParcelamentoUsuario> permissoesCopiadas = this.findByIdUsuario(usuarioOrigem.getId()).stream().collect(Collectors.toList());

        List<ParamParcelamentoUsuario> novasPermissoesUsuarioAReceber = permissoesCopiadas.stream()
                .map(permissao -> {
                    ParamParcelamentoUsuario paramParcelamentoUsuario = new ParamParcelamentoUsuario();
                    // The new key pairs the source link's parameter id with the target user's id,
                    // so only the user part of each key changes.
                    paramParcelamentoUsuario.setId(getId(permissao.getId().getIdParametroParcelamento(), usuario.getId()));
                    paramParcelamentoUsuario.setParametroParcelamento(permissao.getParametroParcelamento());
                    paramParcelamentoUsuario.setUsuario(usuario);

                    return paramParcelamentoUsuario;
                }).collect(Collectors.toList());

        // Returns the saved links for the target; the list is empty when the source has no links.
        return paramUsuarioRepository.saveAll(novasPermissoesUsuarioAReceber);
    }

    /**
     * Looks the user up again and fails with 404 if it is unknown, then removes every link found
     * for that user's id.
     */
    protected void deleteAllByUsuario(String usuario) {
        Usuario user = findUsuario(usuario);
        List<ParamParcelamentoUsuario> permissoes = findByIdUsuario(user.getId());

        this.paramUsuarioRepository.deleteAll(permissoes);
    }

    public List<ParamParcelamentoUsuarioProjection> getAllByUsuario(String usuario){
        return this.paramUsuarioRepository.getAllByUsuario(usuario);
    }
}
