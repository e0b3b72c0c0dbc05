/*
 * Issues and edits the outdated-registration certificate (CERTIDAO_CADASTRO_DESATUALIZADO). For a
 * mobiliário registration, save and editar load it through CadastroMobiliarioService and reject it
 * unless its current situation type is inactive or suspended. They then record that situation's
 * description on the document or DTO. Any other registration type is loaded from
 * CadastroGeralRepository and gets no situation check. GeraDocumentoService builds and validates
 * the document, and DocumentoService persists it, edits it and supplies default values.
 */
package br.com.ralronex.tributos.service.documento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.DocumentoSearchInitialValuesDTO;
import br.com.ralronex.tributos.dto.GeracaoDocumentoDTO;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.service.CadastroMobiliarioService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.GeraDocumentoService;

import javax.validation.Valid;

import org.springframework.stereotype.Service;

/**
 * Spring bean whose single constructor receives the four collaborators, so the class keeps no
 * mutable state of its own between calls.
 */
@Service
public class CertidaoCadastroDesatualizadoService {

    private final CadastroMobiliarioService cadastroMobiliarioService;
    private final CadastroGeralRepository cadastroGeralRepository;
    private final GeraDocumentoService geraDocumentoService;
    private final DocumentoService documentoService;

    public CertidaoCadastroDesatualizadoService(CadastroMobiliarioService cadastroMobiliarioService,
                                                CadastroGeralRepository cadastroGeralRepository,
                                                GeraDocumentoService geraDocumentoService,
                                                DocumentoService documentoService) {
        this.cadastroMobiliarioService = cadastroMobiliarioService;
        this.cadastroGeralRepository = cadastroGeralRepository;
        this.geraDocumentoService = geraDocumentoService;
        this.documentoService = documentoService;
    }

    /**
     * Throws EloValidationException unless the situation type reports inactive or suspended. The
     * message embeds the registration type description, the cadastroGeral number and the current
     * situation description, so for number 15 it begins "Cadastro <type>: 15 está com situação
     * ...".
     */
    private void validateSituacaoMobiliario(SituacaoMobiliario situacaoMobiliario, String descricaoTipoCadastro, Long cadastroGeral) {
        if (!situacaoMobiliario.getTipoSituacaoMobiliario().isInativo() && !situacaoMobiliario.getTipoSituacaoMobiliario().isSuspenso()) {
            throw new EloValidationException(String.format(
                    "Cadastro %s: %d está com situação '%s'! Para a emissão da certidão de cadastro desatualizado, o cadastro deve possuir situação dos seguintes tipos: 'Inativo' ou 'Suspenso'",
                    descricaoTipoCadastro, cadastroGeral, situacaoMobiliario.getDescricao())
            );
        }
    }

    /**
     * Branches on the tipoCadastro value after conversion by TipoCadastro.fromValue, and returns
     * the persisted document wrapped in a DocumentoDTO.
     */
    public DocumentoDTO save(@Valid DocumentoGenericoDTO documentoGenericoDTO) {

        if (TipoCadastro.MOBILIARIO.equals(TipoCadastro.fromValue(documentoGenericoDTO.getTipoCadastro()))) {
            CadastroMobiliario mob = cadastroMobiliarioService.findCadastroMobiliarioById(documentoGenericoDTO.getIdCadastro());

            // The check runs before getDocumentoAndValida, so a registration in a disallowed
            // situation never reaches document generation or persistence.
            validateSituacaoMobiliario(mob.getSituacaoAtual(), mob.getTipoCadastro().getDescricao(), mob.getCadastroGeral());

            Documento documento = geraDocumentoService.getDocumentoAndValida(GeracaoDocumentoDTO.from(documentoGenericoDTO, mob, TipoDocumentoEnum.CERTIDAO_CADASTRO_DESATUALIZADO));

            // Copied after generation, so the stored document carries the same situation that just
            // passed the check.
            documento.setSituacaoCadastral(mob.getSituacaoAtual().getDescricao());

            return DocumentoDTO.from(documentoService.save(documento, null));
        }

        // For non-mobiliário types, an unknown id becomes an EloValidationException naming that id
        // rather than an empty result.
        CadastroGeral cadastroGeral = cadastroGeralRepository.findById(documentoGenericoDTO.getIdCadastro()).orElseThrow(() ->
                new EloValidationException(String.format("Cadastro Geral %d não encontrado", documentoGenericoDTO.getIdCadastro())));

        Documento documento = geraDocumentoService.getDocumentoAndValida(GeracaoDocumentoDTO.from(documentoGenericoDTO, cadastroGeral, TipoDocumentoEnum.CERTIDAO_CADASTRO_DESATUALIZADO));

        return DocumentoDTO.from(documentoService.save(documento, null));
    }

    /**
     * Passes this service's document type so DocumentoService returns defaults for the
     * outdated-registration certificate.
     */
    public DocumentoGenericoDTO getInitialValues(DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {
        return documentoService.getInitialValues(documentoSearchInitialValuesDTO, TipoDocumentoEnum.CERTIDAO_CADASTRO_DESATUALIZADO);
    }

    /**
     * Repeats the situation check against the registration's current state at edit time and writes
     * its description into the DTO before DocumentoService.editar applies the change. Other
     * registration types go straight to editar.
     */
    public DocumentoDTO editar(Long id, @Valid DocumentoGenericoDTO dto) {
        TipoCadastro tipoCadastro = TipoCadastro.fromValue(dto.getTipoCadastro());
        if (TipoCadastro.MOBILIARIO.equals(tipoCadastro)) {
            CadastroMobiliario cadastroMobiliario = cadastroMobiliarioService.findCadastroMobiliarioById(dto.getIdCadastro());

            SituacaoMobiliario situacaoMobiliario = cadastroMobiliario.getSituacaoAtual();

            validateSituacaoMobiliario(situacaoMobiliario, cadastroMobiliario.getTipoCadastro().getDescricao(), cadastroMobiliario.getCadastroGeral());

            dto.setSituacaoCadastral(situacaoMobiliario.getDescricao());
        }

        return documentoService.editar(id, dto);
    }
}
