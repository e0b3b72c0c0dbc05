/*
 * Issues and edits the closure certificate (CERTIDAO_ENCERRAMENTO). When the request targets a
 * mobiliário registration, the registration is loaded through CadastroMobiliarioService and must
 * have a current situation whose type reports closed. That situation's description is then stored
 * on the new document or on the DTO being edited. Other registration types are looked up in
 * CadastroGeralRepository without that check. GeraDocumentoService generates and validates the
 * document, and DocumentoService saves, edits and provides initial values.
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
 * Stateless Spring service; all behaviour comes from the four injected collaborators.
 */
@Service
public class CertidaoEncerramentoService {

    private final CadastroMobiliarioService cadastroMobiliarioService;
    private final CadastroGeralRepository cadastroGeralRepository;
    private final GeraDocumentoService geraDocumentoService;
    private final DocumentoService documentoService;

    public CertidaoEncerramentoService(CadastroMobiliarioService cadastroMobiliarioService,
                                       CadastroGeralRepository cadastroGeralRepository,
                                       GeraDocumentoService geraDocumentoService,
                                       DocumentoService documentoService) {
        this.cadastroMobiliarioService = cadastroMobiliarioService;
        this.cadastroGeralRepository = cadastroGeralRepository;
        this.geraDocumentoService = geraDocumentoService;
        this.documentoService = documentoService;
    }

    /**
     * Accepts only a situation whose type answers isEncerrado. Anything else throws
     * EloValidationException with the type description, cadastroGeral number and situation
     * description, so number 7 yields a message starting "Cadastro <type>: 7 está com situação
     * ...".
     */
    private void validateSituacaoMobiliario(SituacaoMobiliario situacaoMobiliario, String descricaoTipoCadastro, Long cadastroGeral) {
        if (!situacaoMobiliario.getTipoSituacaoMobiliario().isEncerrado()) {
            throw new EloValidationException(String.format(
                    "Cadastro %s: %d está com situação '%s'! Para a emissão da certidão de encerramento, o cadastro deve possuir situação do tipo 'Encerrado'",
                descricaoTipoCadastro, cadastroGeral, situacaoMobiliario.getDescricao())
            );
        }
    }

    /**
     * The registration type from the DTO, converted through TipoCadastro.fromValue, decides
     * whether the mobiliário path with its situation rule or the general-registration path is
     * taken.
     */
    public DocumentoDTO save(@Valid DocumentoGenericoDTO documentoGenericoDTO) {

        if (TipoCadastro.MOBILIARIO.equals(TipoCadastro.fromValue(documentoGenericoDTO.getTipoCadastro()))) {
            CadastroMobiliario mob = cadastroMobiliarioService.findCadastroMobiliarioById(documentoGenericoDTO.getIdCadastro());

            // Validating before getDocumentoAndValida keeps a registration that is not closed from
            // ever producing or saving a document.
            validateSituacaoMobiliario(mob.getSituacaoAtual(), mob.getTipoCadastro().getDescricao(), mob.getCadastroGeral());

            Documento documento = geraDocumentoService.getDocumentoAndValida(GeracaoDocumentoDTO.from(documentoGenericoDTO, mob, TipoDocumentoEnum.CERTIDAO_ENCERRAMENTO));

            // Set after generation so the saved certificate records the closed situation that was
            // verified.
            documento.setSituacaoCadastral(mob.getSituacaoAtual().getDescricao());

            // Both branches call save with null as the second argument.
            return DocumentoDTO.from(documentoService.save(documento, null));
        }

        // Any other registration type must exist in CadastroGeralRepository; a missing id throws
        // EloValidationException carrying that id.
        CadastroGeral cadastroGeral = cadastroGeralRepository.findById(documentoGenericoDTO.getIdCadastro()).orElseThrow(() ->
                new EloValidationException(String.format("Cadastro Geral %d não encontrado", documentoGenericoDTO.getIdCadastro())));

        Documento documento = geraDocumentoService.getDocumentoAndValida(GeracaoDocumentoDTO.from(documentoGenericoDTO, cadastroGeral, TipoDocumentoEnum.CERTIDAO_ENCERRAMENTO));

        return DocumentoDTO.from(documentoService.save(documento, null));
    }

    /**
     * Delegates with the closure certificate type so the defaults returned match this document.
     */
    public DocumentoGenericoDTO getInitialValues(DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {
        return documentoService.getInitialValues(documentoSearchInitialValuesDTO, TipoDocumentoEnum.CERTIDAO_ENCERRAMENTO);
    }

    /**
     * On edit, a mobiliário registration is reloaded and checked again, and its current situation
     * description is put on the DTO before DocumentoService.editar persists the change. Other
     * types skip both steps.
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
