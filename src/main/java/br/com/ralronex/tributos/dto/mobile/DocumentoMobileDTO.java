package br.com.ralronex.tributos.dto.mobile;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoFinalidade;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.dto.CadastroGeralDTO;
import br.com.ralronex.tributos.dto.PessoaDTO;

import java.time.LocalDate;
import java.util.Optional;

/**
 * Wraps one Documento entity. Most getters and setters read and write that entity directly, so
 * setting a value here changes the entity. Only the print URL, situacao, cadastro, pessoa and the
 * imobiliario entity are kept on this object.
 */
public class DocumentoMobileDTO {

	private static final String SITUACAO_POSITIVA = "P";
	private static final String SITUACAO_NEGATIVA = "N";
	private static final String SITUACAO_POSITIVA_EFEITO_NEGATIVA = "X";

	private final Documento documento;
	private CadastroImobiliario cadastroImobiliarioEntity;
	private String urlImpressao;
	private String situacao;
	private CadastroGeralDTO cadastro;
	private PessoaDTO pessoa;

	/**
	 * Construtor carrega e atribui os dados do documento e a url de impressão
	 * @param documento entidade de documento 
	 * @param urlImpressao link de impressão
	 */
	public DocumentoMobileDTO(Documento documento, String urlImpressao) {
		this.documento = documento;
		this.urlImpressao = urlImpressao;
		// Starts with an empty PessoaDTO so getPessoa is not null before from() runs. from()
		// replaces it only when the document has a pessoa.
		this.pessoa = new PessoaDTO();
	}

	public CadastroImobiliario getCadastroImobiliarioEntity() {
		return cadastroImobiliarioEntity;
	}

	public void setCadastroImobiliarioEntity(CadastroImobiliario cadastroImobiliarioEntity) {
		this.cadastroImobiliarioEntity = cadastroImobiliarioEntity;
	}

	/**
	 * Atribui a url de impressao
	 * @param urlImpressao link de impressao
	 */
	public void setUrlImpressao(String urlImpressao) {
		this.urlImpressao = urlImpressao;
	}

	/**
	 * @return a url de impressao.
	 */
	public String getUrlImpressao() {
		return urlImpressao;
	}

	/**
	 * Atribui o campo descritivo da situacao da informacao da certidao
	 * @param situacao (Positiva, Negativa, Positiva com efeito Negativa)
	 */
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	/**
	 * @return a situacao da certidao
	 */
	public String getSituacao() {
		
		// A String switch throws NullPointerException when getSubTipo() is null, so documents read
		// here need a subtype. Each call overwrites situacao from the subtype, so a value passed
		// to setSituacao is lost on the next read.
		switch(documento.getSubTipo()) {
				
			case SITUACAO_POSITIVA: 
				this.setSituacao("Positiva");
				break;
			case SITUACAO_NEGATIVA: 
				this.setSituacao("Negativa");
				break;
			case SITUACAO_POSITIVA_EFEITO_NEGATIVA:
				this.setSituacao("Positiva com efeito de negativa");
				break;
			// Unknown subtypes give an empty string, never null.
			default: 
				this.setSituacao("");
				break;
		}
		
		return situacao;
	}

	/**
	 * Atribui o exercicio
	 * @param exercicio
	 */
	public void setExercicio(Long exercicio) {
		this.documento.setExercicio(exercicio);
	}

	/**
	 * @return o exercício da certidão
	 */
	public Long getExercicio() {
		return this.documento.getExercicio();
	}

	/**
	 * @return codigo de autenticidade do documento
	 */
	public String getCodigoAutenticidade() {
		return this.documento.getCodigoValidacao();
	}

	/**
	 * Atribui o codigo de autencidade do documento
	 * @param codigoAutenticidade
	 */
	public void setCodigoAutenticidade(String codigoAutenticidade) {
		this.documento.setCodigoValidacao(codigoAutenticidade);
	}

	/**
	 * Reatribui o tipo do documento a partir do proprio documento
	 */
	public void setDescricao() {
		this.documento.setTipoDocumento(this.documento.getTipoDocumento());
	}
	/**
	 * 
	 * @return descricao
	 */
	public String getDescricao() {
		
		// Needs a non-null DocumentoTipo on the entity.
		return this.documento.getDocumentoTipo().getDescricao();
	}
	
	/**
	 * atribui o documento 
	 * @param documento
	 */
	public void setDocumento(Long documento) {
		this.documento.setDocumento(documento);
	}

	/**
	 * @return o numero do documento
	 */
	public Long getDocumento() {
		return this.documento.getDocumento();
	}

