/*
 * Checks a request to generate a tax document and turns it into a new Documento entity.
 * getDocumentoAndValida loads the document type, picks the user, runs validateDocumento and then
 * the pending-debt check, and only after both pass copies the request onto a new Documento. It
 * also adds the context entity and fiscal year, the purpose, the validity date and the certificate
 * items, which buildDocumentoCertidaoItem maps one by one. The result is returned without any save
 * call in this class. The class-level @Transactional puts each public method in a Spring
 * transaction.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoCertidaoItem;
import br.com.ralronex.tributos.domain.DocumentoFinalidade;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoDocumento;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.DocumentoCertidaoItemDTO;
import br.com.ralronex.tributos.dto.FiltroProjetoDTO;
import br.com.ralronex.tributos.dto.GeracaoDocumentoDTO;
import br.com.ralronex.tributos.repository.CadastroGeralIsencaoRepository;
import br.com.ralronex.tributos.util.UsuarioUtils;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Service
@Transactional
public class GeraDocumentoService {

    /**
     * Every collaborator is final and set once through the constructor, so the service holds no
     * state that changes between calls.
     */
    private final EntidadeTributacaoService entidadeTributacaoService;
    private final DocumentoTipoService documentoTipoService;
    private final ContextService contextService;
    private final CalculaValidadeDocumentoService calculaValidadeDocumentoService;
    private final DocumentoFinalidadeService documentoFinalidadeService;
    private final CadastroGeralIsencaoRepository cadastroGeralIsencaoRepository;
    private final DocumentoDebitoValidacaoService documentoDebitoValidacaoService;

    public GeraDocumentoService(EntidadeTributacaoService entidadeTributacaoService,
                                DocumentoTipoService documentoTipoService, ContextService contextService,
                                CalculaValidadeDocumentoService calculaValidadeDocumentoService,
                                DocumentoFinalidadeService documentoFinalidadeService,
                                CadastroGeralIsencaoRepository cadastroGeralIsencaoRepository,
                                DocumentoDebitoValidacaoService documentoDebitoValidacaoService) {
        this.entidadeTributacaoService = entidadeTributacaoService;
        this.documentoTipoService = documentoTipoService;
        this.contextService = contextService;
        this.calculaValidadeDocumentoService = calculaValidadeDocumentoService;
        this.documentoFinalidadeService = documentoFinalidadeService;
        this.cadastroGeralIsencaoRepository = cadastroGeralIsencaoRepository;
        this.documentoDebitoValidacaoService = documentoDebitoValidacaoService;
    }

    /**
     * Rejects a request that does not meet its document type's rules, throwing on the first failed
     * check. A type flagged as needing a purpose with idFinalidade null fails at the last check,
     * even if every earlier check passes.
     */
    public void validateDocumento(DocumentoTipo tipoDocumento, Pessoa pessoa, CadastroGeral cadastroGeral, 
                                  Long idProcesso, FiltroProjetoDTO dadosProjeto, Long idFinalidade) {
        // This null check has to come first, because every later check reads tipoDocumento.
        Assert.notNull(tipoDocumento, "Necessário informar o tipo documento.");
        // The message is built with String.format before Assert runs, so getDescricao is called
        // even when a report is configured.
        Assert.notNull(tipoDocumento.getRelatorio(), String.format("Tipo de documento \"%s\" não possui relatório configurado.", tipoDocumento.getDescricao()));
        if (tipoDocumento.getExigeProcesso() && Objects.isNull(idProcesso)) {
            throw new EloValidationException("Necessário informar o processo.");
        }
        // Only the contributor-certificate type may omit both pessoa and cadastroGeral. For every
        // other type, either one of them is enough.
        if (!TipoDocumentoEnum.CERTIDAO_CONTRIBUINTE.getCodigo().equals(tipoDocumento.getId()) && Objects.isNull(pessoa) && Objects.isNull(cadastroGeral)) {
            throw new EloValidationException("Necessário informar contribuinte ou cadastro geral.");
        }
        
        // Boolean.TRUE.equals treats a null flag as false, so a type with no projeto flag does not
        // require a project.
        if (Boolean.TRUE.equals(tipoDocumento.getExigeProjeto()) && Objects.isNull(dadosProjeto)) {
        	throw new EloValidationException("Necessário informar o projeto.");
        }
        
        if (Boolean.TRUE.equals(tipoDocumento.getExigeFinalidade()) && Objects.isNull(idFinalidade)) {
        	throw new EloValidationException("Finalidade da Certidão é obrigatório.");
        }
    }
    
    /**
     * Builds a new Documento from the request after all validation passes. Each failure is thrown
     * before any field is set, so callers never receive a half-built document.
     */
    public Documento getDocumentoAndValida(GeracaoDocumentoDTO geracaoDocumentoDto) {
    	DocumentoTipo tipoDocumento = documentoTipoService.findById(geracaoDocumentoDto.getIdTipoDocumento());
    	
    	String usuarioAise = geracaoDocumentoDto.getUsuario();
    	
    	// A null, empty or whitespace-only user in the request falls back to the user taken from
    	// UsuarioUtils.
    	if (StringUtils.isBlank(usuarioAise)) {
        	usuarioAise = UsuarioUtils.getUsuarioAise();
        }
    	
    	// Valida campos em geral
    	validateDocumento(tipoDocumento, geracaoDocumentoDto.getPessoa(), geracaoDocumentoDto.getCadastroGeral(), geracaoDocumentoDto.getIdProcesso(), geracaoDocumentoDto.getDadosProjeto(), geracaoDocumentoDto.getIdFinalidade());
    	
    	//Validacao de debitos pendentes
        this.documentoDebitoValidacaoService.validar(tipoDocumento, geracaoDocumentoDto.getCadastroGeral(), geracaoDocumentoDto.isConfirmarDebitoPendente());
        
        // Entity and fiscal year come from the context, not from the request. The same pair is
        // later used to look up the entity's tax configuration.
        Long entidade = contextService.getEntidadePrincipal();
        Long exercicio = contextService.getExercicioAtual();
    	
    	Documento documento = new Documento();
        documento.setEntidade(entidade);
        documento.setExercicio(exercicio);
        documento.setTipoDocumento(tipoDocumento.getId());
        documento.setDocumentoTipo(tipoDocumento);
        // With no emission date in the request, today is used. The request date is the same as the
        // emission date, so this line must run before the next one.
        documento.setDataEmissao(geracaoDocumentoDto.getDataEmissao() != null ? geracaoDocumentoDto.getDataEmissao() : LocalDate.now());
        documento.setDataSolicitacao(documento.getDataEmissao());
        documento.setUsuario(usuarioAise);
        documento.setRequerente(geracaoDocumentoDto.getRequerenteNome());
        documento.setCpfRequerente(geracaoDocumentoDto.getRequerenteCpfCnpj());
        documento.setTipoPessoaRequerente(geracaoDocumentoDto.getTipoPessoaRequerente());
        documento.setIdProcesso(geracaoDocumentoDto.getIdProcesso());
        documento.setExercicioProcesso(geracaoDocumentoDto.getExercicioProcesso());
        documento.setObservacao(geracaoDocumentoDto.getObservacao());
        documento.setWeb(geracaoDocumentoDto.getWeb());
        documento.setCertidaoEspecial(geracaoDocumentoDto.getCertidaoEspecial());
        documento.setIdSequenciaItbi(geracaoDocumentoDto.getIdSequenciaItbi());
        documento.setProcessoSei(geracaoDocumentoDto.getProcessoSei());
        documento.setCodigoPgd(geracaoDocumentoDto.getCodigoPgd());
        documento.setNumeroPrimeiroAlvara(geracaoDocumentoDto.getNumeroPrimeiroAlvara());
        documento.setAnoEmissaoAlvara(geracaoDocumentoDto.getAnoEmissaoAlvara());
        documento.setDataPrimeiroAlvara(geracaoDocumentoDto.getDataPrimeiroAlvara());
        documento.setCodigoPrancha(geracaoDocumentoDto.getCodigoPrancha());
        documento.setAreaAcrescimoOrDecrescimo(geracaoDocumentoDto.getAreaAcrescimoOrDecrescimo());
        documento.setAreaTotalConstruida(geracaoDocumentoDto.getAreaTotalConstruida());
        documento.setSolicitacaoAlvara(geracaoDocumentoDto.getSolicitacaoAlvara());
        documento.setValorVenalInformado(geracaoDocumentoDto.getValorVenalInformado());
        
        // A header or footer sent in the request is stored only when the type allows one.
        // Otherwise the field stays unset and the request value is ignored.
        if (Boolean.TRUE.equals(tipoDocumento.getPossuiCabecalho())) {
            documento.setCabecalho(geracaoDocumentoDto.getCabecalho());
        }
        
        if (Boolean.TRUE.equals(tipoDocumento.getPossuiRodape())) {
            documento.setRodape(geracaoDocumentoDto.getRodape());
        }

        // With a pessoa present, the document's CPF/CNPJ comes from that pessoa. Without one, the
        // CPF/CNPJ typed into the request is used instead.
        Optional.ofNullable(geracaoDocumentoDto.getPessoa())
            .ifPresentOrElse(pessoa -> {
                documento.setPessoa(pessoa);
                documento.setCnpjCpf(pessoa.getCnpjCpf());
            }, () -> {
                documento.setCnpjCpf(geracaoDocumentoDto.getPessoaCpfCnpj());
            });

        // This runs after the pessoa block, so when both are given, the cadastro's owner replaces
        // the pessoa and its CPF/CNPJ. cadastro.getPessoa() is dereferenced, so a cadastro must
        // carry a pessoa.
        Optional.ofNullable(geracaoDocumentoDto.getCadastroGeral()).ifPresent(cadastro -> {
            documento.setCadastroGeral(cadastro);
            documento.setTipoCadastro(cadastro.getTipoCadastro());
            documento.setCodigoCadastroGeral(cadastro.getCadastroGeral());
            documento.setPessoa(cadastro.getPessoa());
            documento.setCnpjCpf(cadastro.getPessoa().getCnpjCpf());
        });

        // Every document built here starts in the open state, whatever its type.
        documento.setSituacao(SituacaoDocumento.aberto());
        documento.setEntidadeTributacao(entidadeTributacaoService.findByEntidadeIdAndExercicio(entidade, exercicio));
        
        // The purpose is looked up together with the document type. This must happen before the
        // validity date is computed, because that computation reads
        // documento.getDocumentoFinalidade(), which stays null when no purpose was given.
        if (Objects.nonNull(geracaoDocumentoDto.getIdFinalidade())) {
            DocumentoFinalidade documentoFinalidade = documentoFinalidadeService.findByIdAndTipoDocumento(geracaoDocumentoDto.getIdFinalidade(), tipoDocumento);
            documento.setDocumentoFinalidade(documentoFinalidade);
            documento.setSequenciaFinalidade(documentoFinalidade.getSequencia());
        }

        // A validity date in the request wins. orElseGet means the calculation service is only
        // called when that date is null.
        documento.setDataValidade(Optional.ofNullable(geracaoDocumentoDto.getDataValidade())
        		.orElseGet(() -> calculaValidadeDocumentoService.calculaDataValidade(tipoDocumento, documento.getDocumentoFinalidade())));
        
        // With no project data, number and year of the project stay unset. validateDocumento has
        // already rejected that case for types that require a project.
        Optional.ofNullable(geracaoDocumentoDto.getDadosProjeto()).ifPresent(projeto -> {
        	documento.setNumeroProjeto(projeto.getNumeroProjeto());
        	documento.setExercicioProjeto(projeto.getExercicio());
        });
        
        // A null item list is treated as empty, so the document always gets a non-null, possibly
        // empty, list with one new entity per DTO, in the same order.
        List<DocumentoCertidaoItem> documentoCertidaoItems = Optional.ofNullable(geracaoDocumentoDto.getDocumentoCertidaoItens())
        		.orElse(Collections.emptyList()).stream().map(this::buildDocumentoCertidaoItem).collect(Collectors.toList());
        documento.setDocumentoCertidaoItems(documentoCertidaoItems);
        
        return documento;
    }
    
    /**
     * Copies one certificate-item DTO into a new entity, field by field, without any checks. DTO
     * fields named with an Id prefix (construction type, use, segment type, standard answer) go to
     * setters without that prefix. A null dto fails on its first getter.
     */
    public DocumentoCertidaoItem buildDocumentoCertidaoItem(DocumentoCertidaoItemDTO dto) {
    	DocumentoCertidaoItem item = new DocumentoCertidaoItem();
    	item.setArea(dto.getArea());
    	item.setAreaFiscalizada(dto.getAreaFiscalizada());
    	item.setTipoConstrucao(dto.getIdTipoConstrucao());
    	item.setDataAprovacao(dto.getDataAprovacao());
    	item.setNumeroAlvara(dto.getNumeroAlvara());
    	item.setAnoAlvara(dto.getAnoAlvara());
    	item.setNumeroHabitese(dto.getNumeroHabitese());
    	item.setAnoHabitese(dto.getAnoHabitese());
    	item.setRegular(dto.getRegular());
    	item.setExpedicao(dto.getExpedicao());
    	item.setUtilizacao(dto.getIdUtilizacao());
    	item.setAtualizado(dto.getAtualizado());
    	item.setTipoSegmento(dto.getIdTipoSegmento());
    	item.setSituacao(dto.getSituacao());
    	item.setSituacaoDesc(dto.getSituacaoDesc());
    	item.setDataHabitese(dto.getDataHabitese());
    	item.setAreaCoberta(dto.getAreaCoberta());
    	item.setAreaCobertaAprovada(dto.getAreaCobertaAprovada());
    	item.setAreaCobertaConcluida(dto.getAreaCobertaConcluida());
    	item.setAreaCobertaRenovar(dto.getAreaCobertaRenovar());
    	item.setAreaCobertaParcial(dto.getAreaCobertaParcial());
    	item.setAreaCobertaAcumulada(dto.getAreaCobertaAcumulada());
    	item.setAreaCobertaAConcluir(dto.getAreaCobertaAConcluir());
    	item.setAreaCobertaExistente(dto.getAreaCobertaExistente());
    	item.setAreaCobertaDemolida(dto.getAreaCobertaDemolida());
    	item.setAreaCobertaRemanescente(dto.getAreaCobertaRemanescente());
    	item.setAreaDescoberta(dto.getAreaDescoberta());
    	item.setAreaDescobertaAprovada(dto.getAreaDescobertaAprovada());
    	item.setAreaDescobertaConcluida(dto.getAreaDescobertaConcluida());
    	item.setAreaDescobertaRenovar(dto.getAreaDescobertaRenovar());
    	item.setAreaDescobertaParcial(dto.getAreaDescobertaParcial());
    	item.setAreaDescobertaAcumulada(dto.getAreaDescobertaAcumulada());
    	item.setAreaDescobertaAConcluir(dto.getAreaDescobertaAConcluir());
    	item.setAreaDescobertaExistente(dto.getAreaDescobertaExistente());
    	item.setAreaDescobertaDemolida(dto.getAreaDescobertaDemolida());
    	item.setAreaDescobertaRemanescente(dto.getAreaDescobertaRemanescente());
    	item.setCodigo(dto.getCodigo());
    	item.setPadrao(dto.getIdRespostaSegmentoPadrao());
    	item.setAnoConstrucao(dto.getAnoConstrucao());
    	
    	return item;
    }
    
}
