/*
 * Stores and reads the per-entidade connection settings (base URL, login, password, webhook retry
 * limit), with entidade used as the entity id. findByEntidade and save map between the entity and
 * BranefConfiguracaoDTO for editing. getCredenciais and isConfigurado serve callers such as the
 * authentication code, and they treat a record as usable only when the URL, login and password are
 * all non-blank.
 */
package br.com.ralronex.tributos.service.integracoes.disponibilizados.branef.notificacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.integracaobranef.BranefConfiguracao;
import br.com.ralronex.tributos.dto.integracaobranef.BranefConfiguracaoDTO;
import br.com.ralronex.tributos.dto.integracaobranef.BranefCredenciaisDTO;
import br.com.ralronex.tributos.repository.integracaobranef.BranefConfiguracaoRepository;

import java.util.Objects;

import lombok.AllArgsConstructor;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class BranefConfiguracaoService extends CrudService<BranefConfiguracao, Long> {

    private static final int MAX_TENTATIVAS_PADRAO = 3;

    private final BranefConfiguracaoRepository branefConfiguracaoRepository;

    public BranefConfiguracaoDTO findByEntidade(Long entidade) {
        // A missing record is not an error here: a new blank entity is mapped instead, so the DTO
        // always carries the requested entidade plus whatever the empty entity holds.
        BranefConfiguracao configuracao = findById(entidade).orElse(new BranefConfiguracao());

        BranefConfiguracaoDTO dto = new BranefConfiguracaoDTO();
        dto.setEntidade(entidade);
        dto.setUrlBase(configuracao.getUrlBase());
        dto.setLogin(configuracao.getLogin());
        dto.setSenha(configuracao.getSenha());
        dto.setMaxTentativasWebhook(configuracao.getMaxTentativasWebhook());
        return dto;
    }

    @Transactional
    public BranefConfiguracaoDTO save(BranefConfiguracaoDTO dto) {
        // entidade doubles as the id, so without it there is no row to look up or create.
        if (Objects.isNull(dto.getEntidade())) {
            throw new EloValidationException("A entidade é obrigatória.");
        }

        // Upsert: an existing row is overwritten field by field, and otherwise a new one is
        // created with the given entidade. Fields are copied as given, so null values in the DTO
        // replace stored ones.
        BranefConfiguracao configuracao = findById(dto.getEntidade())
                .orElse(new BranefConfiguracao());

        configuracao.setEntidade(dto.getEntidade());
        configuracao.setUrlBase(dto.getUrlBase());
        configuracao.setLogin(dto.getLogin());
        configuracao.setSenha(dto.getSenha());
        configuracao.setMaxTentativasWebhook(dto.getMaxTentativasWebhook());

        save(configuracao, null);
        // Returns the incoming DTO itself, not a copy reloaded from the saved entity.
        return dto;
    }

    /**
     * Retorna as credenciais completas da BRANEF para autenticacao.
     *
     * @return BranefCredenciaisDTO com URL, login, senha e maximo de tentativas do webhook
     * @throws EloValidationException se a configuracao nao existir ou estiver incompleta
     */
    public BranefCredenciaisDTO getCredenciais(Long entidade) {
        BranefConfiguracao configuracao = branefConfiguracaoRepository.findById(entidade)
                .orElseThrow(() -> new EloValidationException(
                        "Configuração da BRANEF não encontrada para a entidade."));

        if (!isConfiguracaoCompleta(configuracao)) {
            throw new EloValidationException(
                    "Configuração da BRANEF está incompleta. Preencha URL, login e senha.");
        }

        // A null or non-positive limit falls back to MAX_TENTATIVAS_PADRAO: null or 0 gives 3,
        // while 5 stays 5.
        Integer maxTentativas = configuracao.getMaxTentativasWebhook();

        return new BranefCredenciaisDTO(
                configuracao.getUrlBase(),
                configuracao.getLogin(),
                configuracao.getSenha(),
                (maxTentativas != null && maxTentativas > 0) ? maxTentativas : MAX_TENTATIVAS_PADRAO);
    }

    public boolean isConfigurado(Long entidade) {
        // Uses the same completeness rule as getCredenciais, but answers false instead of
        // throwing, so callers can check before they try to authenticate.
        return branefConfiguracaoRepository.findById(entidade)
                .filter(this::isConfiguracaoCompleta)
                .isPresent();
    }

    private boolean isConfiguracaoCompleta(BranefConfiguracao configuracao) {
        // StringUtils.isNotBlank rejects null, empty and whitespace-only values alike.
        return StringUtils.isNotBlank(configuracao.getUrlBase())
                && StringUtils.isNotBlank(configuracao.getLogin())
                && StringUtils.isNotBlank(configuracao.getSenha());
    }
}
