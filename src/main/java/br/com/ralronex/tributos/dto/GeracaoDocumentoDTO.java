/*
 * A mutable carrier of the data needed to generate a document, with Lombok @Data generating its
 * accessors, equals, hashCode and toString. Three static factories fill it from an
 * AlvaraLocalizacaoDTO with a CadastroGeral, or from a DocumentoGenericoDTO with either a
 * requerente Pessoa or a CadastroGeral. Each factory sets the document type id from a
 * TipoDocumentoEnum value and turns header and footer text into bytes through
 * FileUtils.safeTextToBytes. Fields a factory never sets keep their declared defaults or null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.util.FileUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;

@Data
public class GeracaoDocumentoDTO {

	private String requerenteNome;
	private String requerenteCpfCnpj;
	private TipoPessoa tipoPessoaRequerente;
	private Long idProcesso;
	private Long exercicioProcesso;
	private CadastroGeral cadastroGeral;
	private Long idTipoDocumento;
	private Long idFinalidade;
	private Pessoa pessoa;
	private String observacao;
	private String usuario;
	/**
	 * Both start as FALSE. The alvara factory leaves them as they are, while both generic
	 * factories overwrite them with whatever the source DTO returns.
	 */
	private Boolean web = Boolean.FALSE;
	private Boolean certidaoEspecial = Boolean.FALSE;
	private Long idSequenciaItbi;
	private FiltroProjetoDTO dadosProjeto;
	private String processoSei;
	private String codigoPgd;
	private LocalDate dataEmissao;
	private String numeroPrimeiroAlvara;
	private String anoEmissaoAlvara;
	private LocalDate dataPrimeiroAlvara;
	private String codigoPrancha;
	private BigDecimal areaAcrescimoOrDecrescimo;
	/**
	 * Starts as an empty list. The generic factories replace it with the list the source DTO
	 * returns.
	 */
	private List<DocumentoCertidaoItemDTO> documentoCertidaoItens = new ArrayList<>();
	/**
	 * Header and footer as bytes, produced from text by FileUtils.safeTextToBytes in every
	 * factory.
	 */
	private byte[] cabecalho;
	private byte[] rodape;
	private BigDecimal areaTotalConstruida;
	private Long solicitacaoAlvara;
	private LocalDate dataValidade;
	/**
	 * Primitive, so it is false unless a caller sets it. No factory here sets it.
	 */
	private boolean confirmarDebitoPendente = false;
	private BigDecimal valorVenalInformado;
	/**
	 * Filled only by the Pessoa-based factory: the given person's CNPJ/CPF, or the DTO's principal
	 * CPF/CNPJ when no person is given.
	 */
	private String pessoaCpfCnpj;

	/**
	 * Builds an ALVARA_LOCALIZACAO request. The pessoa, web, certidaoEspecial and the certificate
	 * items are not set here.
	 */
	public static GeracaoDocumentoDTO from(AlvaraLocalizacaoDTO dto, CadastroGeral cadastro) {
		var gerar = new GeracaoDocumentoDTO();
		gerar.setIdProcesso(dto.getIdProcesso());
		gerar.setExercicioProcesso(dto.getExercicioProcesso());
		gerar.setCadastroGeral(cadastro);
		gerar.setIdTipoDocumento(TipoDocumentoEnum.ALVARA_LOCALIZACAO.getValue());
		gerar.setCabecalho(FileUtils.safeTextToBytes(dto.getCabecalho()));
		gerar.setRodape(FileUtils.safeTextToBytes(dto.getRodape()));
		gerar.setObservacao(dto.getObservacao());
		// The requerente name, document and person type come from the DTO's nested person. When
		// that person is null, all three stay null.
		Optional.ofNullable(dto.getPessoa()).ifPresent(p -> {
			gerar.setRequerenteNome(p.getNome());
			gerar.setRequerenteCpfCnpj(p.getCnpjCpf());
			gerar.setTipoPessoaRequerente(p.getTipoPessoa());
		});
		gerar.setAreaTotalConstruida(dto.getAreaTotalConstruida());
		gerar.setSolicitacaoAlvara(dto.getSolicitacaoAlvara());
		gerar.setUsuario(dto.getUsuario());
		gerar.setDataValidade(dto.getDataValidade());
		gerar.setIdFinalidade(dto.getIdFinalidade());
		return gerar;
	}

	/**
	 * Builds a request of the given type with the requerente taken from the DTO's flat fields. The
	 * person argument only drives pessoa and pessoaCpfCnpj. No CadastroGeral is set.
	 */
	public static GeracaoDocumentoDTO from(DocumentoGenericoDTO dto, Pessoa pessoaRequerente,
			TipoDocumentoEnum tipoDocumentoEnum) {
		var gerar = new GeracaoDocumentoDTO();
		gerar.setIdProcesso(dto.getIdProcesso());
		gerar.setExercicioProcesso(dto.getExercicioProcesso());
		gerar.setIdTipoDocumento(tipoDocumentoEnum.getValue());

		gerar.setRequerenteNome(dto.getPessoaNome());
		gerar.setRequerenteCpfCnpj(dto.getPessoaCpfCnpj());
		gerar.setTipoPessoaRequerente(dto.getTipoPessoa());
		// A finalidade of 0 is treated as none. For example, 0L becomes null, 5L stays 5L and null
		// stays null. Objects.equals avoids unboxing a null Long.
		gerar.setIdFinalidade(Objects.equals(dto.getIdFinalidade(), 0L) ? null : dto.getIdFinalidade());
		gerar.setObservacao(dto.getObservacao());
		gerar.setUsuario(dto.getUsuario());
		gerar.setWeb(dto.getWeb());
		gerar.setCertidaoEspecial(dto.getCertidaoEspecial());
		gerar.setProcessoSei(dto.getProcessoSei());
		gerar.setCodigoPgd(dto.getCodigoPgd());
		gerar.setDataEmissao(dto.getDataEmissao());
		gerar.setNumeroPrimeiroAlvara(dto.getNumeroPrimeiroAlvara());
		gerar.setAnoEmissaoAlvara(dto.getAnoEmissaoAlvara());
		gerar.setDataPrimeiroAlvara(dto.getDataPrimeiroAlvara());
		gerar.setCodigoPrancha(dto.getCodigoPrancha());
		gerar.setAreaAcrescimoOrDecrescimo(dto.getAreaAcrescimoOrDecrescimo());
		gerar.setDocumentoCertidaoItens(dto.getDocumentoCertidaoItens());
		gerar.setCabecalho(FileUtils.safeTextToBytes(dto.getCabecalho()));
		gerar.setRodape(FileUtils.safeTextToBytes(dto.getRodape()));
		gerar.setAreaTotalConstruida(dto.getAreaTotalConstruida());
		gerar.setSolicitacaoAlvara(dto.getSolicitacaoAlvara());
		gerar.setDataValidade(dto.getDataValidade());
		gerar.setValorVenalInformado(dto.getValorVenalInformado());
		
		// With a person, its entity and CNPJ/CPF are stored. Without one, pessoaCpfCnpj falls back
		// to the DTO's principal CPF/CNPJ, so the field can still be filled when pessoa is null.
		Optional.ofNullable(pessoaRequerente)
        .ifPresentOrElse(
            pessoa -> {
                gerar.setPessoa(pessoa);
                gerar.setPessoaCpfCnpj(pessoa.getCnpjCpf());
            },
            () -> {
                // The field is already null on a new instance; the call only makes the no-person
                // case explicit.
                gerar.setPessoa(null); 
                gerar.setPessoaCpfCnpj(dto.getPessoaPrincipalCpfCnpj());
            }
        );

		return gerar;
	}

	/**
	 * Same mapping as the Pessoa variant, but it attaches a CadastroGeral and also copies
	 * idSequenciaItbi and dadosProjeto. It never sets pessoa or pessoaCpfCnpj, so both stay null.
	 */
	public static GeracaoDocumentoDTO from(DocumentoGenericoDTO dto, CadastroGeral cadastroGeral,
			TipoDocumentoEnum tipoDocumentoEnum) {
		var gerar = new GeracaoDocumentoDTO();
		gerar.setIdProcesso(dto.getIdProcesso());
		gerar.setExercicioProcesso(dto.getExercicioProcesso());
		gerar.setIdTipoDocumento(tipoDocumentoEnum.getValue());
		gerar.setRequerenteNome(dto.getPessoaNome());
		gerar.setRequerenteCpfCnpj(dto.getPessoaCpfCnpj());
		gerar.setTipoPessoaRequerente(dto.getTipoPessoa());
		gerar.setIdFinalidade(Objects.equals(dto.getIdFinalidade(), 0L) ? null : dto.getIdFinalidade());
		gerar.setObservacao(dto.getObservacao());
		gerar.setCadastroGeral(cadastroGeral);
		gerar.setUsuario(dto.getUsuario());
		gerar.setWeb(dto.getWeb());
		gerar.setCertidaoEspecial(dto.getCertidaoEspecial());
		gerar.setIdSequenciaItbi(dto.getIdSequenciaItbi());
		// dadosProjeto is only assigned when present. Otherwise it keeps its null default, which
		// gives the same result as a plain set.
		Optional.ofNullable(dto.getDadosProjeto()).ifPresent(gerar::setDadosProjeto);
		gerar.setProcessoSei(dto.getProcessoSei());
		gerar.setCodigoPgd(dto.getCodigoPgd());
		gerar.setDataEmissao(dto.getDataEmissao());
		gerar.setNumeroPrimeiroAlvara(dto.getNumeroPrimeiroAlvara());
		gerar.setAnoEmissaoAlvara(dto.getAnoEmissaoAlvara());
		gerar.setDataPrimeiroAlvara(dto.getDataPrimeiroAlvara());
		gerar.setCodigoPrancha(dto.getCodigoPrancha());
		gerar.setAreaAcrescimoOrDecrescimo(dto.getAreaAcrescimoOrDecrescimo());
		gerar.setDocumentoCertidaoItens(dto.getDocumentoCertidaoItens());
		gerar.setCabecalho(FileUtils.safeTextToBytes(dto.getCabecalho()));
		gerar.setRodape(FileUtils.safeTextToBytes(dto.getRodape()));
		gerar.setAreaTotalConstruida(dto.getAreaTotalConstruida());
		gerar.setSolicitacaoAlvara(dto.getSolicitacaoAlvara());
		gerar.setDataValidade(dto.getDataValidade());
		gerar.setValorVenalInformado(dto.getValorVenalInformado());
		return gerar;
	}

}