	/**
	 * Atribui o tipo do documento
	 * @param tipoDocumento
	 */
	public void setTipoDocumento(DocumentoTipo tipoDocumento) {
		this.documento.setDocumentoTipo(tipoDocumento);
	}

	/**
	 * @return o tipo de documento
	 */
	public Long getTipoDocumento() {
		// Needs a non-null DocumentoTipo on the entity.
		return this.documento.getDocumentoTipo().getId();
	}

	/**
	 * Atribui o cnpj ou cpf
	 * @param cnpjCpf
	 */
	public void setCnpjCpf(String cnpjCpf) {
		this.documento.setCnpjCpf(cnpjCpf);
	}

	/**
	 * @return o cnpj/cpf
	 */
	public String getCnpjCpf() {
		return this.documento.getCnpjCpf();
	}

	/**
	 * Atibui a data de emissao
	 */
	public void setDataEmissao(LocalDate dataEmissao) {
		this.documento.setDataEmissao(dataEmissao);
	}

	/**
	 * @return a data de emissao
	 */
	public LocalDate getDataEmissao() {
		return this.documento.getDataEmissao();
	}

	/**
	 * Atribui a data de validade
	 * @param dataValidade
	 */
	public void setDataValidade(LocalDate dataValidade) {
		this.documento.setDataValidade(dataValidade);
	}

	/**
	 * @return a data de validade
	 */
	public LocalDate getDataValidade() {
		return this.documento.getDataValidade();
	}

	/**
	 * Atribui a finalidade
	 * @param finalidade
	 */
	public void setFinalidade(DocumentoFinalidade finalidade) {
		this.documento.setDocumentoFinalidade(finalidade);
	}

	/**
	 * @return a finalidade
	 */
	public String getFinalidade() {
		// Needs a non-null DocumentoFinalidade on the entity.
		return this.documento.getDocumentoFinalidade().getDescricao();
	}

	/**
	 * Atribui a outra finalidade
	 * @param outraFinalidade
	 */
	public void setOutraFinalidade(String outraFinalidade) {
		this.documento.setOutraFinalidade(outraFinalidade);
	}

	/**
	 * @return a outra finalidade
	 */
	public String getOutraFinalidade() {
		return this.documento.getOutraFinalidade();
	}

	/**
	 * @return o cadastro geral
	 */
	public CadastroGeralDTO getCadastro() {
		return cadastro;
	}

	/**
	 * Atribui o cadastro geral
	 * @param cadastro
	 */
	public void setCadastro(CadastroGeralDTO cadastro) {
		this.cadastro = cadastro;
	}

	/**
	 * Atribui o requerente
	 * @param requerente
	 */
	public void setRequerente(String requerente) {
		this.documento.setRequerente(requerente);
	}

	/**
	 * @return o requerente
	 */
	public String getRequerente() {
		return this.documento.getRequerente();
	}

	/**
	 * Atribui o cpf do requerente
	 * @param cpfRequerente
	 */
	public void setCpfRequerente(String cpfRequerente) {
		this.documento.setCpfRequerente(cpfRequerente);
	}

	/**
	 * @return cpf do requerente
	 */
	public String getCpfRequerente() {
		return this.documento.getCpfRequerente();
	}

	/**
	 * Atribui o tipo de pessoa
	 * @param tipoPessoaRequerente
	 */
	public void setTipoPessoaRequerente(TipoPessoa tipoPessoaRequerente) {
		this.documento.setTipoPessoaRequerente(tipoPessoaRequerente);
	}

	/**
	 * @return o tipo de pessoa do requerente
	 */
	public TipoPessoa getTipoPessoaRequerente() {
		return this.documento.getTipoPessoaRequerente();
	}
	
	/**
	 * @return pessoa
	 */
	public PessoaDTO getPessoa() {
		return pessoa;
	}

	/**
	 * Atribui a pessoa 
	 * @param pessoa
	 */
	public void setPessoa(PessoaDTO pessoa) {
		this.pessoa = pessoa;
	}
	
