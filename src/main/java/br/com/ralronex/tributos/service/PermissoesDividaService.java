package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaUsuario;
import br.com.ralronex.tributos.domain.DividaUsuarioId;
import br.com.ralronex.tributos.domain.Usuario;
import br.com.ralronex.tributos.dto.DividaUsuarioDTO;
import br.com.ralronex.tributos.dto.PermissaoDividaUsuarioDTO;
import br.com.ralronex.tributos.repository.PermissoesDividaRepository;
import br.com.ralronex.tributos.service.exception.PermissaoDividaException;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Service para gerenciar permissões de dívida e usuário.
 * Responsável por validar e gerenciar o acesso dos usuários às dívidas.
 */
@Service
public class PermissoesDividaService {

    // ==================== Dependências ====================
    private final PermissoesDividaRepository permissoesDividaRepository;
    private final ContextService contextService;
    private final UsuarioService usuarioService;
    private final DividaService dividaService;

    public PermissoesDividaService(PermissoesDividaRepository permissoesDividaRepository,
                                   ContextService contextService,
                                   UsuarioService usuarioService,
                                   DividaService dividaService) {
        this.permissoesDividaRepository = permissoesDividaRepository;
        this.contextService = contextService;
        this.usuarioService = usuarioService;
        this.dividaService = dividaService;
    }

    // ==================== Métodos de Consulta ====================

    /**
     * Retorna as permissões de dívida de um usuário.
     *
     * @param usuario Identificador do usuário
     * @param exercicio Exercício (opcional - usa o exercício atual se não informado)
     * @return Lista de permissões de dívida do usuário
     */
    public List<DividaUsuarioDTO> getPermissoesDividaByUsuario(String usuario, Long exercicio) {
        // A null exercicio falls back to the current exercise from the context. The entity always
        // comes from the context, never from the caller.
        Long exercicioToUse = (exercicio != null) ? exercicio : contextService.getExercicioAtual();
        return permissoesDividaRepository.findByEntidadeAndExercicioAndUsuario(
                contextService.getEntidadePrincipal(), exercicioToUse, usuario);
    }

    /**
     * Busca permissões de um usuário para um exercício específico.
     *
     * @param usuario Identificador do usuário
     * @param exercicio Exercício
     * @return Lista de entidades DividaUsuario
     */
    public List<DividaUsuario> findByIdUsuarioAndExercicio(String usuario, Long exercicio) {
        // This lookup is not limited to the context entity, so it returns the user's rows of every
        // entity for that exercise.
        return permissoesDividaRepository.findByIdUsuarioAndIdExercicio(usuario, exercicio);
    }

    /**
     * Valida se o usuário possui permissão para acessar uma dívida específica.
     * Lança exceção se não houver permissão.
     *
     * @param entidade Código da entidade
     * @param exercicio Exercício
     * @param divida Código da dívida
     * @param usuario Identificador do usuário
     * @throws PermissaoDividaException se o usuário não possuir permissão
     */
    public void validaPermissaoDividaByUsuario(Long entidade, Long exercicio, Long divida, String usuario) {
        // The debt is loaded only to put its description in the message. If the debt does not
        // exist, an EloValidationException is thrown instead of the FORBIDDEN exception.
        if (!possuiPermissaoDividaByUsuario(entidade, exercicio, divida, usuario)) {
            Divida dividaEntity = dividaService.findByEntidadeAndExercicioAndDivida(entidade, exercicio, divida)
                    .orElseThrow(() -> new EloValidationException(
                            String.format("Dívida não encontrada: %s", divida)));

            throw new PermissaoDividaException(HttpStatus.FORBIDDEN,
                    String.format("Usuário não possui permissão na dívida: %s - %s",
                            divida, dividaEntity.getDescricao()));
        }
    }

    /**
     * Verifica se o usuário possui permissão para acessar uma dívida.
     * Considera permissão total concedida ao usuário ou permissão específica na dívida.
     *
     * @param entidade Código da entidade
     * @param exercicio Exercício
     * @param divida Código da dívida
     * @param usuario Identificador do usuário
     * @return true se o usuário possui permissão, false caso contrário
     */
    public Boolean possuiPermissaoDividaByUsuario(Long entidade, Long exercicio,
                                                   Long divida, String usuario) {
        // A null or empty user is rejected as UNAUTHORIZED before any lookup.
        if (StringUtils.isEmpty(usuario)) {
            throw new PermissaoDividaException(HttpStatus.UNAUTHORIZED, "Usuário não encontrado.");
        }

        // Verifica se o usuário possui permissão total para dívidas
        Boolean permissaoTotalDivida = usuarioService.findOne(usuario).getPermissaoTotalDivida();
        // A user with total debt permission passes for any debt, with no per-debt row needed.
        if (permissaoTotalDivida) {
            return Boolean.TRUE;
        }

        // Verifica permissão específica na dívida
        DividaUsuario dividaUsuario = permissoesDividaRepository
                .findDividaPermissaoByDividaAndUsuario(entidade, exercicio, divida, usuario)
                .orElse(null);
        if (dividaUsuario == null) {
            return Boolean.FALSE;
        }

        // Only the inserir flag grants access here; cancelar plays no part. A missing per-debt row
        // returns false, so validaPermissaoDividaByUsuario ends with FORBIDDEN in that case.
        return dividaUsuario.getInserir();
    }

