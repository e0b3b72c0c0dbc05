/*
 * JPA entity describing an organisation record (name, address parts, tax and contact identifiers)
 * plus an optional image stored as bytes and fetched lazily. It implements Hibernate's
 * PersistentAttributeInterceptable, so Hibernate can attach an interceptor through the two
 * $$_hibernate methods. The hand-written brasao accessors route reads and writes through that
 * interceptor when one is attached.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.UUID;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.hibernate.annotations.Type;
import org.hibernate.engine.spi.PersistentAttributeInterceptable;
import org.hibernate.engine.spi.PersistentAttributeInterceptor;

/**
 * Lombok bases equals, hashCode and toString on id alone, so two unsaved instances whose id is
 * still null compare equal.
 */
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@FieldDefaults(level = AccessLevel.PRIVATE)
@Entity(name = "Entidade")
@NoArgsConstructor
public class Entidade implements EloEntity<Long>, PersistentAttributeInterceptable {

	@Id
	@EloSequence
	@Caption("Entidade")
	@Column(name = "entidade")
	Long id;
	@Caption("Entidade Console")
	@Column(name = "entidadeconsole")
	@Type(type = "uuid-char")
	UUID entidadeConsole;
	@Column(length = 100)
	@Caption("Nome")
	String nome;
	@Column(length = 60)
	@Caption("Complemento")
	String complemento;
	@Caption("Logradouro")
	Long logradouro;
	@Caption("Número")
	@Column(length = 10)
	String numero;
	@Caption("Bairro")
	Long bairro;
	@ManyToOne
	@JoinColumn(name = "cidade", referencedColumnName = "cidade")
	Cidade cidade;
	@Caption("CEP")
	@Column(length = 10)
	String cep;
	@Caption("CNPJ")
	@Column(length = 20)
	String cnpj;
	@Caption("Entidade principal")
	@Column(name = "entidadeprincipal", length = 1)
	@Convert(converter = BooleanToStringConverter.class)
	Boolean principal;
	@Caption("Tipo da entidade")
	@Column(length = 1)
	String tipoEntidade;
	/**
	 * Lombok skips generating accessors here because getBrasao and setBrasao are written below.
	 */
	@Basic(fetch = FetchType.LAZY)
	byte[] brasao;

	// Lazy attribute: reads and writes go through the Hibernate interceptor when present
	public byte[] getBrasao() {
		if (interceptor != null) {
			// The interceptor returns the value, loading it if needed, and the result is kept in
			// the field so later reads see it directly.
			this.brasao = (byte[]) interceptor.readObject(this, "brasao", this.brasao);
		}
		return brasao;
	}

	public void setBrasao(byte[] brasao) {
		if (interceptor != null) {
			// Called before the assignment so the interceptor receives both the old field value
			// and the new one.
			interceptor.writeObject(this, "brasao", this.brasao, brasao);
		}
		this.brasao = brasao;
	}

	@Caption("Telefone")
	@Column(length = 20)
	String telefone;
	@Caption("UF")
	@Column(length = 2)
	String unidadeFederacao;
	@Column(length = 10)
	String identificacaoTce;
	@Caption("CNAE")
	Long cnae;
	@Column(length = 20)
	String codigo;
	@Caption("Seção")
	@Column(length = 2)
	String secao;
	@Caption("E-mail")
	@Column(length = 60)
	String email;
	Long gps;
	Long fpas;
	@Column(length = 1)
	String tipoSistema;
	/**
	 * New instances start at zero rather than null.
	 */
	BigDecimal percentualIsencaoFilantropica = BigDecimal.ZERO;
	Long idUnico;

	/**
	 * Not a column and excluded from the metamodel and JSON, so it only lives in memory while
	 * Hibernate manages the instance.
	 */
	@Transient
	@MetaModelIgnore
	@JsonIgnore
	PersistentAttributeInterceptor interceptor;

	public Entidade(Long entidade) {
		this.id = entidade;
	}
	
	/**
	 * Reads the field directly rather than through getBrasao, so no interceptor load is triggered;
	 * the answer reflects only what the field currently holds.
	 */
	public Boolean contemBrasao() {
		return this.brasao != null;
	}

	@Override
	public PersistentAttributeInterceptor $$_hibernate_getInterceptor() {
		return this.interceptor;
	}

	@Override
	public void $$_hibernate_setInterceptor(PersistentAttributeInterceptor interceptor) {
		this.interceptor = interceptor;
	}
}
