package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Generated;

@Entity
@Table(name = "TRIBATIVIDADEMEI")
public class AtividadeMEI implements EloEntity<Long> {

	@Id
	@Caption("Atividade M.E.I")
	@Column(name = "ATIVIDADEMEI")
	@EloSequence(sequenceName = "s05AtividadeMei", applyOnMerge = true)
	private Long id;

	@Column(length = 200)
	@Caption("Ocupação")
	private String ocupacao;

	@ManyToOne
	@MetaModelIgnore
	@JsonIgnore
	@JoinColumn(name = "CNAE", referencedColumnName = "CNAE")
	private Cnae cnae;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("ISS")
	private Boolean iss = Boolean.FALSE;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("ICMS")
	private Boolean icms = Boolean.FALSE;

	@Column(length = 3)
	@Caption("Classificação")
	private String classificacao;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Prestador")
	private Boolean prestador = Boolean.FALSE;

	@Column(length = 200)
	@Caption("Descrição Ocupação")
	private String descricaoOcupacao;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Verificar Área")
	private Boolean verificarArea = Boolean.FALSE;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Permite Alvará sem Acessibilidade")
	private Boolean permiteAlvaraSemAcessibilidade = Boolean.FALSE;

	@ManyToOne
	@JoinColumn(name = "IDCONFIGURACAOATIVIDADE", referencedColumnName = "IDCONFIGURACAOATIVIDADE")
	private ConfiguracaoAtividade configuracaoAtividade;

	public Long getId() {
		return id;
	}

	public String getOcupacao() {
		return ocupacao;
	}

	public Cnae getCnae() {
		return cnae;
	}

	public Boolean getIss() {
		return iss;
	}

	public Boolean getIcms() {
		return icms;
	}

	public String getClassificacao() {
		return classificacao;
	}

	public Boolean getPrestador() {
		return prestador;
	}

	public String getDescricaoOcupacao() {
		return descricaoOcupacao;
	}

	public Boolean getVerificarArea() {
		return verificarArea;
	}

	public Boolean getPermiteAlvaraSemAcessibilidade() {
		return permiteAlvaraSemAcessibilidade;
	}

	public ConfiguracaoAtividade getConfiguracaoAtividade() {
		return configuracaoAtividade;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public void setOcupacao(String ocupacao) {
		this.ocupacao = ocupacao;
	}

	public void setCnae(Cnae cnae) {
		this.cnae = cnae;
	}

	public void setIss(Boolean iss) {
		this.iss = iss;
	}

	public void setIcms(Boolean icms) {
		this.icms = icms;
	}

	public void setClassificacao(String classificacao) {
		this.classificacao = classificacao;
	}

	public void setPrestador(Boolean prestador) {
		this.prestador = prestador;
	}

	public void setDescricaoOcupacao(String descricaoOcupacao) {
		this.descricaoOcupacao = descricaoOcupacao;
	}

	public void setVerificarArea(Boolean verificarArea) {
		this.verificarArea = verificarArea;
	}

	public void setPermiteAlvaraSemAcessibilidade(Boolean permiteAlvaraSemAcessibilidade) {
		this.permiteAlvaraSemAcessibilidade = permiteAlvaraSemAcessibilidade;
	}

	public void setConfiguracaoAtividade(ConfiguracaoAtividade configuracaoAtividade) {
		this.configuracaoAtividade = configuracaoAtividade;
	}

	@Override
	@Generated
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof AtividadeMEI)) return false;
		final AtividadeMEI other = (AtividadeMEI) o;
		if (!other.canEqual((Object) this)) return false;
		final Object this$id = this.getId();
		final Object other$id = other.getId();
		if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
		return true;
	}

	@Generated
	protected boolean canEqual(final Object other) {
		return other instanceof AtividadeMEI;
	}

	@Override
	@Generated
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $id = this.getId();
		result = result * PRIME + ($id == null ? 43 : $id.hashCode());
		return result;
	}
}
