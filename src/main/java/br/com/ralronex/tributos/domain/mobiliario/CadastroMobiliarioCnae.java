/*
 * JPA entity mapped to TRIBMOBILIARIOCNAE, audited by Envers, that ties a Cnae to its owning
 * CadastroMobiliario. It holds the principal, generate-launch and works-at-address flags and a
 * validity period. set builds an unattached instance from a DTO, and merge copies only the flags
 * and dates onto an existing instance, so the Cnae link and owner are never changed by either. The
 * caller must assign cnae, which is @NotNull, and the owner before the entity validates or
 * persists.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Cnae;
import br.com.ralronex.tributos.dto.CadastroMobiliarioCnaeDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * Equality uses only id, so two unsaved instances with null ids compare equal and collapse into
 * one element of a hash set. toString leaves out the owner, so printing does not reach into the
 * lazy parent association.
 */
@Entity
@Table(name = "TRIBMOBILIARIOCNAE")
@Audited
@ToString(exclude = "cadastroMobiliario")
@NoArgsConstructor
@Setter
@Getter
@EqualsAndHashCode(of = "id", callSuper = false)
public class CadastroMobiliarioCnae implements EloEntity<Long> {

	@Id
	@Column(name = "idkey")
	@EloSequence(sequenceName = "S_TRIBMOBILIARIOCNAE_ID", applyOnMerge = true)
	private Long id;

	/**
	 * Envers records only the reference here, not the Cnae's own history, so a revision points at
	 * the current Cnae row.
	 */
	@ManyToOne
	@JoinColumn(name = "cnae", referencedColumnName = "cnae")
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@DiffRevisionIgnoreProperties(value = {"id", "cnaeAtividade", "inicioValidade", "secao", "admiteMovimento",
										   "situacaoMEI", "situacaoSNA", "classificacaoAtividade", "grauRisco",
										   "permiteAlvaraSemAcessibilidade", "verificarArea", "valorBaseCalculo",
										   "inativo", "configuracaoAtividade", "idUnico", "permiteServico",
										   "vedadaMicroEmpreendedor", "vedadaSimplesNacional"})
	@Caption("CNAE")
	@NotNull
	private Cnae cnae;

	/**
	 * The join uses the parent's tribcadastrogeral_idkey column rather than its primary key name,
	 * and the field is hidden from JSON.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "tribcadastromobiliario_idkey", referencedColumnName = "tribcadastrogeral_idkey")
	@JsonIgnore
	@MetaModelIgnore
	private CadastroMobiliario cadastroMobiliario;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Principal")
	private Boolean cnaePrincipal = Boolean.FALSE;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Gerar Lançamento")
	private Boolean gerarLancamento = Boolean.TRUE;

	@Caption("Data Início")
	private LocalDate dataInicio;

	@Caption("Data Fim")
	private LocalDate dataFim;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Exerce atividade no endereço informado")
	private Boolean exerceAtividadeNoEndereco = Boolean.TRUE;

	/**
	 * Starts from the field defaults (principal FALSE, gerarLancamento TRUE,
	 * exerceAtividadeNoEndereco TRUE) and overrides only the DTO values that are non-null. For
	 * example, a DTO with a null cnaePrincipal still yields FALSE. The dto itself must not be
	 * null, and the result has no id, cnae or owner.
	 */
	public static CadastroMobiliarioCnae set(CadastroMobiliarioCnaeDTO dto) {
		var cnae = new CadastroMobiliarioCnae();

		Optional.ofNullable(dto.getCnaePrincipal()).ifPresent(cnae::setCnaePrincipal);
		Optional.ofNullable(dto.getDataInicio()).ifPresent(cnae::setDataInicio);
		Optional.ofNullable(dto.getDataFim()).ifPresent(cnae::setDataFim);
		Optional.ofNullable(dto.getGeraLancamento()).ifPresent(cnae::setGerarLancamento);
		Optional.ofNullable(dto.getExerceAtividadeNoEndereco()).ifPresent(cnae::setExerceAtividadeNoEndereco);

		return cnae;
	}

	/**
	 * Unlike set, this copies nulls as well, so a null flag or date in the source clears the value
	 * here. The id, cnae and owner are left untouched.
	 */
	public void merge(CadastroMobiliarioCnae cadastroMobiliarioCnae) {
		this.setCnaePrincipal(cadastroMobiliarioCnae.getCnaePrincipal());
		this.setGerarLancamento(cadastroMobiliarioCnae.getGerarLancamento());
		this.setDataInicio(cadastroMobiliarioCnae.getDataInicio());
		this.setDataFim(cadastroMobiliarioCnae.getDataFim());
		this.setExerceAtividadeNoEndereco(cadastroMobiliarioCnae.getExerceAtividadeNoEndereco());
	}
}
