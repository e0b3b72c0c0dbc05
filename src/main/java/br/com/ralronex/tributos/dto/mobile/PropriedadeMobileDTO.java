package br.com.ralronex.tributos.dto.mobile;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Null fields are left out of the JSON. debitos starts as an empty list, so it is sent as []
 * unless set to null. Equality and hashing use only cadastroGeral, tipoCadastro and cpfCnpj.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PropriedadeMobileDTO {

	// Dados gerais
	private Integer tipoCadastro;
	private Long cadastroGeral;
	private String nome;
	private String cpfCnpj;
	private EnderecoMobileDTO endereco;
	private EnderecoMobileDTO enderecoCorrespondencia;
	private Boolean possuiCotaUnica;

	// Debitos
	private List<DebitoMobileDTO> debitos = new ArrayList<>();

	// Demais Atributos
	private Long situacao;
	private String descSituacao;
	private String regimeFiscal;
	private Long numeroAlvara;
	private Long exercicioAlvara;
	private String atividadePrincipal;
	private String observacaoAlvara;
	private LocalDate dataAbertura;
	private LocalDate dataValidadeAlvara;
	private LocalDate dataEncerramento;
	private LocalDate dataUltimaFiscalizacao;
	private Boolean representanteLegal;
	private String empresaNome;
	private String empresaCnpj;

	/**
	 * Hashes the same three fields that equals compares, with null counted as 0, so equal objects
	 * hash alike. With all three null the result is 31 * 31 * 31 = 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int cadastroGeralHashCode = 0;
		if (null != this.cadastroGeral) {
			cadastroGeralHashCode = this.cadastroGeral.hashCode();
		}
		int cpfCnpjHasCode = 0;
		if (null != this.cpfCnpj) {
			cpfCnpjHasCode = this.cpfCnpj.hashCode();
		}
		int tipoCadastroHashCode = 0;
		if (null != this.tipoCadastro) {
			tipoCadastroHashCode = this.tipoCadastro.hashCode();
		}
		int result = 1;
		result = prime * result + cadastroGeralHashCode;
		result = prime * result + cpfCnpjHasCode;
		result = prime * result + tipoCadastroHashCode;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PropriedadeMobileDTO other = (PropriedadeMobileDTO) obj;
		// All three fields must match, and null equals only null. Names, addresses, alvara data
		// and debts are ignored, so two objects with different debts can still be equal.
		return cadastroGeralEquals(other) && tipoCadastroEquals(other) && cpfCnpjEquals(other);
	}

	private boolean cadastroGeralEquals(PropriedadeMobileDTO other) {
		if (this.cadastroGeral == null) {
			if (other.cadastroGeral != null)
				return false;
		} else if (!this.cadastroGeral.equals(other.cadastroGeral))
			return false;
		return true;
	}

	private boolean tipoCadastroEquals(PropriedadeMobileDTO other) {
		if (this.tipoCadastro == null) {
			if (other.tipoCadastro != null) {
				return false;
			}
		} else if (!this.tipoCadastro.equals(other.tipoCadastro)) {
			return false;
		}
		return true;
	}

	private boolean cpfCnpjEquals(PropriedadeMobileDTO other) {
		if (this.cpfCnpj == null) {
			if (other.cpfCnpj != null) {
				return false;
			}
		} else if (!this.cpfCnpj.equals(other.cpfCnpj)) {
			return false;
		}
		return true;
	}

	/**
	 * Merges by DebitoMobileDTO equality, which is idDebito. For a known debt, only its parcels
	 * are added to the existing entry, and the rest of the incoming object, such as valor, is
	 * dropped. Unknown debts are appended in order. The entry kept is the incoming object itself,
	 * so later merges change the caller's instance, including repeats inside novosDebitos. Needs a
	 * list that can grow. A list passed to setDebitos that cannot grow makes add throw
	 * UnsupportedOperationException.
	 */
	public void addAllDebitoMobileDTO(List<DebitoMobileDTO> novosDebitos) {
		novosDebitos.forEach(novoDebito -> {
			Integer indexDebito = debitos.indexOf(novoDebito);
			if (indexDebito >= 0) {
				debitos.get(indexDebito).addAllParcelaMobileDTO(novoDebito.getParcelas());
				return;
			}
			debitos.add(novoDebito);
		});
	}

	/**
	 * @return o Endereço de correspondência
	 */
	public EnderecoMobileDTO getEnderecoCorrespondencia() {
		return enderecoCorrespondencia;
	}

	/**
	 * @return débitos
	 */
	public List<DebitoMobileDTO> getDebitos() {
		// Returns the live list, not a copy, so changes made through it change this object.
		return debitos;
	}

	/**
	 * Atribui débitos
	 * 
	 * @param debitos
	 */
	public void setDebitos(List<DebitoMobileDTO> debitos) {
		// Replaces the list by reference, so later merges add into the list given here.
		this.debitos = debitos;
	}

	/**
	 * Atribui o Endereço de correspondência
	 * 
	 * @param enderecoCorrespondencia
	 */
	public void setEnderecoCorrespondencia(EnderecoMobileDTO enderecoCorrespondencia) {
		this.enderecoCorrespondencia = enderecoCorrespondencia;
	}

	/**
	 * @return o Endereço
	 */
	public EnderecoMobileDTO getEndereco() {
		return endereco;
	}

	/**
	 * Retorna o campo possuiCotaUnica
	 * 
	 * @return possuiCotaUnica
	 */
	public Boolean getPossuiCotaUnica() {
		return possuiCotaUnica;
	}

	/**
	 * Atribui campo possuiCotaUnica
	 * 
	 * @param possuiCotaUnica
	 */
	public void setPossuiCotaUnica(Boolean possuiCotaUnica) {
		this.possuiCotaUnica = possuiCotaUnica;
	}

	/**
	 * Atribui o Endereço
	 * 
	 * @param endereco
	 */
	public void setEndereco(EnderecoMobileDTO endereco) {
		this.endereco = endereco;
	}

	/**
	 * @return tipo de cadastro
	 */
	public Integer getTipoCadastro() {
		return tipoCadastro;
	}

	/**
	 * Atribui o tipo de cadastro
	 * 
	 * @param tipoCadastro
	 */
	public void setTipoCadastro(Integer tipoCadastro) {
		this.tipoCadastro = tipoCadastro;
	}

	/**
	 * @return o cadastro geral
	 */
	public Long getCadastroGeral() {
		return cadastroGeral;
	}

	/**
	 * Atribui o cadastro geral
	 * 
	 * @param cadastroGeral
	 */
	public void setCadastroGeral(Long cadastroGeral) {
		this.cadastroGeral = cadastroGeral;
	}

	/**
	 * @return o nome ou razao
	 */
	public String getNome() {
		return nome;
	}

	/**
	 * Atribui o nome ou razao
	 * 
	 * @param nome
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * @return o CPF ou CNPJ
	 */
	public String getCpfCnpj() {
		return cpfCnpj;
	}

	/**
	 * Atribui o CPF ou CNPJ
	 * 
	 * @param cpfCnpj
	 */
	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	/**
	 * @return situacao
	 */
	public Long getSituacao() {
		return situacao;
	}

	/**
	 * Atribui situacao
	 * 
	 * @param situacao
	 */
	public void setSituacao(Long situacao) {
		this.situacao = situacao;
	}

	/**
	 * @return descSituacao
	 */
	public String getDescSituacao() {
		return descSituacao;
	}

	/**
	 * Atribui descSituacao
	 * 
	 * @param descSituacao
	 */
	public void setDescSituacao(String descSituacao) {
		this.descSituacao = descSituacao;
	}

	/**
	 * @return regimeFiscal
	 */
	public String getRegimeFiscal() {
		return regimeFiscal;
	}

	/**
	 * Atribui regimeFiscal
	 * 
	 * @param regimeFiscal
	 */
	public void setRegimeFiscal(String regimeFiscal) {
		this.regimeFiscal = regimeFiscal;
	}

	/**
	 * @return numeroAlvara
	 */
	public Long getNumeroAlvara() {
		return numeroAlvara;
	}

	/**
	 * Atribui numeroAlvara
	 * 
	 * @param numeroAlvara
	 */
	public void setNumeroAlvara(Long numeroAlvara) {
		this.numeroAlvara = numeroAlvara;
	}

	/**
	 * @return exercicioAlvara
	 */
	public Long getExercicioAlvara() {
		return exercicioAlvara;
	}

	/**
	 * Atribui exercicioAlvara
	 * 
	 * @param exercicioAlvara
	 */
	public void setExercicioAlvara(Long exercicioAlvara) {
		this.exercicioAlvara = exercicioAlvara;
	}

	/**
	 * @return atividadePrincipal
	 */
	public String getAtividadePrincipal() {
		return atividadePrincipal;
	}

	/**
	 * Atribui atividadePrincipal
	 * 
	 * @param atividadePrincipal
	 */
	public void setAtividadePrincipal(String atividadePrincipal) {
		this.atividadePrincipal = atividadePrincipal;
	}

	/**
	 * @return observacaoAlvara
	 */
	public String getObservacaoAlvara() {
		return observacaoAlvara;
	}

	/**
	 * Atribui observacaoAlvara
	 * 
	 * @param observacaoAlvara
	 */
	public void setObservacaoAlvara(String observacaoAlvara) {
		this.observacaoAlvara = observacaoAlvara;
	}

	/**
	 * @return dataAbertura
	 */
	public LocalDate getDataAbertura() {
		return dataAbertura;
	}

	/**
	 * Atribui dataAbertura
	 * 
	 * @param dataAbertura
	 */
	public void setDataAbertura(LocalDate dataAbertura) {
		this.dataAbertura = dataAbertura;
	}

	/**
	 * @return dataValidadeAlvara
	 */
	public LocalDate getDataValidadeAlvara() {
		return dataValidadeAlvara;
	}

	/**
	 * Atribui dataValidadeAlvara
	 * 
	 * @param dataValidadeAlvara
	 */
	public void setDataValidadeAlvara(LocalDate dataValidadeAlvara) {
		this.dataValidadeAlvara = dataValidadeAlvara;
	}

	/**
	 * @return dataEncerramento
	 */
	public LocalDate getDataEncerramento() {
		return dataEncerramento;
	}

	/**
	 * Atribui dataEncerramento
	 * 
	 * @param dataEncerramento
	 */
	public void setDataEncerramento(LocalDate dataEncerramento) {
		this.dataEncerramento = dataEncerramento;
	}

	/**
	 * @return dataUltimaFiscalizacao
	 */
	public LocalDate getDataUltimaFiscalizacao() {
		return dataUltimaFiscalizacao;
	}

	/**
	 * Atribui dataUltimaFiscalizacao
	 *
	 * @param dataUltimaFiscalizacao
	 */
	public void setDataUltimaFiscalizacao(LocalDate dataUltimaFiscalizacao) {
		this.dataUltimaFiscalizacao = dataUltimaFiscalizacao;
	}

	/**
	 * @return representanteLegal
	 */
	public Boolean getRepresentanteLegal() {
		return representanteLegal;
	}

	/**
	 * Atribui representanteLegal
	 * 
	 * @param representanteLegal
	 */
	public void setRepresentanteLegal(Boolean representanteLegal) {
		this.representanteLegal = representanteLegal;
	}

	/**
	 * @return empresaNome
	 */
	public String getEmpresaNome() {
		return empresaNome;
	}

	/**
	 * Atribui empresaNome
	 * 
	 * @param empresaNome
	 */
	public void setEmpresaNome(String empresaNome) {
		this.empresaNome = empresaNome;
	}

	/**
	 * @return empresaCnpj
	 */
	public String getEmpresaCnpj() {
		return empresaCnpj;
	}

	/**
	 * Atribui empresaCnpj
	 * 
	 * @param empresaCnpj
	 */
	public void setEmpresaCnpj(String empresaCnpj) {
		this.empresaCnpj = empresaCnpj;
	}
}
