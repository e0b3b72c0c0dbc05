/*
 * Saves PIX parameter records only after checking that an entity is set and that each present bank
 * certificate has a password. Two helpers read form text and the stored Santander certificate.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.repository.ParametroPixRepository;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ParametroPixService extends CrudService<ParametroPix, Long> {

    private final ParametroPixRepository parametroPixRepository;

    @Transactional
    public ParametroPix save(ParametroPix parametroPix) {
        // The checks run in order inside one transaction, and the first failing check throws
        // before anything is saved.
        if (Objects.isNull(parametroPix.getEntidade())) {
            throw new EloValidationException("A entidade é obrigatória.");
        }

        // StringUtils.isEmpty rejects null and "" but accepts whitespace, so a password of " "
        // passes this check.
        if (Objects.nonNull(parametroPix.getCertificadoItau()) && StringUtils.isEmpty(parametroPix.getSenhaCertificadoItau())) {
            throw new EloValidationException("A senha do certificado do Itaú é obrigatória.");
        }
        if (Objects.nonNull(parametroPix.getCertificadoBradesco()) && StringUtils.isEmpty(parametroPix.getSenhaCertificadoBradesco())) {
            throw new EloValidationException("A senha do certificado do Bradesco é obrigatória.");
        }
        if (Objects.nonNull(parametroPix.getCertificadoBancoBrasil()) && StringUtils.isEmpty(parametroPix.getSenhaCertificadoBancoBrasil())) {
            throw new EloValidationException("A senha do certificado do Banco do Brasil é obrigatória.");
        }
        if (Objects.nonNull(parametroPix.getCertificadoDelBank()) && StringUtils.isEmpty(parametroPix.getSenhaCertificadoDelBank())) {
            throw new EloValidationException("A senha do certificado Del Bank é obrigatória.");
        }

        return parametroPixRepository.save(parametroPix);
    }

    // The literal "undefined" is treated as an absent value
    public String sanitizeString(String valor) {
        if (Objects.isNull(valor)) {
            return null;
        }
        // The comparison is exact and case-sensitive, so "Undefined" or " undefined" is returned
        // unchanged.
        return valor.equals("undefined") ? null : valor;
    }

    public byte[] getSavedSantanderCertificado(ParametroPix parametro) {
        // Returns null when no Santander certificate object is attached; otherwise returns the
        // byte array that object holds.
        return Objects.nonNull(parametro.getCertificadoSantander()) ? parametro.getCertificadoSantander().getCertificado() : null;
    }
}