	/**
	 * Atribui os dados do documento a este objeto
	 */
	public DocumentoMobileDTO from() {
		// Each step runs only when the source value is non-null, so a null on the entity never
		// clears a field.
		Optional.ofNullable(documento.getDocumento())
			.ifPresent(this::setDocumento);

		Optional.ofNullable(documento.getExercicio())
			.ifPresent(this::setExercicio);

		Optional.ofNullable(documento.getCodigoValidacao())
			.ifPresent(this::setCodigoAutenticidade);

		Optional.ofNullable(this.urlImpressao)
			.ifPresent(this::setUrlImpressao);

		Optional.ofNullable(documento.getDataValidade())
			.ifPresent(this::setDataValidade);

		Optional.ofNullable(documento.getOutraFinalidade())
			.ifPresent(this::setOutraFinalidade);

		// getSituacao never returns null, so this step always runs and stores the text for the
		// current subtype.
		Optional.ofNullable(getSituacao())
			.ifPresent(this::setSituacao);

		Optional.ofNullable(documento.getDocumentoFinalidade())
			.ifPresent(this::setFinalidade);

		Optional.ofNullable(documento.getTipoPessoaRequerente())
				.ifPresent(this::setTipoPessoaRequerente);

		Optional.ofNullable(documento.getDocumentoTipo())
			.ifPresent(this::setTipoDocumento);

		Optional.ofNullable(documento.getCnpjCpf())
			.ifPresent(this::setCnpjCpf);

		Optional.ofNullable(documento.getDocumentoTipo())
			.ifPresent(tipoDocumento -> setDescricao());

		Optional.ofNullable(documento.getCpfRequerente())
			.ifPresent(this::setCpfRequerente);

		Optional.ofNullable(documento.getRequerente())
			.ifPresent(this::setRequerente);

		Optional.ofNullable(documento.getDataEmissao())
			.ifPresent(this::setDataEmissao);
		
		
		Optional.ofNullable(documento.getPessoa())
			.ifPresent(this::loadAndSetPessoa);
		
		// getTipoCadastro() must not be null. The imobiliario branch builds the cadastro from
		// cadastroImobiliarioEntity, so setCadastroImobiliarioEntity must be called before from().
		// The entity is then cleared, so from() runs once for such a document unless the entity is
		// set again.
		if (Optional.ofNullable(documento.getCadastroGeral()).isPresent()) {
			
			if (documento
					.getCadastroGeral()
					.getTipoCadastro()
					.isImobiliario()) {
				this.setCadastro(cadastroImobiliarioEntity.toCadastroGeralDTO());
				this.setCadastroImobiliarioEntity(null);
			} else {
				this.setCadastro(documento.getCadastroGeral().toCadastroGeralDTO());
			}
			
		}
		return this;
	}

	/**
	 * Builds a fresh PessoaDTO and replaces the current one. Fields whose source is null keep the
	 * PessoaDTO defaults. getTipoPessoa() itself must not be null, because only its value is
	 * checked.
	 */
	private void loadAndSetPessoa(Pessoa pessoa) {
		PessoaDTO dto = new PessoaDTO();

		Optional.ofNullable(pessoa.getId())
			.ifPresent(dto::setPessoa);

		Optional.ofNullable(pessoa.getCnpjCpf())
			.ifPresent(dto::setCnpjCpf);

		Optional.ofNullable(pessoa.getTipoPessoa().getValue())
			.ifPresent(dto::setTipoPessoa);

		Optional.ofNullable(pessoa.getNome())
			.ifPresent(dto::setNome);

		Optional.ofNullable(pessoa.getNomeFantasia())
			.ifPresent(dto::setNomeFantasia);

		if (Optional.ofNullable(pessoa.getEnderecoPrincipal()).isPresent()) {
			EnderecoPessoa enderecoPrincipal = pessoa.getEnderecoPrincipal();

			// City name and UF both come from the same cidade, so a missing cidade leaves both
			// unset.
			Optional.ofNullable(enderecoPrincipal.getCidade())
				.ifPresent(cidade -> dto.setCidade(cidade.getDescricao()));

			Optional.ofNullable(enderecoPrincipal.getCidade())
				.ifPresent(cidade -> dto.setUf(cidade.getUnidadeFederacao()));

			Optional.ofNullable(enderecoPrincipal.getBairro())
				.ifPresent(bairro -> dto.setBairro(bairro.getDescricao()));

			if (Optional.ofNullable(enderecoPrincipal.getLogradouro()).isPresent()) {
				Logradouro logradouro = enderecoPrincipal.getLogradouro();

				Optional.ofNullable(logradouro.getTipoLogradouro())
					.ifPresent(tipo -> dto.setTipoLogradouro(tipo.getDescricao()));

				Optional.ofNullable(logradouro)
					.ifPresent(endereco -> dto.setLogradouro(endereco.getDescricao()));
			}

			Optional.ofNullable(enderecoPrincipal.getNumero())
				.ifPresent(dto::setNumero);

			Optional.ofNullable(enderecoPrincipal.getComplemento())
				.ifPresent(dto::setComplemento);

			// The CEP is stored as the text of its toString().
			Optional.ofNullable(enderecoPrincipal.getCep())
				.map(Object::toString)
				.ifPresent(dto::setCep);
		}
		this.setPessoa(dto);
	}

}
