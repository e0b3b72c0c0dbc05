/*
 * Maps one signature row of a document type: a validity period, a signer's name, title and
 * function, and a manager's set stored in the numbered columns. The row is keyed by
 * DocumentoTipoAssinaturaId, whose tipoDocumento part comes from the DocumentoTipo association.
 * merge copies the editable values from another instance.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@Entity
@ToString
@EqualsAndHashCode(of = "id")
@Table(name = "TRIBDOCUMENTOTIPOASSINATURA")
@NoArgsConstructor
public class DocumentoTipoAssinatura implements EloEntity<DocumentoTipoAssinaturaId>, Serializable {

    @EmbeddedId
    private DocumentoTipoAssinaturaId id;

    /**
     * MapsId ties this association to the key's tipoDocumento attribute, so the key's
     * document-type part follows the linked DocumentoTipo. JsonIgnore keeps it out of JSON output.
     */
    @MapsId("tipoDocumento")
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne
    private DocumentoTipo tipoDocumento;

    private LocalDate periodoInicial;

    private LocalDate periodoFinal;

    @Length(max = 100)
    private String nomeAssinatura;

    @Length(max = 100)
    private String cargoAssinatura;

    @Length(max = 100)
    @Column(name = "nomeAssinatura1")
    private String nomeGerente;

    @Length(max = 100)
    @Column(name = "cargoAssinatura1")
    private String cargoGerente;

    @Length(max = 100)
    private String funcao;

    @Length(max = 100)
    @Column(name = "funcao1")
    private String funcaoGerente;

    /**
     * Overwrites the period and all six name, title and function fields with the argument's
     * values, nulls included, while id and tipoDocumento stay unchanged; a null argument throws
     * NullPointerException.
     */
    public void merge(DocumentoTipoAssinatura assinatura) {
        this.setPeriodoInicial(assinatura.getPeriodoInicial());
        this.setPeriodoFinal(assinatura.getPeriodoFinal());
        this.setNomeAssinatura(assinatura.getNomeAssinatura());
        this.setCargoAssinatura(assinatura.getCargoAssinatura());
        this.setFuncao(assinatura.getFuncao());
        this.setNomeGerente(assinatura.getNomeGerente());
        this.setCargoGerente(assinatura.getCargoGerente());
        this.setFuncaoGerente(assinatura.getFuncaoGerente());
    }
}
