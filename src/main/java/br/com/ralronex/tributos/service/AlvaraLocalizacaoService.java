/*
 * Prepares, creates and edits documents of type ALVARA_LOCALIZACAO. getInitialValues fills an
 * AlvaraLocalizacaoDTO for the form. save builds a Documento through GeraDocumentoService, stores
 * it through DocumentoService and, for mobiliário registrations, may copy the permit data back
 * onto the CadastroMobiliario depending on two general parameters. editar changes an existing
 * Documento in place. Both save and editar refuse a mobiliário registration whose current
 * situation type is desatualizado. Header and footer text are stored as bytes only when the
 * document type declares them.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoFinalidade;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.AlvaraLocalizacaoDTO;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoSearchInitialValuesDTO;
import br.com.ralronex.tributos.dto.GeracaoDocumentoDTO;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.repository.DocumentoTipoRepository;
import br.com.ralronex.tributos.util.FileUtils;

import java.util.Objects;

import javax.validation.Valid;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Slf4j
public class AlvaraLocalizacaoService {

    private final DocumentoService documentoService;
    private final ParametroGeralService parametroGeralService;
    private final CadastroMobiliarioService cadastroMobiliarioService;
    private final GeraDocumentoService geraDocumentoService;
    private final DocumentoFinalidadeService documentoFinalidadeService;
    private final CadastroGeralRepository cadastroGeralRepository;
    private final DocumentoTipoRepository documentoTipoRepository;

    public AlvaraLocalizacaoService(DocumentoService documentoService,
                                    ParametroGeralService parametroGeralService,
                                    CadastroMobiliarioService cadastroMobiliarioService,
                                    GeraDocumentoService geraDocumentoService,
                                    PessoaService pessoaService,
                                    DocumentoFinalidadeService documentoFinalidadeService,

                                    CadastroGeralRepository cadastroGeralRepository,
                                    DocumentoTipoRepository documentoTipoRepository) {
        this.documentoService = documentoService;
        this.parametroGeralService = parametroGeralService;
        this.cadastroMobiliarioService = cadastroMobiliarioService;
        this.geraDocumentoService = geraDocumentoService;
        this.documentoFinalidadeService = documentoFinalidadeService;
        this.cadastroGeralRepository = cadastroGeralRepository;
        this.documentoTipoRepository = documentoTipoRepository;
    }

    /**
     * The person comes from the request itself when the filter is by taxpayer; otherwise it is
     * loaded through the general registration idCadastro.
     */
    public AlvaraLocalizacaoDTO getInitialValues(@Valid DocumentoSearchInitialValuesDTO request) {

        Boolean isPorContribuinte = request.getTipoFiltro().isPorContribuinte();

        AlvaraLocalizacaoDTO valoresIniciais = new AlvaraLocalizacaoDTO();
        valoresIniciais.setPessoa(isPorContribuinte ? getContribuinteFromRequest(request) : getPessoaFromRequest(request));

        // The purposes list is filled only when the ALVARA_LOCALIZACAO type exists and its
        // exigeFinalidade is TRUE. When the type is missing, or the flag is null or false,
        // finalidadesDisponiveis stays unset.
        documentoTipoRepository.findById(TipoDocumentoEnum.ALVARA_LOCALIZACAO.getValue()).filter(tipo -> Boolean.TRUE.equals(tipo.getExigeFinalidade()))
                .ifPresent(tipo -> valoresIniciais.setFinalidadesDisponiveis(
                        documentoService.getFinalidadesAtivasOrdenadas(TipoDocumentoEnum.ALVARA_LOCALIZACAO.getValue(), null)));

        // All three conditions must hold before the lookup. A missing id or type means there is
        // nothing to load, and the null check keeps fromValue from being reached with a null type.
        if (request.getIdCadastro() != null
                && Objects.nonNull(request.getTipoCadastro())
                && TipoCadastro.MOBILIARIO.equals(TipoCadastro.fromValue(request.getTipoCadastro()))) {

            CadastroMobiliario cadastroMobiliario = cadastroMobiliarioService.findOne(request.getIdCadastro());

            // findOne can give null here; in that case the process fields stay unset instead of
            // failing.
            if (Objects.nonNull(cadastroMobiliario)) {

                // O exercício e o id do processo são os do processo de abertura do cadastro mobiliário
                valoresIniciais.setExercicioProcesso(cadastroMobiliario.getExercicioProcessoAbertura());
                valoresIniciais.setIdProcesso(cadastroMobiliario.getIdProcessoAbertura());
            }

        }

        return valoresIniciais;
    }

    private Pessoa getContribuinteFromRequest(DocumentoSearchInitialValuesDTO request) {
        return request.getContribuinte();
    }

    /**
     * Used when the filter is not by taxpayer, so an idCadastro is needed there. An unknown id
     * throws EloValidationException with the id in the message, for example "Cadastro Geral 42 não
     * encontrado".
     */
    private Pessoa getPessoaFromRequest(DocumentoSearchInitialValuesDTO request) {
        return cadastroGeralRepository.findById(request.getIdCadastro()).orElseThrow(() -> new EloValidationException(String.format(
                "Cadastro Geral %d não encontrado", request.getIdCadastro()
        ))).getPessoa();
    }

    /**
     * Fails with EloValidationException when the current situation type reports desatualizado. The
     * message quotes the registration type description, the general registration number and the
     * situation description.
     */
    private void validateSituacaoMobiliario(SituacaoMobiliario situacaoMobiliario, String descricaoTipoCadastro, Long cadastroGeral) {
        if (situacaoMobiliario.getTipoSituacaoMobiliario().isDesatualizado()) {
            throw new EloValidationException(String.format("Cadastro %s: %d está com situação \"%s\"!",
                    descricaoTipoCadastro,
                    cadastroGeral,
                    situacaoMobiliario.getDescricao()));
        }
    }

    /**
     * Creates a new permit document. Mobiliário registrations are validated first, the document
     * stores the current situation text, and the registration may be updated afterwards. Any other
     * registration type only has to exist as a CadastroGeral and gets no situation check.
     */
    public DocumentoDTO save(@Valid AlvaraLocalizacaoDTO alvaraLocalizacaoDTO) {
        if (TipoCadastro.MOBILIARIO.equals(TipoCadastro.fromValue(alvaraLocalizacaoDTO.getTipoCadastro()))) {
            CadastroMobiliario mob = cadastroMobiliarioService.findCadastroMobiliarioById(alvaraLocalizacaoDTO.getIdCadastro());

            validateSituacaoMobiliario(mob.getSituacaoAtual(), mob.getTipoCadastro().getDescricao(), mob.getCadastroGeral());

            Documento documento = buildDocumentoAlvara(alvaraLocalizacaoDTO, mob);
            documento.setSituacaoCadastral(mob.getSituacaoAtual().getDescricao());

            // The saved instance that is returned, and not the pre-save object, is what
            // atualizaCadastroMobiliario reads the number, exercício and dates from.
            Documento saved = documentoService.save(documento, null);

            atualizaCadastroMobiliario(mob, saved);
            return DocumentoDTO.from(saved);
        } else {
            // An unknown id throws EloValidationException before any document is built.
            CadastroGeral cadastroGeral = cadastroGeralRepository.findById(alvaraLocalizacaoDTO.getIdCadastro())
                    .orElseThrow(() -> new EloValidationException(String.format(
                            "Cadastro Geral %d não encontrado", alvaraLocalizacaoDTO.getIdCadastro())));
            return DocumentoDTO.from(documentoService.save(buildDocumentoAlvara(alvaraLocalizacaoDTO, cadastroGeral), null));
        }
    }

    /**
     * The mobiliário branch also passes its CadastroMobiliario here as the CadastroGeral argument.
     * The base Documento comes from GeraDocumentoService, and the alvará subtype, SEI process and
     * observation are set on top of it.
     */
    private Documento buildDocumentoAlvara(AlvaraLocalizacaoDTO dto, CadastroGeral cadastroGeral) {
        Documento documento = geraDocumentoService.getDocumentoAndValida(GeracaoDocumentoDTO.from(dto, cadastroGeral));
        documento.setSubTipo(dto.getTipoAlvara().getValue());
        documento.setProcessoSei(dto.getProcessoSei());
        documento.setObservacao(dto.getObservacao());
        log.debug("possuiCabecalho: {}", documento.getDocumentoTipo().getPossuiCabecalho());
        log.debug("possuiRodape: {}", documento.getDocumentoTipo().getPossuiRodape());
        log.debug("cabecalho: '{}'", dto.getCabecalho());
        log.debug("rodape: '{}'", dto.getRodape());
        // Header and footer are written only when the type flag is TRUE; a null flag counts as
        // false, and the field then keeps what the base document already had.
        if (Boolean.TRUE.equals(documento.getDocumentoTipo().getPossuiCabecalho())) {
            byte[] cabecalhoBytes = FileUtils.safeTextToBytes(dto.getCabecalho());
            documento.setCabecalho(cabecalhoBytes);
            log.debug("cabecalho bytes: {}", cabecalhoBytes.length);
        }

        if (Boolean.TRUE.equals(documento.getDocumentoTipo().getPossuiRodape())) {
            byte[] rodapeBytes = FileUtils.safeTextToBytes(dto.getRodape());
            documento.setRodape(rodapeBytes);
            log.debug("rodape bytes: {}", rodapeBytes.length);
        }
        return documento;
    }

    /**
     * Does nothing unless ATUALIZA_ALVARA_MOBILIARIO is on, and in that case the registration is
     * not saved either. When it is on, the number and exercício are always copied. The emission
     * and validity dates are copied only if ATUALIZA_ALVARA_DATA is also on.
     */
    private void atualizaCadastroMobiliario(CadastroMobiliario cadastroMobiliario, Documento documento) {
        if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.ATUALIZA_ALVARA_MOBILIARIO)) {
            cadastroMobiliario.setNumeroAlvara(documento.getDocumento());
            cadastroMobiliario.setExercicioAlvara(documento.getExercicio());
            if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.ATUALIZA_ALVARA_DATA)) {
                cadastroMobiliario.setDataAlvara(documento.getDataEmissao());
                cadastroMobiliario.setDataValidadeAlvara(documento.getDataValidade());
            }
            cadastroMobiliarioService.save(cadastroMobiliario, null);
        }
    }

    /**
     * Edits the stored document instead of building a new one. The situation check runs only when
     * the DTO's registration type is mobiliário. validateDocumento uses the stored document's
     * type, person and registration together with the process and purpose sent in the DTO.
     */
    public DocumentoDTO editar(Long id, @Valid AlvaraLocalizacaoDTO dto) {
        Documento documentoExists = documentoService.findDocumentoDomainById(id);
        TipoCadastro tipoCadastro = TipoCadastro.fromValue(dto.getTipoCadastro());
        if (TipoCadastro.MOBILIARIO.equals(tipoCadastro)) {
            CadastroMobiliario cadastroMobiliario = cadastroMobiliarioService.findCadastroMobiliarioById(dto.getIdCadastro());
            validateSituacaoMobiliario(cadastroMobiliario.getSituacaoAtual(), cadastroMobiliario.getTipoCadastro().getDescricao(),
                    cadastroMobiliario.getCadastroGeral());
        }
        geraDocumentoService.validateDocumento(documentoExists.getDocumentoTipo(), documentoExists.getPessoa(),
                documentoExists.getCadastroGeral(), dto.getIdProcesso(), null, dto.getIdFinalidade());
        // The purpose is replaced only when one is sent, and its sequence is copied with it so the
        // two stay in step. A null idFinalidade keeps the stored purpose and sequence.
        if (dto.getIdFinalidade() != null) {
            DocumentoFinalidade finalidade = documentoFinalidadeService.findByIdAndTipoDocumento(dto.getIdFinalidade(), documentoExists.getDocumentoTipo());
            documentoExists.setDocumentoFinalidade(finalidade);
            documentoExists.setSequenciaFinalidade(finalidade.getSequencia());
        }
        // Unlike the purpose, these fields are overwritten from the DTO even when the DTO holds
        // null.
        documentoExists.setIdProcesso(dto.getIdProcesso());
        documentoExists.setExercicioProcesso(dto.getExercicioProcesso());
        documentoExists.setProcessoSei(dto.getProcessoSei());
        documentoExists.setPessoa(dto.getPessoa());
        documentoExists.setSubTipo(dto.getTipoAlvara().getValue());
        documentoExists.setObservacao(dto.getObservacao());
        log.debug("Document type possuiCabecalho: {}", documentoExists.getDocumentoTipo().getPossuiCabecalho());
        log.debug("Document type possuiRodape: {}", documentoExists.getDocumentoTipo().getPossuiRodape());
        log.debug("DTO cabecalho: '{}'", dto.getCabecalho());
        log.debug("DTO rodape: '{}'", dto.getRodape());
        log.debug("DTO observacao: '{}'", dto.getObservacao());
        // Uses the same header and footer rule as buildDocumentoAlvara, decided by the stored
        // document's type.
        if (Boolean.TRUE.equals(documentoExists.getDocumentoTipo().getPossuiCabecalho())) {
            byte[] cabecalhoBytes = FileUtils.safeTextToBytes(dto.getCabecalho());
            documentoExists.setCabecalho(cabecalhoBytes);
            log.debug("Set cabecalho bytes length: {}", cabecalhoBytes.length);
        }
        if (Boolean.TRUE.equals(documentoExists.getDocumentoTipo().getPossuiRodape())) {
            byte[] rodapeBytes = FileUtils.safeTextToBytes(dto.getRodape());
            documentoExists.setRodape(rodapeBytes);
            log.debug("Set rodape bytes length: {}", rodapeBytes.length);
        }

        final Documento documentoSaved = documentoService.save(documentoExists, null);
        return DocumentoDTO.from(documentoSaved);
    }


}
