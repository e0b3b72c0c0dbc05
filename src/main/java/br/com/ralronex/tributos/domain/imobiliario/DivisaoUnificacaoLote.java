package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.TipoDivisaoUnificacaoLoteConverter;
import br.com.ralronex.tributos.domain.TipoDivisaoUnificacaoLote;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Entidade que representa uma divisão ou unificação dos lotes de um cadastro imobiliário.
 */
@Entity
@Table(name = "TRIBDIVISAOUNIFICACAOLOTE")
@ToString(of = {"id"})
@EqualsAndHashCode(of = {"id"})
@NoArgsConstructor
public class DivisaoUnificacaoLote implements EloEntity<Long>, Serializable {

	// Equality, hash and toString use only the sequence-generated id. Two unsaved instances (both
	// id null) therefore compare equal, so a hashed set keeps only one of them. An instance's hash
	// also changes once its id is assigned on save.
	@Id
	@Column(name = "iddivisaounificacaolote")
	@EloSequence(sequenceName = "S05IDDIVISAOUNIFICACAOLOTE")
	@Getter @Setter
	private Long id;
	
	/**
	 * Referência para o cadastro imobiliário que gerou esta divisão ou unificação.
	 */
	@Getter @Setter
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			// These two columns form the composite key of CadastroImobiliario, and the join
			// table's inverse columns below repeat the same pair. Changing that key means updating
			// both mappings. Both relations are lazy, so reading them outside an open session
			// fails.
			@JoinColumn(name="tipoCadastro", referencedColumnName="tipoCadastro"),
			@JoinColumn(name="cadastroGeral", referencedColumnName="cadastroGeral")
	})
	private CadastroImobiliario cadastroImobiliario;
	
	/**
	 * Tipo da divisão/unificação de lotes: divisão ou unificação.
	 */
	@Getter @Setter
	@Column(name = "tipo")
	@Convert(converter = TipoDivisaoUnificacaoLoteConverter.class)
	private TipoDivisaoUnificacaoLote tipo;
	
	/**
	 * Usuário responsável pela sua criação.
	 */
	@Length(max = 15)
	@Getter @Setter
	private String usuario;
	
	/**
	 * Data de geração da divisão/unificação
	 */
	@Getter @Setter
	private LocalDateTime data;
	
	/**
	 * Observação para mais detalhes
	 */
	@Length(max = 2000)
	@Getter @Setter
	private String observacao;
	
	/**
	 * Referência para o(s) Cadastro(s) Imobiliário(s) vinculados a uma divisão/unificação de lotes.
	 */
	@Getter @Setter
	@OneToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "triblotesdivisaounificacao", 
			joinColumns = @JoinColumn(name = "iddivisaounificacaolote", referencedColumnName = "iddivisaounificacaolote"),
			inverseJoinColumns = {
					@JoinColumn(name = "tipoCadastro", referencedColumnName = "tipoCadastro"),
					@JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral")
			})
	private List<CadastroImobiliario> cadastrosImobiliarios = new ArrayList<>();
}
