/*
 * Holds one entity's Pix certificate settings in a single table row keyed by the entity code. For
 * each bank it stores the certificate bytes, the file name and the password, and Santander's
 * fields come from an embedded type. getId and setId map the generic EloEntity id onto the
 * entidade column.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality, hash code and toString use only entidade, so two rows with the same entity code are
 * equal whatever their certificates hold. Byte arrays and passwords never appear in the text form.
 */
@Data
@ToString(of = "entidade")
@EqualsAndHashCode(of = "entidade")
@Entity(name = "TribParametroPix")
@Table(name = "TRIBPARAMETROPIX")
public class ParametroPix implements EloEntity<Long> {

    @Id
    @Column(name = "entidade")
    private Long entidade;

    /**
     * JsonIgnore keeps the raw certificate bytes out of JSON output and input. The file name and
     * password columns carry no such annotation.
     */
    @Column(name = "certificadoitau")
    @JsonIgnore
    private byte[] certificadoItau;

    @Column(name = "certificadobradesco")
    @JsonIgnore
    private byte[] certificadoBradesco;

    @Column(name = "nomearquivocertificadoitau")
    private String nomeArquivoCertificadoItau;

    @Column(name = "nomearquivocertificadobradesco")
    private String nomeArquivoCertificadoBradesco;

    @Column(name = "senhacertificadoitau")
    private String senhaCertificadoItau;

    @Column(name = "senhacertificadobradesco")
    private String senhaCertificadoBradesco;

    @Column(name = "certificadosicoob")
    @JsonIgnore
    private byte[] certificadoSicoob;

    @Column(name = "nomearquivocertificadosicoob")
    private String nomeArquivoCertificadoSicoob;

    @Column(name = "senhacertificadosicoob")
    private String senhaCertificadoSicoob;

    @Column(name = "certificadosicredi")
    @JsonIgnore
    private byte[] certificadoSicredi;

    @Column(name = "nomearquivocertificadosicredi")
    private String nomeArquivoCertificadoSicredi;

    @Column(name = "senhacertificadosicredi")
    private String senhaCertificadoSicredi;

    @Column(name = "certificadobancobrasil")
    @JsonIgnore
    private byte[] certificadoBancoBrasil;

    @Column(name = "nomearquivocertificadobb")
    private String nomeArquivoCertificadoBancoBrasil;

    @Column(name = "senhacertificadobancobrasil")
    private String senhaCertificadoBancoBrasil;

    /**
     * The embedded type's columns are mapped into this same table, so Santander data has no
     * separate key or row.
     */
    @Embedded
    private CertificadoSantander certificadoSantander;

    @Column(name = "certificadodelbank")
    @JsonIgnore
    private byte[] certificadoDelBank;

    @Column(name = "nomearquivocertificadodelbank")
    private String nomeArquivoCertificadoDelBank;

    @Column(name = "senhacertificadodelbank")
    private String senhaCertificadoDelBank;

    /**
     * These Bradesco Pix columns are separate from the certificadobradesco columns above, and
     * their column names are abbreviated while the field names are not.
     */
    @Column(name = "nomearquivocertbradescopix")
    private String nomeArquivoCertificadoBradescoPix;

    @Column(name = "senhacertbradescopix")
    private String senhaCertificadoBradescoPix;

    @Column(name = "certificadobradescopix")
    @JsonIgnore
    private byte[] certificadoBradescoPix;

    @Override
    public Long getId() {
        return entidade;
    }

    /**
     * Sets the key through setEntidade, so the id and entidade are one value.
     */
    @Override
    public void setId(Long id) {
        this.setEntidade(id);
    }
}
