/*
 * JPA entity for CONTATOPESSOA rows: one numbered contact of a Pessoa with an e-mail and four
 * phone fields. Private helpers reduce a phone to its digits, and the getters for the mobile and
 * home phones split those digits into area code and local number, so punctuation in the stored
 * text never matters.
 */
package br.com.ralronex.tributos.domain;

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
 * Contact (e-mail and phones) of a person (one of its numbered contacts).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "CONTATOPESSOA")
public class ContatoPessoa implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S_CONTATOPESSOA_ID")
    @Column(name = "idkey")
    @Caption("Código")
    private Long id;

    /**
     * Lazy back-reference to the owner, kept out of JSON and toString so that serializing or
     * printing a contact neither loads the person nor loops back through it.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pessoa")
    @ToString.Exclude
    private Pessoa pessoa;

    @Caption("Sequência")
    private Long sequencia;

    @Length(max = 100)
    @Caption("E-mail")
    private String email;

    @Length(max = 20)
    @Caption("Telefone Residencial")
    private String telefoneResidencial;

    @Length(max = 20)
    @Caption("Telefone Comercial")
    private String telefoneComercial;

    @Length(max = 20)
    @Caption("Telefone Celular")
    private String telefoneCelular;

    @Length(max = 20)
    @Caption("Fax")
    private String telefoneFax;

    private Long codigo;

    private String nome;

    private static String digitos(String telefone) {
        // Null becomes an empty string so the helpers never see null; "(11) 3456-7890" becomes
        // "1134567890".
        return telefone == null ? "" : telefone.replaceAll("\\D", "");
    }

    private static String ddd(String telefone) {
        String d = digitos(telefone);
        // Ten or more digits means the first two are the area code: "1134567890" gives "11", while
        // an 8- or 9-digit number gives null.
        return d.length() >= 10 ? d.substring(0, 2) : null;
    }

    private static String semDdd(String telefone) {
        String d = digitos(telefone);
        // A null or digit-free phone yields null, not an empty string.
        if (d.isEmpty()) {
            return null;
        }
        // Drops the first two digits only when an area code is present: "11987654321" gives
        // "987654321", while "87654321" comes back whole.
        return d.length() >= 10 ? d.substring(2) : d;
    }

    public String getDDDCelular() {
        return ddd(telefoneCelular);
    }

    public String getCelularSemDDD() {
        return semDdd(telefoneCelular);
    }

    public String getDDDTelefoneResidencial() {
        return ddd(telefoneResidencial);
    }

    public String getTelefoneResidencialSemDDD() {
        return semDdd(telefoneResidencial);
    }

    /**
     * A Brazilian mobile number: DDD plus nine digits starting with 9.
     */
    public boolean isCelularValido() {
        String d = digitos(telefoneCelular);
        // Needs exactly 11 digits with a 9 right after the two-digit area code: "(11) 98765-4321"
        // passes, while "(11) 8765-4321" (10 digits) and a null phone fail.
        return d.length() == 11 && d.charAt(2) == '9';
    }
}
