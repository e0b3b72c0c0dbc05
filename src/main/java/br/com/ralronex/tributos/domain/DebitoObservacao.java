/*
 * Persists a text note attached to a debt, keyed by a composite id that repeats the debt's key
 * columns plus a sequence number. The static factory builds that id from the debt, stamps the
 * logged-in user and today's date, and links the debt back, so a new note is filled in from a
 * single call. The debt association shares its key columns with the embedded id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.security.SecurityUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Equality and hash code use only the id, so two notes with the same composite key count as equal
 * even when their text differs.
 */
@Entity
@NoArgsConstructor
@Getter
@ToString
@Setter
@EqualsAndHashCode(of = "id")
@Table(name = "tribdebitoobservacao")
public class DebitoObservacao implements EloEntity<DebitoObservacaoId>, Serializable {

    @EmbeddedId
    private DebitoObservacaoId id;

    @NotNull
    private String observacao;

    /**
     * The factory sets this to the current date at the moment the object is built, not when it is
     * stored.
     */
    private LocalDate dataInclusao;

    /**
     * The factory fills this from the logged-in user, so a user name longer than 15 characters
     * fails this check.
     */
    @Length(max = 15, message = "Tamanho máximo de usuário é de 15")
    private String usuario;

    /**
     * MapsId binds the debt association to the embedded id, so the join columns are the key
     * columns and are not mapped a second time.
     */
    @MapsId("entidade,exercicio,divida,tipocadastro,cadastrogeral,subdivida")
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            // These names match the id's columns; guiarecolhimento is the column the id's divida
            // field is stored in.
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral"),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida"),
    })
    private Debito debito;

    /**
     * The id is taken from the debt, including the next observation sequence the debt reports, so
     * the debt must not be null.
     */
    public static DebitoObservacao from(Debito debito, String observacao) {
        DebitoObservacao debitoObservacao = new DebitoObservacao();
        debitoObservacao.setId(DebitoObservacaoId.of(debito));
        debitoObservacao.setObservacao(observacao);
        debitoObservacao.setUsuario(SecurityUtils.getUserAise());
        debitoObservacao.setDataInclusao(LocalDate.now());
        debitoObservacao.setDebito(debito);
        return debitoObservacao;
    }
}