    // ==================== Métodos de Manipulação ====================

    /**
     * Salva ou atualiza uma permissão de dívida para o usuário.
     *
     * @param dividaUsuarioDTO DTO com dados da permissão
     * @return Permissão salva
     */
    public DividaUsuario save(DividaUsuarioDTO dividaUsuarioDTO) {
        // The key is entity, exercise, debt and user. Saving the same four values again updates
        // the existing row instead of adding a second one.
        DividaUsuarioId dividaUsuarioId = DividaUsuarioId.of(
                dividaUsuarioDTO.getEntidade(),
                dividaUsuarioDTO.getExercicio(),
                dividaUsuarioDTO.getDivida(),
                dividaUsuarioDTO.getUsuario()
        );

        DividaUsuario dividaUsuario = permissoesDividaRepository.findById(dividaUsuarioId)
                .orElseGet(DividaUsuario::new);

        // A new instance starts without an id and needs it set. For a found row this sets the same
        // key again.
        dividaUsuario.setId(dividaUsuarioId);
        dividaUsuario.setInserir(dividaUsuarioDTO.getInserir());
        dividaUsuario.setCancelar(dividaUsuarioDTO.getCancelar());

        return permissoesDividaRepository.save(dividaUsuario);
    }

    /**
     * Copia todas as permissões de dívida de um usuário para outro.
     * Se a permissão total de dívida do usuário destino difere da do usuário origem, ela é atualizada.
     *
     * @param usuarioASerCopiado Usuário de onde as permissões serão copiadas
     * @param usuarioAReceber Usuário que receberá as permissões
     * @param exercicio Exercício
     * @return DTO com o usuário e suas novas permissões
     */
    public PermissaoDividaUsuarioDTO copiarPermissoes(String usuarioASerCopiado,
                                                       String usuarioAReceber,
                                                       Long exercicio) {
        // Both users are loaded first so their total-permission flags can be compared.
        Usuario usuarioOrigem = usuarioService.findOne(usuarioASerCopiado);
        Usuario usuarioDestino = usuarioService.findOne(usuarioAReceber);

        // Atualiza a permissão total de dívida do destino quando difere da origem
        Usuario usuario = usuarioDestino;
        // updatePermissaoTotalDivida is called only when the flags differ, and its result is the
        // user placed in the returned DTO. Otherwise the destination user is returned as loaded.
        if (!usuarioOrigem.getPermissaoTotalDivida().equals(usuarioDestino.getPermissaoTotalDivida())) {
            usuario = usuarioService.updatePermissaoTotalDivida(usuarioAReceber);
        }

        // Remove as permissões existentes do usuário destino
        permissoesDividaRepository.deleteAll(findByIdUsuarioAndExercicio(usuarioAReceber, exercicio));

        // Copia as permissões do usuário origem para o destino
        List<DividaUsuario> permissoesCopiadas = findByIdUsuarioAndExercicio(usuarioASerCopiado, exercicio);

        // The destination's rows for this exercise were deleted above, so the new keys cannot
        // collide with old ones. Each copy keeps entity, exercise, debt and both flags; only the
        // user in the key changes. If the source has no rows, the destination ends with none for
        // this exercise.
        List<DividaUsuario> novasPermissoesUsuarioAReceber = permissoesCopiadas.stream()
                .map(permissao -> {
                    DividaUsuarioId id = DividaUsuarioId.of(
                            permissao.getId().getEntidade(),
                            permissao.getId().getExercicio(),
                            permissao.getId().getDivida(),
                            usuarioAReceber
                    );

                    DividaUsuario dividaUsuario = new DividaUsuario();
                    dividaUsuario.setId(id);
                    dividaUsuario.setInserir(permissao.getInserir());
                    dividaUsuario.setCancelar(permissao.getCancelar());
                    return dividaUsuario;
                })
                .collect(Collectors.toList());

        // The DTO carries the rows as returned by saveAll.
        return PermissaoDividaUsuarioDTO.of(usuario,
                permissoesDividaRepository.saveAll(novasPermissoesUsuarioAReceber));
    }
}
