/*
 * Reads and stores the CIB integration settings of one entidade, keyed by the entidade id. The
 * client secret is encrypted with CibClientSecretCryptoService before it is stored. It is never
 * returned: the DTO only reports whether a secret is set, and save replies by calling
 * findByEntidade.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CibConfiguracao;
import br.com.ralronex.tributos.dto.CibConfiguracaoDTO;
import br.com.ralronex.tributos.service.integracaocib.CibClientSecretCryptoService;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CibConfiguracaoService extends CrudService<CibConfiguracao, Long> {

    private final CibClientSecretCryptoService cibClientSecretCryptoService;

    public CibConfiguracaoDTO findByEntidade(Long entidade) {
        // If no row exists, an empty configuration produces a DTO with null fields and
        // clientSecretConfigurado false.
        final CibConfiguracao configuracao = this.findById(entidade).orElse(new CibConfiguracao());

        final CibConfiguracaoDTO dto = new CibConfiguracaoDTO();
        dto.setEntidade(entidade);
        dto.setClientId(configuracao.getClientId());
        dto.setClientSecretConfigurado(StringUtils.isNotBlank(configuracao.getClientSecretCifrado()));
        dto.setBaseUrl(configuracao.getBaseUrl());
        return dto;
    }

    @Transactional
    public CibConfiguracaoDTO save(CibConfiguracaoDTO dto) {
        if (Objects.isNull(dto.getEntidade())) {
            throw new EloValidationException("A entidade é obrigatória.");
        }

        final CibConfiguracao configuracao = this.findById(dto.getEntidade()).orElse(new CibConfiguracao());
        configuracao.setEntidade(dto.getEntidade());
        configuracao.setClientId(dto.getClientId());
        configuracao.setBaseUrl(dto.getBaseUrl());

        // A blank secret keeps the ciphertext already stored, so other settings can be edited
        // without resending the secret.
        if (StringUtils.isNotBlank(dto.getClientSecret())) {
            configuracao.setClientSecretCifrado(cibClientSecretCryptoService.encrypt(dto.getClientSecret()));
        }

        this.save(configuracao, null);
        // Reloads the saved row so the reply has the same shape as a read, without the secret.
        return findByEntidade(dto.getEntidade());
    }
}
