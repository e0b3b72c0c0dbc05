/*
 * Stores an entity's digital certificate and password, and reports the stored certificate's status
 * to SisObra. salvar first checks the inputs, then builds a Certificado keyed by the entity id and
 * opens it with the password. It checks that the certificate is currently valid and that its CNPJ
 * matches the principal entity in ContextService before saving. Both salvar and obterInfo build
 * their reply through toInfo, which works out the expiry date and the current validity of the
 * stored certificate.
 */
package br.com.ralronex.tributos.service.sisobra;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.CpfCnpjUtils;
import br.com.ralronex.tributos.domain.Certificado;
import br.com.ralronex.tributos.domain.CertificadoRaw;
import br.com.ralronex.tributos.dto.EntidadeWithCnpjInfo;
import br.com.ralronex.tributos.dto.sisobra.CertificadoSisObraInfoDTO;
import br.com.ralronex.tributos.repository.CertificadoRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Serviço responsável por salvar o certificado da entidade e por disponibilizar
 * as informações do certificado para o SisObra.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class CertificadoService {

    private final CertificadoRepository certificadoRepository;
    /**
     * Supplies the principal entity of the current context, whose CNPJ the uploaded certificate
     * must match.
     */
    private final ContextService contextService;

    /**
     * Salva o certificado e a senha da entidade. O id do certificado é o id da entidade informada,
     * e o CNPJ do certificado precisa corresponder ao CNPJ da entidade principal do contexto.
     */
    @Transactional
    public CertificadoSisObraInfoDTO salvar(Long entidadeId, MultipartFile arquivo, String senha) {
        // The three input checks run before any bytes are read, so a missing entity, an empty file
        // or a blank password is rejected without touching the certificate contents.
        if (entidadeId == null) {
            throw new EloValidationException("A entidade é obrigatória.");
        }
        if (arquivo == null || arquivo.isEmpty()) {
            throw new EloValidationException("O arquivo do certificado é obrigatório.");
        }
        if (StringUtils.isBlank(senha)) {
            throw new EloValidationException("A senha do certificado é obrigatória.");
        }

        byte[] bytes;
        try {
            bytes = arquivo.getBytes();
        } catch (IOException e) {
            throw new EloValidationException("Não foi possível ler o arquivo do certificado.");
        }

        Certificado certificado = new Certificado();
        // Using the entity id as the primary key means saving again for the same entity writes to
        // the same row rather than adding one.
        certificado.setId(entidadeId);
        certificado.setSenha(senha);
        certificado.setCertificadoRaw(new CertificadoRaw(bytes, arquivo.getOriginalFilename()));

        // força a leitura do conteúdo com a senha informada
        certificado.getKeyStore();
        // valida a vigência antes de persistir: um certificado inválido não deve ser salvo
        certificado.validarVigencia();
        String cnpjCertificado;
        // A CertificateEncodingException from reading the subject becomes a validation error, so
        // nothing is saved.
        try {
            cnpjCertificado = certificado.getCpfCnpj();
        } catch (CertificateEncodingException e) {
            throw new EloValidationException("Não foi possível ler o CNPJ do certificado digital.");
        }

        validarCnpjDaEntidade(cnpjCertificado);
        certificado.setCnpj(cnpjCertificado);

        // Saving happens only after the password, validity and CNPJ checks have all passed.
        certificado = certificadoRepository.save(certificado);

        return toInfo(certificado);
    }

    private void validarCnpjDaEntidade(String cnpjCertificado) {
        // A missing context entity or a null CNPJ both end up as null here, and the error message
        // below shows them as "não informado".
        String cnpjEntidade = Optional.ofNullable(contextService.getEntidadePrincipalWithCnpjInfo())
                .map(EntidadeWithCnpjInfo::getCnpj)
                .orElse(null);
        // Both sides are normalized before comparison, with nulls turned into empty strings first,
        // so a formatted CNPJ still matches an unformatted one. A certificate with no readable
        // CNPJ always fails, even when the entity CNPJ is also empty.
        String certNormalizado = CpfCnpjUtils.normalizeAlphaNumeric(StringUtils.defaultString(cnpjCertificado));
        String entidadeNormalizado = CpfCnpjUtils.normalizeAlphaNumeric(StringUtils.defaultString(cnpjEntidade));

        if (StringUtils.isBlank(certNormalizado) || !certNormalizado.equalsIgnoreCase(entidadeNormalizado)) {
            throw new EloValidationException(
                    String.format("O CNPJ do certificado (%s) não corresponde ao CNPJ da entidade (%s).",
                            StringUtils.defaultString(cnpjCertificado, "não identificado"),
                            StringUtils.defaultString(cnpjEntidade, "não informado")));
        }
    }

    /**
     * Disponibiliza as informações do certificado da entidade.
     * O id do certificado é o id da entidade, portanto uma simples busca por chave primária.
     */
    public CertificadoSisObraInfoDTO obterInfo(Long entidadeId) {
        // An entity with no stored certificate gets the naoCadastrado result instead of an
        // exception.
        return certificadoRepository.findById(entidadeId)
                .map(this::toInfo)
                .orElseGet(CertificadoSisObraInfoDTO::naoCadastrado);
    }

    private CertificadoSisObraInfoDTO toInfo(Certificado certificado) {
        LocalDate validoAte = null;
        boolean vigente = false;

        X509Certificate x509 = certificado.getX509Certificate();
        if (x509 != null) {
            // The expiry date is converted to a date in the server's default time zone, so near
            // midnight the date shown can differ from the UTC date.
            validoAte = x509.getNotAfter().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            try {
                // validarVigencia is reused as a test here: any RuntimeException it throws marks
                // the certificate as not current instead of failing the request. A missing X509
                // leaves validoAte null and vigente false.
                certificado.validarVigencia();
                vigente = true;
            } catch (RuntimeException e) {
                vigente = false;
            }
        }

        String nomeArquivo = certificado.getCertificadoRaw() != null
                ? certificado.getCertificadoRaw().getName()
                : null;

        // Any certificate that reaches this point passes true as the first constructor argument,
        // which sets it apart from the naoCadastrado result in obterInfo.
        return new CertificadoSisObraInfoDTO(true, nomeArquivo, certificado.getCnpj(), validoAte, vigente);
    }
}
