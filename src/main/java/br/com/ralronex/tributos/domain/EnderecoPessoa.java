/*
 * Maps one numbered address of a person, with its street, district, city and state as entity
 * references and the number, complement and CEP as plain values. Equality and hashCode use only
 * id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.common.EnderecoTipo;
import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Address of a person (one of its numbered addresses).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "ENDERECOPESSOA")
public class EnderecoPessoa implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S_ENDERECOPESSOA_ID")
    @Column(name = "idkey")
    @Caption("Código")
    private Long id;

    /**
     * Lazy back-reference to the owner. It is left out of JSON and toString, so serializing or
     * printing an address never loads the person.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pessoa")
    @ToString.Exclude
    private Pessoa pessoa;

    @Caption("Sequência")
    private Long sequencia;

    @Caption("CEP")
    private Long cep;

    @ManyToOne
    @JoinColumn(name = "LOGRADOURO_IDKEY")
    @Caption("Logradouro")
    private Logradouro logradouro;

    /**
     * The number is text limited to 10 characters, so non-numeric values fit.
     */
    @Length(max = 10)
    @Caption("Número")
    private String numero;

    @Length(max = 100)
    @Caption("Complemento")
    private String complemento;

    @ManyToOne
    @JoinColumn(name = "BAIRRO_IDKEY")
    @Caption("Bairro")
    private Bairro bairro;

    @ManyToOne
    @JoinColumn(name = "cidade")
    @Caption("Cidade")
    private Cidade cidade;

    @ManyToOne
    @JoinColumn(name = "UNIDADEFEDERACAO_IDKEY")
    @Caption("Unidade Federação")
    private UnidadeFederacao unidadeFederacao;

    private Long codigo;

    private EnderecoTipo tipoEndereco;
}
