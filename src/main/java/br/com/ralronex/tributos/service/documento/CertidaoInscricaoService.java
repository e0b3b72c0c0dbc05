/*
 * Issues and edits the registration certificate (CERTIDAO_INSCRICAO). A mobiliário registration is
 * loaded through CadastroMobiliarioService and refused when its current situation type is flagged
 * as closure. Otherwise the situation description is written onto the generated document in save,
 * or onto the DTO in editar. Registrations of other types come from CadastroGeralRepository with
 * no situation rule. GeraDocumentoService builds and validates the document, and DocumentoService
 * saves, edits and supplies initial values.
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
 * Spring bean with only injected, final collaborators and no other state.
 */
@Service
public class CertidaoInscricaoService {

    private final CadastroMobiliarioService cadastroMobiliarioService;
    private final CadastroGeralRepository cadastroGeralRepository;
    private final GeraDocumentoService geraDocumentoService;
    private final DocumentoService documentoService;

    public CertidaoInscricaoService(CadastroMobiliarioService cadastroMobiliarioService,
                                    CadastroGeralRepository cadastroGeralRepository,
                                    GeraDocumentoService geraDocumentoService,
                                    DocumentoService documentoService) {
        this.cadastroMobiliarioService = cadastroMobiliarioService;
        this.cadastroGeralRepository = cadastroGeralRepository;
        this.geraDocumentoService = geraDocumentoService;
        this.documentoService = documentoService;
    }

    /**
     * Inverse of the other certificate rules: instead of requiring a specific situation, this
     * rejects any situation whose type has the closure flag set. The EloValidationException
     * message includes the type description, cadastroGeral number and situation description.
     */
    private void validateSituacaoMobiliario(SituacaoMobiliario situacaoMobiliario, String descricaoTipoCadastro, Long cadastroGeral) {
        if (situacaoMobiliario.getTipoSituacaoMobiliario().getEncerramento()) {
            throw new EloValidationException(String.format(
                    "Cadastro %s: %d está com situação '%s'! Para a emissão da certidão de inscrição, o cadastro não pode possuir situação marcada como encerramento.",
                    descricaoTipoCadastro, cadastroGeral, situacaoMobiliario.getDescricao())
            );
        }
    }

    /**
     * Chooses the mobiliário path or the general-registration path from TipoCadastro.fromValue
     * applied to the DTO's tipoCadastro.
     */
    public DocumentoDTO save(@Valid DocumentoGenericoDTO documentoGenericoDTO) {

        if (TipoCadastro.MOBILIARIO.equals(TipoCadastro.fromValue(documentoGenericoDTO.getTipoCadastro()))) {
            CadastroMobiliario mob = cadastroMobiliarioService.findCadastroMobiliarioById(documentoGenericoDTO.getIdCadastro());

            // Checked before generation, so a closed registration stops here and no document is
            // built or saved.
            validateSituacaoMobiliario(mob.getSituacaoAtual(), mob.getTipoCadastro().getDescricao(), mob.getCadastroGeral());

            Documento documento = geraDocumentoService.getDocumentoAndValida(GeracaoDocumentoDTO.from(documentoGenericoDTO, mob, TipoDocumentoEnum.CERTIDAO_INSCRICAO));

            // Written after getDocumentoAndValida so the stored certificate keeps the situation in
            // force when it was issued.
            documento.setSituacaoCadastral(mob.getSituacaoAtual().getDescricao());

            return DocumentoDTO.from(documentoService.save(documento, null));
        }

        // For every other registration type, a missing id is reported as an EloValidationException
        // that includes the requested id.
        CadastroGeral cadastroGeral = cadastroGeralRepository.findById(documentoGenericoDTO.getIdCadastro()).orElseThrow(() ->
                new EloValidationException(String.format("Cadastro Geral %d não encontrado", documentoGenericoDTO.getIdCadastro())));

        Documento documento = geraDocumentoService.getDocumentoAndValida(GeracaoDocumentoDTO.from(documentoGenericoDTO, cadastroGeral, TipoDocumentoEnum.CERTIDAO_INSCRICAO));

        return DocumentoDTO.from(documentoService.save(documento, null));
    }

    /**
     * Hands the registration certificate type to DocumentoService so it returns defaults for this
     * document.
     */
    public DocumentoGenericoDTO getInitialValues(DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {
        return documentoService.getInitialValues(documentoSearchInitialValuesDTO, TipoDocumentoEnum.CERTIDAO_INSCRICAO);
    }

    /**
     * Edits re-run the closure check on the registration's current situation and store its
     * description in the DTO before DocumentoService.editar. Non-mobiliário types are delegated
     * unchanged.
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
