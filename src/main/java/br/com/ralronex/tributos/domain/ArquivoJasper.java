/*
 * JPA entity holding one stored file per TipoArquivoJasper value: its bytes, file name, last
 * change time and user. Envers keeps the revision history, and equality and hashing use only the
 * id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.envers.Audited;

@DynamicUpdate
@Entity
@Table(name = "TRIBARQUIVOJASPER")
@Audited
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(exclude = "arquivo")
public class ArquivoJasper implements EloEntity<Long> {

	/**
	 * Each insert draws one value from seq_arquivojasper (allocationSize 1), and entities compare
	 * only by this id.
	 */
	@Id
	@EqualsAndHashCode.Include
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_arquivojasper")
	@SequenceGenerator(name = "seq_arquivojasper", sequenceName = "seq_arquivojasper", allocationSize = 1)
	@Column(name = "idtribarquivojasper")
	private Long id;

	@Column(name = "dataalteracao")
	private LocalDateTime dataAlteracao;

	@Column(name = "usuario")
	private String usuario;

	@Column(name = "nomearquivo")
	private String nomeArquivo;

	@Column(name = "arquivo")
	private byte[] arquivo;

	/**
	 * Unique, so each enum type has at most one row; it is stored as the constant's name, so
	 * renaming a constant orphans its row.
	 */
	@Column(name = "tipoarquivo", unique = true)
	@Enumerated(value = EnumType.STRING)
	private TipoArquivoJasper tipoArquivoJasper;

}
